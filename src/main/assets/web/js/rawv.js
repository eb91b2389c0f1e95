// Raw video: play status (with the loading line), time and the slider are app.js's.
