/*
 * Runs a pronunciation drill over the words in MyData. For each word it plays the word, records
 * the learner with iAudioRecorder, sends the recording to speech recognition and scores the
 * recognized text against the word with grade.getGrade. Each step writes its page state into the
 * shared Data object, then reloadHtml redraws the read template. The web page drives everything
 * through the AndroidJs bridge. A scored attempt runs in this order: startRecording, the
 * recorder's onEndRecord callback, startASR, then either onResults or onAipError.
 */
package com.garnerel.btingCoreApp.word;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.grade;
import com.garnerel.btingAction.mwd;
import com.garnerel.btingAction.wact;
import com.garnerel.btingActivity.sub.wordwkActivity;
import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.btingMedia.iAudioRecorder;
import com.garnerel.btingMedia.iSpeechTools;
import com.garnerel.btingPublic.Global;
import com.garnerel.coreapp.R;
import com.garnerel.iTools.iJson;

public class readActivity  extends wordwkActivity implements iSpeechTools.ResultsCallback {
    private boolean IsResult = false; //当前单词是否已测试完毕，可已经结果
    private String thisWord = "start"; //当前单词，默认是开始测试
    /**
     * Path of the latest recording, set by the onStartRecord callback. It is saved in the work
     * record and replayed by PlayUserVoice, and it stays null until a recording has started.
     */
    private String thisFile;
    private int thisIdx; //当前单词位置，必须附上

    /**
     * The check uses >=, so a score of exactly 60.0 counts as right.
     */
    private static double ASR_BASE_GRADE = 60.0d; //通过的最低分

    @Override
    protected int getActType() {
        return wact.ActionOfWordRead;
    }
    @Override
    protected String getMsgOfNotstart() {
        return getString(R.string.ReadWordNotstart);
    }
    @Override
    protected String getMsgOfAlldone() {
        return getString(R.string.ReadWordAllDone);
    }
    @Override
    public void initTips() {
        // Picks the tips text by Global.myLang: 1 gives simplified Chinese, 2 gives traditional
        // Chinese and any other value gives English. The parsed object is stored under "Tips" for
        // the template.
        String json;
        if(Global.myLang == 1){
            json =  "{\n" +
                    "\"nodata\": \"暂无单词或全部单词发音已完毕。\",\n" +
                    "\"your\": \"你说的是：\",\n" +
                    "\"grade\": \"评估得分(满分100)：\",\n" +
                    "\"ex\": \"已练习\",\n" +
                    "\"bad\": \"单词，不达标：\",\n" +
                    "\"ratio\": \"达标率：\",\n" +
                    "\"next\": \"下一单词\",\n" +
                    "\"restart\": \"重来一遍\",\n" +
                    "\"done\": \"完成训练\",\n" +
                    "\"end\": \"结束训练\",\n" +
                    "\"hint\": \"请按住麦克风图标，朗读单词\"\n" +
                    "}";
        }else if(Global.myLang == 2){
            json =  "{\n" +
                    "\"nodata\": \"暫無單詞或全部單詞發音已完畢。\",\n" +
                    "\"your\": \"妳說的是：\",\n" +
                    "\"grade\": \"評估得分(滿分100)：\",\n" +
                    "\"ex\": \"已練習\",\n" +
                    "\"bad\": \"單詞，不達標：\",\n" +
                    "\"ratio\": \"達標率：\",\n" +
                    "\"next\": \"下壹單詞\",\n" +
                    "\"restart\": \"重來壹遍\",\n" +
                    "\"done\": \"完成訓練\",\n" +
                    "\"end\": \"結束訓練\",\n" +
                    "\"hint\": \"請按住麥克風圖標，朗讀單詞\"\n" +
                    "}";
        }else{
            json =  "{\n" +
                    "\"nodata\": \"No word or all done.\",\n" +
                    "\"your\": \"Your voice：\",\n" +
                    "\"grade\": \"Grade(100)：\",\n" +
                    "\"ex\": \"Already\",\n" +
                    "\"bad\": \"，bad：\",\n" +
                    "\"ratio\": \"Pass rate：\",\n" +
                    "\"next\": \"Next\",\n" +
                    "\"restart\": \"Restart\",\n" +
                    "\"done\": \"Done\",\n" +
                    "\"end\": \"End it\",\n" +
                    "\"hint\": \"Hold down the microphone icon to speak\"\n" +
                    "}";
        }
        Data.put("Tips", JSONObject.parseObject(json));
    }
    @Override
    protected void onPause() {
        // Stops the microphone before the screen goes to the background; stopRecord does nothing
        // if no recorder was ever created.
        stopRecord();
        super.onPause();
    }
    @Override
    public Object getAndroidJs() {
        return new AndroidJs();  // Json接口
    }
    @Override
    public void LoadWordList(JSONArray list) {//在模板上加载页面包含单词列表
        // The list argument is not used: the drill always starts at index 0 of MyData, and flag -1
        // leaves IsResult as it is.
        reloadWord(0, -1);
    }
    /**
     * Returns false and changes nothing when MyData is null or w is out of range. A flag of -1
     * keeps IsResult, 0 clears it and a positive value sets it; for example, resetIt passes 0, so
     * the word is shown fresh and played again.
     */
    private boolean reloadWord(int w, int flag) {
        if ((MyData == null) || (w < 0) || (w >= (MyData.size()))) return false;
        thisIdx = w;
        final JSONObject one = iJson.getJSONObject(MyData, w); //自然数id
        thisWord = iJson.getString(one, "word");
        final JSONObject thisWordInfo = mwd.buildWordInfo(one, MyDict, false);
        if (flag >= 0) IsResult = (flag > 0);
        Data.put("thisIdx", thisIdx);
        Data.put("MyWord", thisWordInfo);  //链接单词属性,全局由mwd.buildWordInfo定义的
        Data.put("IsSpeaking", false);
        Data.put("IsResult", IsResult);   //当前结果
        // Playback is skipped while IsResult is set.
        if (!IsResult) PlayIt();
        reloadHtml(); //重新加载页面
        return true; //成功加载
    }

    public void PlayIt() {  //播放当前单词
        MediaCenter.PlayWord2(thisWord);
    }
//--------------------
    public void reloadHtml() {  //页面设置模板，并重新加载
        LoadHtmlWith("pages/word/read", "js/read.js");
    }

    private iAudioRecorder myRecord = null;
    private iSpeechTools myAsrTools = null;
    private boolean IsRecording = false;
    private void startRecording(){//开始录音功能
        // Stops a second press from starting a parallel recording; only the recorder's end or
        // error callback clears IsRecording.
        if(IsRecording) return;
        IsRecording = true;
        // The recorder and its callbacks are built once and reused. onEndRecord passes the
        // finished file straight on to startASR.
        if(myRecord == null) {
            myRecord = new iAudioRecorder(this);
            myRecord.setRecordEvent(new iAudioRecorder.RecordEvent(){
                @Override
                public void onStartRecord(final String fname) {
                    thisFile = fname;
                }
                @Override
                public void onEndRecord(final String fname, final int duration) {
                    IsRecording = false;
                    startASR(fname, duration);
                }
                @Override
                public void onError(final String reason) { //语音无效的情况
                    IsRecording = false;
                    showHint(reason);
                }
            });
        }
        // 确认没有正在播放声音
        MediaCenter.stopPlayAudio();
        // 开始录音
        myRecord.startRecord(bundleId, 5000);
    }
    private void stopRecord(){
        // IsRecording is not reset here; only the recorder callbacks clear it.
        if(myRecord != null) myRecord.stopRecord();
    }
    private void playRecordFile(final String fileName){//本地播放麦克风录音文件
        // thisFile is null until a recording has started, so pressing replay first only shows a
        // file-not-found hint.
        if(fileName == null){
            showHint(R.string.FileNotExists);
            return;
        }
        if(myRecord == null) myRecord = new iAudioRecorder(this);
        myRecord.playRecord(fileName);
    }

    /**
     * Passed as the second argument of iSpeechTools.startASR.
     */
    private static int ASR_English = 1737;
    private void startASR(final String fname, final int duration){//将麦克风录音进行语音识别
        // Recordings with a duration of 500 or less are rejected with a too-short hint before
        // recognition starts; for example, 400 returns at once.
        if(duration <= 500){
            showHint(R.string.SoShortRecord);
            return;
        }
        // A wait indicator is shown during recognition, and onAipError closes it. The recognizer
        // is created once, with this activity as both its context and its callback.
        startWait(R.string.InRecognition);
        if(myAsrTools == null) myAsrTools = new iSpeechTools(this, this);
        myAsrTools.startASR(myRecord.getAudioData(fname, false), ASR_English);
    }

    @Override
    public void onResults(String text, String results) {//语音识别返回结果
        try {
            // A score of 60 or more marks the attempt right. The recognized text, the score and
            // the verdict go to the page under MyVoice.
            double score = grade.getGrade(text, thisWord);
            final boolean IsRight = (score >= ASR_BASE_GRADE);
            final JSONObject MyAsr = new JSONObject();
            MyAsr.put("txt", text);
            MyAsr.put("grade", score);
            MyAsr.put("IsRight", IsRight);
            Data.put("MyVoice", MyAsr); //识别结果
            Data.put("IsResult", true); //测试结果项
            Data.put("HasAudioFile", true);

            // The saved work record keeps the recording path from thisFile, so the attempt can be
            // replayed with the learner's text and score.
            final JSONObject MyWork = new JSONObject();
            MyWork.put("word", thisWord);
            MyWork.put("path", thisFile); //保存的音频文件路径
            MyWork.put("user", text);
            MyWork.put("grade", score);
            MyWork.put("right", IsRight);
            MyWork.put("IsResult", true);
            saveMyWork(IsRight, MyWork);  //保存为已测试结果
            reloadHtml();
            checkToResult(thisWord, IsRight, "ReadOK", false, true);       //测试结果
        } catch (Exception ex) {
            // Any exception during scoring or saving is shown as a hint instead of escaping the
            // recognition callback.
            showHint(ex.getMessage());
        }
    }

    @Override
    public void onAipError(int err, String msg) {     //发生了语音识别异常
        closeWait();
        // Error codes 3301 and 3309 play an error sound and ask the learner to speak louder; any
        // other code shows the recognizer's own message.
        if(err == 3301 || err == 3309){
            MediaCenter.PlayAsErr();
            showHint(R.string.SpeakLoudly);
        }else {
            showHint(msg);
        }
    }

    @Override
    protected void gotoShowNextTask() {//页面上点击下一张操作
        // Moves on one word and keeps IsResult unchanged; on the last word only a hint is shown.
        if ((thisIdx + 1) < MyData.size()) reloadWord(thisIdx + 1, -1);
        else showHint(R.string.none); //根据是否完成而提示
    }
    //---------android Js接口------------
    public class AndroidJs {
        /**
         * Each bridge method forwards to the activity, and the JsonOfOptions arguments are ignored
         * throughout.
         */
        @JavascriptInterface
        public void startPlay(final String JsonOfOptions) {
            PlayIt();
        }

        @JavascriptInterface
        public void startRecord() {
            startRecording();
        }

        @JavascriptInterface
        public void stopIt() {
            stopRecord();
        }

        @JavascriptInterface
        public void gotoNext(final String JsonOfOptions) {
            gotoShowNextTask(); //下一个任务
        }

        @JavascriptInterface
        public void gotoLast(final String JsonOfOptions) {
            // Steps back one word; at index 0 only a hint is shown.
            if (thisIdx > 0) reloadWord(thisIdx - 1, -1);
            else showHint(R.string.none);
        }

        @JavascriptInterface
        public void resetIt(final String JsonOfOptions) {
            // Reloads the current word with flag 0, which clears the result so the word plays
            // again for another try.
            reloadWord(thisIdx, 0);
        }

        @JavascriptInterface
        public void gotoViewResult(final String JsonOfOptions) {
            checkToEndMyWork();  //查看结果，要保存记录任务
        }
        @JavascriptInterface
        public void PlayUserVoice(final String JsonOfOptions) {
            // Replays the most recent recording from any word, because moving to another word does
            // not reset thisFile.
            playRecordFile(thisFile);
        }
    }
}
