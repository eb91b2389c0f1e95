/*
 * Routes in-app link strings to screens. checkUrl sorts a raw URL by its scheme: it sends page
 * paths to LoadActivity, mini-program links to loadWxapp, and one fixed scheme to the web screen.
 * LoadActivity splits an optional "?query" off a "group/name" path and starts the matching
 * activity, handing the query over as the "options" extra through startActivity. loadWxapp maps a
 * known id to a target, a title and a function number, tries btingApp.myWxapp, and otherwise shows
 * a QR-code image in QWebActivity. LoadUrl uses the same startActivity path, so web pages also
 * receive their URL as the "options" extra.
 */
package com.garnerel.btingPublic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garnerel.btingActivity.QWebActivity;
import com.garnerel.btingApp;
import com.garnerel.btingCoreApp.dx.dictationActivity;
import com.garnerel.btingCoreApp.dx.speakActivity;
import com.garnerel.btingCoreApp.dx.startdxActivity;
import com.garnerel.btingCoreApp.dx.startspkActivity;
import com.garnerel.btingCoreApp.index.introActivity;
import com.garnerel.btingCoreApp.list.listActivity;
import com.garnerel.btingCoreApp.list.listdtActivity;
import com.garnerel.btingCoreApp.list.showdtActivity;
import com.garnerel.btingCoreApp.list.showxActivity;
import com.garnerel.btingCoreApp.media.audioActivity;
import com.garnerel.btingCoreApp.media.learnActivity;
import com.garnerel.btingCoreApp.media.rawvActivity;
import com.garnerel.btingCoreApp.media.videoActivity;
import com.garnerel.btingCoreApp.media.vplayerActivity;
import com.garnerel.btingCoreApp.my.accountActivity;
import com.garnerel.btingCoreApp.my.codeActivity;
import com.garnerel.btingCoreApp.my.mylistActivity;
import com.garnerel.btingCoreApp.my.mypdfActivity;
import com.garnerel.btingCoreApp.word.playActivity;
import com.garnerel.btingCoreApp.word.readActivity;
import com.garnerel.btingCoreApp.word.startdtActivity;
import com.garnerel.btingCoreApp.word.wordexActivity;
import com.garnerel.btingURL.iEncode;
import com.garnerel.btingURL.iUrls;
import com.garnerel.coreapp.R;

public class iAction {
	public static boolean checkUrl(Context Parent,String rawurl){
		//file:///android_asset/;file:///pages/
		if (rawurl.startsWith("file:///android_asset/")){
			rawurl=rawurl.replace("file:///android_asset/","");
		}else 
		if (rawurl.startsWith("file:///pages/")){
			rawurl=rawurl.replace("file:///pages/","");
		}else if (rawurl.startsWith("wxapp://")){
			loadWxapp(Parent,rawurl.replace("wxapp://", ""));
			return true;
		}
		else if(rawurl.equals("aisdaily://")){
			LoadUrl(Parent,"http://lexicon.example/ais/m/List.aspx?lang=" + Global.myLang);
			return true;
		} else{
			return false;
		}
		return LoadActivity(Parent,rawurl);
	}

	public static boolean loadWxapp(Context Parent,String rawurl){
		String appName = Parent.getString(R.string.app_name);
		int funcId = 10;
		// For example, "ID?path=/pages/a" splits into toUserName "ID" and url "/pages/a"; without
		// "?path=" the url stays empty.
		String[] strAry=rawurl.split("\\?path=");
		String toUserName=strAry[0];
		String url="";
		if (strAry.length>1) url=strAry[1];

		if (toUserName.equals("YOUR_WX_APPID_DRAMA")){
			toUserName = "YOUR_WX_ORIGINAL_ID_DRAMA";
			appName=Parent.getString(R.string.app_btingDrama);
			funcId = 30;
		}
		else if (toUserName.equals("YOUR_WX_APPID_WORDS")){
			//背单词APP
			toUserName = "YOUR_WX_ORIGINAL_ID_WORDS";
			appName=Parent.getString(R.string.app_btingAisWords);
			funcId = 48;
		}
		else if (toUserName.equals("YOUR_WX_APPID_KIDS")){
			//儿童APP
			toUserName = "YOUR_WX_ORIGINAL_ID_KIDS";
			appName=Parent.getString(R.string.app_btingKids);
			funcId = 101;
		}
		else if (toUserName.equals("YOUR_WX_APPID_FIND")){
			// This id opens a web search page instead of the mini-program. A non-empty url has its
			// "/pages/index/find" part removed and is appended after the language parameter before
			// encoding against the site root; an empty url is passed on empty.
			LoadUrl(Parent,iEncode.EncodeUrl("https://lexicon.example",url.length()>0?"/m/Find.aspx?lang=" + Global.myLang + "&" + url.replace("/pages/index/find",""):url));
			return false;
		}
		else{
			// Any id not listed above uses the default target, with the app name as title and
			// funcId 10.
			toUserName="YOUR_WX_ORIGINAL_ID_DEFAULT";
		}

		//最后加载小程序
		if(btingApp.myWxapp!=null && btingApp.myWxapp.RunIt(Parent,toUserName,url)){
			return true;
		}

		//无法直接打开时显示小程序二维码
		LoadUrl(Parent,"images://" + iUrls.GetQRCode(funcId,url),appName);
		return false;
	}

	/**
	 * Finishes the current screen first, then starts the new one from Global.Parent rather than
	 * from the finishing activity.
	 */
	public static boolean redirectToActivity(Activity Parent,String path,String para){
		Parent.finish();
		return LoadActivity(Global.Parent,path,para);
	}

	public static boolean LoadActivity(Context Parent,String sName){
		// Only the text between the first "?" and any second one becomes para: "word/read?a?b"
		// gives the name "word/read" and para "a".
		String[] strAry=sName.split("\\?");
		return LoadActivity(Parent,strAry[0],strAry.length>1?strAry[1]:"");
	}

	/**
	 * When isClose is true, Parent must be an Activity, because it is cast for redirectToActivity.
	 */
	public static boolean LoadActivity(Context Parent,String sName,String para,boolean isClose){
		if (isClose) return redirectToActivity((Activity) Parent, sName,para);
		return LoadActivity(Parent,sName,para);
	}

	/**
	 * Names are matched exactly within each group. The result only says whether the group prefix
	 * is known: "list/other" starts nothing yet returns true, while an unknown group such as
	 * "foo/bar" returns false.
	 */
	public static boolean LoadActivity(Context Parent,String sName,String para){
		if (sName.equals("index/intro")){
			startActivity(Parent,introActivity.class, para);
			return true;
		}
		else if (sName.startsWith("list/")){
			if (sName.equals("list/list")) startActivity(Parent, listActivity.class, para);
			else if (sName.equals("list/showx")) startActivity(Parent, showxActivity.class, para);
			else if (sName.equals("list/showdt")) startActivity(Parent, showdtActivity.class, para);
			else if (sName.equals("list/listdt")) startActivity(Parent, listdtActivity.class, para);
			return true;
		}
		else if (sName.startsWith("dx/")){
			if (sName.equals("dx/dictation")) startActivity(Parent, dictationActivity.class, para);
			else if (sName.equals("dx/speak")) startActivity(Parent, speakActivity.class, para);
			else if (sName.equals("dx/startdx")) startActivity(Parent, startdxActivity.class, para);
			else if (sName.equals("dx/startspk")) startActivity(Parent, startspkActivity.class, para);
			return true;
		}else 	if (sName.startsWith("media/")){
			if (sName.equals("media/audio")) startActivity(Parent, audioActivity.class, para);
			else if (sName.equals("media/learn")) startActivity(Parent, learnActivity.class, para);
			else if (sName.equals("media/rawv")) startActivity(Parent, rawvActivity.class, para);
			else if (sName.equals("media/video")) startActivity(Parent, videoActivity.class, para);
			else if (sName.equals("media/vplayer")) startActivity(Parent, vplayerActivity.class, para);
			return true;
		}else 	if (sName.startsWith("my/")){
			if (sName.equals("my/account")) startActivity(Parent, accountActivity.class, para);
			else if (sName.equals("my/code")) startActivity(Parent, codeActivity.class, para);
			else if (sName.equals("my/mylist")) startActivity(Parent, mylistActivity.class, para);
			else if (sName.equals("my/mypdf")) startActivity(Parent, mypdfActivity.class, para);
			return true;
		}else 	if (sName.startsWith("word/")){
			if (sName.equals("word/play")) startActivity(Parent, playActivity.class, para);
			else if (sName.equals("word/read")) startActivity(Parent, readActivity.class, para);
			else if (sName.equals("word/startdt")) startActivity(Parent, startdtActivity.class, para);
			else if (sName.equals("word/wordex")) startActivity(Parent, wordexActivity.class, para);
			return true;
		}else{
			return false;
		}
	}

	public static void startActivity(Context context, Class<?> activityClass) {
		Intent myIntent=new Intent(context,activityClass);
		context.startActivity(myIntent);
	}

	public static void startActivity(Context context, Class<?> activityClass,String options) {
		startActivity(context,activityClass,options,null);
	}
	public static void startActivity(Context context, Class<?> activityClass,String options,String title) {
		Intent myIntent=new Intent(context,activityClass);
		// Null or empty options and title are left out of the Intent instead of being sent as
		// empty extras.
		if (options!=null && options.length()>0)  myIntent.putExtra("options", options);
		if (title!=null && title.length()>0)  myIntent.putExtra("title", title);
		context.startActivity(myIntent);
	}

	/**
	 * The URL travels as the "options" extra, the same key LoadActivity uses for query strings.
	 */
	public static void LoadUrl(Context context,String myurl){
		startActivity(context,QWebActivity.class,myurl);
	}

	public static void LoadUrl(Context context,String myurl,String title){
		startActivity(context,QWebActivity.class,myurl,title);
	}
}
