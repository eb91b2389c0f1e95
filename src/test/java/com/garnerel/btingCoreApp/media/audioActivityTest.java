/*
 * Plays unit audio for book 504 in audioActivity, opened from the book page's btnLearnDone. Media
 * gets both unit URLs, its played list records each load in order, Media.js reads the page's last
 * script, and Media.play takes a time in milliseconds. The test checks play and pause scripts,
 * seeking, next and last unit with the end-of-list toast, replay after the unit ends, and the PDF
 * and word-card buttons.
 */
package com.garnerel.btingCoreApp.media;

import android.app.Activity;

import com.garnerel.btingCoreApp.my.mypdfActivity;
import com.garnerel.btingCoreApp.word.startdtActivity;
import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.btingURL.iUrls;
import com.garnerel.start.Device;
import com.garnerel.start.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Unit audio. */
@RunWith(RobolectricTestRunner.class)
public class audioActivityTest {
    private final Device device = new Device().quiet();

    @Test
    public void playsTheUnitWithSliderUnitsPdfAndWordCards() {
        String unit1 = iUrls.GetAudioUrl(504, 5041), unit2 = iUrls.GetAudioUrl(504, 5042);
        List<String> played = new Media(unit1, unit2).played;
        Activity book = device.book(504);
        device.tap(book, "btnLearnDone", "");
        Activity audio = device.next();
        String page = device.waitForHtml(audio, "Take an umbrella with you.");
        assertTrue(page.contains("带上一把伞。"));
        assertFalse("first unit", page.contains("btnLast"));
        assertTrue(page.contains("btnNext"));
        assertEquals(Media.link(unit1), played.get(0));
        Media.play(device, 100);
        // In setPlayStatus, the first argument is 1 while playing and 0 after a pause.
        assertEquals("javascript:setPlayStatus(1,3)", Media.js(audio));

        device.tap(audio, "onSliderChange", "30");
        // Slider value 30 of a 60 s unit gives the page 00:30 of 01:00 and the player 30000 ms.
        assertTrue(device.waitFor(() -> Media.js(audio).equals("javascript:changeTime('00:30','01:00',30,60)")));
        assertEquals(30000, MediaCenter.mainPlayer.getCurrentPosition());
        device.tap(audio, "btnPlayDone", "");
        assertFalse(MediaCenter.IsPlaying);
        assertEquals("javascript:setPlayStatus(0,3)", Media.js(audio));
        // Playing again after the pause loads the unit anew, so played grows to two entries.
        device.tap(audio, "btnPlayDone", "");
        assertEquals(2, played.size());
        Media.play(device, 100);
        assertTrue(MediaCenter.mainPlayer.IsPlaying());

        device.tap(audio, "btnNextDone", "");
        page = device.waitForHtml(audio, "I will take it.");
        assertTrue(page.contains("btnLast"));
        assertFalse("last unit", page.contains("btnNext"));
        // Index 2 is the third load: unit 2, after the two loads of unit 1.
        assertEquals("the next unit plays", Media.link(unit2), played.get(2));
        device.tap(audio, "btnNextDone", "");
        // On the last unit, next shows a toast and loads nothing, so the following load is at
        // index 3.
        assertEquals("No more", ShadowToast.getTextOfLatestToast());
        device.tap(audio, "btnLastDone", "");
        device.waitForHtml(audio, "Take an umbrella with you.");
        assertEquals(Media.link(unit1), played.get(3));
        // 60200 ms passes the end of the 60 s unit, so the player stops. A single btnPlayDone then
        // replays it.
        Media.play(device, 60200);
        assertFalse("the unit ended", MediaCenter.mainPlayer.IsPlaying());
        device.tap(audio, "btnPlayDone", "");
        Media.play(device, 200);
        assertTrue("one press plays it again", MediaCenter.mainPlayer.IsPlaying());

        device.tap(audio, "btnPDFDone", "");
        assertTrue(device.next() instanceof mypdfActivity);
        device.tap(audio, "btnCardDone", "");
        assertTrue(device.next() instanceof startdtActivity);
        // Opening word cards finishes the audio screen.
        assertTrue(audio.isFinishing());
    }
}
