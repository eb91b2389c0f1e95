package com.garnerel.start;

import android.app.Activity;
import android.os.Looper;
import android.widget.VideoView;

import com.garnerel.btingURL.iEncode;
import com.garnerel.coreapp.R;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's media for the tests. Audio: either every source the app plays is known to the
 * device, or only the sources at the URLs given (as iUrls builds them), and any other source is
 * unknown to it; the device's clock moves only when a test plays on. Video: the view keeps the
 * source it was given and reports it prepared only when a test says so.
 */
public final class Media {
    /** The known sources the app played, in order; a URL made in the last minute without its timestamp. */
    public final List<String> played = new CopyOnWriteArrayList<>();
    private final List<String> known;
    private final ShadowMediaPlayer.MediaInfo info;

    /** Every source is ms long and ready at once. */
    public Media(int ms) {
        known = null;
        info = new ShadowMediaPlayer.MediaInfo(ms, 0);
        ShadowMediaPlayer.setMediaInfoProvider(this::info);
    }

    /** Only the sources at these URLs (made by iUrls now) are known: 60 s long, 100 ms to prepare. */
    public Media(String... urls) {
        known = new CopyOnWriteArrayList<>();
        for (String u : urls) known.add(link(u));
        info = new ShadowMediaPlayer.MediaInfo(60000, 100);
        ShadowMediaPlayer.setMediaInfoProvider(this::info);
    }

    /** A URL made by iUrls without the 10-digit timestamp it puts on it. */
    public static String link(String url) {
        return url.substring(0, url.length() - 10);
    }

    /** Lets the device's clock run on by ms, so what plays moves on. */
    public static void play(Device device, int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        device.idle();
    }

    /** The last call the activity made into its page's JS. */
    public static String js(Activity a) {
        return shadowOf(Device.findWeb(a.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** The video the activity's view was given, without the timestamp the app puts on it. */
    public static String source(Activity a) {
        return link(shadowOf(video(a)).getVideoURIString());
    }

    public static VideoView video(Activity a) {
        return a.findViewById(R.id.myVideo);
    }

    /** The device has the video ready: the view reports it prepared. */
    public static void prepared(Device device, Activity a) {
        shadowOf(video(a)).getOnPreparedListener().onPrepared(null);
        device.idle();
    }

    private ShadowMediaPlayer.MediaInfo info(DataSource source) {
        String url = ReflectionHelpers.getField(source, "dataSource");
        String name = stampedInTheLastMinute(url) ? link(url) : url;
        if (known != null && !known.contains(name)) return null;
        played.add(name);
        return info;
    }

    private static boolean stampedInTheLastMinute(String url) {
        if (!url.matches(".*\\d{10}")) return false;
        long stamp = Long.parseLong(url.substring(url.length() - 10)), now = iEncode.getTimestamp();
        return stamp <= now && stamp >= now - 60;
    }
}
