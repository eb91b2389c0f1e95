/*
 * Tests word pronunciation on the read screen of book 501's first unit. openRead reaches that
 * screen through the start page's checkToRead and waits for the first word's play line, and
 * morning must be the first clip played. One test holds the mic with a recording of good morning
 * everyone and checks the recognised text, the grade, the counts and the record screen. Another
 * holds it with silence and expects the speak-louder toast. The last checks that a voice played
 * during a recording is still playing once that recording ends.
 */
package com.garnerel.btingCoreApp.word;

import android.app.Activity;
import android.media.AudioTrack;

import com.garnerel.btingCoreApp.list.showdtActivity;
import com.garnerel.coreapp.R;
import com.garnerel.start.Device;
import com.garnerel.start.Media;
import com.garnerel.start.Mic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Word pronunciation. */
@RunWith(RobolectricTestRunner.class)
public class readActivityTest {
    private final Device device = new Device().quiet();
    private final Media media = new Media(1000);

    private Activity openRead() {
        Activity start = startdtActivityTest.openStartPage(device);
        device.tap(start, "checkToRead", "");
        Activity read = device.next();
        device.waitForHtml(read, "morning 🔊");
        return read;
    }

    @Test
    public void playsRecordsRecognisesGradesAndRecords() throws Exception {
        Activity read = openRead();
        String page = device.html(read);
        assertTrue(page.contains("1 / 5"));
        assertEquals(List.of("morning"), playActivityTest.words(media));

        Mic.saying("good_morning_everyone.pcm").hold(device, read);
        page = device.waitForHtml(read, "Your voice");
        assertTrue(page.contains("Your voice： good morning everyone"));
        // The test expects grade 66.7 for this recording to still pass the word, giving 1 done, 0
        // bad and 100.0%.
        assertTrue(page.contains("Grade(100)： 66.7"));
        assertTrue(page.contains("class=\"item passed\""));
        assertTrue(page.contains("Already 1 ，bad： 0 Pass rate： 100.0%"));
        assertTrue(page.contains("PlayUserVoice"));

        device.tap(read, "gotoViewResult", "");
        Activity record = device.next();
        assertTrue(record instanceof showdtActivity);
        page = device.waitForHtml(record, "▶ morning");
        assertTrue(page.contains("good morning everyone") && page.contains("66.7"));
        assertTrue(page.contains("AndroidJs.PlayFile('name="));
    }

    @Test
    public void silenceAsksToSpeakLouder() throws Exception {
        Activity read = openRead();
        // An all-zero buffer is silence, so the page must show no Your voice line.
        new Mic(new byte[32000]).hold(device, read);
        String louder = read.getString(R.string.SpeakLoudly);
        assertTrue(device.waitFor(() -> louder.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(device.html(read).contains("Your voice"));
    }

    @Test
    public void theVoicePlayedDuringARecordingPlaysOnWhenThatRecordingEnds() throws Exception {
        Activity read = openRead();
        // Only constructed here and never held, because Mic.press starts the recording and the
        // PlayUserVoice tap falls between the two sleeps.
        new Mic(new byte[32000]);
        List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> tracks.add(track));
        Mic.press(read, "startRecord");
        Thread.sleep(300);
        device.tap(read, "PlayUserVoice", "");
        Thread.sleep(500);
        device.idle();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, tracks.get(0).getPlayState());
    }
}
