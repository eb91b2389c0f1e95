/*
 * Tests redeeming a code on the code page, which is reached from the account screen. Before each
 * test, PaidAccounts.add() is called and the page is opened and checked for its checkIt button.
 * The answers helper types a code, waits for a dialog holding the expected message and closes it
 * with its first button. A valid code leads back to the account page showing VIP with an expiry 31
 * days from today, while refused codes start no screen.
 */
package com.garnerel.btingCoreApp.my;

import android.app.Activity;

import com.garnerel.btingEnglish.R;
import com.garnerel.start.Device;
import com.garnerel.start.PaidAccounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Redeem a code. */
@RunWith(RobolectricTestRunner.class)
public class codeActivityTest {
    private final Device device = new Device().quiet();
    private Activity code;

    @Before
    public void openTheCodePage() {
        PaidAccounts.add();
        Activity home = device.home();
        device.tap(home, "gotoAccount", "");
        Activity account = device.next();
        device.waitForHtml(account, "ShowMyCode");
        device.tap(account, "ShowMyCode", "");
        code = device.next();
        assertTrue(device.html(code).contains("onclick=\"checkIt()\""));
    }

    /**
     * The message is also the assertion text, so a failure names the message that never appeared.
     */
    private void answers(String typed, String message) {
        device.tap(code, "checkIt", typed);
        assertTrue(message, device.waitFor(() -> Device.dialogHtml().contains(message)));
        device.tapDialog(":btn1");
    }

    @Test
    public void aValidCodeMakesTheUserVip() {
        answers("MONTH031", code.getString(R.string.AlertUsedCode));
        Activity account = device.next();
        assertTrue(account instanceof accountActivity);
        assertTrue(code.isFinishing());
        String page = device.waitForHtml(account, "VIP user");
        // MONTH031 is expected to give 31 days: the expiry shown is today plus 31.
        assertTrue(page.contains("Expiry：" + LocalDate.now().plusDays(31)));
    }

    @Test
    public void emptyShortAndUsedCodesAreRefused() {
        answers("", code.getString(R.string.NoCodeInput));
        answers("MONTH31", code.getString(R.string.NeedValidCode));
        answers("USEDCODE", "兑换码已被使用");
        assertNull(device.next());
    }
}
