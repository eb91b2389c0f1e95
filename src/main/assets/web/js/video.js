// Unit video with lines: play status, time, the slider and the current line are app.js's.
