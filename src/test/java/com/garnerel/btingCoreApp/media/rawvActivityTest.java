/*
 * Opens the raw video screen from home's gotoVideo, after first opening book 504 and its word
 * screen. It checks that the source is the video URL for unit 5041, then checks playing and
 * seeking. It also checks that full screen and back both keep the 7000 ms position.
 */
package com.garnerel.btingCoreApp.media;

import android.app.Activity;

import com.garnerel.btingURL.iUrls;
import com.garnerel.start.Device;
import com.garnerel.start.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The raw video of my book (home's video button for a book without flag 30). */
@RunWith(RobolectricTestRunner.class)
public class rawvActivityTest {
    private final Device device = new Device().quiet();

    @Test
    public void playsTheRawVideoFullScreenAndBack() {
        Activity home = device.home();
        device.link(home, "file:///pages/list/showx?id=504");
        Activity book = device.next();
        device.waitForHtml(book, "btnWordDone");
        // The word screen of book 504 is opened before home's video button is tapped.
        device.tap(book, "btnWordDone", "");
        device.next();
        device.tap(home, "gotoVideo", "");
        Activity rawv = device.next();
        assertTrue(rawv instanceof rawvActivity);
        String page = device.waitForHtml(rawv, "Take an umbrella with you.");
        assertTrue(page.contains("Now playing：Unit 1 Weather"));
        // Line -1 with tag 4 gives the unit's video URL, compared in Media.link form.
        String url = Media.link(iUrls.GetAudioUrl(504, 5041, -1, 4));
        assertEquals(url, Media.source(rawv));

        // Media.prepared runs before play, and again on return before the position is read.
        Media.prepared(device, rawv);
        device.tap(rawv, "btnPlayDone", "");
        assertTrue(Media.video(rawv).isPlaying());
        // The slider value is in seconds, so 7 seeks to 7000 ms.
        device.tap(rawv, "onSliderChange", "7");
        assertEquals(7000, Media.video(rawv).getCurrentPosition());

        rawv.findViewById(com.garnerel.coreapp.R.id.btnFullscreen).performClick();
        Activity full = device.next();
        assertEquals(url, Media.source(full));
        assertEquals(7000, Media.video(full).getCurrentPosition());
        full.onBackPressed();
        Activity back = device.next();
        assertTrue(back instanceof rawvActivity);
        device.waitForHtml(back, "Take an umbrella with you.");
        Media.prepared(device, back);
        assertEquals(7000, Media.video(back).getCurrentPosition());
    }
}
