// Redeem page: the activity's checkIt takes the typed code itself, exactly as entered.
function checkIt() { AndroidJs.checkIt($('code').value); }
