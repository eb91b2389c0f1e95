// Word pronunciation page: the microphone records while it is held down.
// startRecord and stopIt take no argument, so they are called here rather than through bindtap.
(function () {
  var mic = $('mic'); if (!mic) return;
  function down(e) { e.preventDefault(); mic.classList.add('active'); AndroidJs.startRecord(); }
  function up(e) { e.preventDefault(); if (!mic.classList.contains('active')) return; mic.classList.remove('active'); AndroidJs.stopIt(); }
  mic.addEventListener('touchstart', down); mic.addEventListener('touchend', up);
  mic.addEventListener('mousedown', down); mic.addEventListener('mouseup', up); mic.addEventListener('mouseleave', up);
})();
// Called by PlayerActivity: mark the word while its sound plays.
function setPlayStatus(status, lang) { var e = $('word'); if (e) e.classList.toggle('active', status == 1); }
