/*
 * Bound service that wraps one MediaPlayer and reports its status, progress and errors to the
 * PlayerActivity held in Parent. start(parent, url, ...) either reuses the prepared source or
 * resets the player and prepares the new URL asynchronously; the prepared listener then applies
 * any pending seek and starts playback when IsAutoPlay is set. Binding launches a thread that
 * polls every 50 ms and pushes position updates while the player plays, until unbind or destroy
 * clears IsRunning. mState mirrors the player's lifecycle and is what MediaCenter reads to tell
 * whether a source is ready.
 */
package com.garnerel.btingMedia;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.garnerel.btingActivity.PlayerActivity;

public class AudioService extends Service implements PlayerEvent {

    /**
     * Binder returned by onBind; MediaCenter casts the IBinder to it and calls getService to reach
     * this instance directly.
     */
    public class btingBinder extends Binder{
        AudioService getService()    {
            return AudioService.this;
        }
    }
    public final IBinder binder = new btingBinder();

    private String Url ="";
    public MediaPlayer player =null;
    private PlayerStatus mState = PlayerStatus.IDLE;
    public boolean IsAutoPlay=true;
    public volatile boolean IsRunning = true;
    private Thread playerThread=null;
    public PlayerActivity Parent = null;

    /**
     * Seek target in ms to apply once preparation finishes; -1 means none. start sets it when
     * changTime is true.
     */
    private int needChangeTime = -1;

    public AudioService() {

    }

    @Override
    public void   onCreate(){
        player=new MediaPlayer();
        player.setLooping(false);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                changeStatus(PlayerStatus.INITIALIZED);
                // seekTo waits until here because the player is only seekable once prepared. The
                // value is then reset to 0, which would still pass the >= 0 test, but start always
                // sets it again before the next prepare.
                if(needChangeTime>=0){
                    AudioService.this.player.seekTo(needChangeTime);
                    needChangeTime=0;
                }
                changeTime(player);
                if(IsAutoPlay){
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Nothing plays once the clip ends, so the next Play press starts it again.
                MediaCenter.IsPlaying = false;
                changeStatus(PlayerStatus.COMPLETED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // error -38 is ignored
                if(what==-38){

                }else {
                    AudioService.this.onError("MediaPlayer Error Code " + what + " with " + extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                changeTime(mp);
            }
        });
    }

    @Override
    public void   onDestroy(){
        IsRunning=false;
        if (player!=null){
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {

        // A new polling thread starts on every bind; it exits once IsRunning turns false, which
        // both unbind and destroy do.
        playerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (IsRunning) {
                    RunIt();
                }
            }
        });
        playerThread.start();

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        IsRunning=false;
        return super.onUnbind(intent);
    }

    public void RunIt() {
        try {
            Thread.sleep(50);
            // Updates go out only while a URL is set, the player is playing and a Parent exists;
            // the 50 ms sleep sets the update rate.
            if (player != null && Url != null && Url.length() != 0) {
                if (player.isPlaying() && Parent!=null) {
                    changeTime(player);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public boolean start(PlayerActivity parent,String url){
        return start(parent,url,-1,false);
    }
    /**
     * Returns false, after reporting to Parent, on an empty URL or when reset, setDataSource or
     * prepareAsync throws. Otherwise returns true, although preparation itself completes later.
     */
    public boolean start(PlayerActivity parent,String url,int start,boolean changTime) {
        try {
            Parent = parent;

            if (url == null || url.length() == 0) {
                onError("No url defined.");
                return false;
            }
            // Same source apart from "&t=": keep the prepared player, seek if asked, and resume if
            // auto-play is on. A player still IDLE (preparing, or failed) is prepared again.
            if (checkUrlIsEqual(Url, url) && mState != PlayerStatus.IDLE) {
                if(start>=0 && changTime){
                    player.seekTo(start);
                }
                if (IsAutoPlay && !player.isPlaying()) {
                    start();
                }
            } else {
                Url = url;
                if (changTime) {
                    needChangeTime = start;
                } else {
                    needChangeTime = -1;
                }
                // IDLE is set before the reset so listeners and MediaCenter.IsReady treat the
                // player as not ready until onPrepared moves it to INITIALIZED.
                changeStatus(PlayerStatus.IDLE);
                player.reset();
                player.setDataSource(url);
                player.prepareAsync();
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
        return false;
    }
    public void start(){
        if (player!=null) {
            player.start();
            changeStatus(PlayerStatus.STARTED);
        }
    }

    public void pause(){
        if (player!=null) {
            player.pause();
            changeStatus(PlayerStatus.PAUSED);
        }

    }
    public void stop(){
        if (player!=null) {
            player.stop();
            changeStatus(PlayerStatus.STOPPED);
        }
    }

    // URLs are the same if they match up to the "&t=" parameter
    private boolean checkUrlIsEqual(String oldUrl,String newUrl){
        // Both URLs must contain "&t=" past index 0, at the same index, and share the text before
        // it. Example: "a?x=1&t=5" and "a?x=1&t=9" both have it at index 5 with prefix "a?x=1", so
        // they match. A URL without "&t=" never matches and is always prepared again.
        if(oldUrl==null || newUrl==null) return false;
        int pos=oldUrl.indexOf("&t=");
        int posNew=newUrl.indexOf("&t=");
        if(pos>0 && posNew>0 && pos==posNew){
            return oldUrl.substring(0,pos).equals(newUrl.substring(0,posNew));
        }
        return false;
    }

    private void changeTime(MediaPlayer player) {
        if (player==null) return;
        onTimeUpdate(player.getDuration(), player.getCurrentPosition());
    }

    /**
     * mState is assigned only here, so it always agrees with the last status sent to Parent.
     */
    private void changeStatus(final PlayerStatus state) {
        mState=state;
        onStatusChanged(state);
    }

    public boolean IsLoopMode(){
        return player.isLooping();
    }
    public void setIsLoopMode(boolean value){
        player.setLooping(value);
    }

    public boolean IsPlaying(){
        return player.isPlaying();
    }
    public PlayerStatus getState(){
        return mState;
    }

    public void seekTo(int nowPos){
        player.seekTo(nowPos);
    }
    public int getCurrentPosition(){
        return player.getCurrentPosition();
    }
    public int getDuration(){
        return player.getDuration();
    }

    /**
     * These PlayerEvent methods forward to Parent and drop the event while no Parent is set.
     */
    @Override
    public void onStatusChanged(PlayerStatus state) {
        if(Parent!=null)Parent.onStatusChanged(state);
    }
    @Override
    public void onTimeUpdate(int duration, int position) {
        if(Parent!=null)Parent.onTimeUpdate(duration,position);
    }
    @Override
    public void onError(String error) {
        if(Parent!=null)Parent.onError(error);
    }
    @Override
    public void OnLast() {
        if(Parent!=null)Parent.OnLast();
    }
    @Override
    public void OnNext() {
        if(Parent!=null)Parent.OnNext();
    }
}
