// Book list: the search box and the buy buttons hand their values to the app.
function searchIt() { AndroidJs.searchIt($('txt').value.trim()); }
document.addEventListener('keyup', function (e) { if (e.keyCode == 13 && e.target.id == 'txt') searchIt(); });
// Calls AndroidJs[fn] with the element's data-* attributes as "k=v&k2=v2" (values may hold spaces).
function tap(el, fn) {
  var a = [], at = el.attributes;
  for (var i = 0; i < at.length; i++)
    if (at[i].name.indexOf('data-') == 0) a.push(at[i].name.substring(5) + '=' + encodeURIComponent(at[i].value));
  AndroidJs[fn](a.join('&'));
}
