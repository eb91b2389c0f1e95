/*
 * Tests the consent flow at launch. On a first launch the terms dialog appears; agreeing stores
 * the agreed state, asks for the phone-state permission and goes home, and a second launch on the
 * same device skips the dialog. Disagreeing stores that choice and offers the basic version, which
 * records lite use and opens LiteMainActivity. From those tips the user can still agree, or close,
 * which finishes the splash without starting any screen.
 */
package com.garnerel.btingEnglish;

import android.app.Activity;

import com.garnerel.btingEnglish.lite.LiteMainActivity;
import com.garnerel.btingPublic.Global;
import com.garnerel.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch and consent. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Device device = new Device().quiet();

    @Test
    public void firstRunAgreesThenGoesHomeAndLaterRunsSkipTheTerms() {
        Activity splash = device.launch();
        assertTrue(Device.dialogHtml().contains("href=\":agree\""));
        device.tapDialog(":agree");
        // These tests check IsUserAgree in turn against UserIsAgreed, UserIsDisagreed and
        // UserIsUsedLite.
        assertEquals(Global.UserIsAgreed, Global.IsUserAgree());
        assertTrue("asks for the phone state", device.grant(splash));
        assertTrue(device.next() instanceof mainActivity);
        device.follow();

        device.launch();
        assertFalse(Device.dialogHtml().contains(":agree"));
        // The second launch has no dialog to tap, so the test waits for a screen to be started
        // without any input.
        assertTrue(device.waitFor(() -> shadowOf(device.app).peekNextStartedActivity() != null));
        assertTrue(device.next() instanceof mainActivity);
    }

    @Test
    public void disagreeOffersTheBasicVersion() {
        device.launch();
        device.tapDialog(":disagree");
        assertEquals(Global.UserIsDisagreed, Global.IsUserAgree());
        assertTrue(Device.dialogHtml().contains("href=\":basic\""));
        device.tapDialog(":basic");
        assertEquals(Global.UserIsUsedLite, Global.IsUserAgree());
        assertTrue(device.next() instanceof LiteMainActivity);
    }

    @Test
    public void agreeingFromTheBasicTipsAsksForThePermission() {
        Activity splash = device.launch();
        device.tapDialog(":disagree");
        device.tapDialog(":agree");
        assertTrue(device.grant(splash));
        assertTrue(device.next() instanceof mainActivity);
    }

    @Test
    public void closeFromTheBasicTipsEndsTheApp() {
        Activity splash = device.launch();
        device.tapDialog(":disagree");
        device.tapDialog(":close");
        assertTrue(splash.isFinishing());
        assertNull(device.next());
    }
}
