/*
 * Word practice on top of wordActivity, with the same MyWork record, counters and save flow as
 * dxwkActivity but keyed by the word string, since word items have no id. initMyWork runs from
 * LoadMyMedia after Name is set, so the record carries that title. Each answer goes through
 * checkToResult and saveMyWork(boolean, JSONObject), and the record is saved through wact on pause
 * and at the end.
 */
package com.garnerel.btingActivity.sub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.mwd;
import com.garnerel.btingAction.wact;
import com.garnerel.btingAction.wutil;
import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.iDialog;
import com.garnerel.iTools.iJson;

public class wordwkActivity extends wordActivity {

	public int ActionId;

	public JSONObject MyWork;

	public int rightNum = 0, errNum = 0;

	@Override
	public void initOptions() {
		super.initOptions();
		ActionId = wact.getActionId();
	}
	
	@Override
	public void initMyWork(){
		JSONObject jo = new JSONObject() ;
		JSONArray jr = new JSONArray() ;
		jo.put("date", wutil.Today()) ;
		jo.put("bundle", bundleId) ;
		jo.put("sub", classId) ;
		jo.put("title", Name) ;
		jo.put("data",jr);
		jo.put("totalNum", 0) ;
		jo.put("rightNum", 0) ;
		jo.put("errNum", 0) ;
		jo.put("ratio", "") ;
		jo.put("start",wutil.CurrentTime());
		MyWork = jo ;
		
		Data.put("MyWork",MyWork);
	}
	
	public void rebuildNum(boolean IsGood){			
		if(IsGood)		
			rightNum ++;			
		else		
			errNum ++;	
		MyWork.put("rightNum", rightNum) ;					
		MyWork.put("errNum", errNum) ;			
		MyWork.put("totalNum", rightNum + errNum) ;
		// 正确率，保留一位小数
		float r = Math.round((rightNum * 1000f) / (rightNum + errNum)) / 10f ;	
		MyWork.put("ratio", r + "%") ;	
	}
	
	public void saveMyWork(boolean IsGood,JSONObject jo){		
		iJson.add(MyWork, "data", -1, jo) ;			
		rebuildNum(IsGood);
		Data.put("MyWork",MyWork) ;
	}
	
	public void showMyWork(){
		LoadActivity("list/showdt", "type=" + getActType() + "&id=" + ActionId,true);
	}
	
	public void endMyWork(){
		// A failed save closes the screen; a saved record shows the alert and opens the summary on
		// click.
		if (saveMyWork())
			iDialog.showAlertTo(this, getMsgOfAlldone(), new iDialog.onCallback() {
				public void click(int res) {
					showMyWork();
				}
			});
		else 
			finish();	
	}
	
	public void checkToEndMyWork(){
		if(saveMyWork())
			showMyWork();
		else
			iDialog.showMsg(that, getMsgOfNotstart());
	}
	
	protected String getMsgOfAlldone(){ return "全部已完成。" ;}
	
	protected String getMsgOfNotstart(){ return "您还没有开始练习...";}	
	
	
	protected int getActType(){return 0 ;}
	
	public boolean saveMyWork() {
		if(wact.saveAction(ActionId, getActType(),MyWork)){
			Global.saveActions();
			return true ;
		}else
			return false ;
	}
	
	public void checkToNextOrEnd(){
		if (MyData.size() > 0)
			gotoShowNextTask();
		else
			endMyWork();
	}
	
	protected void gotoShowNextTask(){}
	
	// 以单词本身作为唯一标识
	public boolean checkToResult(String thisWord,boolean IsGood,String idxString,boolean withDel,boolean IsBingFor) {
		if (IsGood) {
			MediaCenter.PlayAsGood();
			// The word is added to the list for dictId only when IsBingFor is true, but a wrong
			// answer always removes it.
			if (IsBingFor)
				mwd.AddWordTo(idxString, thisWord, dictId);
			if (withDel) {
				removeFromMyData(thisWord) ;
				if (MyData.size() == 0){
					endMyWork() ;
					return false ;
				}
			}
		} else {
			MediaCenter.PlayAsErr();
			mwd.removeWordFrom(idxString, thisWord);
		}
		return true;
	}

	// 单词没有数据id，只能按word查找
	public boolean removeFromMyData(String word) {
		// word must be non-null; only the first item with an equal word is removed.
		for (int i = 0; i < MyData.size(); i++)
			if (word.equals(iJson.getString(MyData.getJSONObject(i), "word"))) {
				MyData.remove(i);
				return true;
			}
		return false;
	}
	
	@Override
	protected void onPause() {
		MediaCenter.stopPlayAudio();
		saveMyWork();
		super.onPause();
	}
}
