// Intro page: the search box is app.js's.
