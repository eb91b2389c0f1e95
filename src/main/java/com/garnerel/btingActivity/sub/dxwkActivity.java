/*
 * Base for exercise screens over one class of a content bundle. reloadData reads the bundle and
 * class, starts a fresh MyWork record and hands over to LoadMyData, where subclasses fill MyData
 * with items. Each answer goes through checkToResult, which plays a sound, updates wxe's lists and
 * may drop the item, while saveMyWork(boolean, JSONObject) logs it and keeps MyWork's counters.
 * The record is saved under ActionId through wact on every pause and at the end, and the saved
 * result opens in list/showdt.
 */
package com.garnerel.btingActivity.sub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.wact;
import com.garnerel.btingAction.wutil;
import com.garnerel.btingAction.wxe;
import com.garnerel.btingActivity.BaseWebActivity;
import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.iDialog;
import com.garnerel.iTools.iJson;

public class dxwkActivity extends BaseWebActivity{
	
	public int ActionId;
	
	public int bundleId,classId,bundleFlag;
	
	public String bundleName,className;

	public JSONArray MyData;

	public JSONObject MyWork ;
	
	public int taskNum = 0 ,  rightNum = 0, errNum = 0, chkFlag;
	
	public int TimeFlag;
	
	@Override
	public void initCompents(){
		super.initCompents();
		setWebviewNomove();
	}
	
	@Override
	public void initOptions(){
		ActionId = wact.getActionId();
		bundleId = Options.getIntValue("id");
		classId = Options.getIntValue("sub");
		chkFlag = Options.getIntValue("chk");
	}
	
	protected int getActType(){return 0 ;}
	
	@Override
	public void reloadData(final boolean IsForce){
		startWait();
		JSONObject bi = Global.getBundle(bundleId) ;
		bundleFlag = bi.getIntValue("flag");
		bundleName = bi.getString("name");
		// Bundle flags 11 to 14 set TimeFlag to 1, e.g. 12 gives 1 and 15 gives 0.
		TimeFlag = (bundleFlag > 10 && bundleFlag < 15) ? 1 : 0;
		
		JSONObject jo = Global.getBundleClass(bundleId, classId, false);
		jo.put("flag",bundleFlag);
		Data.put("MyMedia",jo);
		setTitle(className = jo.getString("name"));
		// className is set just above so initMyWork copies it into the record's title.
		initMyWork();
		LoadMyData(IsForce);
	}
	
	public void LoadMyData(boolean IsForce){}
	
	public void initMyWork(){
		JSONObject jo = new JSONObject() ;
		JSONArray jr = new JSONArray() ;
		jo.put("date", wutil.Today()) ;
		jo.put("bundle", bundleId) ;
		jo.put("sub", classId) ;
		jo.put("title", className) ;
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
		// If wact does not save the record, the screen closes without a summary; otherwise the
		// summary opens when the alert's callback fires.
		if (saveMyWork())
			iDialog.showAlertTo(dxwkActivity.this, getMsgOfAlldone(), new iDialog.onCallback() {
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
	
	/**
	 * 把答对或答错的内容处理到acList或xeList中，并根据withDel，从MyData中删除当前内容
	 * @param wid //本条的id号
	 * @param IsGood //本题是否做对了
	 * @param idxString //本内容在本包中的全局唯一标识
	 * @param withDel //答对时是否从列表中删除本条
	 * @return false 表示本次背诵最后一条
	 */
	public boolean checkToResult(int wid,boolean IsGood,String idxString,boolean withDel){
		// Counters and the answer log are not touched here; saveMyWork(boolean, JSONObject)
		// updates them.
		if (IsGood) {
			MediaCenter.PlayAsGood();
			wxe.addToMyList(idxString, bundleId, classId, wid);
			if (withDel) {
				removeFromMyData(wid) ;
				// The size is checked even when wid was not found, so a list that is already empty
				// also ends the work.
				if (MyData.size() == 0){
					endMyWork() ;
					return false ;
				}
			}
		} else {
			MediaCenter.PlayAsErr();
			wxe.removeFromMyList(idxString, bundleId, classId, wid);
		}
		return true;
	}
	
	public boolean removeFromMyData(int wid) {
		// Removes only the first item whose id matches and reports whether one was found.
		for (int i = 0; i < MyData.size(); i++)
			if (wid == iJson.getIntValue(MyData.getJSONObject(i), "id")) {
				MyData.remove(i);
				return true;
			}
		return false;
	}
	
	@Override
	protected void onPause(){
		// Audio stops and the record is saved before the base class pauses.
		MediaCenter.stopPlayAudio();
		saveMyWork();
		super.onPause();
	}
}
