/*
 * Shows the start page for the pronunciation drill on one class. LoadWithLrc receives the lyric
 * lines, takes the sentence count through speakActivity.getRawList and takes the count of
 * well-read sentences from wxe. Both counts go into Data with the skip flags and tips, and then
 * the page is rendered. The page calls AndroidJs.startRead, which subtracts the passed sentences
 * when skipping is chosen. It then either opens the speaking screen or shows a message. The ids
 * and bundleName are fields held by mediaActivity.
 */
package com.garnerel.btingCoreApp.dx;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.wxe;
import com.garnerel.btingActivity.sub.mediaActivity;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.iDialog;
import com.garnerel.coreapp.R;

/**
 * 口语练习开始页
 */
public class startspkActivity extends mediaActivity {
    /**
     * Both start true and nothing here changes them. startRead reads the page's chk only while
     * showBypass is true.
     */
    private boolean Bypass = true;
    private boolean showBypass=true;
    private int TotalNum = 0; // 短句总数
    private int TotalPassed = 0; // 已通过短句数
    @Override
    public Object getAndroidJs() {
        return new startspkActivity.AndroidJs();
    }

    @Override
    public void initTips() {
        // Uses the same language choice as the dictation start page: myLang 1 and 2 pick the
        // Chinese sets and any other value picks English. The keys match that page, except that
        // this one has "dub" where dictation has "err".
        JSONObject tip = null;
        if (Global.myLang==1){
            tip = JSONObject.parseObject(
                    "{\n" +
                    "\"it\": \"其中包括\",\n" +
                    "\"right\": \"短句，发音优秀\",\n" +
                    "\"unit\": \"短句\",\n" +
                    "\"bypass\": \"自动跳过：发音优秀短句\",\n" +
                    "\"start\": \"开始练发音\",\n" +
                    "\"list\": \"查看记录\",\n" +
                    "\"dub\": \"视频配音\"\n" +
                    "}");
        } else if (Global.myLang==2) {
            tip = JSONObject.parseObject(
                    "{\n" +
                            "\"it\": \"其中包括\",\n" +
                            "\"right\": \"短句，發音優秀\",\n" +
                            "\"unit\": \"短句\",\n" +
                            "\"bypass\": \"自動跳過：發音優秀短句\",\n" +
                            "\"start\": \"開始練發音\",\n" +
                            "\"list\": \"查看記錄\",\n" +
                            "\"dub\": \"視頻配音\"\n" +
                            "}");
        }else{
            tip = JSONObject.parseObject(
                    "{\n" +
                            "\"it\": \"Including\",\n" +
                            "\"right\": \", excellent:\",\n" +
                            "\"unit\": \" \",\n" +
                            "\"bypass\": \"Auto-skip: Excellent pronunciation\",\n" +
                            "\"start\": \"Start speaking\",\n" +
                            "\"list\": \"View results\",\n" +
                            "\"dub\": \"Video dubbing\"\n" +
                            "}");
        }
        Data.put("Tips",tip);
    }

    @Override
    public void LoadWithLrc(final JSONArray contents, final JSONArray lrcs){
        // The title comes from bundleName as the base class holds it, before the counting and
        // rendering.
        setTitle(bundleName);
        if (lrcs!=null){
            // Only the lines that the drill serves are counted.
            TotalNum = speakActivity.getRawList(lrcs).size();
        }
        // Unlike TotalNum, a null passed list resets TotalPassed to 0 instead of keeping the old
        // value.
        JSONArray passed = wxe.GoodReading(bundleId, classId);
        TotalPassed = passed == null ? 0 : passed.size();
        reloadHtml();
    }


    /**
     * Copies the flags and counts into Data, then loads the speaking start template and its
     * script.
     */
    public void reloadHtml(){
        Data.put("Bypass",Bypass);
        Data.put("showBypass",showBypass);
        Data.put("TotalNum",TotalNum);
        Data.put("TotalPassed",TotalPassed);
        LoadHtmlWith("pages/dx/startspk","js/startspk.js");
    }



    public class AndroidJs {
        @JavascriptInterface
        public void ListIt(String json){
            // Adds "&id=" and the bundle id to the page's string before redirecting.
            redirectToActivity("list/showx",json+"&id="+bundleId);
        }
        @JavascriptInterface
        public void showResult(String json){
            LoadActivity("list/listdt",json);
        }

        @JavascriptInterface
        public void startRead(String json){
            // chk stays 0 unless showBypass is set, in which case it comes from the page's string.
            int chk=0;
            if (showBypass) {
                chk = getIntOptions(json, "chk");
            }
            int total = TotalNum;
            // With chk set (auto-skip) the passed count is subtracted. For example, 10 sentences
            // with 10 passed gives a total of 0, and nothing starts.
            if (chk>0) total -= TotalPassed;
            if (total==0) {
                iDialog.showMsg(that, R.string.NothingSelected);
            }else {
                // Rebuilds the arguments from the current ids instead of forwarding the page's
                // string. For example, it gives "id=5&sub=2&chk=0" when skipping is off.
                json ="id="+ bundleId + "&sub=" + classId + "&chk=" + chk;
                LoadActivity("dx/speak", json, true);
            }
        }

    }
}
