/*
 * Tests the VIP history page reached through the account screen's gotoShowVIP button. The history
 * helper walks from home to account to the list, first asserting that the account page names the
 * expected user level. It returns the list page once its closing body tag is present. A device
 * registered as buyer-device shows a redeemed code and a purchase, while a fresh device shows No
 * data.
 */
package com.garnerel.btingCoreApp.my;

import android.app.Activity;

import com.garnerel.start.Device;
import com.garnerel.start.PaidAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** VIP history. */
@RunWith(RobolectricTestRunner.class)
public class mylistActivityTest {
    private final Device device = new Device().quiet();

    private String history(String level) {
        Activity home = device.home();
        device.tap(home, "gotoAccount", "");
        Activity account = device.next();
        assertTrue(device.waitForHtml(account, "gotoShowVIP").contains(level));
        device.tap(account, "gotoShowVIP", "");
        Activity list = device.next();
        // Waiting on the closing body tag rather than on an entry lets the empty-history page pass
        // as well.
        return device.waitForHtml(list, "</body>");
    }

    @Test
    public void aBuyerSeesWhatTheyBoughtAndRedeemed() {
        PaidAccounts.useDevice(device, "buyer-device");
        String page = history("Paid user");
        assertTrue(page.contains("1. 兑换码 USEDCODE"));
        assertTrue(page.contains("VIP period： 2023-12-31 to 2024-01-31"));
        assertTrue(page.contains("Free"));
        assertTrue(page.contains("2. 旅游英语"));
        assertTrue(page.contains("date： 2025-03-02"));
        assertTrue(page.contains("RMB 30 yuan"));
    }

    @Test
    public void aNewUserHasNoHistory() {
        String page = history("Normal user");
        assertTrue(page.contains("No data."));
        assertFalse(page.contains("1. "));
    }
}
