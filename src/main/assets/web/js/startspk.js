// Speaking start: the skip box decides the chk value that startRead reads.
(function () {
  var c = $('chk'), b = $('btnStart'); if (!c || !b) return;
  c.onchange = function () {
    b.setAttribute('onclick', "AndroidJs.startRead('chk=" + (c.checked ? 1 : 0) + "')");
  };
})();
