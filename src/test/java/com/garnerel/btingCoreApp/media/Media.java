package com.garnerel.btingCoreApp.media;

import android.app.Activity;
import android.os.Looper;
import android.widget.VideoView;

import com.garnerel.btingURL.iEncode;
import com.garnerel.coreapp.R;
import com.garnerel.start.Device;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's media for the player tests. Audio: the sources at the URLs given (as iUrls builds
 * them) are 60 s long and take 100 ms to prepare; any other source is unknown to the device, and
 * the device's clock moves only when a test plays on. Video: the view keeps the source it was
 * given and reports it prepared only when a test says so.
 */
final class Media {
    final List<String> played = new ArrayList<>();
    private final List<String> known = new ArrayList<>();

    /** urls: made by iUrls now; the 10-digit timestamp it puts on them is left off. */
    Media(String... urls) {
        for (String u : urls) known.add(link(u));
        ShadowMediaPlayer.setMediaInfoProvider(this::info);
    }

    static String link(String url) {
        return url.substring(0, url.length() - 10);
    }

    /** Lets the device's clock run on by ms, so what plays moves on. */
    static void play(Device device, int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        device.idle();
    }

    /** The last call the activity made into its page's JS. */
    static String js(Activity a) {
        return shadowOf(Device.findWeb(a.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** The video the activity's view was given, without the timestamp the app puts on it. */
    static String source(Activity a) {
        return link(shadowOf(video(a)).getVideoURIString());
    }

    static VideoView video(Activity a) {
        return a.findViewById(R.id.myVideo);
    }

    /** The device has the video ready: the view reports it prepared. */
    static void prepared(Device device, Activity a) {
        shadowOf(video(a)).getOnPreparedListener().onPrepared(null);
        device.idle();
    }

    private ShadowMediaPlayer.MediaInfo info(DataSource source) {
        int now = iEncode.getTimestamp();
        for (String k : known)
            for (int t = now; t >= now - 60; t--)
                if (source.equals(DataSource.toDataSource(k + t))) {
                    played.add(k);
                    return new ShadowMediaPlayer.MediaInfo(60000, 100);
                }
        return null;
    }
}
