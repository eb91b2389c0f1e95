/*
 * Tests the basic mode, which each test's setup reaches by disagreeing at launch and choosing
 * basic. Its home links open the online list in a SimpleWebActivity carrying the user id and type.
 * The about menu shows the app version, and the full-version item goes through consent and
 * permission to the full home, finishing the lite screen. Two back presses exit, the first only
 * warning with a toast.
 */
package com.garnerel.btingEnglish.lite;

import android.app.Activity;

import com.garnerel.btingEnglish.R;
import com.garnerel.btingEnglish.mainActivity;
import com.garnerel.start.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The basic (lite) mode. */
@RunWith(RobolectricTestRunner.class)
public class LiteMainActivityTest {
    private final Device device = new Device().quiet();
    private Activity splash;
    private Activity lite;

    @Before
    public void chooseTheBasicVersion() {
        splash = device.launch();
        device.tapDialog(":disagree");
        device.tapDialog(":basic");
        lite = device.next();
    }

    @Test
    public void homeLinksOpenTheOnlineList() {
        String home = device.html(lite);
        assertTrue(home.contains("href=\"type=1\""));
        // The relative href type=1 is tapped as its full asset URL.
        assertTrue(device.link(lite, "file:///android_asset/lite/type=1"));
        Activity list = device.next();
        assertTrue(list instanceof SimpleWebActivity);
        assertTrue(device.html(list).startsWith("http://en.learn.example/online/List.ashx?uid=12345678&type=1"));
    }

    @Test
    public void aboutShowsTheVersionAndFullVersionLeadsHome() {
        shadowOf(lite).clickMenuItem(R.id.menu_about);
        assertTrue(Device.dialogHtml().contains("App Version: 8.0.1.090"));
        device.tapDialog(":btn1");

        shadowOf(lite).clickMenuItem(R.id.menu_fullversion);
        device.tapDialog(":agree");
        // Full version goes through the same agree dialog and permission grant as the splash.
        assertTrue(device.grant(lite));
        assertTrue(device.next() instanceof mainActivity);
        assertTrue(lite.isFinishing());
    }

    @Test
    public void backTwiceExits() {
        lite.onBackPressed();
        assertTrue(ShadowToast.showedToast(lite.getString(R.string.AlertIfExit)));
        assertFalse(lite.isFinishing());
        lite.onBackPressed();
        assertTrue(lite.isFinishing());
    }
}
