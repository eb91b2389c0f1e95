/*
 * Runs a multiple-choice word quiz. Each question takes a random word from MyData, builds answer
 * choices with mwd.getWordSelection from MyDict, plays the word and renders the wordex template.
 * The page sends the chosen item id over the AndroidJs bridge to getMyResult, which marks that
 * choice, saves a work record through saveMyWork and redraws only if checkToResult allows it.
 * thisWord, thisAnswer and MyQ describe the current question and are set together by reloadWord,
 * so getMyResult expects a question to be loaded first.
 */
package com.garnerel.btingCoreApp.word;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.mwd;
import com.garnerel.btingAction.wact;
import com.garnerel.btingActivity.sub.wordwkActivity;
import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.btingPublic.Global;
import com.garnerel.iTools.iJson;

public class wordexActivity extends wordwkActivity {
    private String thisWord = "start"; //当前单词，默认是开始测试
    private String thisAnswer = "A"; //当前的答案
    /**
     * Null until the first reloadWord. getMyResult marks the chosen item inside it.
     */
    private JSONObject MyQ; //当前选择题数据

    @Override
    protected int getActType() {
        return wact.ActionOfWordEx;
    }
    @Override
    protected String getMsgOfNotstart() {
        return "您还没有开始练习...";
    }
    @Override
    protected String getMsgOfAlldone() {
        return "恭喜！全部单词已练习完毕。";
    }
    @Override
    public void initTips() {
        final String json;
        if(Global.myLang == 1){
            json =  "{\n" +
                    "\"nodata\": \"暂无单词或全部单词已练习完毕。\",\n" +
                    "\"ex\": \"已刷\",\n" +
                    "\"bad\": \"单词，出错：\",\n" +
                    "\"ratio\": \"正确率：\",\n" +
                    "\"next\": \"下一题\",\n" +
                    "\"sum\": \"查看汇总\",\n" +
                    "\"answer\": \"答案：\",\n" +
                    "\"below\": \"下列哪个含义\",\n" +
                    "\"word\": \"该单词\",\n" +
                    "\"is\": \"符合\",\n" +
                    "\"not\": \"不属于\"\n" +
                    "}";
        }else if(Global.myLang == 2){
            json =  "{\n" +
                    "\"nodata\": \"暫無單詞或全部單詞已練習完畢。\",\n" +
                    "\"ex\": \"已刷\",\n" +
                    "\"bad\": \"單詞，出錯：\",\n" +
                    "\"ratio\": \"正確率：\",\n" +
                    "\"next\": \"下壹題\",\n" +
                    "\"sum\": \"查看匯總\",\n" +
                    "\"answer\": \"答案：\",\n" +
                    "\"below\": \"下列哪個含義\",\n" +
                    "\"word\": \"該單詞\",\n" +
                    "\"is\": \"符合\",\n" +
                    "\"not\": \"不屬於\"\n" +
                    "}";
        }else{
            json =  "{\n" +
                    "\"nodata\": \"No words or all done.\",\n" +
                    "\"ex\": \"Done\",\n" +
                    "\"bad\": \"Error：\",\n" +
                    "\"ratio\": \"Correct rate：\",\n" +
                    "\"next\": \"Next\",\n" +
                    "\"sum\": \"View summary\",\n" +
                    "\"answer\": \"Answer：\",\n" +
                    "\"below\": \"The following meaning\",\n" +
                    "\"word\": \"the word\",\n" +
                    "\"is\": \"is\",\n" +
                    "\"not\": \"isn't\"\n" +
                    "}";
        }
        Data.put("Tips", JSONObject.parseObject(json));
    }
    @Override
    public Object getAndroidJs() {
        return new AndroidJs();  // Json接口
    }
    @Override
    public void LoadWordList(JSONArray list) {//在模板上加载页面包含单词列表
        // The first question comes from gotoShowNextTask, so the opening word is random rather
        // than index 0.
        gotoShowNextTask();
    }
    /**
     * Scales Math.random() by 1000, rounds it and takes it modulo the list size. For example,
     * 0.4567 gives 457, and 457 % 10 = 7 for ten words. Lists of zero or one word give 0, and the
     * same word can come up twice in a row.
     */
    private int getNextId(){
        int n = MyData.size();
        if(n < 2) return 0;
        return (int) (Math.round(Math.random() * 1000) % n);

    }
    private boolean reloadWord(int w) {//加载1张单词选择题
        // Returns false and changes nothing when MyData is null or w is out of range. Otherwise it
        // replaces the word, the question and the answer together, then plays the word.
        if ((MyData == null) || (w < 0) || (w >= (MyData.size()))) return false;
        final JSONObject one = iJson.getJSONObject(MyData, w); //自然数id
        thisWord = iJson.getString(one, "word");
        MyQ = mwd.getWordSelection(thisWord, MyDict); //当前选择题数据
        thisAnswer = iJson.getString(MyQ, "answer");

        Data.put("thisId", w);
        Data.put("MyQ", MyQ);  //链接单词属性,全局由mwd.getWordSelection定义的
        // IsAnswer false hides any earlier answer until the learner picks one.
        Data.put("IsAnswer", false);
        PlayIt();
        return true;
    }

    public void PlayIt() {  //播放当前单词
        MediaCenter.PlayWord2(thisWord);
    }

    //--------------------
    private void getMyResult(final String id) {//测试结果
        // Right only when the chosen id equals the answer string from MyQ exactly.
        boolean IsRight =  thisAnswer.equals(id);

        final JSONArray items = iJson.getJSONArray(MyQ, "items");
        // Flags only the first item whose id matches; an unknown id leaves every item unflagged.
        for (int i = 0; i < items.size(); i++) {
            final JSONObject one = iJson.getJSONObject(items, i);
            final String itemId = iJson.getString(one,  "id");
            if (id.equals(itemId)) {
                one.put("select", true);
                break;
            }
        }
        MyQ.put("items", items); //覆盖
        Data.put("MyQ", MyQ);  //链接单词属性,全局由mwd.getWordSelection定义的

        // The saved record holds the word, the correct answer, the marked items, chkIn and the
        // learner's pick, so the whole question can be rebuilt from it.
        final JSONObject MyWork = new JSONObject();
        MyWork.put("Q", thisWord);   //当前单词
        MyWork.put("A", iJson.get(MyQ, "answer")); //当前答案
        MyWork.put("items", items); //包含正确答案选项在内的答案集合，选择了哪个已经做了标识符
        MyWork.put("chkIn", iJson.get(MyQ, "chkIn"));//当前选择题的标识
        MyWork.put("user", id); //id是用户答案
        MyWork.put("right", IsRight);
        saveMyWork(IsRight, MyWork);       //保存为已测试结果
        Data.put("IsAnswer", true);
        final JSONObject MyAnswer = new JSONObject();
        MyAnswer.put("user", id); //id是用户答案
        MyAnswer.put("IsRight", IsRight);
        Data.put("MyAnswer", MyAnswer); //当前结果的MyAnswer
        // Whether the page is redrawn depends on the value checkToResult returns.
        if (checkToResult(thisWord, IsRight, "Passed", true, Global.IsPassedAfterSense()))      reloadHtml();
    }
    public void reloadHtml() { //页面设置模板，并重新加载
        LoadHtmlWith("pages/word/wordex");
    }
    @Override
    protected void gotoShowNextTask() {
        // reloadHtml runs even when reloadWord rejects the index, as with an empty list.
        reloadWord(getNextId());
        reloadHtml();
    }

    //---------android Js接口------------
    public class AndroidJs {
        /**
         * Only getResult uses its argument, the chosen item id; the other bridge methods ignore
         * theirs.
         */
        @JavascriptInterface
        public void startPlay(final String JsonOfOptions) {
            PlayIt();
        }
        @JavascriptInterface
        public void getResult(final String Id) {
            getMyResult(Id);
        }
        @JavascriptInterface
        public void gotoNext(final String JsonOfOptions) {
            // Delegates to checkToNextOrEnd instead of loading the next question directly.
            checkToNextOrEnd();
        }
        @JavascriptInterface
        public void gotoViewResult(final String JsonOfOptions) {
            checkToEndMyWork();
        }
    }
}
