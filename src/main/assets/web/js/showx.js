// Book page: the chosen unit, the in-place player's button, time and slider.
var sliding = false;
function changeToLine(cid) { setActive('line', cid); }
// i: 1 playing, 0 paused, -1 loading; lang is the app's language (unused here, the labels come from the page).
function setPlayStatus(i, lang) {
  show('tStart', i != 1); show('tStop', i == 1);
  var b = $('btnPlay'); if (b) b.style.opacity = i == -1 ? 0.5 : 1;
}
function changeTime(nowTxt, allTxt, now, all) {
  setText('tNow', nowTxt); setText('tAll', allTxt);
  var s = $('slider');
  if (s && !sliding) { s.max = all; s.value = now; }
}
function seek(v) { sliding = false; AndroidJs.onSliderChange(String(parseInt(v, 10))); }
// Calls AndroidJs[fn] with the element's data-* attributes as "k=v&k2=v2" (values may hold spaces).
function tap(el, fn) {
  var a = [], at = el.attributes;
  for (var i = 0; i < at.length; i++)
    if (at[i].name.indexOf('data-') == 0) a.push(at[i].name.substring(5) + '=' + encodeURIComponent(at[i].value));
  AndroidJs[fn](a.join('&'));
}
