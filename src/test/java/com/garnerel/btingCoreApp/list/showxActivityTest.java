/*
 * Exercises the book page, showxActivity, opened through a page link from home. The tests cover
 * playing a unit in place, the VIP gate on a paid unit, the ongoing play notification, and the
 * buttons that start each unit's screens. book() optionally switches to a paid account, then casts
 * the next screen to showxActivity so tests can read its myPlayStatus. Playback is checked both on
 * the activity and on the static MediaCenter.
 */
package com.garnerel.btingCoreApp.list;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garnerel.btingMedia.AudioService;
import com.garnerel.btingMedia.MediaCenter;
import com.garnerel.start.Device;
import com.garnerel.start.PaidAccounts;
import com.garnerel.start.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The book page; book 503 (flag 17) plays in place, its unit 5032 is paid. */
@RunWith(RobolectricTestRunner.class)
public class showxActivityTest {
    private final Device device = new Device().quiet();

    /** Opens the book page from the home page's banner link. */
    private showxActivity book(int id, String user) {
        // A null user leaves the account unchanged.
        if (user != null) PaidAccounts.useDevice(device, user);
        new Media(60000);
        Activity home = device.home();
        device.waitForHtml(home, "gotoList");
        // The book is chosen by the id in the link's query, for example id=503.
        device.link(home, "file:///pages/list/showx?id=" + id);
        return (showxActivity) device.next();
    }

    @Test
    public void playsAFreeUnitInPlaceWithSliderAndNotificationAndCountsIt() {
        showxActivity book = book(503, null);
        String html = device.waitForHtml(book, "line5032");
        // Flag 17 plays in place, so a slider is shown and the first unit starts active.
        assertTrue(html.contains("id=\"line5031\" class=\"item active\"") && html.contains("id=\"slider\""));
        assertTrue(html.contains("The Lion and the Mouse") && html.contains("Not start yet"));

        // Unit 5032 is paid, so a normal user gets the VIP dialog. :btn3 cancels and nothing
        // plays.
        device.tap(book, "changeTo", "id=5032&tag=1");
        assertTrue(Device.dialogHtml().contains("VIP"));
        device.tapDialog(":btn3");
        assertFalse(MediaCenter.IsPlaying);

        device.tap(book, "changeTo", "id=5031&tag=0");
        // Here myPlayStatus is 1 while playing and 0 once stopped.
        assertTrue(device.waitFor(() -> book.myPlayStatus == 1));
        AudioService player = MediaCenter.mainPlayer;
        assertTrue(player.IsPlaying());
        // The slider value is in seconds, so 30 moves the player to at least 30000 ms.
        device.tap(book, "onSliderChange", "30");
        assertTrue(player.getCurrentPosition() >= 30000);

        // The last opened controller belongs to the book page and drives its lifecycle.
        ActivityController<?> screen = device.opened.get(device.opened.size() - 1);
        screen.pause().stop(); // the user leaves the app while it plays
        NotificationManager nm = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // FLAG_ONGOING_EVENT marks the notification as ongoing while playback runs.
        assertTrue((shown.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        try {
            // send() throws a checked exception, so any failure is rethrown as a test failure.
            shown.get(0).contentIntent.send(); // taps the notification
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        device.idle();
        // Tapping the notification stops the player and resets the page status to 0.
        assertFalse(player.IsPlaying());
        assertEquals(0, book.myPlayStatus);

        screen.restart().start().resume(); // and comes back
        html = device.waitForHtml(book, "already 1 times");
        // On return, the play count sits above the unit list.
        assertTrue(html.indexOf("already 1 times") < html.indexOf("line5032"));
        // btnPlayDone toggles: the first tap plays again, and the second stops both the player and
        // MediaCenter.
        device.tap(book, "btnPlayDone", "");
        assertTrue(device.waitFor(() -> book.myPlayStatus == 1 && player.IsPlaying()));
        device.tap(book, "btnPlayDone", "");
        assertFalse(player.IsPlaying() || MediaCenter.IsPlaying);
    }

    @Test
    public void vipUserPlaysAPaidUnitAndGetsTheWholeBookPdf() {
        showxActivity book = book(503, "vip-device");
        // A vip-device account sees VIP user and plays 5032 without a dialog.
        assertTrue(device.waitForHtml(book, "line5032").contains("VIP user"));
        device.tap(book, "changeTo", "id=5032&tag=1");
        assertFalse(Device.dialogHtml().contains("VIP"));
        assertTrue(device.waitFor(() -> book.myPlayStatus == 1));
        // NowPlayingInfo.subId shows which unit is loaded.
        assertEquals(5032, MediaCenter.NowPlayingInfo.subId);

        device.tap(book, "btnAllPDFDone", "");
        // grant answers the permission request before the PDF screen starts. sub=0 here is the
        // whole book, while a single unit uses its own id.
        device.grant(book);
        assertEquals("mypdfActivity?id=503&sub=0", listActivityTest.nextScreen(device));
    }

    /** Book 504 (flag 18, free): each button opens its screen for the chosen unit. */
    @Test
    public void buttonsOpenTheChosenUnitsScreens() {
        showxActivity book = book(504, null);
        String html = device.waitForHtml(book, "line5042");
        // Flag 18 shows no slider, unlike flag 17.
        assertFalse(html.contains("id=\"slider\""));
        // Each button starts its screen for the first unit. For example, btnListenDone gives
        // learnActivity?id=504&sub=5041.
        String[][] buttons = {{"btnLearnDone", "audioActivity"}, {"btnListenDone", "learnActivity"},
                {"btnSpokenDone", "startspkActivity"}, {"btnDictationDone", "startdxActivity"}, {"btnWordDone", "startdtActivity"}};
        for (String[] b : buttons) {
            device.tap(book, b[0], "");
            assertEquals(b[1] + "?id=504&sub=5041", listActivityTest.nextScreen(device));
        }
        // On this book, changing unit selects it without playing.
        device.tap(book, "changeTo", "id=5042&tag=0");
        assertFalse(MediaCenter.IsPlaying);
        device.tap(book, "btnPDFDone", "");
        device.grant(book);
        assertEquals("mypdfActivity?id=504&sub=5042", listActivityTest.nextScreen(device));

        // The whole-book PDF asks a normal user for VIP even on a free book.
        device.tap(book, "btnAllPDFDone", "");
        assertTrue(Device.dialogHtml().contains("VIP"));
    }
}
