// Shared helpers for every page: show or hide an element, mark the active item.
function $(id) { return document.getElementById(id); }
function show(id, visible) { var e = $(id); if (e) e.style.display = visible ? '' : 'none'; }
function setText(id, text) { var e = $(id); if (e) e.innerHTML = text; }
function setActive(prefix, idx) {
  var list = document.querySelectorAll('[id^="' + prefix + '"]');
  for (var i = 0; i < list.length; i++) list[i].classList.remove('active');
  var e = $(prefix + idx); if (e) { e.classList.add('active'); e.scrollIntoView({block: 'center'}); }
}
