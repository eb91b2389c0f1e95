package com.garnerel.btingCoreApp.word;

import android.app.Activity;

import com.garnerel.btingCoreApp.list.showdtActivity;
import com.garnerel.coreapp.R;
import com.garnerel.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: word pronunciation. */
@RunWith(RobolectricTestRunner.class)
public class readActivityTest {
    private final Device device = new Device().quiet();
    private final List<String> played = new CopyOnWriteArrayList<>();
    private final AtomicInteger heard = new AtomicInteger();
    private final byte[] voice;
    private boolean silent = false;

    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(ReflectionHelpers.<String>getField(source, "dataSource").replaceAll(".*word=([^&]*).*", "$1").replace("~", ""));
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        try (InputStream in = getClass().getResourceAsStream("/good_morning_everyone.pcm")) {
            voice = in.readAllBytes();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The microphone hears the user say the clip (unless silent), then silence, at its real rate
        // (32 bytes a ms).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                int at = heard.getAndAdd(size);
                for (int i = 0; i < size; i++) data[offset + i] = at + i < voice.length && !silent ? voice[at + i] : 0;
                return size;
            }
        });
    }

    private Activity openRead() {
        Activity start = startdtActivityTest.openStartPage(device);
        device.tap(start, "checkToRead", "");
        Activity read = device.next();
        device.waitForHtml(read, "morning 🔊");
        return read;
    }

    /** The microphone icon: held down (startRecord) and let go (stopIt) call methods without data. */
    private void mic(Activity a, String method) throws Exception {
        Object js = shadowOf(Device.findWeb(a.getWindow().getDecorView())).getJavascriptInterface("AndroidJs");
        js.getClass().getMethod(method).invoke(js);
        device.idle();
    }

    @Test
    public void playsRecordsRecognisesGradesAndRecords() throws Exception {
        Activity read = openRead();
        String page = device.html(read);
        assertTrue(page.contains("1 / 5"));
        assertEquals(List.of("morning"), played);

        mic(read, "startRecord");
        assertTrue(device.waitFor(() -> heard.get() >= voice.length));
        mic(read, "stopIt");
        page = device.waitForHtml(read, "Your voice");
        assertTrue(page.contains("Your voice： good morning everyone"));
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
        silent = true;
        Activity read = openRead();
        mic(read, "startRecord");
        assertTrue(device.waitFor(() -> heard.get() >= voice.length));
        mic(read, "stopIt");
        String louder = read.getString(R.string.SpeakLoudly);
        assertTrue(device.waitFor(() -> louder.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(device.html(read).contains("Your voice"));
    }
}
