// Line-by-line listening: the activity calls these through LoadJs.
var btnLabels = { 'btn-1x': '1x', 'btn-6x': '0.6x', 'btn-8x': '0.8x',
  'btn-mode1': '×1', 'btn-mode2': '×2', 'btn-mode3': '×3' };
function setPlayStatus(status, lang) {
  setText('btnPlay', status == 1 ? '❚❚' : (status < 0 ? '…' : '▶'));
}
function changeTime(now, duration, pos, d) {}
function changeToLine(idx) { setActive('line', idx); }
function setMyBtn(id, cls) {
  var e = $(id); if (!e) return;
  e.className = 'button ' + cls;
  e.innerHTML = btnLabels[cls] || ('⏱' + cls.slice(-1));
}
function changeListMode() {
  var e = $('lrc'); if (!e) return;
  e.className = e.className == 'list' ? 'single' : 'list';
  var a = document.querySelector('#lrc .active'); if (a) a.scrollIntoView({block: 'center'});
}
