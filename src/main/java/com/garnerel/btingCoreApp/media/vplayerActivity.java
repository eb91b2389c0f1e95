/*
 * Plays one video full screen with the platform VideoView and MediaController, then returns to the
 * page named by the from option. The options give the ids, a resume position in seconds and the
 * calling page. Back sends the current position to the caller, and reaching the end of the video
 * sends position 0.
 */
package com.garnerel.btingCoreApp.media;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garnerel.btingActivity.BaseActivity;
import com.garnerel.btingURL.iUrls;
import com.garnerel.coreapp.R;

public class vplayerActivity extends BaseActivity {
    private VideoView myVideo;
    private String fromUrl;
    private int bundleId, subId, position = 0;
    private String videoUrl;
    @Override
    public int getLayoutId() { return R.layout.activity_vplayer; }
    @Override
    public boolean enablePullDownRefresh() { return false; }
    @Override
    public void initCompents()
    {
        super.initCompents();
        myVideo = findViewById(R.id.myVideo);
        myVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                gotoBack(0);
            }
        });
        myVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks every error as handled, so VideoView shows no default
                // dialog and does not call the completion listener; error -38 gets no hint.
                if (what != -38) showHint(getString(R.string.MediaPlayerError) + "(" + what + "," + extra + ")");
                return true;
            }
        });
        MediaController ctrl = new MediaController(this);
        ctrl.setMediaPlayer(myVideo);
        myVideo.setMediaController(ctrl);
        myVideo.requestFocus();
    }

    @Override
    public void initOptions()
    {
        bundleId = Options.getIntValue("id");
        subId = Options.getIntValue("sub");
        position = Options.getIntValue("pos");
        fromUrl = Options.getString("from");
        int formats = -1;
        // Callers from media/rawv get formats 4; all other callers pass -1.
        if (fromUrl.equals("media/rawv")) formats = 4;
        videoUrl = iUrls.GetAudioUrl(bundleId, subId, -1, formats);
    }

    @Override
    public void reloadData(boolean isFirstTime) {
        myVideo.post(new Runnable() {
            @Override
            public void run() {
                myVideo.setVideoURI(Uri.parse(videoUrl));
                if (position > 0) {
                    // Options carry seconds while seekTo takes milliseconds; clearing position
                    // makes a later reload start from the beginning.
                    myVideo.seekTo(position * 1000);
                    position = 0;
                }
                myVideo.start();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // The default back handling is replaced by a redirect that carries the position, truncated
        // to whole seconds.
        int ms = myVideo.getCurrentPosition();
        gotoBack(ms / 1000);
    }
    private void gotoBack(int pos)
    {
        String options = "id=" + bundleId + "&sub=" + subId + "&pos=" + pos;
        redirectToActivity(fromUrl, options);
    }
}
