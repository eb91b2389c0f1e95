// Dictation start: the skip box decides the chk value that startDictation reads.
(function () {
  var c = $('chk'), b = $('btnStart'); if (!c || !b) return;
  c.onchange = function () {
    b.setAttribute('onclick', "AndroidJs.startDictation('chk=" + (c.checked ? 1 : 0) + "')");
  };
})();
