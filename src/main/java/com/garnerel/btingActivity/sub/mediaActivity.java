/*
 * Plays one class of a bundle. reloadData fills mediaInfo for notifications and asks EnglishSVR
 * for lyrics and text, stores what arrives in Data as MyLrc and MyTxt, then calls the LoadWithLrc
 * hook. The page can call back through AndroidJs to open the bundle's list.
 */
package com.garnerel.btingActivity.sub;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingActivity.PlayerActivity;
import com.garnerel.btingPublic.EnglishSVR;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.btingCallback;
import com.garnerel.iTools.iJson;

public class mediaActivity extends PlayerActivity{
	
	public int bundleId,classId,bundleFlag;
	
	public String bundleName,className,bundleImg;	
	
	
	@Override
	protected boolean shouldLoadAds(){
		return !Global.IsNoAds();
	}
	
	public class AndroidJs{
		@JavascriptInterface
		public void ListIt(String sender){
			// sender is used as the start of a query string, e.g. sender type=2 with bundleId 5
			// gives type=2&id=5.
			redirectToActivity("list/showx", sender + "&id=" + bundleId);
		}
	}
	
	@Override
	public Object getAndroidJs(){
		return new AndroidJs();
	}
	
	@Override
	public void initOptions(){
		bundleId = Options.getIntValue("id");
		classId = Options.getIntValue("sub");
	}
	
	@Override
	public void reloadData(final boolean IsForce){
		startWait();
		JSONObject bi = Global.getBundle(bundleId) ;
		bundleFlag = bi.getIntValue("flag");
		bundleName = bi.getString("name");
		bundleImg = bi.getString("image");
		int LrcType = -1 ;	// -1，基本资料， 1，课文， 2，听说课文
		// The flag picks the lyric type, e.g. flag 8 gives 2, 19 gives 1 and 10 stays -1.
		if(bundleFlag == 7|| bundleFlag == 8)	LrcType = 2 ;
		else if(bundleFlag == 18|| bundleFlag == 19|| bundleFlag == 20)	LrcType = 1;
		JSONObject jo = Global.getBundleClass(bundleId, classId, false);
		jo.put("flag",bundleFlag);
		Data.put("MyMedia",jo);
		setTitle(className = jo.getString("name"));
		// mediaInfo is filled before the request, so a notification sent while loading already
		// names the bundle and class.
		mediaInfo.bundleId = bundleId ;
		mediaInfo.name = bundleName ;
		mediaInfo.Img = bundleImg ;
		mediaInfo.subId = classId ;
		mediaInfo.subName = className ;
		mediaInfo.IsWord = false ;
		EnglishSVR.GetContentLrc(mediaActivity.this,IsForce, bundleId,classId,LrcType, new btingCallback(){
			@Override
			public void success(Object j){
				JSONObject jo = (JSONObject) j ;
				JSONArray txt = null ,lrc = null;
				if(jo != null){
					// "data" may be an array (lyrics only), an object with "lrc" and "content", or
					// anything else but null, which is treated as plain text.
					Object d = jo.get("data");
					if(d instanceof JSONArray)		lrc = (JSONArray)d;
					else if (d instanceof JSONObject){
						jo = (JSONObject)d;
						lrc = iJson.getJSONArray(jo, "lrc");	
						txt = getContentList(iJson.getString(jo, "content"));
					}else if (d != null) // 其它情况
						txt = getContentList(d.toString());
				}
				if(lrc != null)		mediaActivity.this.Data.put("MyLrc", lrc);
				if(txt != null)		mediaActivity.this.Data.put("MyTxt",txt);
				// Called even when both lrc and txt are null.
				LoadWithLrc(txt, lrc);
			}
		});
	}
	
	public void LoadWithLrc(JSONArray Data,JSONArray lrc){}
	
	/**
	 * Removes <p> tags, splits on newlines and wraps each line as {txt}, e.g. a<p>\nb gives
	 * [{txt:a},{txt:b}]; split drops trailing empty lines, and null or empty input gives null, so
	 * MyTxt is left unset.
	 */
	private JSONArray getContentList(String c) {
		if (c == null|| c.length() == 0)  return  null;
		c = c.replace("<p>", "");
		String[] ss = c.split("\\\n");
		JSONArray data = new JSONArray();
		for (int i = 0; i < ss.length; i++) {
			JSONObject jo = new JSONObject();
			jo.put("txt", ss[i]);
			data.add(jo);
		}
		return data;
	}
}
