// Book page: the in-place player's button; the chosen unit, time and the slider are app.js's.
// i: 1 playing, 0 paused, -1 loading; lang is the app's language (unused here, the labels come from the page).
function setPlayStatus(i, lang) {
  show('tStart', i != 1); show('tStop', i == 1);
  var b = $('btnPlay'); if (b) b.style.opacity = i == -1 ? 0.5 : 1;
}
