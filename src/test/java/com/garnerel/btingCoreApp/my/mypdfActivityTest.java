/*
 * Tests the unit PDF screen, reached from home through intro and book 504 with flag 18, then the
 * book page's PDF button. The PDF screen must show the unit title and a QR image whose URL carries
 * bundle 504 and class 5041. Its OpenPDF call must start a QWebActivity whose page begins with the
 * showpdf URL for id 504, sub 5041.
 */
package com.garnerel.btingCoreApp.my;

import android.app.Activity;

import com.garnerel.btingActivity.QWebActivity;
import com.garnerel.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The PDF of a unit, from the book page's PDF button. */
@RunWith(RobolectricTestRunner.class)
public class mypdfActivityTest {
    private final Device device = new Device().quiet();

    @Test
    public void theBookPageOpensTheUnitPdfQrAndPage() {
        Activity home = device.home();
        device.tap(home, "gotoIntro", "");
        Activity intro = device.next();
        device.waitForHtml(intro, "changeTo('bundle=504&flag=18')");
        device.tap(intro, "changeTo", "bundle=504&flag=18");
        Activity book = device.next();
        device.waitForHtml(book, "btnPDFDone");
        device.tap(book, "btnPDFDone", "");

        Activity pdf = device.next();
        assertTrue(pdf instanceof mypdfActivity);
        String page = device.html(pdf);
        assertTrue(page.contains("<title>Listening Practice</title>"));
        assertTrue(page.contains("Unit 1 Weather"));
        // The ampersands are HTML-escaped in the page source, unlike in the plain URL checked at
        // the end.
        assertTrue(page.contains("<img src=\"https://media.example/wxapp/QrCode.ashx?pdf=1&amp;width=200&amp;bundle=504&amp;class=5041"));

        device.tap(pdf, "OpenPDF", "");
        Activity web = device.next();
        assertTrue(web instanceof QWebActivity);
        assertTrue(device.html(web).startsWith("https://media.example/wxapp/showpdf.aspx?id=504&sub=5041"));
    }
}
