// Dictation: the typed blanks go to getResult as one ";"-separated text, in blank order.
function sendAnswer() {
  var list = document.querySelectorAll('.blank'), v = [];
  for (var i = 0; i < list.length; i++) v.push(list[i].value.replace(/;/g, ' ').trim());
  AndroidJs.getResult(v.join(';'));
}
(function () {
  var e = $('u0'); if (e) e.focus();
})();
