/*
 * Plays a lesson line by line from its lyric list, shown in an HTML page, with per-line repeats,
 * automatic advance and switchable time-tag variants. LoadWithLrc records the line count, then
 * either resyncs to the line MediaCenter is already playing or starts the current line.
 * getPlayInfo chooses the URL and the start/end window for a line, and PlayIt passes them to
 * MediaCenter. Completion and time callbacks go through checkLoopOrNext, which first repeats the
 * line up to LoopTimes, then moves to the next line, and otherwise marks playback as stopped.
 * thisIdx, thisLoopTime, LoopTimes and timeTag are shared between the JavaScript buttons and these
 * callbacks.
 */
package com.garnerel.btingCoreApp.media;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.wxe;
import com.garnerel.btingActivity.sub.mediaActivity;
import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.btingMedia.PlayerStatus;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingURL.iUrls;
import com.garnerel.coreapp.R;
import com.garnerel.iTools.iJson;

public class learnActivity extends mediaActivity{
    /**
     * Index of the current line, kept inside [0, maxLines) by gotoLines.
     */
    private int thisIdx = 0;
    /**
     * Counts the repeats already played for the current line; PlayIt clears it when needReSetLoop
     * is true.
     */
    private int thisLoopTime = 0;
    /**
     * Cycles 1→2→3→1 through btnTimesDone.
     */
    private int LoopTimes = 1;
    private int maxLines = 0;
    private boolean IsListMode = false;
    private boolean IsShowTxt = false;
    private String PlayUrl;
    /**
     * startTime and endTime are in milliseconds; an endTime of 0 means no cut-off, and the whole
     * file plays.
     */
    private int startTime,endTime,subId;
    /**
     * Variant chosen by btnTimeTagDone and passed to iUrls.GetAudioUrl.
     */
    private int timeTag = 0;

    @Override
    public Object getAndroidJs() {return new learnActivity.AndroidJs();}

    @Override
    public void initTips(){
        String mytips;
        if (Global.myLang == 1) mytips = "{\"nodata\": \"暂无数据。\"}";
        else if (Global.myLang == 2) mytips = "{\"nodata\": \"暫無數據。\"}";
        else mytips = "{\"nodata\": \"No data.\"}";
        Data.put("Tips", JSONObject.parseObject(mytips));
    }

    @Override
    public void LoadWithLrc(JSONArray cnts,JSONArray lrcs){
        // A null lyric list keeps the previous maxLines.
        if (lrcs != null) maxLines = lrcs.size();
        reloadHtml();
        if (MediaCenter.IsPlaying){
            // Resyncs to the line stored in mediaInfo only when that line exists in MyLrc.
            if (getPlayInfo(mediaInfo.thisIdx)) gotoLines(mediaInfo.thisIdx, false, false);
        }
        else {
            setIsPlaying(-1);
            startMyPlayer();
        }
    }

    public void reloadHtml(){
        Data.put("thisIdx", thisIdx);
        Data.put("maxLines", maxLines);
        Data.put("LoopTimes", LoopTimes);
        Data.put("IsListMode", IsListMode);
        Data.put("IsShowTxt", IsShowTxt);
        // For example, myLang 2 gives 21 when text is shown and 22 when it is hidden.
        Data.put("yTag", 10*Global.myLang + (IsShowTxt ? 1 : 2));
        Data.put("mTag", 10*Global.myLang);
        Data.put("PlayStatus", myPlayStatus);
        LoadHtmlWith("pages/media/learn", "js/learn.js");
    }

    //对指定行进行操作
    public void gotoLines(int idx, boolean needChangeTime, boolean autoplay){
        thisIdx = (idx >= 0 && idx < maxLines) ? idx : 0;
        LoadJs("changeToLine(" + thisIdx +")");
        // While paused, a jump without autoplay only highlights the line and plays nothing.
        if (MediaCenter.IsPlaying || autoplay) PlayIt(needChangeTime, true);
    }

    //播放状态改变了
    @Override
    public void onStatusChanged(PlayerStatus status){
        if (status == PlayerStatus.COMPLETED) {
            // When no repeat or next line remains, playback is marked as stopped.
            if (!checkLoopOrNext()) setIsPlaying(0);
        }
        else if (status == PlayerStatus.STARTED) setIsPlaying(1);
    }
    //播放中时间改变了
    @Override
    public void onTimeUpdate(int duration, int position){
        // In segment mode one file covers all lines, so passing endTime counts as the end of the
        // line: an end of 3.5 s gives 3500, and a position of 3520 triggers the check.
        if (endTime >0 && position >= endTime) checkLoopOrNext();
    }
    @Override
    public void onError(String msg){
        showHint(msg);
    }
    @Override
    protected boolean IsSupportedBackgroundPlaying() {return true;}

    @Override
    public void OnLast(){
        if (thisIdx == 0) showHint(R.string.none);
        else gotoLines(thisIdx - 1, true, false);
    }
    @Override
    public void OnNext(){
        // thisIdx is incremented before gotoLines, which then stores the same value back after
        // range checking it.
        if (thisIdx >= maxLines - 1) showHint(R.string.none);
        else gotoLines(++thisIdx, true, false);
    }
    @Override
    public void startMyPlayer(){
        wxe.AddListenAction(bundleId,classId);
        PlayIt(true, true);
    }

    //判断是不是要播放下一条啊
    private boolean checkLoopOrNext(){
        //首先检查是不是要循环播放
        if (checkIfLoop()) return true;
        //检查是不是有下一行啊
        if ((thisIdx+1) < maxLines) {gotoLines(thisIdx+1, (LoopTimes>1 || timeTag > 0), true); return true;}
        // Returns false only when neither a repeat nor a next line applies, such as on the last
        // line with LoopTimes 1.
        return false;
    }
    //检查有木有循环播放某行啊
    private boolean checkIfLoop(){
        // With LoopTimes 3, thisLoopTime goes 0→1 and 1→2 with a replay each time, then (2+1) < 3
        // fails, so the line plays three times; PlayIt gets false so the counter survives.
        if (LoopTimes>1 && (thisLoopTime+1) < LoopTimes) {thisLoopTime++;PlayIt(true,false);return true;}
        return false;
    }
    //获取播放相关的信息
    private boolean getPlayInfo(int idx){
        // The line entry is read from Data under MyLrc at idx; null means no such line, and
        // nothing is played.
        JSONObject cnt = (JSONObject)iJson.get(Data, "MyLrc", idx);
        if (cnt == null) return false;
        subId = cnt.getIntValue("cnt");
        // Segment mode needs bundleFlag below 10, no time tag and no repeats: it uses sub 0 cut by
        // the line's seconds, so a start of 1.25 becomes 1250 ms. Otherwise the line's own subId
        // file plays from 0 with no end cut-off.
        if (bundleFlag < 10 && (timeTag==0) && (LoopTimes==1)) {
            PlayUrl = iUrls.GetAudioUrl(bundleId,classId,0,timeTag);
            startTime = (int) (cnt.getFloatValue("start")*1000);
            endTime = (int) (cnt.getFloatValue("end")*1000);
        }
        else{
            PlayUrl = iUrls.GetAudioUrl(bundleId,classId,subId,timeTag);
            startTime = 0;
            endTime = 0;
        }
        return true;
    }
    //真实的启动播放啥
    public void PlayIt(boolean needChangeTime, boolean needReSetLoop){
        // Only fresh line starts clear the counter; repeats pass false.
        if (needReSetLoop) thisLoopTime = 0;
        if (getPlayInfo(thisIdx)) {
            // Stores the index in mediaInfo so LoadWithLrc can resync to it after the page
            // reloads.
            mediaInfo.thisIdx = thisIdx;
            MediaCenter.startPlay(this, PlayUrl, mediaInfo, startTime, needChangeTime);
        }
    }
    //定义JavaScript方法
    public class AndroidJs {
        //定义JS需要调用的方法、播放
        @JavascriptInterface
        public void btnPlayDone(String id) {
            PlayOrPause();
        }//end btnPlayDone

        //定义JS需要调用的方法、上一个
        @JavascriptInterface
        public void btnLastDone(String id) {
            OnLast();
        }//end btnLastDone
        //定义JS需要调用的方法、下一个
        @JavascriptInterface
        public void btnNextDone(String id) {
            OnNext();
        }//end btnNextDone
        //定义js调用的方法，点击了某个页码啊即需要跳到对应地方播放啊
        @JavascriptInterface
        public void gotoLrcId(String tags) {
            JSONObject info = getTags(tags);
            // A tag without "id" yields 0 from getIntValue, which jumps to the first line.
            gotoLines(info.getIntValue("id"), true, false);
        }//end gotoLrcId

        //定义JS调用的方法、切换时间标记并重新播放
        @JavascriptInterface
        public void btnTimeTagDone(String tags) {
            String what = "";
            if (bundleFlag == 30 || bundleFlag == 12){
                // For bundleFlag 30 or 12, timeTag cycles 0→1→2→0. Flag 12 builds names like
                // "btn-m12" for myLang 1 with timeTag 2.
                timeTag = (timeTag < 2) ? (timeTag+1) : 0;
                if (bundleFlag == 30) {
                    if (timeTag == 1) what = "btn-6x";
                    else if (timeTag == 2) what = "btn-8x";
                    else what = "btn-1x";
                }
                else what = "btn-m" + (Global.myLang*10 + timeTag);
            }
            else if (bundleFlag == 11){
                // For bundleFlag 11, timeTag toggles between 0 and 1, so myLang 2 with timeTag 1
                // gives "btn-m23". Other flags leave timeTag unchanged and send an empty name.
                timeTag = (timeTag != 1) ? 1 : 0;
                what = "btn-m" + Global.myLang + (timeTag == 0 ? "0" : "3");
            }
            LoadJs("setMyBtn('btnTimeTag','"+what+"')");
            // Restarts the current line so the new timeTag URL is used; PlayIt(true, true) also
            // clears the repeat counter.
            startMyPlayer();
        }//end btnTimeTagDone

        //定义JS调用的方法、循环次数
        @JavascriptInterface
        public void btnTimesDone(String tags) {
            // Only the button changes here; the new count is read at the next getPlayInfo call and
            // repeat check.
            LoopTimes = (LoopTimes < 3) ? (LoopTimes+1) : 1;
            LoadJs("setMyBtn('btnMode','btn-mode" + LoopTimes + "')");
        }//end btnTimesDone

        //定义JS调用的方法、切换列表方式
        @JavascriptInterface
        public void changeListMode(String tags) {
            IsListMode = !IsListMode;
            LoadJs("changeListMode()");
        }//end changeListMode
        //定义JS调用的方法、打开列表
        @JavascriptInterface
        public void ListIt(String tags) {
            redirectToActivity("list/showx", bundleId, classId);
        }//end ListIt
        //定义JS调用的方法、切换文本显示
        @JavascriptInterface
        public void btnDualDone(String tags) {
            IsShowTxt = !IsShowTxt;
            // A full reload is needed because yTag in reloadHtml depends on IsShowTxt.
            reloadHtml();
        }//end btnDualDone
    }//end AndroidJs
}
