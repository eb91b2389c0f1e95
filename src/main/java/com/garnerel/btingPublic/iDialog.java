/*
 * Shows message and HTML-page dialogs whose body is a WebView inside an AlertDialog. Each static
 * helper builds a fresh iDialog, sets a coloured custom title, and then either renders the asset
 * template help/alert.html with the message and button labels filled in or loads a page from the
 * help asset folder. Buttons are links: the WebViewClient intercepts each click, strips the help
 * root from the URL, dismisses the dialog for URLs starting with ":", and reports the choice
 * through onCallback or onHtmlAlertCallback. The template text is cached in a static field shared
 * by all instances.
 */
package com.garnerel.btingPublic;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garnerel.coreapp.R;
import com.garnerel.iTools.iFile;

public class iDialog {
	private final AlertDialog.Builder builder;
	private AlertDialog dialog;
	private final Activity Parent;
	private WebView myweb=null;
	private TextView pTitle=null;
	/**
	 * Template cache, read from assets on first use and then kept in this static field.
	 */
	private static String mycnt;
	private static final String MyWebRoot="file:///android_asset/help/";
	private static final String myfile=MyWebRoot + "alert.html";
	private static final int MyWebRootLength=27;

	public static void showMsg(Activity parent,int MessageID){
		showMsg(parent,null,parent.getString(MessageID),1,null);
	}

	public static void showMsg(Activity parent,String cnt){
		showMsg(parent,null,cnt,1,null);
	}

	public static void showMsg(Activity parent,String titleText,String cnt){
		showMsg(parent,titleText,cnt,1,null);
	}

	public static void showAlertTo(Activity parent, String cnt, onCallback cb){
		showMsg(parent,null,cnt,0,cb);
	}

	public static void showConfirm(Activity parent, String cnt, onCallback cb){
		showMsg(parent,null,cnt,2,cb);
	}

	/**
	 * isConfirm 0 gives a non-cancelable OK box, 1 a cancelable OK box, and 2 OK plus Cancel. OK
	 * is btn1 (callback 0) and Cancel is btn3 (callback 3). btn2 is always hidden here.
	 */
	public static void showMsg(final Activity Parent,final String titleText,final String cnt,final int isConfirm,final onCallback cb){
		// isConfirm>0 makes the dialog cancelable, so only mode 0 forces the user to press a
		// button.
		Parent.runOnUiThread(new Runnable() { public void run() {
		iDialog mymsg=new iDialog(Parent,(isConfirm>0));
		mymsg.setTitle((titleText == null) ? Parent.getString(R.string.app_name): titleText);
		mymsg.showMsg(cnt, Parent.getString(R.string.btnOK), null, (isConfirm == 2) ? Parent.getString(R.string.btnCancel) : null, cb);
		}});
	}

	public static void showAlert(final Activity Parent, final String titleText, final String cnt, final onCallback cb){
		iDialog mymsg=new iDialog(Parent,false);
		mymsg.setTitle(titleText);
		mymsg.showMsg(cnt, Parent.getString(R.string.IKnown), null, null, cb);
	}

	public static void showHtmlAlert(final Activity Parent, final String titleText, final String htmlfile, final onHtmlAlertCallback cb){
		iDialog mymsg=new iDialog(Parent,false);
		mymsg.setTitle(titleText);
		mymsg.showHtmlFile(htmlfile, cb);
	}

	/**
	 * Non-cancelable dialog: the back key and taps outside it do not close it.
	 */
	public iDialog(final Activity parent) {
		this.Parent = parent;
		builder = new AlertDialog.Builder(parent);
		builder.setCancelable(false);
		buildMyWeb();
	}

	public iDialog(final Activity parent, boolean isCanCancel) {
		this.Parent = parent;
		builder = new AlertDialog.Builder(parent);
		builder.setCancelable(isCanCancel);
		buildMyWeb();

	}

	private void buildMyWeb() {
		if (myweb != null) return;
		myweb = new WebView(Parent);
		myweb.setWebViewClient(new WebViewClient());
		myweb.setHorizontalScrollBarEnabled(false);
		myweb.setVerticalScrollBarEnabled(false);
	}

	public void setTitle(String titleText) {
		// The title view is created once and installed on the builder; later calls only change its
		// text. The first call must come before showMsg or showHtmlFile creates the dialog, or the
		// title is not shown.
		if (pTitle == null) {
			pTitle = new TextView(Parent);
			pTitle.setPadding(10, 30, 10, 20);
			pTitle.setGravity(Gravity.CENTER);
			pTitle.setTextSize(18);
			pTitle.setTextColor(Color.parseColor("#f2f2f2"));
			pTitle.setBackgroundColor(Color.parseColor("#019fa0"));
			builder.setCustomTitle(pTitle);
		}
		pTitle.setText(titleText);
	}

	public void showMsg(final String msg, final String btn1, final String btn2, final String btn3, final onCallback callback) {
		try {
			Parent.runOnUiThread(new Runnable() {
				public void run() {

					String myMsg=getMyHtml(msg, btn1, btn2, btn3);
					// Using the template's own asset URL as the base makes relative links resolve
					// under the help folder, so clicks arrive with the MyWebRoot prefix, which
					// getMyUrl strips.
					myweb.loadDataWithBaseURL(myfile, myMsg, "text/html", "utf-8", null);
					builder.setView(myweb);
					dialog = builder.create();
					// The client is replaced after create so the handler can reach the dialog.
					// Returning true keeps every clicked link out of the WebView.
					myweb.setWebViewClient(new WebViewClient() {
						public boolean shouldOverrideUrlLoading(WebView view,String rawurl)   {
							rawurl=getMyUrl(rawurl);
							if (rawurl.startsWith(":") && dialog!= null) {
								dialog.dismiss();
							}
							if (callback!=null){
								// Codes: ":btn1" gives 0, ":btn2" gives 2, and anything else,
								// including ":btn3", gives 3.
								int isbtn=3;
								if (rawurl.equals(":btn1")) isbtn=0;
								else if (rawurl.equals(":btn2")) isbtn=2;
								callback.click(isbtn);
							}
							return true;
						}
					});
					dialog.show();
				}
			});
		} catch (Exception ex) {
			  Log.e("iDialog",ex.getMessage());
		}
	}


	private String getMyHtml(String msg,String btn1,String btn2,String btn3){
		try {
			if (mycnt==null) mycnt = iFile.getFromAssets("help/alert.html");
			String myHtml = mycnt.replace("{{msg}}", msg);
			// A null label hides its button by rewriting the exact style attribute from the
			// template; a non-null label fills its placeholder instead. If the template's markup
			// differs from that text, hiding does nothing.
			if (btn1 == null)myHtml= myHtml.replace("id=\"btn1\" style=\"display:;\"", "id=\"btn1\" style=\"display:none;\"");
			else myHtml= myHtml.replace("{{btn1}}", btn1);
			if (btn2 == null)myHtml= myHtml.replace("id=\"btn2\" style=\"display:;\"", "id=\"btn2\" style=\"display:none;\"");
			else myHtml= myHtml.replace("{{btn2}}", btn2);
			if (btn3 == null)myHtml= myHtml.replace("id=\"btn3\" style=\"display:;\"", "id=\"btn3\" style=\"display:none;\"");
			else myHtml= myHtml.replace("{{btn3}}", btn3);
			return myHtml;
		} catch (Exception ex) {
			// On failure, such as a null msg making replace throw, the exception message becomes
			// the page that is shown.
			return ex.getMessage();
		}
	}

	public void showHtmlFile(final String htmlfile, final onHtmlAlertCallback callback) {
		try {
			Parent.runOnUiThread(new Runnable() {
				public void run() {
					// htmlfile is a path relative to the help asset folder.
					myweb.loadUrl(MyWebRoot+htmlfile);
					builder.setView(myweb);
					dialog = builder.create();
					myweb.setWebViewClient(new WebViewClient() {
						public boolean shouldOverrideUrlLoading(WebView view,String rawurl)   {
							rawurl=getMyUrl(rawurl);
							if (rawurl.startsWith(":") && dialog!= null) {
								dialog.dismiss();
							}
							if (callback!=null){
								// The button code is always 0 here; the caller tells links apart
								// by the stripped URL.
								callback.click(0,rawurl);
							}
							return true;
						}
					});
					dialog.show();
				}
			});
		} catch (Exception ex) {
			Log.e("iDialog",ex.getMessage());
		}
	}

	private String getMyUrl(String myurl) {
		if (myurl==null || myurl.length()==0) return myurl;
		if (myurl.length()>MyWebRootLength && myurl.startsWith(MyWebRoot)){
			myurl=myurl.substring(MyWebRootLength);
		}
		return myurl;
	}

	public interface onCallback {
		public abstract void click(int isbtn);
	}

	public interface onHtmlAlertCallback {
		public abstract void click(int isbtn, String rawurl);
	}
}
