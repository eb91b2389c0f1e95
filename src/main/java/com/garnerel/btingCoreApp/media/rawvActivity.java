/*
 * Shows one class's video in a native video view placed above an HTML page, using the
 * activity_video layout. initCompents ties an iVideoPlayer to the view, registers this activity
 * for its events and wires the overlay play and fullscreen buttons. LoadWithLrc takes an optional
 * height from MyMedia and a start position from Options, reloads the page and starts the video.
 * Status callbacks show or hide the play overlay. Fullscreen and the page slider both work in
 * seconds, which are converted to and from the player's milliseconds.
 */
package com.garnerel.btingCoreApp.media;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingAction.wxe;
import com.garnerel.btingActivity.sub.mediaActivity;
import com.garnerel.btingMedia.PlayerEvent;
import com.garnerel.btingMedia.PlayerStatus;
import com.garnerel.btingMedia.iVideoPlayer;
import com.garnerel.btingMedia.iVideoView;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingURL.iUrls;
import com.garnerel.coreapp.R;
import com.garnerel.iTools.iJson;

public class rawvActivity extends mediaActivity implements PlayerEvent {
    private iVideoView myVideoView;
    private iVideoPlayer myVideo;
    /**
     * The default size is 750×420; LoadWithLrc replaces the height with MyMedia's "vht" when that
     * value is positive.
     */
    private int videoWidth = 750;
    private int videoHeight = 420;
    private int thisIdx = 0;
    private int maxLines = 0;
    private ImageView btnVideo,btnFullscreen;

    @Override
    public int getLayoutId() {return R.layout.activity_video;}

    @Override
    public Object getAndroidJs(){
        return new rawvActivity.AndroidJs();
    }

    @Override
    public void initTips(){
        String mytips;
        if (Global.myLang == 1) mytips = "{\"now\": \"正在播放：\",\"download\": \"正在下载...\"}";
        else if (Global.myLang == 2) mytips = "{\"now\": \"正在播放：\",\"download\": \"正在下載...\"}";
        else mytips = "{\"now\": \"Now playing：\",\"download\": \"Downloading...\"}";
        Data.put("Tips", JSONObject.parseObject(mytips));
    }

    @Override
    public void initCompents(){
        // The base setup runs first, before the view lookups and listener wiring below.
        super.initCompents();
        myVideoView = findViewById(R.id.myVideo);
        myVideo = new iVideoPlayer(this, myVideoView);
        // The listener is registered before any start, so status changes reach onStatusChanged.
        myVideo.setPlayerEvent(this);
        initVideoClick();
    }


    @Override
    public void LoadWithLrc(JSONArray cnts,JSONArray lrcs){
        // A missing or zero vht keeps the default height of 420.
        int vht = iJson.getIntValue(iJson.getJSONObject(Data, "MyMedia"), "vht");
        if (vht > 0) videoHeight = vht;
        reloadHtml();
        // Options "pos" is in seconds, so 90 starts the video at 90000 ms.
        LoadPlayInfo(Options.getIntValue("pos")*1000);
    }

    public void reloadHtml(){
        LoadHtmlWith("pages/media/rawv", "js/rawv.js");
    }

    public void LoadPlayInfo(int pos){
        wxe.AddListenAction(bundleId,classId);
        myVideoView.setVideoSize(videoWidth,videoHeight);
        String playURL = iUrls.GetAudioUrl(bundleId,classId,-1, 4);
        // A positive position resumes from that point; 0 starts from the beginning.
        if (pos > 0) myVideo.start(playURL,pos,true);
        else myVideo.start(playURL);
        //请求焦点
        myVideoView.requestFocus();
    }
    @Override
    public void PlayOrPause(){
        if (thisIdx < 0) LoadPlayInfo(0);
        else{
            if (myVideo.IsPlaying()) myVideo.pause();
            else myVideo.start();
        }
    }
    @Override
    protected void onDestroy() {
        // Playback is paused before the base class tears down the activity.
        myVideo.pause();
        super.onDestroy();
    }


    public void seekTo(int pos){
        // Slider seconds are converted to milliseconds for the view.
        myVideoView.seekTo(pos*1000);
        if (!myVideo.IsPlaying()) updateTime();
    }
    private void updateTime(){
        updateTime(myVideoView.getCurrentPosition()/1000,myVideoView.getDuration()/1000);
    }
    @Override
    public void onStatusChanged(PlayerStatus status){
        super.onStatusChanged(status);
        // View.post queues the visibility change to run on the UI thread.
        btnVideo.post(new Runnable() {
            @Override
            public void run() {
                // The overlay play button is hidden while the video plays and shown whenever it
                // does not.
                if (myVideo.IsPlaying()) btnVideo.setVisibility(View.GONE);
                else btnVideo.setVisibility(View.VISIBLE);
            }
        });
    }
    //全屏啊～～～
    private void showFullscreen(){
        //跳转到视频播放
        int pos = myVideoView.getCurrentPosition()/1000;
        // The position is sent in whole seconds, so 75300 ms becomes pos=75, which the target
        // screen can resume from.
        redirectToActivity("media/vplayer", "from=media/rawv&id=" + bundleId + "&sub=" + classId + "&pos=" + pos);
    }
    private void initVideoClick(){
        btnVideo = findViewById(R.id.btnVideo);
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayOrPause();
            }
        });
        btnFullscreen = findViewById(R.id.btnFullscreen);
        btnFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullscreen();
            }
        });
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
            // Unlike the PDF button, this call passes the ids as a query string together with a
            // true flag.
            LoadActivity("word/startdt", "id=" + bundleId + "&sub=" + classId, true);
        }//end btnCardDone
        //定义JS需要调用的方法、播放
        @JavascriptInterface
        public void btnPlayDone(String id) {
            PlayOrPause();
        }//end btnPlayDone
        //定义JS需要调用的方法、滚动条改变了
        @JavascriptInterface
        public void onSliderChange(String pos) {
            // Integer.parseInt throws NumberFormatException for text that is not a whole number.
            seekTo(Integer.parseInt(pos));
        }//end onSliderChange
        //定义JS调用的方法、打开列表
        @JavascriptInterface
        public void ListIt(String tags) {
            redirectToActivity("list/showx", bundleId, classId);
        }//end ListIt
    }//end AndroidJs
}
