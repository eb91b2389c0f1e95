/*
 * Static front end to playback. initPlayer binds AudioService and keeps the connected instance in
 * mainPlayer; startPlay, pause and stop record IsPlaying and NowPlayingInfo, then forward to that
 * service when it is connected. A second, separate MediaPlayer plays short clips, such as words
 * and feedback sounds, without touching the main service. Because binding is asynchronous, calls
 * made before onServiceConnected update the flags but play nothing.
 */
package com.garnerel.btingMedia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.garnerel.btingActivity.PlayerActivity;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingURL.iUrls;

public class MediaCenter {
    /**
     * The context that did the bind; closePlayer unbinds through it with myconn, so both must come
     * from the same initPlayer call.
     */
    public static Context Parent=null;
    public static AudioService mainPlayer=null;
    public static ServiceConnection myconn=null;
    private static MediaPlayer audioPlayer;
    /**
     * Tracks what the user asked for, not what the service is doing: startPlay sets it even with
     * no service connected, and AudioService's completion listener clears it.
     */
    public static boolean IsPlaying=false;
    public static MediaInfo NowPlayingInfo=null;

    public static void initPlayer(Context context){
        Parent=context;
        myconn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mainPlayer = ((AudioService.btingBinder) service).getService();
                Log.d("onServiceConnected", name.toString());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mainPlayer = null;
                Log.i("onServiceDisconnected", name.toString());
            }
        };
        Intent intent = new Intent();
        intent.setClass(context, AudioService.class);
        context.bindService(intent, myconn, Context.BIND_AUTO_CREATE);
    }
    public static void closePlayer(){
        IsPlaying=false;
        NotifyCenter.clearNotify();
        if (Parent!=null){
            Parent.unbindService(myconn);

        }
    }
    public static void startPlay(PlayerActivity parent,MediaInfo mediaInfo){
        IsPlaying=true;
        NowPlayingInfo=mediaInfo;
        String url=iUrls.GetAudioUrl(mediaInfo.bundleId,mediaInfo.subId);
        // Passes start 0 with changTime false, so on a new source needChangeTime becomes -1 and no
        // seek is applied.
        if(mainPlayer!=null) mainPlayer.start(parent,url,0,false);
    }
    public static void startPlay(PlayerActivity parent,String url,MediaInfo mediaInfo){
        IsPlaying=true;
        NowPlayingInfo=mediaInfo;
        if(mainPlayer!=null) mainPlayer.start(parent,url,0,false);
    }
    public static void startPlay(PlayerActivity parent,String url,MediaInfo mediaInfo,int start,boolean changTime){
        IsPlaying=true;
        NowPlayingInfo=mediaInfo;
        if(mainPlayer!=null) mainPlayer.start(parent,url,start,changTime);
    }
    public static void pause(){
        IsPlaying=false;
        if(mainPlayer!=null) mainPlayer.pause();
    }
    public static void stop(){
        NowPlayingInfo=null;
        NotifyCenter.clearNotify();
        IsPlaying=false;
        // Pauses rather than stops the service player, so its state becomes PAUSED and IsReady
        // still returns true.
        if(mainPlayer!=null) mainPlayer.pause();
    }
    public static boolean IsReady(){
        if (mainPlayer!=null) return mainPlayer.getState()!= PlayerStatus.IDLE;
        return false;
    }
    public static PlayerStatus getStatus(){
        if (mainPlayer!=null) return mainPlayer.getState();
        else return PlayerStatus.IDLE;
    }

    public static void PlayWord2(String url){
        PlayAudio(iUrls.GetPlayUrl2(url),1);
    }
    public static void PlayAudio(String url){
        PlayAudio(url,1);
    }
    /**
     * Each call stops and resets the single clip player, so a new clip cuts off the one still
     * playing; playback starts in onPrepared once the async prepare finishes. percent is the
     * volume for both channels: 1 for full, 0.3 for the feedback sounds.
     */
    private static void PlayAudio(String url,float percent){
        if(audioPlayer==null){
            audioPlayer=new MediaPlayer();
            audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
        }
        try {
            if(audioPlayer.isPlaying()){
                audioPlayer.stop();
            }
            audioPlayer.reset();
            audioPlayer.setDataSource(url);
            audioPlayer.setVolume(percent,percent);
            audioPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void stopPlayAudio(){
        if(audioPlayer==null) return;

        audioPlayer.stop();
    }

    public static void PlayAsGood(){
        if(!Global.IsPlayVoice()){

            return;
        }
        PlayAudio("https://media.example/wx/music/good.wav",0.3f);
    }
    public static void PlayAsErr(){
        if(!Global.IsPlayVoice()){

            return;
        }
        PlayAudio("https://media.example/wx/music/err.wav",0.3f);
    }

}
