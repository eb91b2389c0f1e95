package com.garnerel.btingCoreApp.dx;

import android.app.Activity;

import com.garnerel.btingCoreApp.list.showdtActivity;
import com.garnerel.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Dictation from the book page. */
@RunWith(RobolectricTestRunner.class)
public class dictationActivityTest {
    private final Device device = new Device().quiet();

    /** The answer to the sentence that the page shows (unit 5051). */
    static String answer(String page) {
        return page.contains("My _") ? "name" : page.contains("I _") ? "come" : "Nice;meet";
    }

    @Test
    public void dictationFromTheBookPage() {
        Activity home = device.home();
        device.link(home, "file:///pages/list/list?id=10");
        Activity list = device.follow();
        device.waitForHtml(list, "bundle=505");
        device.tap(list, "changeTo", "bundle=505&flag=30");
        Activity book = device.next();
        device.waitForHtml(book, "id=5051");
        device.tap(book, "changeTo", "id=5051&tag=0");
        device.tap(book, "btnDictationDone", "");
        Activity start = device.next();
        assertTrue(device.waitForHtml(start, "Including 3 , right:  0").contains("Episode 1 Introductions"));

        device.tap(start, "startDictation", "chk=1");
        Activity dx = device.next();
        String page = device.waitForHtml(dx, "id=\"u0\"");
        assertTrue(page.contains("_________"));
        String answer = answer(page);
        device.tap(dx, "getResult", answer);
        page = device.html(dx);
        assertTrue(page.contains("item passed") && page.contains("Already done 1 , Error： 0 Correct ratio： 100.0%"));
        assertTrue("the answer's word looks up", page.contains("AndroidJs.gotoDict('word=" + answer.split(";")[0] + "')"));
        device.tap(dx, "gotoNext", "");
        device.tap(dx, "getResult", "wrong");
        page = device.html(dx);
        assertTrue(page.contains("item wrong") && page.contains("Already done 2 , Error： 1 Correct ratio： 50.0%"));

        device.tap(dx, "gotoViewResult", "");
        Activity summary = device.next();
        assertTrue(summary instanceof showdtActivity);
        page = device.html(summary);
        assertTrue(page.contains("Correct rate: 50.0% (1/2)") && page.contains("wrong"));

        device.tap(book, "btnDictationDone", "");
        start = device.next();
        device.waitForHtml(start, "Including 3 , right:  1");
        device.tap(start, "startDictation", "chk=1");
        dx = device.next();
        // The passed sentence is left out: two right answers finish the session.
        device.tap(dx, "getResult", answer(device.waitForHtml(dx, "id=\"u0\"")));
        device.tap(dx, "gotoNext", "");
        device.tap(dx, "getResult", answer(device.html(dx)));
        assertTrue(Device.dialogHtml().contains("全部语句已听写完毕"));
    }
}
