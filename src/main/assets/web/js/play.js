// Word play page: the activity drives the current word, the play button, loops, list mode and
// the passed / new marks through these functions (play status and time are app.js's).
function changeToLine(idx) { setActive('w', idx); }
function setMyBtn(id, cls) {
  var e = $(id); if (!e) return;
  e.className = e.className.replace(/btn-mode\d/, cls);
  setText(id, '×' + cls.replace('btn-mode', ''));
}
function changeListMode() {
  var e = $('words'); if (!e) return;
  var list = e.className == 'card';
  e.className = list ? 'list' : 'card';
  $('btnList').classList.toggle('on', list);
  var a = document.querySelector('.wrow.active'); if (a) a.scrollIntoView({block: 'center'});
}
function setPassed(idx, flag) { var e = $('p' + idx); if (e) e.classList.toggle('on', flag == 1); }
function setMarked(idx, flag) { var e = $('m' + idx); if (e) e.classList.toggle('on', flag == 1); }
// A word may hold spaces, which a bindtap data-* value cannot carry.
function lookUp(e) { AndroidJs.gotoDict('word=' + encodeURIComponent(e.getAttribute('data-word'))); }
