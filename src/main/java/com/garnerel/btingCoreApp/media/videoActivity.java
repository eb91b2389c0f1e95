/*
 * Plays a lesson video beside a web page that lists its timed lines, keeping a current line index
 * in step with playback. LoadWithLrc sizes the view and loads the page, and LoadPlayInfo then
 * starts the stream, either at a resume time or at the current line. gotoLines moves the index,
 * seeks and tells the page through changeToLine. Player time callbacks move the index on once a
 * line's end is passed, and the AndroidJs bridge sends page buttons and slider moves into these
 * same methods. Full screen hands the position in seconds to the media/vplayer page, which sends
 * it back as pos.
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

public class videoActivity extends mediaActivity implements PlayerEvent {
    private iVideoView myVideoView;
    private iVideoPlayer myVideo;
    private ImageView btnVideo, btnFullscreen;
    /**
     * thisIdx is the index of the current line in the MyLrc list; maxLines is that list's size and
     * bounds moves to the next line.
     */
    private int thisIdx = 0, maxLines = 0;
    /**
     * Width and height given to the video view; the height is replaced by MyMedia.vht when that
     * value is positive. startTime and endTime are the current line's bounds in milliseconds,
     * filled by getPlayInfo.
     */
    private int videoWidth = 750, videoHeight = 420, startTime, endTime, subId;
    @Override
    public Object getAndroidJs() { return new AndroidJs(); }
    @Override
    public int getLayoutId() { return R.layout.activity_video; }
    @Override
    public void initTips()
    {
        JSONObject tips;
        if (Global.myLang == 1) tips = JSONObject.parseObject("{\"now\": \"正在播放：\"}");
        else if (Global.myLang == 2) tips = JSONObject.parseObject("{\"now\": \"正在播放：\"}");
        else tips = JSONObject.parseObject("{\"now\": \"Now playing：\"}");
        Data.put("Tips", tips);
    }
    @Override
    public void initCompents()
    {
        super.initCompents();
        myVideoView = findViewById(R.id.myVideo);
        myVideo = new iVideoPlayer(this, myVideoView);
        myVideo.setPlayerEvent(this);
        initVideoClick();
    }
    @Override
    public void LoadWithLrc(JSONArray sources, JSONArray Lines) {
        int height = iJson.getIntValue(iJson.getJSONObject(Data, "MyMedia"), "vht");
        if (height > 0) videoHeight = height;
        if (Lines != null) maxLines = Lines.size();
        reloadHtml();
        // pos arrives in seconds, for example 42 when coming back from the full-screen page, and
        // becomes 42000 ms; a missing or zero pos falls through to starting at the current line.
        LoadPlayInfo(Options.getIntValue("pos") * 1000);
    }
    public void reloadHtml()
    {
        Data.put("thisIdx", thisIdx);
        Data.put("maxLines", maxLines);
        LoadHtmlWith("pages/media/video", "js/video.js");
    }
    public void LoadPlayInfo(int time)
    {
        wxe.AddListenAction(bundleId, classId);
        myVideoView.setVideoSize(videoWidth, videoHeight);
        String url = iUrls.GetAudioUrl(bundleId, classId, -1, -1);
        // A resume time seeks straight there; otherwise playback only starts when the current
        // index has an entry, so an empty line list leaves the player idle.
        if (time > 0) myVideo.start(url, time, true);
        else if (getPlayInfo(thisIdx)) myVideo.start(url);
        // Posted so focus is requested after the view work already queued.
        myVideoView.post(new Runnable() {
            public void run() {
                myVideoView.requestFocus();
            }
        });
    }
    @Override
    public void PlayOrPause() {
        if (thisIdx < 0) LoadPlayInfo(0);
        else if (myVideo.IsPlaying()) myVideo.pause();
        else myVideo.start();
    }
    public void gotoLines(int idx, boolean changeTime)
    {
        thisIdx = idx;
        getPlayInfo(idx);
        // Seeking is skipped when the player itself reached the line's end, because the position
        // is already there.
        if (changeTime) myVideoView.seekTo(startTime);
        LoadJs("changeToLine(" + thisIdx + ")");
        // While paused no time callbacks drive the display, so it is refreshed here from the
        // view's position.
        if (!myVideo.IsPlaying()) updateTime();
    }
    @Override
    public void OnLast()
    {
        if (thisIdx == 0) showHint(R.string.none);
        else gotoLines(thisIdx - 1, true);
    }
    @Override
    public void OnNext()
    {
        // With maxLines 0 the test is 0 >= -1, so an empty list shows the hint instead of moving.
        if (thisIdx >= maxLines - 1) showHint(R.string.none);
        else gotoLines(thisIdx + 1, true);
    }
    @Override
    protected void onDestroy() {
        myVideo.pause();
        super.onDestroy();
    }
    private void checkLoopOrNext()
    {
        // Advances without seeking; on the last line, for example thisIdx 4 of 5 lines, 5 < 5
        // fails and playback runs on past the line.
        if (thisIdx + 1 < maxLines) gotoLines(++thisIdx, false);
    }
    private boolean getPlayInfo(int idx)
    {
        JSONObject item = (JSONObject)iJson.get(Data, "MyLrc", idx);
        if (item == null) return false;
        subId = item.getIntValue("cnt");
        // Times are stored in seconds as floats; 12.5 becomes 12500 ms, and the cast truncates any
        // fraction of a millisecond.
        startTime = (int)(item.getFloatValue("start") * 1000);
        endTime = (int)(item.getFloatValue("end") * 1000);
        return true;
    }
    /**
     * Returns the line that holds the argument: the last index whose "start" is at or before it.
     * It returns 0 when no line qualifies or there is no list.
     */
    private int getPlayIdx(int seconds)
    {
        JSONArray items = iJson.getJSONArray(Data, "MyLrc");
        int idx = 0;
        if (items == null) return idx;
        for (int i = 0; i < items.size(); i++)
        {
            // The scan never stops early, so with starts 0, 3.2 and 7.5 and an argument of 5,
            // index 1 wins; unsorted starts give the last match in list order.
            if (iJson.getJSONObject(items, i).getFloatValue("start") <= seconds) idx = i;
        }
        return idx;
    }

    private void updateTime() { updateTime(myVideoView.getCurrentPosition() / 1000, myVideoView.getDuration() / 1000); }
    @Override
    public void onTimeUpdate(int duration, int position) {
        updateTime(position / 1000, duration / 1000);
        // An endTime of 0, as for a line with no end value, turns off the automatic move to the
        // next line.
        if (endTime > 0 && position >= endTime) checkLoopOrNext();
    }
    @Override
    public void onStatusChanged(PlayerStatus status) {
        super.onStatusChanged(status);
        // Posted so the visibility change runs on the view's thread; the play overlay is hidden
        // while playing and shown otherwise.
        btnVideo.post(new Runnable() {
            public void run() {
                if (myVideo.IsPlaying()) btnVideo.setVisibility(View.GONE);
                else btnVideo.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showFullscreen() {
        int pos = myVideoView.getCurrentPosition() / 1000;
        // from names this page, so the full-screen player returns here with the position in whole
        // seconds.
        redirectToActivity("media/vplayer", "from=media/video&id=" + bundleId + "&sub=" + classId + "&pos=" + pos);
    }

    private void initVideoClick() {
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

    public class AndroidJs {
        @JavascriptInterface
        public void btnAudioDone(String sender) { redirectToActivity("media/learn", bundleId, classId); }
        @JavascriptInterface
        public void btnCardDone(String sender) { redirectToActivity("word/startdt", bundleId, classId); }
        @JavascriptInterface
        public void btnPlayDone(String sender) {
            PlayOrPause();
        }
        @JavascriptInterface
        public void btnLastDone(String sender) {
            OnLast();
        }
        @JavascriptInterface
        public void btnNextDone(String sender) {
            OnNext();
        }
        @JavascriptInterface
        public void onSliderChange(String sender) { gotoLines(getPlayIdx(Integer.parseInt(sender)), true); }
        @JavascriptInterface
        public void ListIt(String sender) { redirectToActivity("list/showx", bundleId, classId); }
    }
}
