package com.garnerel.btingActivity;

import android.app.Activity;
import android.content.Intent;

import com.garnerel.btingCoreApp.list.listActivity;
import com.garnerel.btingCoreApp.my.accountActivity;
import com.garnerel.coreapp.R;
import com.garnerel.start.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages, page links and menu items. */
@RunWith(RobolectricTestRunner.class)
public class QWebActivityTest {
    private final Device device = new Device().quiet();
    private Activity home;

    @Before
    public void openHome() {
        home = device.home();
        device.waitForHtml(home, "wxapp://YOUR_WX_APPID_KIDS");
        device.follow();
    }

    @Test
    public void pageLinksOpenScreensMiniProgramQrCodesAndWebPages() {
        assertTrue(device.link(home, "file:///pages/list/list?sort=1"));
        assertTrue(device.next() instanceof listActivity);

        assertTrue(device.link(home, "aisdaily://"));
        Activity daily = device.next();
        assertTrue(daily instanceof QWebActivity);
        assertEquals("http://lexicon.example/ais/m/List.aspx?lang=3", device.html(daily));

        // WeChat is not installed, so the mini program's QR code is shown instead, under its name.
        device.link(home, "wxapp://YOUR_WX_APPID_KIDS");
        QWebActivity qr = (QWebActivity) device.next();
        assertEquals(home.getString(R.string.app_btingKids), qr.Title);
        assertTrue(device.html(qr).startsWith("<html><body><img src=\"https://media.example/wxapp/QrCode.ashx?path="));
        assertTrue(device.html(qr).contains("&width=200&func=101"));

        assertFalse("web links stay in the WebView", device.link(home, "https://www.portal.example/a.html"));
    }

    @Test
    public void menuItemsOpenPagesTheAccountMailAndShare() {
        shadowOf(home).clickMenuItem(R.id.menu_userrule);
        Activity rules = device.next();
        assertTrue(device.html(rules).startsWith("https://www.portal.example/help/app/userule.html?lang=3&t="));

        shadowOf(home).clickMenuItem(R.id.menu_myaccount);
        assertTrue(device.next() instanceof accountActivity);

        shadowOf(home).clickMenuItem(R.id.menu_report);
        Intent mail = shadowOf(device.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        shadowOf(home).clickMenuItem(R.id.menu_share);
        device.idle();
        assertTrue(Device.dialogHtml().contains(home.getString(R.string.AlertNoWeixin)));
    }
}
