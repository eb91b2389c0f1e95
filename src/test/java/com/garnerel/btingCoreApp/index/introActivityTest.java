package com.garnerel.btingCoreApp.index;

import android.app.Activity;
import android.content.Intent;

import com.garnerel.btingPublic.Global;
import com.garnerel.coreapp.R;
import com.garnerel.start.Device;
import com.garnerel.start.PaidAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Intro and search. */
@RunWith(RobolectricTestRunner.class)
public class introActivityTest {
    private final Device device = new Device().quiet();

    private Activity intro() {
        Activity home = device.home();
        device.waitFor(() -> Global.GetUserId() > 0);
        device.tap(home, "gotoIntro", "");
        Activity intro = device.next();
        device.waitForHtml(intro, "class=\"grid\"");
        while (shadowOf(device.app).getNextStartedActivity() != null) ; // the launch's own requests
        return intro;
    }

    /** Taps a page button and names the screen it started: "activity?options". */
    private String opens(Activity a, String method, String data) {
        device.tap(a, method, data);
        Intent i = shadowOf(device.app).getNextStartedActivity();
        if (i == null) return null;
        String cls = i.getComponent().getClassName();
        return cls.substring(cls.lastIndexOf('.') + 1) + "?" + i.getStringExtra("options");
    }

    @Test
    public void introShowsBooksOpensThemByFlagAndSearches() {
        Activity intro = intro();
        String html = device.html(intro);
        assertTrue(html.contains("Pick a book and a unit"));
        assertTrue("newest first", html.indexOf("changeTo('bundle=505&flag=30')") < html.indexOf("changeTo('bundle=504&flag=18')"));
        assertTrue("popular", html.contains("The popular") && html.contains("changeTo('bundle=502&flag=6')"));
        assertTrue("news and drama", html.contains("New: Video Lessons") && html.contains("Practice makes perfect."));

        assertEquals("listActivity?id=501", opens(intro, "changeTo", "bundle=501&flag=2"));
        device.tap(intro, "changeTo", "bundle=504&flag=18");
        Activity book = device.next();
        assertTrue(book instanceof com.garnerel.btingCoreApp.list.showxActivity);
        assertTrue(device.waitForHtml(book, "Listening Practice").contains("Listening Practice"));

        assertNull(opens(intro, "searchIt", ""));
        assertTrue(Device.dialogHtml().contains(intro.getString(R.string.NoInput)));
        device.tapDialog(":btn1");
        assertEquals("listActivity?s=Travel%20English", opens(intro, "searchIt", "Travel English"));
    }

    @Test
    public void aPricedBookAsksANewUserToBuyVIP() {
        Activity intro = intro();
        assertNull(opens(intro, "changeTo", "bundle=502&flag=6"));
        assertTrue(Device.dialogHtml().contains(intro.getString(R.string.AlertVIPtoBuy)));
        device.tapDialog(":btn1");
        assertTrue("the VIP order reaches WeChat pay",
                device.waitFor(() -> Device.dialogHtml().contains(intro.getString(R.string.AlertNoWeixin))));
        assertNull(shadowOf(device.app).getNextStartedActivity());
    }

    @Test
    public void aBoughtBookOpensWithoutAsking() {
        PaidAccounts.useDevice(device, "buyer-device");
        Activity intro = intro();
        assertEquals(1002, Global.GetUserId());
        assertEquals("showxActivity?id=502", opens(intro, "changeTo", "bundle=502&flag=6"));
    }
}
