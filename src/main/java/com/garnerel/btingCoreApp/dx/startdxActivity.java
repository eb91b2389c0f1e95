/*
 * Shows the start page for a dictation drill on one class of a bundle. reloadData reads the bundle
 * and class records from Global, then requests the class content through EnglishSVR. Its success
 * callback counts the sentences and the already passed ones. Those counts, the auto-skip flags and
 * the localized tips reach the web page through Data. The page calls back into AndroidJs, and
 * startDictation uses the same counts to either open the dictation screen or show a message. Every
 * request and link depends on bundleId and classId, which initOptions reads.
 */
package com.garnerel.btingCoreApp.dx;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.wxe;
import com.garnerel.btingActivity.BaseWebActivity;
import com.garnerel.btingPublic.EnglishSVR;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.btingCallback;
import com.garnerel.btingPublic.iDialog;
import com.garnerel.coreapp.R;
import com.garnerel.iTools.iJson;

public class startdxActivity extends BaseWebActivity {
    /**
     * bundleId and classId come from the screen's options. reloadData fills bundleFlag and
     * bundleName from Global's bundle record, and className from the class record.
     */
    public int bundleId; public int bundleFlag;public String bundleName;
    public int classId; public String className;
    /**
     * Both start true and no method here changes them, so the page always receives true for both.
     * startDictation reads the page's chk only while showBypass is true.
     */
    private boolean Bypass = true;
    private boolean showBypass=true;
    /**
     * A count is replaced only when a new list arrives, so a null list keeps the previous value.
     */
    private int TotalNum = 0;
    private int TotalPassed = 0;
    @Override
    public Object getAndroidJs() {
        return new startdxActivity.AndroidJs();
    }

    @Override
    public void initOptions() {
        // The bundle id is read from option "id" and the class id from "sub", the same keys
        // startDictation writes for the next screen.
        bundleId = Options.getIntValue("id");
        classId = Options.getIntValue("sub");
    }

    @Override
    public void initTips() {
        // myLang 1 and 2 pick the two Chinese sets, and any other value picks the English set. The
        // page reads them from Data under "Tips".
        JSONObject tip = null;
        if (Global.myLang==1){
            tip = JSONObject.parseObject(
                    "{\n" +
                    "\"it\":\"其中包括\",\n" +
                    "\"right\":\"句， 正确\",\n" +
                    "\"unit\":\"句\",\n" +
                    "\"bypass\":\"自动跳过：听写正确短句\",\n" +
                    "\"start\":\"开始听写\",\n" +
                    "\"list\":\"听写记录\",\n" +
                    "\"err\":\"我的错题\"\n" +
                    "}");
        } else if (Global.myLang==2) {
            tip = JSONObject.parseObject(
                    "{\n" +
                            "\"it\":\"其中包括\",\n" +
                            "\"right\":\"句， 正確\",\n" +
                            "\"unit\":\"句\",\n" +
                            "\"bypass\":\"自動跳過：聽寫正確短句\",\n" +
                            "\"start\":\"開始聽寫\",\n" +
                            "\"list\":\"聽寫記錄\",\n" +
                            "\"err\":\"我的錯題\"\n" +
                            "}");
        }else{
            tip = JSONObject.parseObject(
                    "{\n" +
                            "\"it\":\"Including\",\n" +
                            "\"right\":\", right: \",\n" +
                            "\"unit\":\"\",\n" +
                            "\"bypass\":\"Auto-skip: Right in dictation\",\n" +
                            "\"start\":\"Start dictation\",\n" +
                            "\"list\":\"View results\",\n" +
                            "\"err\":\"My Errors\"\n" +
                            "}");
        }
        Data.put("Tips",tip);
    }

    @Override
    public void initCompents() {
        super.initCompents();
        setWebviewNomove();
    }

    @Override
    public void reloadData(final boolean forceReload) {
        startWait();
        JSONObject myBundle = Global.getBundle(bundleId);
        bundleFlag = myBundle.getIntValue("flag");
        // bundleName is assigned inside the call, and the same value becomes the title.
        setTitle(bundleName = myBundle.getString("name"));
        JSONObject bundleClass = Global.getBundleClass(bundleId, classId,false);
        // Copies the bundle's flag into the class record, so the page sees it under "MyMedia"
        // together with the class data.
        bundleClass.put("flag",bundleFlag);
        Data.put("MyMedia",bundleClass);
        className = bundleClass.getString("name");

        // forceReload is passed through to the content request. The success callback takes the
        // sentences from the response's "data" array and the passed list from wxe, then renders.
        EnglishSVR.GetContentExam(this, forceReload, bundleId, classId, new btingCallback() {
            @Override
            public void success(Object response) {
                JSONArray lrcs = iJson.getJSONArray((JSONObject) response,"data");
                JSONArray passed = wxe.passedDication(bundleId,classId);
                LoadWithMedia(lrcs,passed);
            }
        });
    }
    /**
     * Stores the two list sizes and renders. For example, 25 sentences with 8 passed set TotalNum
     * to 25 and TotalPassed to 8.
     */
    public void LoadWithMedia(JSONArray lrcs, JSONArray passed){
        if (lrcs!=null){
            TotalNum=lrcs.size();
        }
        if (passed!=null){
            TotalPassed=passed.size();
        }
        reloadHtml();
    }
    /**
     * The current flags and counts are copied into Data before the template and its script load,
     * so a repeat call re-renders with whatever values are current.
     */
    public void reloadHtml(){
        Data.put("Bypass",Bypass);
        Data.put("showBypass",showBypass);
        Data.put("TotalNum",TotalNum);
        Data.put("TotalPassed",TotalPassed);
        LoadHtmlWith("pages/dx/startdx","js/startdx.js");
    }

    /**
     * Bridge exposed to the web page. As an inner class it reads the activity's ids and counts at
     * the moment of each call.
     */
    public class AndroidJs {
        @JavascriptInterface
        public void ListIt(String json){
            // Appends the bundle id to the page's string. With bundleId 12, "sub=3" becomes
            // "sub=3&id=12".
            redirectToActivity("list/showx",json+"&id="+bundleId);
        }
        @JavascriptInterface
        public void showResult(String json){
            // The page's string is passed unchanged to the results list.
            LoadActivity("list/listdt",json);
        }

        @JavascriptInterface
        public void startDictation(String json){
            // chk is read only when showBypass is set. Otherwise chk stays 0 and the count below
            // includes passed sentences.
            int chk=0;
            if (showBypass) {
                chk = getIntOptions(json, "chk");
            }
            int total = TotalNum;
            // With chk set (auto-skip) the passed sentences are subtracted. For example, 20
            // sentences with 20 passed gives 0 and the message below. Without it the total stays 20.
            if (chk>0) total -= TotalPassed;
            if (total==0) {
                iDialog.showMsg(that, R.string.NothingSelected);
            }else {
                // The page's string is discarded and rebuilt. bundleId 12, classId 3 and chk 1
                // give "id=12&sub=3&chk=1", so the next screen gets chk 0 when skipping is off.
                json ="id="+ bundleId + "&sub=" + classId + "&chk=" + chk;
                LoadActivity("dx/dictation", json, true);
            }
        }
    }
}
