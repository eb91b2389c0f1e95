/*
 * Plays a word list. reloadData looks up the bundle's dictionary and downloads its words.
 * LoadMyMedia then sets the title, notification info and MyData before calling the initMyWork and
 * LoadWordList hooks, both empty here.
 */
package com.garnerel.btingActivity.sub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.mwd;
import com.garnerel.btingActivity.PlayerActivity;
import com.garnerel.btingPublic.EnglishSVR;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.btingCallback;
import com.garnerel.iTools.iJson;

public class wordActivity extends PlayerActivity {

	public int bundleId, classId, chkFlag, taskNum = 0, dictId;

	public String bundleName = null, Name, bundleImg;

	public JSONArray MyDict, MyData;

	@Override
	protected boolean shouldLoadAds() {
		return !Global.IsNoAds();
	}

	@Override
	public void initOptions() {
		bundleId = Options.getIntValue("id");
		classId = Options.getIntValue("sub");
		chkFlag = Options.getIntValue("chk");
	}

	public void initMyWork() {
	}

	@Override
	public void reloadData(final boolean IsForce) {
		startWait();
		if (bundleId > 0) {
			JSONObject bi = Global.getBundle(bundleId);
			dictId = bi.getIntValue("dict");
			bundleName = bi.getString("name");
			bundleImg = bi.getString("image");
		}
		// Without a bundle, or with a bundle that has no dict value, the dictionary id falls back
		// to 30.
		if (dictId == 0)
			dictId = 30;

		// chkFlag above 0 sets Bypass, and only values below 2 pass true to GetBundleWords; e.g.
		// chkFlag 1 gives both true, while 2 gives Bypass true and false.
		Data.put("Bypass", chkFlag > 0);
		EnglishSVR.getWordsData(wordActivity.this, dictId, IsForce,
				new btingCallback() {
					@Override
					public void success(Object res) {
						MyDict = (JSONArray) iJson
								.get((JSONObject) res, "data", "data");
						JSONObject jo = mwd.GetBundleWords(bundleId, classId,
								chkFlag < 2, chkFlag);
						LoadMyMedia(jo);
					}
				});
	}

	public void LoadMyMedia(JSONObject jo) {
		JSONObject jm = iJson.getJSONObject(jo, "info");
		Data.put("MyMedia", jm);
		setTitle(Name = jm.getString("name"));
		mediaInfo.bundleId = bundleId;
		mediaInfo.name = bundleName;
		mediaInfo.Img = bundleImg;
		mediaInfo.subId = classId;
		mediaInfo.subName = Name;
		mediaInfo.IsWord = true;
		mediaInfo.chkFlag = chkFlag;

		MyData = iJson.getJSONArray(jo, "wordlist");
		// A missing wordlist leaves MyData null and taskNum at its earlier value, and LoadWordList
		// receives null.
		if (MyData != null)
			taskNum = MyData.size();
		Data.put("taskNum", taskNum);
		initMyWork();
		LoadWordList(MyData);
	}

	public void LoadWordList(JSONArray data) {

	}
}
