// Unit audio: play status, time and the slider are app.js's.
