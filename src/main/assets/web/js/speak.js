// Speaking: hold the microphone to record; letting go stops the recording, which the activity
// then recognises and grades.
(function () {
  var mic = $('mic'), on = false; if (!mic) return;
  function down(e) {
    if (e) e.preventDefault();
    if (on) return; on = true;
    mic.classList.add('active'); AndroidJs.startRecord();
  }
  function up() {
    if (!on) return; on = false;
    mic.classList.remove('active'); AndroidJs.stopIt();
  }
  mic.addEventListener('touchstart', down);
  mic.addEventListener('touchend', up);
  mic.addEventListener('touchcancel', up);
  mic.addEventListener('mousedown', down);
  mic.addEventListener('mouseup', up);
  mic.addEventListener('mouseleave', up);
})();
