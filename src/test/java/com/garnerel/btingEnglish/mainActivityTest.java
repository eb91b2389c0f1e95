/*
 * Tests the home screen: which screens its page buttons and links start, and with which options.
 * opens taps a button or follows a link and names the started intent by simple class name plus its
 * options extra, or returns null when nothing started. choose picks a book through intro and the
 * book's page, then cycles home from pause back to resume so that it shows that book. With no book
 * chosen each learning button goes to intro; once a book is chosen they open that book's screens,
 * and which screen opens depends on the book's flag.
 */
package com.garnerel.btingEnglish;

import android.app.Activity;
import android.content.Intent;

import com.garnerel.btingPublic.Global;
import com.garnerel.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen. */
@RunWith(RobolectricTestRunner.class)
public class mainActivityTest {
    private final Device device = new Device().quiet();

    /** Taps a page button (or follows a link) and names the screen it started: "activity?options". */
    private String opens(Activity a, String method, String data) {
        // A method containing :// is taken as a link URL; anything else is a page call with data.
        if (method.contains("://")) device.link(a, method);
        else device.tap(a, method, data);
        Intent i = shadowOf(device.app).getNextStartedActivity();
        if (i == null) return null;
        String cls = i.getComponent().getClassName();
        // For a class named com.x.introActivity with no options extra this gives
        // introActivity?null, since string concatenation writes a null extra as null.
        return cls.substring(cls.lastIndexOf('.') + 1) + "?" + i.getStringExtra("options");
    }

    /** Picks a book the way a user does (intro, the book's page, a learning button) and comes back home. */
    private String choose(Activity home, int id, int flag) {
        device.tap(home, "gotoIntro", "");
        Activity intro = device.next();
        device.waitForHtml(intro, "class=\"grid\"");
        device.tap(intro, "changeTo", "bundle=" + id + "&flag=" + flag);
        Activity book = device.next();
        device.waitForHtml(book, "btnSpokenDone");
        String opened = opens(book, "btnSpokenDone", "");
        // Only home's controller is cycled, and the wait below relies on that cycle for the page
        // to name the chosen book.
        for (ActivityController<? extends Activity> c : device.opened)
            if (c.get() == home) c.pause().stop().restart().start().resume();
        // The wait needs the book's id in the gotoSelect call, so it passes only once home shows
        // the new book.
        device.waitForHtml(home, "AndroidJs.gotoSelect('id=" + id + "&");
        return opened;
    }

    @Test
    public void homeShowsTheServersPageAndEveryButtonLeadsToItsScreen() {
        Activity home = device.home();
        String html = device.waitForHtml(home, "BuyItAtSales");
        assertTrue(html.contains("books/images/ad1.png") && html.contains("Textbooks"));
        assertTrue("daily news", html.contains("New: Video Lessons"));
        assertTrue("daily drama", html.contains("Practice makes perfect."));
        assertTrue("sales", html.contains("AndroidJs.BuyItAtSales('name=vip3')") && html.contains("VIP 3 months"));
        assertTrue("server links", html.contains("href=\"file:///pages/list/list?id=20\""));
        assertTrue("no book yet", html.contains(home.getString(R.string.app_name)) && html.contains("Select a book"));

        // Before any book is chosen, each of these six buttons opens intro with no options.
        for (String b : new String[]{"gotoListen", "gotoVideo", "gotoSpoken", "gotoDictation", "gotoWords", "gotoIntro"})
            assertEquals(b, "introActivity?null", opens(home, b, ""));
        assertEquals("listActivity?null", opens(home, "gotoList", ""));
        assertEquals("listActivity?my=1", opens(home, "ShowMyBook", "my=1"));
        assertEquals("listActivity?my=2", opens(home, "ShowMyBook", "my=2"));
        assertEquals("listActivity?sort=1", opens(home, "gotoNewBook", ""));
        assertEquals("listActivity?sort=2", opens(home, "gotoHotBook", ""));
        assertEquals("listActivity?s=video", opens(home, "gotoListVideo", ""));
        assertEquals("accountActivity?null", opens(home, "gotoAccount", ""));
        assertEquals("showxActivity?id=503", opens(home, "file:///pages/list/showx?id=503", ""));

        // The purchase below follows only once a positive user id is set.
        device.waitFor(() -> Global.GetUserId() > 0);
        device.tap(home, "BuyItAtSales", "name=vip1");
        assertTrue("the order reaches WeChat pay",
                device.waitFor(() -> Device.dialogHtml().contains(home.getString(R.string.AlertNoWeixin))));
    }

    @Test
    public void aChosenBookShowsAtHomeAndItsButtonsOpenItsScreensByFlag() {
        Activity home = device.home();
        device.waitForHtml(home, "BuyItAtSales");
        // Book 504 with flag 18 opens audio, rawv and startspk screens; below, flag 30 sends
        // listen and video to learn and video screens, and flag 17 sends listen to showx.
        assertEquals("startspkActivity?id=504&sub=5041", choose(home, 504, 18));
        assertTrue(device.html(home).contains("Listening Practice"));
        assertEquals("showxActivity?id=504&sub=5041", opens(home, "gotoSelect", "id=504&sub=5041"));
        assertEquals("audioActivity?id=504&sub=5041", opens(home, "gotoListen", ""));
        assertEquals("rawvActivity?id=504&sub=5041", opens(home, "gotoVideo", ""));
        assertEquals("startspkActivity?id=504&sub=5041", opens(home, "gotoSpoken", ""));
        assertEquals("startdxActivity?id=504&sub=5041", opens(home, "gotoDictation", ""));
        assertEquals("startdtActivity?id=504&sub=5041", opens(home, "gotoWords", ""));

        choose(home, 505, 30);
        assertEquals("learnActivity?id=505&sub=5051", opens(home, "gotoListen", ""));
        assertEquals("videoActivity?id=505&sub=5051", opens(home, "gotoVideo", ""));
        choose(home, 503, 17);
        assertEquals("showxActivity?id=503&sub=5031", opens(home, "gotoListen", ""));
    }

    @Test
    public void backTwiceExits() {
        Activity home = device.home();
        home.onBackPressed();
        assertTrue(ShadowToast.showedToast(home.getString(R.string.AlertIfExit)));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
