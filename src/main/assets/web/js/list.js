// Book list: the search box and the buy buttons (tap) are app.js's.
