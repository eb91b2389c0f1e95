package com.garnerel.btingCoreApp.dx;

import android.app.Activity;

import com.garnerel.btingCoreApp.list.showdtActivity;
import com.garnerel.btingURL.iUrls;
import com.garnerel.coreapp.R;
import com.garnerel.start.Device;
import com.garnerel.start.Media;
import com.garnerel.start.Mic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Speaking from the book page; the speech stand-in recognises what the microphone hears. */
@RunWith(RobolectricTestRunner.class)
public class speakActivityTest {
    private final Device device = new Device().quiet();
    private final List<String> played = new Media(2000).played;

    private Activity book;

    /** Home -> book 501 (a page link) -> unit 5011 -> speaking start page. */
    private Activity startPage() {
        if (book == null) {
            book = device.book(501);
            device.tap(book, "changeTo", "id=5011&tag=0");
        }
        device.tap(book, "btnSpokenDone", "");
        Activity start = device.next();
        device.waitForHtml(start, "startRead");
        return start;
    }

    /** The start page's counts: lines, and lines spoken well. */
    private String counts(Activity start) {
        return device.html(start).replaceAll("\\s+", " ");
    }

    /** The speaking start page -> start, skipping the lines spoken well. */
    private Activity openSpeaking() {
        Activity start = startPage();
        device.tap(start, "startRead", "chk=1");
        return device.next();
    }

    @Test
    public void speakingFromTheBookPage() throws Exception {
        Activity speak = openSpeaking();
        assertTrue(device.waitForHtml(speak, "1 / 3").contains("Good morning everyone."));

        device.tap(speak, "startPlay", "");
        assertEquals(Media.link(iUrls.GetAudioUrl(501, 5011, 1, 0)), played.get(played.size() - 1));

        Mic.saying("good_morning_everyone.pcm").hold(device, speak);
        String page = device.waitForHtml(speak, "Your voice");
        assertTrue(page.contains("good morning everyone") && page.contains("Grade (100)：97.7"));
        assertTrue(page.contains("item passed") && page.contains("Already done 1 , excellent: 1 , Excellent rate 100.0%"));

        device.tap(speak, "gotoViewResult", "");
        Activity summary = device.next();
        assertTrue(summary instanceof showdtActivity);
        page = device.html(summary);
        assertTrue(page.contains("good morning everyone") && page.contains("Grade: 97.7") && page.contains("PlayFile"));
    }

    /** The start page counts the lines the drill serves and the lines spoken well; the ticked box skips those. */
    @Test
    public void theStartPageCountsAndSkipsTheLinesSpokenWell() throws Exception {
        assertTrue(counts(startPage()).contains("Including 3 , excellent: 0"));
        Activity speak = openSpeaking();
        device.waitForHtml(speak, "1 / 3");
        Mic.saying("good_morning_everyone.pcm").hold(device, speak);
        device.waitForHtml(speak, "item passed");

        Activity start = startPage();
        assertTrue(counts(start).contains("Including 3 , excellent: 1"));
        device.tap(start, "startRead", "chk=1");
        String page = device.waitForHtml(device.next(), "1 / 2");
        assertTrue(page.contains("1 / 2") && !page.contains("Good morning everyone."));
    }

    @Test
    public void silenceIsNotGradedButAsksToSpeakLouder() {
        Activity speak = openSpeaking();
        device.waitForHtml(speak, "1 / 3");
        new Mic(new byte[32000]).hold(device, speak);
        String loud = speak.getString(R.string.SpeakLoudly);
        assertTrue(device.waitFor(() -> loud.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(device.html(speak).contains("Already done 0 "));
    }
}
