// Word start page. The drills take the "skip marked" choice and the settings from the page's
// checkboxes, so these calls are made here rather than through bindtap.
function startIt(act) { AndroidJs[act]('chk=' + ($('bypass').checked ? 1 : 0)); }
function saveIt() { AndroidJs.saveSetting('play=' + $('play').checked + '&pass=' + $('pass').checked); }
// Called by PlayerActivity; this page has no player controls, so only the page state is kept.
function setPlayStatus(status, lang) { document.body.setAttribute('data-play', status); }
