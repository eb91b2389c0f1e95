// Unit video with lines: the activity reports play status, time and the current line.
var sliding = false;
function setPlayStatus(status, lang) {
  setText('btnPlay', status == 1 ? '❚❚' : (status < 0 ? '…' : '▶'));
}
function changeTime(now, duration, pos, d) {
  setText('tNow', now); setText('tAll', duration);
  var s = $('slider'); if (!s || sliding) return;
  s.max = d; s.value = pos;
}
function changeToLine(idx) { setActive('line', idx); }
(function () {
  var s = $('slider'); if (!s) return;
  s.oninput = function () { sliding = true; };
  s.onchange = function () { sliding = false; AndroidJs.onSliderChange(String(parseInt(s.value, 10))); };
})();
