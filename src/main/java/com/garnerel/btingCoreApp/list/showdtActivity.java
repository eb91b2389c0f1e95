/*
 * Shows one recorded practice action, chosen by the id and type options, in a web page. The page
 * can replay lesson audio, speak words, play the user's recorded file and open a dictionary
 * lookup. reloadData fetches the record via wact.getAction and publishes it with ActType to Data
 * before loading the showdt page. Recorded files play through a single iAudioRecorder that is
 * created on first use.
 */
package com.garnerel.btingCoreApp.list;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.wact;
import com.garnerel.btingActivity.BaseWebActivity;
import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.btingMedia.iAudioRecorder;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingURL.iUrls;
import com.garnerel.coreapp.R;
import com.garnerel.iTools.iJson;

import java.io.File;

public class showdtActivity extends BaseWebActivity {
		
	/**
	 * Record id from the id option, as sent by the list screen's showIt.
	 */
	private int ActionId;
	/**
	 * Action type from the type option; 0 falls back to wact.ActionOfWordPlay, the same default
	 * the list screen uses.
	 */
	private int ActType;
	/**
	 * Created lazily by playRecordFile and reused for every later play.
	 */
	private iAudioRecorder myRecord = null;
	
	@Override
	public Object getAndroidJs(){
		return new AndroidJs();
	}
	
	@Override
	public void initOptions() {
		ActionId = Options.getIntValue("id");
		ActType = Options.getIntValue("type");
		if(ActType == 0) ActType = wact.ActionOfWordPlay;
	}

	@Override
	public String getMyTitle() {
		// Passes false, so this title is never the error-list variant.
		return wact.getActionName(ActType, false);
	}

	@Override
	public void initTips() {
		// Unlike the list screen, these labels don't vary by ActType; the page receives ActType
		// separately in reloadData.
		JSONObject t = new JSONObject();
		if(Global.myLang==1){
			t.put("dictation", "听写");
			t.put("bad", "出错");
			t.put("ratio", "正确率");
			t.put("nodata", "暂无数据");
			t.put("raw", "原题");
			t.put("which", "下列哪个含义");
			t.put("equal", "符合");
			t.put("not", "不属于");
			t.put("word", "该单词");
			t.put("wds", "单词");
			t.put("time", "时间");
			t.put("duration", "耗时");
			t.put("grade", "得分");
			t.put("voice", "用户发音");
			t.put("right", "正确");
			t.put("answer", "用户答案");
		}else if (Global.myLang==2){
			t.put("dictation", "聽寫");
			t.put("bad", "出錯");
			t.put("ratio", "正確率");
			t.put("nodata", "暫無數據");
			t.put("raw", "原題");
			t.put("which", "下列哪個含義");
			t.put("equal", "符合");
			t.put("not", "不屬於");
			t.put("word", "該單詞");
			t.put("wds", "單詞");
			t.put("time", "時間");
			t.put("duration", "耗時");
			t.put("grade", "得分");
			t.put("voice", "用戶發音");
			t.put("right", "正確");
			t.put("answer", "用戶答案");
		} else {
			t.put("dictation", "Dictation");
			t.put("bad", "bad");
			t.put("ratio", "Correct rate");
			t.put("nodata", "No data.");
			t.put("raw", "Question");
			t.put("which", "The following meaning");
			t.put("equal", "is");
			t.put("not", "isn't");
			t.put("word", "word");
			t.put("wds", "word");
			t.put("time", "Time");
			t.put("duration", "Duration");
			t.put("grade", "Grade");
			t.put("voice", "your voice");
			t.put("right", "correct");
			t.put("answer", "Answer");
		}
		Data.put("Tips", t);		
	}

	@Override
	public void reloadData(boolean firsttime) {
		startWait();
		JSONObject myAction = wact.getAction(ActionId, ActType);
		// Both values are put into Data before LoadHtmlWith so the template can read them when it
		// renders.
		Data.put("MyAction", myAction);
		Data.put("ActType", ActType);
		LoadHtmlWith("pages/list/showdt");
	}

	private void playRecordFile(String filename) {
		// A null, empty or nonexistent path shows the FileNotExists hint instead of playing; e.g.
		// a recording removed from storage ends here.
		if (filename == null || filename.length() == 0 || !new File(filename).exists()) {
			showHint(R.string.FileNotExists);
			return;
		}
		if(myRecord == null){
			myRecord = new iAudioRecorder(this);
		}
		myRecord.playRecord(filename);
	}

	public class AndroidJs {
		@JavascriptInterface    
		public void PlayLrc(String args) {
			JSONObject opts = getOptions(args);
			int _BundleId = iJson.getIntValue(opts, "bundle");
			int _TextId = iJson.getIntValue(opts, "sub");
			int _LineNo = iJson.getIntValue(opts, "cnt");
			int flag = Global.getBundleFlag(_BundleId);
			// Flags 11 to 14 select voice 1 and every other flag selects 0; e.g. flag 13 gives 1,
			// flag 10 gives 0.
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
	    public void PlayFile(String args) {
	    	JSONObject opts = getOptions(args);
			// The name option carries a file path, which playRecordFile checks before playing.
			String file = iJson.getString(opts, "name");
			playRecordFile(file);
	    }

	    @JavascriptInterface    
	    public void gotoDict(String args) {
			String word = getOptions(args,"word");
	    	OpenUrl(iUrls.GetDictUrl(word));
	    }
	}
}
