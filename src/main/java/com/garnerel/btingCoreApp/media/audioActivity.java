/*
 * Drives an audio playback screen for one class inside a bundle, drawn as an HTML page that calls
 * back through a JavaScript bridge. LoadWithLrc takes the shared MediaCenter player and finds the
 * classes before and after this one in the bundle list. It then writes the navigation and play
 * flags into Data, reloads the page, and starts playback only when nothing is playing yet.
 * Previous and next pause playback, swap classId and call reloadData. The page's slider sends
 * positions in seconds, which are turned into milliseconds for the player.
 */
package com.garnerel.btingCoreApp.media;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.wxe;
import com.garnerel.btingActivity.sub.mediaActivity;
import com.garnerel.btingMedia.AudioService;
import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.btingPublic.Global;
import com.garnerel.coreapp.R;
import com.garnerel.iTools.iJson;

public class audioActivity extends mediaActivity{
    /**
     * Both ids use -1 for "no neighbour" and are filled by getLastAndNext.
     */
    private int lastId = -1;
    private int nextId = -1;
    /**
     * Set from MediaCenter.mainPlayer in LoadWithLrc and null before that, so seekTo and
     * updateTime check it first.
     */
    private AudioService MyPlayer;

    @Override
    public Object getAndroidJs(){
        return new audioActivity.AndroidJs();
    }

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
        MyPlayer = MediaCenter.mainPlayer;
        getLastAndNext();
        reloadHtml();
        // Playback that is already running is left alone, so reopening the screen does not restart
        // the audio.
        if (!MediaCenter.IsPlaying) startMyPlayer();
    }

    //未找到当前课时，下一个即为第一个
    private void getLastAndNext(){
        // Reset first so that a neighbour found for the previous class does not survive a lookup
        // that finds none.
        lastId = -1;nextId = -1;
        JSONArray rows = Global.getBundleClass(bundleId);
        JSONObject row;
        int idx=-1;
        for (int i=0;i<rows.size();i++){
            row = rows.getJSONObject(i);
            if (iJson.getIntValue(row, "cid") == classId) {idx = i;break;}
        }
        // If classId is not in the rows, idx stays -1 and no previous class is set.
        if (idx > 0){
            row = rows.getJSONObject(idx-1);
            lastId = iJson.getIntValue(row, "cid");
        }
        // With 3 rows and idx 2, 2 < 2 fails and nextId stays -1; with no rows idx is -1, -1 < -1
        // fails and both ids stay -1.
        if (idx < (rows.size()-1)){
            row = rows.getJSONObject(idx+1);
            nextId = iJson.getIntValue(row, "cid");
        }
    }
    public void reloadHtml(){
        // An id of 0 or more counts as an existing neighbour, which enables the page's previous
        // and next buttons.
        Data.put("canLast", (lastId >= 0));
        Data.put("canNext", (nextId >= 0));
        Data.put("PlayStatus", myPlayStatus);
        LoadHtmlWith("pages/media/audio", "js/audio.js");
    }

    @Override
    public void onTimeUpdate(int duration, int position){
        // The callback gives milliseconds and the page shows seconds, so a position of 125500 ms
        // is shown as 125.
        updateTime(position/1000,duration/1000);
    }
    @Override
    public void onError(String msg){
        showHint(msg);
    }
    @Override
    protected boolean IsSupportedBackgroundPlaying() {return true;}

    @Override
    public void OnLast(){
        if (lastId <= 0) showHint(R.string.none);
        else{
            // Pause and set classId before reloadData(false), so the reload works on the
            // neighbouring class rather than the old one.
            MediaCenter.pause();
            classId = lastId;
            reloadData(false);
        }
    }
    @Override
    public void OnNext(){
        if (nextId <= 0) showHint(R.string.none);
        else{
            MediaCenter.pause();
            classId = nextId;
            reloadData(false);
        }
    }
    @Override
    public void startMyPlayer(){
        // Records a listen action for this bundle and class, then hands the stored mediaInfo to
        // MediaCenter to play.
        wxe.AddListenAction(bundleId,classId);
        MediaCenter.startPlay(this, this.mediaInfo);
    }

    public void seekTo(int pos){
        if (MyPlayer != null) {
            // pos comes from the slider in seconds, so 42 becomes 42000 ms.
            MyPlayer.seekTo(pos*1000);
            // While paused, the shown time is refreshed directly so that the page reflects the
            // seek.
            if (!MediaCenter.IsPlaying) updateTime();
        }
    }
    private void updateTime(){
        if (MyPlayer != null) updateTime(MyPlayer.getCurrentPosition()/1000, MyPlayer.getDuration()/1000);
    }

    //定义JavaScript方法
    public class AndroidJs {
        //定义JS需要调用的方法、点击PDF
        @JavascriptInterface
        public void btnPDFDone(String msg) {
            LoadActivity("my/mypdf", bundleId, classId);
        }//end btnPDFDone
        //定义JS需要调用的方法、点击卡片
        @JavascriptInterface
        public void btnCardDone(String msg) {
            redirectToActivity("word/startdt", bundleId, classId);
        }//end btnCardDone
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
        //定义JS需要调用的方法、滚动条改变了
        @JavascriptInterface
        public void onSliderChange(String pos) {
            // Integer.parseInt throws NumberFormatException for text that is not a whole number,
            // such as "12.5".
            seekTo(Integer.parseInt(pos));
        }//end onSliderChange
    }//end AndroidJs
}
