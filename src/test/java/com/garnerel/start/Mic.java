package com.garnerel.start;

import android.app.Activity;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's microphone for the tests: what the app records hears the given 16 kHz 16-bit mono
 * PCM at the pace a microphone gives it (32 bytes a millisecond), then silence.
 */
public class Mic implements ShadowAudioRecord.AudioRecordSource {
    private final byte[] pcm;
    private final AtomicInteger heard = new AtomicInteger();

    public Mic(byte[] pcm) {
        this.pcm = pcm;
        ShadowAudioRecord.setSource(this);
    }

    /** A microphone that hears a clip from the test resources. */
    public static Mic saying(String resource) throws Exception {
        try (InputStream in = Mic.class.getResourceAsStream("/" + resource)) {
            return new Mic(in.readAllBytes());
        }
    }

    @Override
    public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
        int from = heard.get();
        for (int i = 0; i < size; i++) buf[offset + i] = from + i < pcm.length ? pcm[from + i] : 0;
        try {
            Thread.sleep(size / 32);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        heard.addAndGet(size);
        return size;
    }

    /** Holds the page's microphone button (AndroidJs.startRecord) until all was said, then lets go (stopIt). */
    public void hold(Device device, Activity activity) {
        heard.set(0);
        press(activity, "startRecord");
        if (!device.waitFor(() -> heard.get() >= pcm.length)) throw new AssertionError("the app did not record it all");
        press(activity, "stopIt");
        device.idle();
    }

    /** Presses one of the page's microphone buttons (AndroidJs methods without an argument). */
    public static void press(Activity activity, String method) {
        Object js = shadowOf(Device.findWeb(activity.getWindow().getDecorView())).getJavascriptInterface("AndroidJs");
        try {
            Method m = js.getClass().getMethod(method);
            m.invoke(js);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(method, e);
        }
    }
}
