/*
 * Runs read-aloud practice over lyric lines. LoadMyData fetches the lines, keeps those with tag
 * below 10 and shows the first one. Each shown line's English text becomes the grading reference,
 * and its audio plays before the page reloads from Data. When the page starts a recording,
 * iAudioRecorder hands the finished file to iSpeechTools. Its onResults callback grades the
 * recognised text against the reference, saves the attempt and redraws the page, while onAipError
 * shows a hint. reloadOne and the recorder callbacks set the shared fields, and the scoring code
 * reads them.
 */
package com.garnerel.btingCoreApp.dx;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.grade;
import com.garnerel.btingAction.wact;
import com.garnerel.btingAction.wxe;
import com.garnerel.btingActivity.sub.dxwkActivity;
import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.btingMedia.iAudioRecorder;
import com.garnerel.btingMedia.iSpeechTools;
import com.garnerel.btingPublic.EnglishSVR;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.btingCallback;
import com.garnerel.btingURL.iUrls;
import com.garnerel.coreapp.R;
import com.garnerel.iTools.iJson;

/**
 * 点读练习练习,
 * 输入语句,点读语句
 */
public class speakActivity extends dxwkActivity  implements iSpeechTools.ResultsCallback{
    /**
     * A recognised sentence scoring 60 or more counts as right.
     */
    private static double ASR_BASE_GRADE = 60;
    /**
     * Passed unchanged to iSpeechTools.startASR with every recording.
     */
    private static int ASR_English = 1737;

    private int thisIdx;
    private int subId;//当前编号
    private JSONObject myRawLine;//最后一句
    /**
     * Persists across line changes because next and back pass -1 to reloadOne; only restart clears
     * it.
     */
    private boolean IsResult=false;//是否有结果了
    private String rawTxt="now";//原文
    /**
     * Set when a recording starts, then used for playback and stored with the saved result. It
     * always refers to the latest recording.
     */
    private String thisFile;//最后文件

    @Override
    public Object getAndroidJs() {
        return new AndroidJs();
    }

    /**
     * Recording is stopped before the base pause handling runs, so it does not continue while
     * paused.
     */
    @Override
    protected void onPause() {
        //停止录音
        stopRecord();
        super.onPause();
    }

    @Override
    public void initTips() {
        int myLang = Global.myLang;
        JSONObject myJson = myLang == 1 ?
                JSONObject.parseObject("{\n\"nodata\": \"暂无单词\",\n\"stop\": \"结束训练\",\n\"grade\": \"评估得分(满分100)：\",\n\"done\": \"已练习\",\n\"good\": \"句，优秀\",\n\"ratio\": \"句，优秀率\",\n\"your\": \"你说的是：\",\n\"next\": \"下一句\",\n\"restart\": \"重来一遍\",\n\"hint\": \"请按住麦克风图标，朗读文本\"\n}"):
                (myLang == 2 ?
                        JSONObject.parseObject("{\n\"nodata\": \"暫無單詞\",\n\"stop\": \"結束訓練\",\n\"grade\": \"評估得分(滿分100)：\",\n\"done\": \"已練習\",\n\"good\": \"句，優秀\",\n\"ratio\": \"句，優秀率\",\n\"your\": \"妳說的是：\",\n\"next\": \"下壹句\",\n\"restart\": \"重來壹遍\",\n\"hint\": \"請按住麥克風圖標，朗讀文本\"\n}"):
                        JSONObject.parseObject("{\n\"nodata\": \"No data.\",\n\"stop\": \"End it.\",\n\"grade\": \"Grade (100)：\",\n\"done\": \"Already done\",\n\"good\": \", excellent:\",\n\"ratio\": \", Excellent rate\",\n\"your\": \"Your voice：\",\n\"next\": \"Next\",\n\"restart\": \"Restart\",\n\"hint\": \"Hold down the microphone icon to read it.\"\n}")
                );
        Data.put("Tips",myJson);
    }

    @Override
    public void LoadMyData(boolean chkServer) {
        // bundleFlag 18, 19 or 20 gives tag 1, 7 or 8 gives 2, and anything else gives -1.
        int tagNo =  (bundleFlag == 18 || bundleFlag == 19 || bundleFlag ==20) ? 1 : -1;
        if (bundleFlag == 7 || bundleFlag == 8) tagNo = 2;
        EnglishSVR.GetContentLrc(this, chkServer, bundleId, classId,tagNo, new btingCallback() {
            @Override
            public void success(Object resp) {
                JSONObject resultJSON = (JSONObject)resp;
                JSONArray arrData = null;
                // The data may be the line array itself or an object holding it under "lrc". Any
                // other shape, or a null response, leaves arrData null and yields an empty list.
                if (resultJSON != null) {
                    Object tmpData = resultJSON.get("data");
                    if (tmpData instanceof JSONArray) {
                        arrData = (JSONArray) tmpData;
                    } else if (tmpData instanceof JSONObject){
                        arrData = iJson.getJSONArray((JSONObject)tmpData,"lrc");
                    }
                }
                // With chkFlag set the lines already spoken well are left out.
                if (chkFlag > 0) arrData = wxe.filterGoodReading(bundleId, classId, arrData);
                MyData = getRawList(arrData);
                Data.put("taskNum", MyData.size());
                // Lines are shown in order from the first, and -1 keeps IsResult unchanged.
                reloadOne(0,-1);//直接从编号0显示
            }
        });
    }

    //过滤出有意义的 (startspkActivity counts these too)
    static JSONArray getRawList(JSONArray arrData){
        // Keeps the server order and drops lines whose tag is 10 or more; a null input gives an
        // empty list.
        JSONArray result=new JSONArray();
        if (arrData==null) return result;
        for(int i=0;i<arrData.size();i++){
            JSONObject tmpJ=iJson.getJSONObject(arrData,i);
            int tmpKind = iJson.getIntValue(tmpJ,"tag");
            if (tmpKind<10){
                result.add(tmpJ);
            }
        }
        return result;
    }

    //重新加载一条记录
    private boolean reloadOne(int thisIdx,int resultFlag){
        // resultFlag below 0 keeps the previous result state, 0 clears it and above 0 sets it. Next
        // and back pass -1; restart passes 0.
        if (MyData!=null && thisIdx>=0 && thisIdx<MyData.size()) {
            this.thisIdx = thisIdx;
            JSONObject jsonObject = iJson.getJSONObject(MyData,thisIdx);
            this.myRawLine = jsonObject;
            // rawTxt is the text onResults grades against, so it must change together with the
            // shown line.
            this.rawTxt=iJson.getString(myRawLine,"en");
            this.subId = iJson.getIntValue(jsonObject,"cnt");
            Data.put("rawen",this.rawTxt);
            Data.put("rawcn",iJson.getString(myRawLine,"cn"));
            Data.put("thisIdx",this.thisIdx);
            Data.put("IsSpeaking",false);
            if (resultFlag>=0) this.IsResult = (resultFlag>0);
            Data.put("IsResult",this.IsResult);
            // When a result is being shown, the reference audio is not replayed.
            if (!this.IsResult) PlayIt();
            reloadHtml();
            return true;
        }
        return false;
    }

    public void PlayIt(){//朗读
        String url = iUrls.GetAudioUrl(bundleId,classId,subId,TimeFlag);
        MediaCenter.PlayAudio(url);
    }

    // 页面重载
    public void reloadHtml(){
        LoadHtmlWith("pages/dx/speak","js/speak.js");
    }

    //开始录音
    private boolean IsRecording=false;
    private iAudioRecorder myRecord = null;
    private void startRecording(){
        // A second press while recording is ignored. The flag is cleared by onEndRecord or
        // onError, not by stopRecord.
        if (IsRecording) return ;//已经开始,就返回
        IsRecording=true;//开始录音
        // The recorder and its event handler are created once and reused for later recordings.
        if (myRecord==null){
            myRecord=new iAudioRecorder(this);
            //录音回调事件
            myRecord.setRecordEvent(new iAudioRecorder.RecordEvent() {

                //文件录制结束
                @Override
                public void onEndRecord(final String fileName, int duration) {
                    IsRecording=false;//录音结束
                    startASR(fileName,duration);
                }

                @Override
                public void onStartRecord(String fname) {
                    thisFile=fname;
                }

                //错误信息
                @Override
                public void onError(final String tmpInfo) {
                    IsRecording=false;//录音结束
                    showHint(tmpInfo);
                }
            });
        }
        // Playback stops before recording starts so the reference audio and the recording don't
        // overlap.
        MediaCenter.stopPlayAudio();//停止播放
        myRecord.startRecord(bundleId,15000);//开始录音
    }

    //停止录音
    private void stopRecord() {
        if (myRecord!=null) myRecord.stopRecord();
    }

    //文件回听
    private void playRecordFile(String myFile){
        // A null path means nothing has been recorded yet in this activity.
        if (myFile==null){
            showHint(R.string.FileNotExists);
            return;
        }
        if (myRecord==null) myRecord=new iAudioRecorder(this);
        myRecord.playRecord(myFile);
    }

    private iSpeechTools myAsrTools=null;
    //开始语音识别
    private void startASR(final String fname,int duration){
        // A duration of 500 ms or less is treated as too short, and nothing is sent for
        // recognition.
        if (duration<=500) {//过短
            showHint(R.string.SoShortRecord);
            return;
        }

        //语音识别
        startWait(R.string.InRecognition);//等待状态
        // Created on first use with this activity as its result callback, so onResults or
        // onAipError receive the outcome.
        if (myAsrTools==null) myAsrTools=new iSpeechTools(this,this);
        myAsrTools.startASR(myRecord.getAudioData(fname,false), ASR_English);//读取文件内数据
    }

    //结果显示
    @Override//onResults
    public void onResults(String txt, String results) {
        try {
            // A score of 72.5 passes and one of 59.9 fails.
            double score = grade.getGrade(txt, rawTxt);
            boolean isRight = (score>=ASR_BASE_GRADE);
            //保存到Data
            JSONObject myVoice = new JSONObject();
            myVoice.put("txt",txt);//录取文字
            myVoice.put("grade",score);//成绩
            myVoice.put("IsRight",isRight);//成绩是否合格
            Data.put("MyVoice",myVoice);
            Data.put("IsResult",true);//是否有结果
            Data.put("HasAudioFile",true);//有录音文件

            //成绩入库
            JSONObject rjson=new JSONObject();
            rjson.put("raw", myRawLine);
            rjson.put("path", thisFile);//录音文件路径
            rjson.put("user", txt);
            rjson.put("grade",score);
            rjson.put("right",isRight);
            rjson.put("IsResult",true);
            saveMyWork(isRight,rjson);//入库

            reloadHtml();
            // Progress is checked after the page reload and is keyed by the line's cnt value.
            checkToResult(subId, isRight, "Spoken", false);
        } catch (Exception e) {
            // Any failure while grading or saving is shown as a hint instead of leaving the
            // callback.
            showHint(e.getMessage());
        }
    }

    @Override//onAipError
    public void onAipError(int err_code, final String err_tip) {
        // The wait state opened in startASR is closed before any hint appears.
        closeWait();
        switch (err_code){
            // Codes 3301 and 3309 play the error sound and ask the user to speak louder; other
            // codes show the tip text received.
            case 3301:
            case 3309:
                MediaCenter.PlayAsErr();
                showHint(R.string.SpeakLoudly);
                break;
            default:
                showHint(err_tip);
                break;
        }
    }

    @Override
    protected int getActType() {
        return wact.ActionOfSpeak;
    }

    @Override
    protected String getMsgOfNotstart() {
        return getString(R.string.SpokenNotstart);
    }

    @Override
    protected String getMsgOfAlldone() {
        return getString(R.string.SpokenAllDone);
    }

    @Override
    protected void gotoShowNextTask() {
        // Lines advance strictly in order. At the last line, such as index 4 of 5, only a hint is
        // shown and nothing changes.
        if (thisIdx + 1 < MyData.size()){
            reloadOne(thisIdx+1,-1);
        } else {
            showHint(R.string.none);//没有了
        }
    }

    //点读练习
    public class AndroidJs {
        @JavascriptInterface
        public void startPlay(String param){
            PlayIt();
        }

        //开始录音
        @JavascriptInterface
        public void startRecord(){
            startRecording();
        }

        //停止录音
        @JavascriptInterface
        public void stopIt(){
            stopRecord();
        }

        //下一题
        @JavascriptInterface
        public void gotoNext(String param){
            gotoShowNextTask();
        }


        @JavascriptInterface
        public void gotoLast(String param){//上一句,重新显示上一句
            // Going back keeps the current result flag; at the first line only a hint is shown.
            if (thisIdx > 0)
            reloadOne(thisIdx-1,-1);//重新显示
            else
                showHint(R.string.none);//没有了
        }

        @JavascriptInterface
        public void resetIt(String param){//重来
            // Reloads the same line with its result cleared, which also replays its audio.
            reloadOne(thisIdx,0);//重新显示
        }

        @JavascriptInterface
        public void gotoViewResult(String param){//查看结果
            checkToEndMyWork();
        }

        //回听语音
        @JavascriptInterface
        public void PlayUserVoice(String param){
            // Plays the latest recording path, which is null before any recording.
            playRecordFile(thisFile);
        }


    }
}
