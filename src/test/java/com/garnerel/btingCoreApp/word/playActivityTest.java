package com.garnerel.btingCoreApp.word;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garnerel.btingActivity.QWebActivity;
import com.garnerel.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: word play. */
@RunWith(RobolectricTestRunner.class)
public class playActivityTest {
    private final Device device = new Device().quiet();
    /** The words the device's players were asked to play, each clip one second long. */
    private final List<String> played = new CopyOnWriteArrayList<>();

    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String url = ReflectionHelpers.getField(source, "dataSource");
            played.add(url.replaceAll(".*word=([^&]*).*", "$1").replace("~", ""));
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    private String js(Activity a) {
        return shadowOf(Device.findWeb(a.getWindow().getDecorView())).getLastLoadedUrl();
    }

    private void clipEnds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        device.idle();
    }

    @Test
    public void playsLoopsMarksSkipsPassedAndLooksUp() {
        Activity start = startdtActivityTest.openStartPage(device);
        device.tap(start, "checkToPlay", "chk=0");
        Activity play = device.next();
        String page = device.waitForHtml(play, "checkIfPassed");
        assertTrue(page.contains("Total 5 words"));
        assertTrue(page.contains("US ˈmɔːnɪŋ"));
        assertTrue(page.contains("the early part of the day;the time before noon"));
        assertTrue(page.contains("id=\"w0\" class=\"item wrow active\""));
        assertEquals(List.of("morning"), played);

        device.tap(play, "btnTimesDone", "");
        assertEquals("javascript:setMyBtn('btnMode','btn-mode2')", js(play));
        device.tap(play, "changeListMode", "");
        assertEquals("javascript:changeListMode()", js(play));
        device.tap(play, "checkIfMarked", "idx=3");
        assertEquals("javascript:setMarked(3,1)", js(play));
        device.tap(play, "checkIfPassed", "idx=2");
        assertEquals("javascript:setPassed(2,1)", js(play));
        device.tap(play, "changeChkBypass", "");
        for (int i = 0; i < 4; i++) clipEnds();
        // Each word twice; "today" (passed) is skipped.
        assertEquals(List.of("morning", "morning", "everyone", "everyone", "fine"), played);

        device.tap(play, "gotoDict", "word=morning");
        Intent lookUp = shadowOf(device.app).getNextStartedActivity();
        assertEquals(QWebActivity.class.getName(), lookUp.getComponent().getClassName());
        assertTrue(lookUp.getStringExtra("options").startsWith("https://lookup.example/m/Find.aspx?s="));

        device.tap(play, "gotoWords", "id=-2");
        page = device.waitForHtml(device.next(), "我的熟词本");
        assertTrue(page.contains("Total 1 words") && page.contains("today"));
        device.tap(play, "gotoWords", "id=-1");
        page = device.waitForHtml(device.next(), "我的生词本");
        assertTrue(page.contains("Total 1 words") && page.contains("fine"));
    }
}
