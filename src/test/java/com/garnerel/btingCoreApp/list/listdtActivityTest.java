/*
 * Checks the records screens for dictation and speaking. Each test opens book 501, switches to
 * unit 5011, does one exercise, then reopens the start page and asks for its results. The book
 * field keeps book 501 open across calls to start, so the unit change happens once per test. arg
 * reads a handler's argument out of the page, so the test taps showIt, DeleteIt or PlayFile with
 * exactly what the page's own button passes.
 */
package com.garnerel.btingCoreApp.list;

import android.app.Activity;

import com.garnerel.start.Device;
import com.garnerel.start.Mic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Records of dictation and speaking, opened from their start pages. */
@RunWith(RobolectricTestRunner.class)
public class listdtActivityTest {
    private final Device device = new Device().quiet();
    private Activity book;

    /** Home -> book 501 (a page link) -> unit 5011 -> the start page of the button. */
    private Activity start(String button) {
        if (book == null) {
            book = device.book(501);
            device.tap(book, "changeTo", "id=5011&tag=0");
        }
        device.tap(book, button, "");
        Activity start = device.next();
        // The presence of showResult shows that the start page's buttons have rendered.
        device.waitForHtml(start, "showResult");
        return start;
    }

    /** The argument of a page button's AndroidJs call. */
    private static String arg(String page, String method) {
        // The + 12 skips the ten characters of AndroidJs., the parenthesis and the quote. For
        // showIt('a=1'), the index lands on a and the method returns a=1.
        int i = page.indexOf("AndroidJs." + method + "('") + method.length() + 12;
        return page.substring(i, page.indexOf("')", i));
    }

    @Test
    public void dictationHistoryDetailWrongAnswersAndDeleteOne() {
        Activity start = start("btnDictationDone");
        device.tap(start, "startDictation", "chk=0");
        Activity dx = device.next();
        // The one-blank sentences are answered right; the two-blank one last, with one blank right.
        String page = device.waitForHtml(dx, "id=\"u0\"");
        for (int right = 0; right < 2; page = device.html(dx)) {
            if (!page.contains("I am _")) {
                device.tap(dx, "getResult", page.contains("Good _") ? "morning" : "you");
                right++;
            }
            device.tap(dx, "gotoNext", "");
        }
        // The two blanks are answered with fine;wrong, a semicolon-separated pair where the first
        // is right and the second wrong. That makes two of three sentences right.
        device.tap(dx, "getResult", "fine;wrong");
        device.tap(dx, "gotoViewResult", "");
        device.next();

        start = start("btnDictationDone");
        device.tap(start, "showResult", "action=3");
        Activity records = device.next();
        page = device.html(records);
        // Two right out of three gives 2/3, shown as 66.7%.
        assertTrue(page.contains("Lesson 1 Greetings") && page.contains("Dictation: 3 bad: 1 Correct rate: 66.7%"));
        device.tap(records, "showIt", arg(page, "showIt"));
        assertTrue(device.html(device.next()).contains("Correct rate: 66.7% (2/3)"));

        // err=1 lists only the wrong sentences. Split leaves one more piece than there are
        // matches, so length - 1 counts the PlayLrc calls.
        device.tap(start, "showResult", "action=3&err=1");
        String wrong = device.html(device.next());
        assertEquals(1, wrong.split("AndroidJs.PlayLrc").length - 1);
        // Whitespace is collapsed so the match does not depend on the page's line breaks.
        String flat = wrong.replaceAll("\\s+", " ");
        assertTrue("each blank by its own result", flat.contains("Answer: <span class=\"passed\"> fine </span>")
                && flat.contains("Answer: <span class=\"wrong\"> wrong </span>"));

        // Deleting the only record leaves No data. on this screen and on a freshly opened one.
        device.tap(records, "DeleteIt", arg(page, "DeleteIt"));
        assertTrue(device.html(records).contains("No data."));
        device.tap(start, "showResult", "action=3");
        assertTrue(device.html(device.next()).contains("No data."));
    }

    @Test
    public void speakingHistoryPlaysTheRecordingAndClearsAllOnOk() throws Exception {
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        // Every buffer written to an AudioTrack is collected in heard, so playback can be compared
        // byte for byte with the clip.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.write(data, 0, data.length));
        Activity start = start("btnSpokenDone");
        device.tap(start, "startRead", "chk=0");
        Activity speak = device.next();
        device.waitForHtml(speak, "1 / 3");
        // The clip is given as the spoken answer, and the screen then shows Your voice.
        Mic.saying("good_morning_everyone.pcm").hold(device, speak);
        device.waitForHtml(speak, "Your voice");
        device.tap(speak, "gotoViewResult", "");
        device.next();

        start = start("btnSpokenDone");
        device.tap(start, "showResult", "action=2");
        Activity records = device.next();
        String page = device.html(records);
        assertTrue(page.contains("Training: 1 bad: 0 Excellent rate: 100.0%"));
        device.tap(records, "showIt", arg(page, "showIt"));
        Activity detail = device.next();
        device.tap(detail, "PlayFile", arg(device.html(detail), "PlayFile"));
        byte[] clip;
        // The leading / resolves the resource from the classpath root, not from this package.
        try (InputStream in = getClass().getResourceAsStream("/good_morning_everyone.pcm")) {
            clip = in.readAllBytes();
        }
        // Only the first clip.length bytes are compared, so audio after the clip does not matter.
        // copyOf pads with zeros if less was heard, which would fail the compare.
        assertArrayEquals(clip, Arrays.copyOf(heard.toByteArray(), clip.length));

        device.tap(records, "DeleteAll", "");
        assertTrue(Device.dialogHtml().contains("Delete all records?"));
        // :btn3 cancels and the records stay; :btn1 confirms and the list empties.
        device.tapDialog(":btn3");
        assertFalse(device.html(records).contains("No data."));
        device.tap(records, "DeleteAll", "");
        device.tapDialog(":btn1");
        assertTrue(device.html(records).contains("No data."));
    }
}
