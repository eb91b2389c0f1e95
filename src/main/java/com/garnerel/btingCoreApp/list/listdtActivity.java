/*
 * Shows a web-rendered list of recorded practice actions of one type, optionally only the error
 * records, and lets the page play audio, open a detail view, delete entries or clear them all.
 * initOptions reads the action type and error flag from Options, then rebuilds the tips, since
 * those labels vary by type. reloadData fetches the list via wact into MyData, and reloadHtml
 * publishes it to Data before loading the listdt page. Single deletions set IsChanged, so onPause
 * saves through Global.saveActionOnly once per batch of edits.
 */
package com.garnerel.btingCoreApp.list;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.wact;
import com.garnerel.btingActivity.BaseWebActivity;
import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.iDialog;
import com.garnerel.btingURL.iUrls;
import com.garnerel.coreapp.R;
import com.garnerel.iTools.iJson;

public class listdtActivity extends BaseWebActivity {
		
	/**
	 * Comes from the action option, and 0 (absent) falls back to wact.ActionOfWordPlay; it selects
	 * the title, tip wording, list content and the type passed to the detail page.
	 */
	private int ActType;
	/**
	 * True when the err option is positive, e.g. err=1; it limits the list and title to error
	 * records.
	 */
	private boolean err;
	/**
	 * Set by DeleteIt and cleared by onPause after saving, so a list with no deletions never
	 * triggers a save.
	 */
	private boolean IsChanged = false;
	/**
	 * The list currently shown; DeleteIt edits it through wact and DeleteAll drops it to null.
	 */
	private JSONArray MyData;
	
	@Override
	public Object getAndroidJs(){
		return new AndroidJs();
	}

	@Override
	public void initOptions() {
		err = Options.getIntValue("err") > 0;
		ActType = Options.getIntValue("action");
		if(ActType==0) ActType = wact.ActionOfWordPlay;
		initTips(); // the tips depend on ActType, unknown when BaseActivity first called initTips
	}

	@Override
	public String getMyTitle() {
		return wact.getActionName(ActType, err);
	}

	@Override
	public void initTips() {
		JSONObject t;
		// Global.myLang picks among label sets: 1 and 2 are Chinese variants and anything else is
		// English. Within each set the first three labels depend on ActType: speaking and word
		// reading get a quality ratio, while word exercises and the default dictation wording get
		// a correctness ratio.
		if(Global.myLang==1){
			if (ActType == wact.ActionOfSpeak || ActType == wact.ActionOfWordRead)
				t = JSON.parseObject("{\"ex\":\"练习\",\"bad\":\"不好\",\"ratio\":\"优秀率\"}");
			else if (ActType == wact.ActionOfWordEx )
				t = JSON.parseObject("{\"ex\":\"练习\",\"bad\":\"出错\",\"ratio\":\"正确率\"}");
			else
				t = JSON.parseObject("{\"ex\":\"听写\",\"bad\":\"出错\",\"ratio\":\"正确率\"}");
			t.put("nodata", "暂无数据");
			t.put("raw", "原题");
			t.put("which", "下列哪个含义");
			t.put("equal", "符合");
			t.put("not", "不属于");
			t.put("word", "该单词");
			t.put("time", "时间");
			t.put("duration", "耗时");
			t.put("grade", "得分");
			t.put("answer", "用户答案");
			t.put("clear", "删除全部记录");
		}else if (Global.myLang==2){
			if (ActType == wact.ActionOfSpeak || ActType == wact.ActionOfWordRead)
				t = JSON.parseObject("{\"ex\":\"練習\",\"bad\":\"不好\",\"ratio\":\"優秀率\"}");
			else if (ActType == wact.ActionOfWordEx )
				t = JSON.parseObject("{\"ex\":\"練習\",\"bad\":\"出錯\",\"ratio\":\"正確率\"}");
			else
				t = JSON.parseObject("{\"ex\":\"聽寫\",\"bad\":\"出錯\",\"ratio\":\"正確率\"}");
			t.put("nodata", "暫無數據");
			t.put("raw", "原題");
			t.put("which", "下列哪個含義");
			t.put("equal", "符合");
			t.put("not", "不屬於");
			t.put("word", "該單詞");
			t.put("time", "時間");
			t.put("duration", "耗時");
			t.put("grade", "得分");
			t.put("answer", "用戶答案");
			t.put("clear", "刪除全部記錄");

		} else {
			if (ActType == wact.ActionOfSpeak || ActType == wact.ActionOfWordRead)
				t = JSON.parseObject("{\"ex\":\"Training\",\"bad\":\"bad\",\"ratio\":\"Excellent rate\"}");
			else if (ActType == wact.ActionOfWordEx )
				t = JSON.parseObject("{\"ex\":\"Training\",\"bad\":\"bad\",\"ratio\":\"Correct rate\"}");
			else
				t = JSON.parseObject("{\"ex\":\"Dictation\",\"bad\":\"bad\",\"ratio\":\"Correct rate\"}");
			t.put("nodata", "No data.");
			t.put("raw", "Question");
			t.put("which", "The following meaning");
			t.put("equal", "is");
			t.put("not", "isn't");
			t.put("word", "word");
			t.put("time", "Time");
			t.put("duration", "Duration");
			t.put("grade", "Grade");
			t.put("answer", "Answer");
			t.put("clear", "Clear all");
		}
		// Replaces any Tips put earlier, so calling this again after ActType is known corrects the
		// labels.
		Data.put("Tips", t);		
	}

	@Override
	public void reloadData(boolean firsttime) {
		startWait();
		// Published before the list so the page can tell an error list from a full one.
		Data.put("IsErrList", err);
		MyData = wact.getActionList(ActType, err);
		reloadHtml();
	}

	/**
	 * Republishes MyData under MyList and reloads the page; edits call this so the page reflects
	 * MyData without fetching it again.
	 */
	private void reloadHtml(){
		Data.put("MyList", MyData);
		LoadHtmlWith("pages/list/listdt");
	}

	@Override
	protected void onPause() {
		// The flag is reset after saving so a later pause with no new edits skips the save.
		if(IsChanged){
			Global.saveActionOnly(); // 如果修改数据，存储
			IsChanged = false;
		}
		super.onPause();
	}

	public class AndroidJs {
		@JavascriptInterface    
		public void PlayLrc(String args) {
			JSONObject opts = getOptions(args);
			int _BundleId = iJson.getIntValue(opts, "bundle");
			int _TextId = iJson.getIntValue(opts, "sub");
			int _LineNo = iJson.getIntValue(opts, "cnt");
			int flag = Global.getBundleFlag(_BundleId);
			// Flags 11 to 14 select voice 1 and every other flag selects 0; e.g. flag 12 gives 1,
			// flag 15 gives 0.
			int _voice = (flag>10 && flag<15)?1:0;
			MediaCenter.PlayAudio(iUrls.GetAudioUrl(_BundleId, _TextId, _LineNo, _voice));
		}

		@JavascriptInterface    
		public void startPlay(String args) {
			JSONObject opts = getOptions(args);
			String name = iJson.getString(opts, "name");
			MediaCenter.PlayWord2(name);
		}

	    @JavascriptInterface    
	    public void showIt(String args) {
	    	JSONObject opts = getOptions(args);
			String id = iJson.getString(opts, "name");
			// Passes the record name as id together with the current type, which showdtActivity
			// reads as its id and type options.
			LoadActivity("list/showdt","id="+id+"&type="+ActType);
	    }
	    @JavascriptInterface    
	    public void DeleteIt(String args) {
	    	JSONObject opts = getOptions(args);
			int id = iJson.getIntValue(opts, "name");
			// Removes record id from MyData for this type, then marks the list changed so that
			// onPause saves it.
			wact.DeleteAction(MyData, id, ActType);
			IsChanged = true;
			reloadHtml();
	    }
	    @JavascriptInterface    
	    public void DeleteAll(String callback) {
			iDialog.showConfirm(that, getString(R.string.AlertToClearAll), new iDialog.onCallback() {
				@Override
				public void click(int ret) {
					// Only a return of 0 from the confirm dialog clears the records; any other
					// result leaves the list untouched.
					if(ret == 0){
						wact.ClearAction(ActType);
						// MyList is then republished as null rather than fetched again.
						MyData = null;
						reloadHtml();
					}
				}
			});
	    }
	    @JavascriptInterface    
	    public void gotoDict(String args) {
			// Opens the dictionary URL built from the word option.
			String word = getOptions(args,"word");
	    	OpenUrl(iUrls.GetDictUrl(word));
	    }
	}
}
