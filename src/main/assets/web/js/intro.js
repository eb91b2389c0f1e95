// Intro page: the search box hands its text to the app.
function searchIt() { AndroidJs.searchIt($('txt').value.trim()); }
document.addEventListener('keyup', function (e) { if (e.keyCode == 13 && e.target.id == 'txt') searchIt(); });
