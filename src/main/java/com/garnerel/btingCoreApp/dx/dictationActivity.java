/*
 * Runs a fill-in-the-blank dictation exercise inside a web page. LoadMyData fetches exam items,
 * optionally filters them, turns each "()" into an underscore blank and then shows a randomly
 * chosen item. reloadOne stores that item in Data as MyRaw, plays its audio and reloads the page,
 * which calls back through AndroidJs. getMyResult reads MyRaw, marks the user's
 * semicolon-separated answers, saves the outcome and redraws the page with the marking.
 */
package com.garnerel.btingCoreApp.dx;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.wact;
import com.garnerel.btingAction.wutil;
import com.garnerel.btingAction.wxe;
import com.garnerel.btingActivity.sub.dxwkActivity;
import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.btingPublic.EnglishSVR;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.btingCallback;
import com.garnerel.btingURL.iUrls;
import com.garnerel.iTools.iJson;

/**
 * 断句听写，听录音，空白处填写相应的词汇(不区分大小写)
 */
public class dictationActivity extends dxwkActivity {
    /**
     * Taken from the item's "cnt" field; selects the audio clip PlayIt requests.
     */
    private int subId;
    /**
     * Taken from the item's "id" field and passed to checkToResult when an answer is marked.
     */
    private int libId;

    @Override
    public Object getAndroidJs() {
        return new dictationActivity.AndroidJs();
    }

    @Override
    public void initTips() {
        int tmpL = Global.myLang;
        // myLang 1 and 2 pick the two Chinese tip sets; any other value falls back to English.
        JSONObject JObj = tmpL == 1 ?
                JSONObject.parseObject("{\n\"Nodata\": \"暂无短句\",\n\"done\": \"已听写\",\n\"inErr\": \"句，出错：\",\n\"ratio\": \"正确率：\",\n\"next\": \"下一题\",\n\"sum\": \"查看汇总\",\n\"hint\": \"请输入听写内容\",\n\"info\": \"听录音，然后填写空格，不区分大小写\",\n\"answer\": \"提交答案\"\n}") :
                (tmpL == 2 ?
                        JSONObject.parseObject("{\n\"Nodata\": \"暫無短句\",\n\"done\": \"已聽寫\",\n\"inErr\": \"句，出錯：\",\n\"ratio\": \"正確率：\",\n\"next\": \"下壹題\",\n\"sum\": \"查看匯總\",\n\"hint\": \"請輸入聽寫內容\",\n\"info\": \"聽錄音，然後填寫空格，不區分大小寫\",\n\"answer\": \"提交答案\"\n}") :
                        JSONObject.parseObject("{\n\"Nodata\": \"No data.\",\n\"done\": \"Already done\",\n\"inErr\": \", Error：\",\n\"ratio\": \"Correct ratio：\",\n\"next\": \"Next\",\n\"sum\": \"summary\",\n\"hint\": \"Please enter dictation\",\n\"info\": \"Listen & fill,case-insensitive.\",\n\"answer\": \"Submit\"\n}")
                );
        Data.put("Tips", JObj);
    }

    @Override
    public void LoadMyData(boolean chkServer) {
        // The callback fills MyData and publishes its size as taskNum before the first item is
        // shown.
        EnglishSVR.GetContentExam(this, chkServer, bundleId, classId, new btingCallback() {
            @Override
            public void success(Object resp) {
                JSONObject tmpJ = (JSONObject) resp;
                JSONArray arrData = iJson.getJSONArray(tmpJ,"data");
                if (chkFlag > 0) arrData = wxe.filterDictation(bundleId, classId, arrData);
                MyData = getRawList(arrData);
                Data.put("taskNum", MyData.size());
                gotoShowNextTask();
            }
        });
    }

    /**
     * Keeps the server order, and a null input gives an empty list. Every "()" becomes a
     * nine-underscore blank, so "I () home" becomes "I _________ home". Items with empty or absent
     * text are still kept.
     */
    private JSONArray getRawList(JSONArray arrData){
        JSONArray result=new JSONArray();
        if (arrData==null) return result;
        for(int i=0;i<arrData.size();i++){
            JSONObject tmpJ=iJson.getJSONObject(arrData,i);
            String txt=iJson.getString(tmpJ,"q");
            if (txt!=null && txt.length()>0){
                txt = txt.replaceAll("\\(\\)", "_________");
            }
            tmpJ.put("q",txt);//替换为下划线
            result.add(tmpJ);
        }
        return result;
    }

    /**
     * Picks a random index, so an item can come up again. With 5 items and a random value of
     * 0.4567, round(456.7) is 457 and 457 % 5 gives 2. Lists of 0 or 1 entries return 0, which
     * reloadOne rejects when the list is empty.
     */
    private int getNextId(){
        int tmpMax = MyData.size();
        if (tmpMax < 2) return 0;
        return (int)Math.round(Math.random() * 1000) % tmpMax;
    }

    /**
     * Out-of-range indexes change nothing and return false. On success IsAnswer is reset so the
     * page shows the input form instead of the previous marking.
     */
    private boolean reloadOne(int thisIdx){
        if (MyData != null && thisIdx >= 0 && thisIdx < MyData.size()) {
            JSONObject tmpJ = iJson.getJSONObject(MyData, thisIdx);
            subId = iJson.getIntValue(tmpJ,"cnt");
            libId = iJson.getIntValue(tmpJ,"id");
            Data.put("thisIdx",thisIdx);
            Data.put("MyRaw",tmpJ);
            Data.put("IsAnswer",false);
            PlayIt();
            reloadHtml();
            return true;
        } else {
            return false;
        }

    }

    private void reloadHtml(){
        LoadHtmlWith("pages/dx/dictation","js/dictation.js");
    }

    private void PlayIt(){
        String url = iUrls.GetAudioUrl(bundleId,classId,subId,TimeFlag);
        MediaCenter.PlayAudio(url);
    }

    //检查结果
    private void getMyResult(String tmpTxt){
        // Stored answers in "a" and the user text are both split on ";" and matched by position.
        // At most three blanks are checked, at most tag minus 20 of them, and never more than the
        // stored answers. With tag 22 and "go;went;gone", only "go" and "went" are checked. A
        // missing user entry counts as an empty string, and any wrong blank makes the whole item
        // wrong.
        JSONObject rawJ = iJson.getJSONObject(Data,"MyRaw");
        int fillN = iJson.getIntValue(rawJ,"tag");
        String[] arrA = iJson.getString(rawJ,"a").split(";");
        String[] arrU = tmpTxt.split(";");
        JSONArray arrResult=new JSONArray();
        boolean bResult=true;
        for(int i=0; i < 3 && i+21 <= fillN && i < arrA.length; i++){
            String tmpS = (i<arrU.length)?arrU[i]:"";
            boolean tmpFlag = wutil.checkEqual(tmpS,arrA[i]);
            JSONObject rjson=new JSONObject();
            rjson.put("a",arrA[i]);
            rjson.put("u",tmpS);
            rjson.put("right",tmpFlag);
            arrResult.add(rjson);
            if (!tmpFlag) bResult=false;
        }
        // The saved record keeps the full item, while the page only receives the per-blank results
        // and the overall flag.
        JSONObject rjson=new JSONObject();
        rjson.put("raw",rawJ);
        rjson.put("user", arrResult);
        rjson.put("right",bResult);
        saveMyWork(bResult,rjson);//入库
        //在页面显示结果
        JSONObject myJ = new JSONObject();
        myJ.put("user", arrResult);
        myJ.put("right",bResult);
        Data.put("MyAnswer",myJ);
        Data.put("IsAnswer",true);
        if (checkToResult(libId,bResult,"Dictation",true)){
            reloadHtml();
        }
        reloadHtml();
    }





    //==============================================================================================
    public class AndroidJs {
        @JavascriptInterface
        public void ListIt(String param){
            // Appends this bundle's id to the page's parameter string before opening the list
            // view.
            redirectToActivity("list/showx",param+"&id="+bundleId);
        }

        @JavascriptInterface
        public void gotoDict(String param){//查字典
            String txt = getOptions(param, "word");
            String url = iUrls.GetDictUrl(txt);
            OpenUrl(url);
        }

        @JavascriptInterface
        public void startPlay(String param){
            PlayIt();
        }

        //检查结果
        @JavascriptInterface
        public void getResult(String param){
            getMyResult(param);
        }


        @JavascriptInterface
        public void gotoNext(String param){//下一题
            gotoShowNextTask();
        }

        @JavascriptInterface
        public void gotoViewResult(String param){//查看总汇
            checkToEndMyWork();
        }

    }

    @Override
    protected int getActType() {
        return wact.ActionOfDictation;
    }

    @Override
    protected void gotoShowNextTask() {
        // The item is chosen at random rather than in order, and the returned flag is ignored.
        reloadOne(getNextId());
    }

    @Override
    protected String getMsgOfAlldone() {
        return "恭喜！全部语句已听写完毕。";
    }

    @Override
    protected String getMsgOfNotstart() {
        return "您还没有开始听写...";
    }
}
