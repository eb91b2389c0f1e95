package com.garnerel.btingCoreApp.media;

import android.app.Activity;

import com.garnerel.btingCoreApp.list.showxActivity;
import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.btingURL.iUrls;
import com.garnerel.start.Device;
import com.garnerel.start.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Line-by-line listening. */
@RunWith(RobolectricTestRunner.class)
public class learnActivityTest {
    private final Device device = new Device().quiet();
    private Media media;

    /** Opens the book page of the book and its listening page, with the unit's audio on the device. */
    private Activity listen(int book, int unit) {
        List<String> urls = new ArrayList<>();
        // This builds eight URLs, four lines times two tags, in line order.
        for (int line = 0; line < 4; line++)
            for (int tag = 0; tag < 2; tag++) urls.add(iUrls.GetAudioUrl(book, unit, line, tag));
        // The field keeps the Media so tests can read its played list after listen returns.
        media = new Media(urls.toArray(new String[0]));
        Activity showx = device.book(book);
        device.tap(showx, "btnListenDone", "");
        return device.next();
    }

    private static String line(int book, int unit, int line, int tag) {
        return Media.link(iUrls.GetAudioUrl(book, unit, line, tag));
    }

    private String tap(Activity a, String method, String data) {
        device.tap(a, method, data);
        return Media.js(a);
    }

    @Test
    public void playsLineByLineWithLoopsSpeedListModeTextAndNextLast() {
        Activity learn = listen(505, 5051);
        List<String> played = media.played;
        String page = device.waitForHtml(learn, "Nice to meet you.");
        assertTrue(page.contains("id=\"lrc\" class=\"single\""));
        assertTrue(page.contains("id=\"line0\" class=\"item active\""));
        assertTrue(page.contains("id=\"btnTimeTag\" class=\"button btn-1x\""));
        assertFalse("text hidden", page.contains("我叫安娜。"));
        assertEquals(line(505, 5051, 0, 0), played.get(0));
        Media.play(device, 100);
        assertEquals("javascript:setPlayStatus(1,3)", Media.js(learn));

        assertEquals("javascript:setMyBtn('btnMode','btn-mode2')", tap(learn, "btnTimesDone", ""));
        Media.play(device, 60050);
        assertEquals("the line plays twice", line(505, 5051, 0, 0), played.get(1));
        Media.play(device, 60100);
        assertEquals("javascript:changeToLine(1)", Media.js(learn));
        assertEquals(line(505, 5051, 1, 0), played.get(2));

        // The 6x time tag reloads the current line with tag 1, and later lines keep tag 1.
        assertEquals("javascript:setMyBtn('btnTimeTag','btn-6x')", tap(learn, "btnTimeTagDone", ""));
        assertEquals(line(505, 5051, 1, 1), played.get(3));
        assertEquals("javascript:changeToLine(2)", tap(learn, "btnNextDone", ""));
        assertEquals(line(505, 5051, 2, 1), played.get(4));
        assertEquals("javascript:changeToLine(1)", tap(learn, "btnLastDone", ""));
        assertEquals(line(505, 5051, 1, 1), played.get(5));

        assertEquals("javascript:changeListMode()", tap(learn, "changeListMode", ""));
        device.tap(learn, "btnDualDone", "");
        page = device.html(learn);
        assertTrue(page.contains("id=\"lrc\" class=\"list\""));
        assertTrue(page.contains("id=\"line1\" class=\"item active\""));
        assertTrue("text shown", page.contains("我叫安娜。"));
        assertTrue(page.contains("btn-y31"));

        assertEquals("javascript:changeToLine(3)", tap(learn, "gotoLrcId", "id=3"));
        assertEquals(line(505, 5051, 3, 1), played.get(6));
        device.tap(learn, "btnNextDone", "");
        assertEquals("No more", ShadowToast.getTextOfLatestToast());

        // ListIt closes listening and returns to the book page.
        device.tap(learn, "ListIt", "");
        assertTrue(learn.isFinishing());
        assertTrue(device.next() instanceof showxActivity);
    }

    @Test
    public void aBookBelowFlag10PlaysOneFileFromEachLineStartButRepeatsPlayLineFiles() {
        Activity learn = listen(501, 5011);
        List<String> played = media.played;
        device.waitForHtml(learn, "id=\"line3\"");
        assertEquals(line(501, 5011, 0, 0), played.get(0));
        device.tap(learn, "gotoLrcId", "id=2");
        assertEquals(line(501, 5011, 0, 0), played.get(1));
        Media.play(device, 100);
        assertEquals("from the line's start", 4500, MediaCenter.mainPlayer.getCurrentPosition());
        device.tap(learn, "btnNextDone", "");
        Media.play(device, 100);
        // Next seeks in the same file to the next line's start, 7000 ms.
        assertEquals("Next, from that line's start", 7000, MediaCenter.mainPlayer.getCurrentPosition());

        // After btnTimesDone, a jump loads that line's own file, which starts at 0.
        device.tap(learn, "btnTimesDone", "");
        device.tap(learn, "gotoLrcId", "id=3");
        assertEquals(line(501, 5011, 3, 0), played.get(3));
        Media.play(device, 100);
        assertEquals(0, MediaCenter.mainPlayer.getCurrentPosition());
    }
}
