package com.garnerel.btingActivity;

import android.content.Intent;
import android.webkit.WebSettings;

import com.garnerel.btingPublic.iAction;

public class QWebActivity extends BaseWebActivity{
	
	private String myUrl = null ;
	
	@Override
	public void onLoad(String options) {
		myUrl = null ;
		if (options != null){
			if (options.startsWith("http"))
				LoadUrl(options,false);
			else if (options.startsWith("images://")){
				final String html = "<html><body><img src=\"" + options.replace("images://", "")+ "\" style=\"width:100%;\" /></body></html>";
				myWeb.post(new Runnable() {
		          public void run() {
		        	  myWeb.loadData(html, "text/html","UTF-8");
		          }
				});
			}
		}
	}
	
	public void LoadUrl(final String url, boolean newWindowFlag){
		// New-window loads go to OpenUrl and are not recorded; in-place loads are recorded for
		// reloadData and posted to the WebView's queue.
		if (newWindowFlag)
			OpenUrl(url);
		else{
			startWait();
			myUrl = url ;
			myWeb.post(new Runnable() {
				public void run() {
					myWeb.loadUrl(url);
				}
			});
		}
	}
	
	@Override
	public void initWebSettings(){
		WebSettings settings = myWeb.getSettings(); 
		settings.setJavaScriptEnabled(true);
		myWeb.setScrollbarFadingEnabled(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		
		settings.setAllowFileAccess(true);
		
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setAppCacheEnabled(true) ;
		settings.setLightTouchEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
	}

	@Override
	public boolean checkUrl(String url) {
		// http and https links return false at once; any other scheme is passed to
		// iAction.checkUrl.
		if (url.startsWith("http"))
			return false;
		else
			return iAction.checkUrl(that, url);
	}
	
	@Override
	public String getMyTitle(){
		Intent j = this.getIntent();
		if (j != null) {
			String t = j.getStringExtra("title") ;
			// A non-empty title extra wins and clears AllowWebTitle; otherwise the title comes
			// from the string resource of getTitleId.
			if (t != null && t.length() > 0) {
				AllowWebTitle = false ;
				return t ;
			}
		}
		return getString(getTitleId()) ;
	}
	
	@Override
	public void reloadData(boolean IsForce){
		if (myUrl == null) return ;
		LoadUrl(myUrl, false);
	}
}
