/*
 * Counts, in Robolectric's captured log, the debug lines under the Google Ads tag saying the
 * interstitial was not loaded, written while a learn screen is stopped. The helper waits for home
 * and for Global.userInfo to be set, then opens the learn page for book 501 unit 5011. It clears
 * the log so that only lines written during the stop are counted, then stops the screen. A normal
 * user must get one such line and a VIP device none.
 */
package com.garnerel.btingEnglish;

import android.app.Activity;
import android.util.Log;

import com.garnerel.btingPublic.Global;
import com.garnerel.start.Device;
import com.garnerel.start.PaidAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Leaving a player screen asks the ad SDK for an interstitial; a VIP user gets none. */
@RunWith(RobolectricTestRunner.class)
public class btingAdsappTest {
    private final Device device = new Device().quiet();

    private long interstitialChecksOnLeavingAPlayer() {
        Activity home = device.home();
        device.waitForHtml(home, "gotoAccount");
        device.follow();
        assertTrue(device.waitFor(() -> Global.userInfo != null));
        device.link(home, "file:///pages/media/learn?id=501&sub=5011");
        Activity learn = device.next();
        ShadowLog.clear();
        device.stop(learn);
        return ShadowLog.getLogsForTag("Google Ads").stream()
                .filter(l -> l.type == Log.DEBUG && l.msg.equals("The interstitial wasn't loaded yet.")).count();
    }

    @Test
    public void aNormalUserGetsAnInterstitial() {
        assertEquals(1, interstitialChecksOnLeavingAPlayer());
    }

    @Test
    public void aVipUserGetsNone() {
        PaidAccounts.useDevice(device, "vip-device");
        assertEquals(0, interstitialChecksOnLeavingAPlayer());
        assertTrue(Global.IsVIP());
    }
}
