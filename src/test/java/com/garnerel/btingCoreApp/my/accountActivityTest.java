/*
 * Drives the account page on a Robolectric device: from home it opens the account screen, checks
 * that a normal user's page offers the vip6 purchase, and taps it. It then expects the no-WeChat
 * alert and dismisses it. Finally it reopens the account page to confirm the user is still normal,
 * so the unpaid order left no paid state.
 */
package com.garnerel.btingCoreApp.my;

import android.app.Activity;

import com.garnerel.btingEnglish.R;
import com.garnerel.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Account and VIP purchase. */
@RunWith(RobolectricTestRunner.class)
public class accountActivityTest {
    private final Device device = new Device().quiet();

    @Test
    public void buyingVipOrdersButWithoutWeChatStaysUnpaid() {
        Activity home = device.home();
        device.tap(home, "gotoAccount", "");
        Activity account = device.next();
        String page = device.waitForHtml(account, "Normal user");
        assertTrue(page.contains("Normal user"));
        // A user who has not paid has no Expiry line.
        assertFalse(page.contains("Expiry"));
        assertTrue(page.contains("AndroidJs.BuyIt('name=vip6')"));

        device.tap(account, "BuyIt", "name=vip6");
        String noWeixin = account.getString(R.string.AlertNoWeixin);
        assertTrue("the order was made, WeChat is missing",
                device.waitFor(() -> Device.dialogHtml().contains(noWeixin)));
        device.tapDialog(":btn1");

        device.tap(home, "gotoAccount", "");
        Activity again = device.next();
        assertTrue(device.waitForHtml(again, "user").contains("Normal user"));
    }
}
