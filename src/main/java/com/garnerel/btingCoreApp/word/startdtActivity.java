/*
 * Serves as the start screen for a word set. It reads the mastered-word count from the MyMedia
 * entry in Data, renders the startdt template with settings and launch buttons, and starts drill
 * activities through checkToDo. Page actions arrive through the AndroidJs bridge. Actions that
 * change settings update the state and then call reloadHtml, which copies IsSetting and the two
 * global flags into Data before rendering. LoadWordList must run first, so that passedNum is
 * loaded before a launch with chk 1 subtracts it.
 */
package com.garnerel.btingCoreApp.word;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingActivity.sub.wordActivity;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.iDialog;
import com.garnerel.coreapp.R;
import com.garnerel.iTools.iJson;

public class startdtActivity extends wordActivity {
    /**
     * Count of already mastered words, read from MyMedia. checkToDo subtracts it when chk is 1.
     */
    private int passedNum = 0;
    private boolean IsSetting = false; //是否显示设置

    @Override
    public void initTips() {
        final String json;
        if(Global.myLang == 1){
            json =  "{\n" +
                    "\"it\": \"其中包括\",\n" +
                    "\"marked\": \"熟词\",\n" +
                    "\"unit\": \"单词，\",\n" +
                    "\"show\": \"显示熟词\",\n" +
                    "\"myraw\": \"我的生词本\",\n" +
                    "\"mymark\": \"我的熟词本\",\n" +
                    "\"bypass\": \"跳过熟词\",\n" +
                    "\"start\": \"开始学习\",\n" +
                    "\"list\": \"练习记录\",\n" +
                    "\"errs\": \"我的错题集\",\n" +
                    "\"ex\": \"单词练习\",\n" +
                    "\"read\": \"单词发音训练\",\n" +
                    "\"readlist\": \"我的训练记录\",\n" +
                    "\"set\": \"系统设置\",\n" +
                    "\"play\": \"练习是否正确，播放音效\",\n" +
                    "\"auto\": \"单词练习正确，自动加入熟词\",\n" +
                    "\"save\": \"保存设置\"\n" +
                    "}";
        }else if(Global.myLang == 2){
            json =  "{\n" +
                    "\"it\": \"其中包括\",\n" +
                    "\"marked\": \"熟詞\",\n" +
                    "\"unit\": \"單詞，\",\n" +
                    "\"show\": \"顯示熟詞\",\n" +
                    "\"myraw\": \"我的生詞本\",\n" +
                    "\"mymark\": \"我的熟詞本\",\n" +
                    "\"bypass\": \"跳過熟詞\",\n" +
                    "\"start\": \"開始學習\",\n" +
                    "\"list\": \"練習記錄\",\n" +
                    "\"errs\": \"我的錯題集\",\n" +
                    "\"ex\": \"單詞練習\",\n" +
                    "\"read\": \"單詞發音訓練\",\n" +
                    "\"readlist\": \"我的訓練記錄\",\n" +
                    "\"set\": \"系統設置\",\n" +
                    "\"play\": \"練習是否正確，播放音效\",\n" +
                    "\"auto\": \"單詞練習正確，自動加入熟詞\",\n" +
                    "\"save\": \"保存設置\"\n" +
                    "}";
        }else{
            json =  "{\n" +
                    "\"it\": \"Including\",\n" +
                    "\"marked\": \"Marked\",\n" +
                    "\"unit\": \"words，\",\n" +
                    "\"show\": \"Display marked\",\n" +
                    "\"myraw\": \"New words\",\n" +
                    "\"mymark\": \"My marked\",\n" +
                    "\"bypass\": \"Skip my marked\",\n" +
                    "\"start\": \"Start learning\",\n" +
                    "\"list\": \"History\",\n" +
                    "\"errs\": \"My errors\",\n" +
                    "\"ex\": \"Word practice\",\n" +
                    "\"read\": \"Word pronunciation\",\n" +
                    "\"readlist\": \"My training History\",\n" +
                    "\"set\": \"Settings\",\n" +
                    "\"play\": \"Play sound effects\",\n" +
                    "\"auto\": \"Auto add the correct to my marked\",\n" +
                    "\"save\": \"Save It\"\n" +
                    "}";
        }
        Data.put("Tips", JSONObject.parseObject(json));
    }
    @Override
    public Object getAndroidJs() {
        return new AndroidJs();  // Json接口
    }

    @Override
    public void LoadWordList(JSONArray list) {
        // Only passedNum is taken from the loaded media data and kept for checkToDo; the list
        // argument is not used.
        final JSONObject MyMedia = iJson.getJSONObject(Data, "MyMedia"); //装载媒体
        passedNum = iJson.getIntValue(MyMedia, "passedNum");
        // The title changes only when a bundle name was passed in.
        if(bundleName != null) setTitle(bundleName);
        reloadHtml();
    }
    public void reloadHtml() {
        // The settings-panel flag and both global settings are written into Data before each
        // render, so the template shows their current values.
        Data.put("IsSetting", IsSetting);
        Data.put("IsPlayVoice", Global.IsPlayVoice());
        Data.put("IsPassedAfterSense", Global.IsPassedAfterSense());
        LoadHtmlWith("pages/word/startdt", "js/startdt.js");
    }
    public class AndroidJs {
        @JavascriptInterface
        public void ListIt(final String JsonOfOptions) {
            // Treats the page options as a query string and appends the bundle id; for example,
            // options "t=1" become "t=1&id=" followed by bundleId.
            redirectToActivity("list/showx", JsonOfOptions + "&id=" + bundleId);
        }
        //开始单词练习
        @JavascriptInterface
        public void checkToPlay(final String JsonOfOptions) {
             // The page's chk value decides whether mastered words are excluded from the count;
             // see checkToDo.
             final int checked = getIntOptions(JsonOfOptions, "chk");
             checkToDo("play", checked);
        }
        //开始单词选择题练习
        @JavascriptInterface
        public void checkToWordex(final String JsonOfOptions) {
            final int checked = getIntOptions(JsonOfOptions, "chk");
            checkToDo("wordex", checked);
        }
        //开始单词发音练习
        @JavascriptInterface
        public void checkToRead(final String JsonOfOptions) {
            // Pronunciation training always passes chk 2 and ignores the page options, so mastered
            // words are never subtracted.
            checkToDo("read", 2);
        }
        @JavascriptInterface
        public void gotoWords(final String JsonOfOptions) {
            redirectToActivity("word/play", JsonOfOptions);
        }
        @JavascriptInterface
        public void showSettting(final String JsonOfOptions) {
            // Only toggles the settings panel; nothing is saved by this call.
            IsSetting = !IsSetting;
            reloadHtml();
        }
        @JavascriptInterface
        public void saveSetting(final String JsonOfOptions) {
            final JSONObject opts = getOptions(JsonOfOptions);
            // Stores the page's play and pass flags through Global.setAppsetPara, then closes the
            // panel and redraws.
            Global.setAppsetPara(opts.getBoolean("play"),  opts.getBoolean("pass"));
            IsSetting = false;
            reloadHtml();
        }
    }

    /**
     * Counts the words the drill would use and blocks the launch when none remain. For example,
     * taskNum 20 and passedNum 20 give 0 with chk 1, which shows a message, but give 20 with chk
     * 0 or 2.
     */
    public void checkToDo(final String actName, int chk) {
        // 如果chk值为1，则扣除已掌握词汇
        int n = taskNum; // 任务单词数量
        if (chk == 1) n = taskNum - passedNum;
        if (n == 0) {
            iDialog.showMsg(that, R.string.NothingSelected);
            return;
        }
        // Passes the bundle id, classId and chk to the next activity; for example, bundleId 5,
        // classId 2 and chk 1 give "id=5&sub=2&chk=1" for "word/play".
        final String Params = "id=" + bundleId + "&sub=" + classId + "&chk=" + chk;
        LoadActivity("word/" + actName, Params, true);
    }
}
