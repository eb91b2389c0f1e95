/*
 * Drives an iVideoView by URL and reports status changes, play position and errors to a
 * PlayerEvent listener. A background thread started in the constructor wakes every 50 ms. While a
 * URL is set, the video is playing and a listener exists, it sends the current duration and
 * position; Close ends that thread and the view. start(url, ...) seeks within the current video
 * when only the part from "&t=" onward differs, or loads the new URL on the view's UI thread. The
 * prepared listener installed by setPlayerEvent then applies the pending seek and auto-play, so
 * setPlayerEvent must be called before the first load for these to happen.
 */
package com.garnerel.btingMedia;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

public class iVideoPlayer {
    public iVideoView player;
    private String Url = "";
    private PlayerEvent playerEvent = null;
    /**
     * Last status passed to changeStatus, read by getState.
     */
    private PlayerStatus mState= PlayerStatus.IDLE;
    public boolean IsAutoPlay = false;
    /**
     * Cleared by Close to end the polling thread's loop.
     */
    public volatile boolean IsRunning = true;
    private Activity Parent = null;
    private Thread playerThread = null;
    /**
     * Position in ms to seek to once the next loaded video is prepared; negative means none.
     */
    private int needChangeTime = -1;

    public iVideoPlayer(Activity parent, iVideoView view) {
        Parent = parent;
        player = view;
        playerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (IsRunning) {
                    RunIt();
                }
            }
        });
        playerThread.start();
    }

    public void RunIt() {
        try {
            // The sleep sets the 50 ms update interval and sits inside the try, so an interrupt is
            // only printed.
            Thread.sleep(50);
            if (player == null || Url == null || Url.length() == 0)
                return;
            if (!player.isPlaying())
                return;
            if (playerEvent == null)
                return;
            changeTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears IsRunning so the polling thread ends after its current pass, then stops playback and
     * drops the view; methods that use player directly, such as seekTo, cannot be used afterwards.
     */
    public void Close() {
        IsRunning = false;
        if (player != null) {
            player.stopPlayback();
            changeStatus(PlayerStatus.STOPPED);
            player = null;
        }
    }

    public boolean start(String url) {
        return start(url, -1, false);
    }

    public boolean start(String url, int playertime, boolean changetime) {
        try {
            if (url == null || url.length() == 0) {
                if (playerEvent != null) {
                    playerEvent.onError("No url defined.");
                }
                return false;
            }
            // For "a?v=1&t=10" and "a?v=1&t=40" the prefixes match, so the loaded video is kept
            // and only seeked when changetime is set.
            if (checkUrlIsEqual(Url, url)) {
                if (playertime >= 0 && changetime) {
                    player.seekTo(playertime);
                }
                if (IsAutoPlay) {
                    if (!player.isPlaying()) {
                        start();
                    }
                }
            }
            else {
                Url = url;
                if (changetime)
                    needChangeTime = playertime;
                else
                    needChangeTime = -1;
                changeStatus(PlayerStatus.IDLE);
                // Posted so setVideoURI runs on the view's UI thread.
                player.post(new Runnable() {
                    public void run() {
                        player.setVideoURI(Uri.parse(Url));
                    }
                });
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (playerEvent != null) {
                playerEvent.onError(ex.getMessage());
            }
            return false;
        }
    }

    public void start() {
        if (player != null) {
            player.start();
            changeStatus(PlayerStatus.STARTED);
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
            changeStatus(PlayerStatus.PAUSED);
        }
    }

    /**
     * Two URLs count as the same video when both contain "&t=" after the first character, at the
     * same index, with equal text before it; a URL without that marker never matches, so it is
     * always reloaded.
     */
    private boolean checkUrlIsEqual(String urlsrc, String urlnew) {
        if (urlsrc == null || urlnew == null)
            return false;
        int isrc = urlsrc.indexOf("&t=");
        int inew = urlnew.indexOf("&t=");
        if (isrc <= 0 || inew <= 0)
            return false;
        if (isrc != inew)
            return false;
        return urlsrc.substring(0, isrc).equals(urlnew.substring(0, inew));
    }

    /**
     * Needs a view, since it dereferences player, and should run before loading so onPrepared can
     * apply needChangeTime and IsAutoPlay.
     */
    public void setPlayerEvent(PlayerEvent event) {
        playerEvent = event;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                changeStatus(PlayerStatus.INITIALIZED);
                if (needChangeTime >= 0) {
                    player.seekTo(needChangeTime);
                    needChangeTime = 0;
                }
                changeTime();
                if (IsAutoPlay)
                    start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                changeStatus(PlayerStatus.COMPLETED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (playerEvent != null) {
                    // Error code -38 is not forwarded; returning true keeps VideoView from showing
                    // its own error dialog.
                    if (what != -38) {
                        playerEvent.onError("MediaPlayer Error Code " + what + " with " + extra);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Both values are milliseconds from the view; it is called by the polling thread and by
     * onPrepared.
     */
    private void changeTime() {
        if (player == null)
            return;
        int duration = player.getDuration(), time = player.getCurrentPosition();
        if (playerEvent != null) {
            playerEvent.onTimeUpdate(duration, time);
        }
    }

    private void changeStatus(PlayerStatus status) {
        mState = status;
        if (playerEvent != null) {
            playerEvent.onStatusChanged(status);
        }
    }

    /**
     * Throws after Close, which sets player to null.
     */
    public boolean IsPlaying() { return player.isPlaying(); }

    public PlayerStatus getState() {
        return mState;
    }

    public void seekTo(int playerTime) {
        player.seekTo(playerTime);
    }
}
