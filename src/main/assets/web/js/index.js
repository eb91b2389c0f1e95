// Home page: turns the banner, opens web links through the app.
var bannerIdx = 0;
function changeBanner() {
  var ads = document.querySelectorAll('[id^="bn"]');
  if (ads.length < 2) return;
  ads[bannerIdx].className = 'db'; $('bd' + bannerIdx).className = 'dot unactive';
  bannerIdx = (bannerIdx + 1) % ads.length;
  ads[bannerIdx].className = 'da'; $('bd' + bannerIdx).className = 'dot';
}
setInterval(changeBanner, 5000);
// Web addresses open in the app's web screen; file:///pages/, wxapp:// and aisdaily:// links go to the app itself.
document.addEventListener('click', function (e) {
  var a = e.target.closest ? e.target.closest('a') : null;
  var url = a ? a.getAttribute('href') : null;
  if (url && /^https?:/.test(url)) { e.preventDefault(); AndroidJs.Open(url); }
});
