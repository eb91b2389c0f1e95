// Shared helpers for every page: show or hide an element, mark the active item.
function $(id) { return document.getElementById(id); }
function show(id, visible) { var e = $(id); if (e) e.style.display = visible ? '' : 'none'; }
function setText(id, text) { var e = $(id); if (e) e.innerHTML = text; }
function setActive(prefix, idx) {
  var list = document.querySelectorAll('[id^="' + prefix + '"]');
  for (var i = 0; i < list.length; i++) list[i].classList.remove('active');
  var e = $(prefix + idx); if (e) { e.classList.add('active'); e.scrollIntoView({block: 'center'}); }
}
// Player pages (PlayerActivity's LoadJs): play status (and the loading line), time, the current
// line; a page file may replace any of them. The slider, where there is one, seeks in whole seconds.
var sliding = false;
function setPlayStatus(status, lang) {
  setText('btnPlay', status == 1 ? '❚❚' : (status < 0 ? '…' : '▶'));
  var e = $('loading'); if (e) e.className = status < 0 ? 'info' : 'info hidden';
}
function changeTime(now, duration, pos, d) {
  setText('tNow', now); setText('tAll', duration); setText('time', now + ' / ' + duration);
  var s = $('slider'); if (!s || sliding) return;
  s.max = d; s.value = pos;
}
function changeToLine(idx) { setActive('line', idx); }
(function () {
  var s = $('slider'); if (!s) return;
  s.oninput = function () { sliding = true; };
  s.onchange = function () { sliding = false; AndroidJs.onSliderChange(String(parseInt(s.value, 10))); };
})();
// Calls AndroidJs[fn] with the element's data-* attributes as "k=v&k2=v2" (values may hold spaces).
function tap(el, fn) {
  var a = [], at = el.attributes;
  for (var i = 0; i < at.length; i++)
    if (at[i].name.indexOf('data-') == 0) a.push(at[i].name.substring(5) + '=' + encodeURIComponent(at[i].value));
  AndroidJs[fn](a.join('&'));
}
// Search pages: the search box hands its text to the app.
function searchIt() { AndroidJs.searchIt($('txt').value.trim()); }
document.addEventListener('keyup', function (e) { if (e.keyCode == 13 && e.target.id == 'txt') searchIt(); });
