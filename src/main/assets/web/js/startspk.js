// Speaking start: the skip box decides the chk value that startRead reads.
(function () {
  var c = $('chk'), b = $('btnStart'); if (!c || !b) return;
  c.onchange = function () {
    b.setAttribute('onclick', "AndroidJs.startRead('chk=" + (c.checked ? 1 : 0) + "')");
  };
})();
// The activity is a player page: it may report a status left over from the unit audio.
function setPlayStatus(status, lang) {}
function changeTime(now, duration, pos, d) {}
