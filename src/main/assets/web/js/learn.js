// Line-by-line listening: the activity calls these through LoadJs (play status, time and the
// current line are app.js's).
var btnLabels = { 'btn-1x': '1x', 'btn-6x': '0.6x', 'btn-8x': '0.8x',
  'btn-mode1': '×1', 'btn-mode2': '×2', 'btn-mode3': '×3' };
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
