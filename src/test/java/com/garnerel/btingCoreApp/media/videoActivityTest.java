/*
 * Plays book 505's unit video in videoActivity, opened by the book's btnLearnDone. The slider and
 * next both land on line starts. The position carries into vplayerActivity at full screen and
 * back, with the same source URL throughout.
 */
package com.garnerel.btingCoreApp.media;

import android.app.Activity;
import android.view.View;

import com.garnerel.btingURL.iUrls;
import com.garnerel.coreapp.R;
import com.garnerel.start.Device;
import com.garnerel.start.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Unit video with lines, full screen and back at the same position. */
@RunWith(RobolectricTestRunner.class)
public class videoActivityTest {
    private final Device device = new Device().quiet();

    @Test
    public void playsTheVideoWithLinesThenFullScreenAndBackAtTheSamePosition() {
        new Media(iUrls.GetAudioUrl(505, 5051, 0, 0));
        Activity book = device.book(505);
        device.tap(book, "btnLearnDone", "");
        Activity video = device.next();
        String page = device.waitForHtml(video, "Nice to meet you.");
        assertTrue(page.contains("Now playing：Episode 1 Introductions"));
        assertTrue(page.contains("id=\"line0\" class=\"item active\""));
        // Line -1 and tag -1 give the unit's video URL.
        String url = Media.link(iUrls.GetAudioUrl(505, 5051, -1, -1));
        assertEquals(url, Media.source(video));

        Media.prepared(device, video);
        View play = video.findViewById(R.id.btnVideo);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        device.idle();
        assertTrue(Media.video(video).isPlaying());
        // The play button hides once the video is playing.
        assertEquals(View.GONE, play.getVisibility());
        device.tap(video, "onSliderChange", "3");
        assertEquals("the slider at 3 s plays line 1 (2 s to 4 s)", 2000, Media.video(video).getCurrentPosition());
        device.tap(video, "btnNextDone", "");
        assertEquals("line 2 starts at 4 s", 4000, Media.video(video).getCurrentPosition());

        video.findViewById(R.id.btnFullscreen).performClick();
        Activity full = device.next();
        assertTrue(full instanceof vplayerActivity);
        // Full screen finishes the video screen, so back starts a new videoActivity.
        assertTrue(video.isFinishing());
        assertEquals(url, Media.source(full));
        assertEquals(4000, Media.video(full).getCurrentPosition());
        assertTrue(Media.video(full).isPlaying());

        full.onBackPressed();
        Activity back = device.next();
        assertTrue(back instanceof videoActivity);
        device.waitForHtml(back, "Nice to meet you.");
        Media.prepared(device, back);
        assertEquals(4000, Media.video(back).getCurrentPosition());

        // btnAudioDone switches to line-by-line listening.
        device.tap(back, "btnAudioDone", "");
        assertTrue(device.next() instanceof learnActivity);
    }
}
