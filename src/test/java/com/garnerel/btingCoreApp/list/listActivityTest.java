/*
 * Drives the book list screens on a Robolectric device. Each test opens the home page, taps page
 * handlers, and checks the HTML and title of each screen that opens. device.next() hands back the
 * screen the last tap started. nextScreen empties the started-activity queue and names the last
 * entry, so a test can check where a tap led without opening that screen. The tests cover search
 * and class changes, new and hot orderings, a paid user's bought and chosen lists, flag and VIP
 * checks on opening a book, and paging at twenty books a page.
 */
package com.garnerel.btingCoreApp.list;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.garnerel.btingActivity.BaseActivity;
import com.garnerel.btingPublic.Global;
import com.garnerel.start.Device;
import com.garnerel.start.PaidAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The book list. */
@RunWith(RobolectricTestRunner.class)
public class listActivityTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own device
     * through this field.
     */
    private final Device device = new Device().quiet();

    /**
     * Waiting for gotoList in the HTML means the home page has rendered before any of its links
     * are tapped.
     */
    private Activity home() {
        Activity home = device.home();
        device.waitForHtml(home, "gotoList");
        return home;
    }

    /** The screen the app asked for last, as "activity?options", or null. */
    static String nextScreen(Device device) {
        // Pending work runs first, so activities started by the last tap are in the queue before
        // it is read.
        device.idle();
        String last = null;
        Intent i;
        // Each getNextStartedActivity call removes one intent from the shadow queue. The loop
        // therefore empties the queue and keeps only the last entry, and a later call starts from
        // an empty queue. Intents without a component are skipped.
        while ((i = shadowOf(device.app).getNextStartedActivity()) != null)
            if (i.getComponent() != null) {
                String name = i.getComponent().getClassName();
                // Only the simple class name is kept. For example, a learnActivity intent with
                // options id=502&sub=5021 becomes learnActivity?id=502&sub=5021, and a missing
                // extra gives ?null.
                last = name.substring(name.lastIndexOf('.') + 1) + "?" + i.getStringExtra("options");
            }
        return last;
    }

    @Test
    public void listsSearchesOpensAClassAndOpensAndBuysABook() {
        Activity home = home();
        device.tap(home, "gotoList", "");
        Activity all = device.next();
        // The presence of bundle=505 shows that the rows have rendered.
        String html = device.waitForHtml(all, "bundle=505");
        assertEquals("All books", ((BaseActivity) all).Title);
        assertTrue(html.contains("changeTo('bundle=10&flag=0')"));
        assertTrue(html.contains("Travel English") && html.contains("Free trial ￥30yuan"));

        // Searching for Travel keeps book 502 and drops 501, and the search box echoes the term.
        device.tap(all, "searchIt", "Travel");
        html = device.waitForHtml(all, "value=\"Travel\"");
        assertTrue(html.contains("bundle=502&flag=6"));
        assertFalse(html.contains("bundle=501"));

        // Changing class to bundle=20 opens a new list screen whose rows differ from the full
        // list.
        device.tap(all, "changeTo", "bundle=20&flag=0");
        Activity audio = device.next();
        html = device.waitForHtml(audio, "bundle=504");
        assertTrue(html.contains("Audio books") && html.contains("All available"));
        assertTrue(html.contains("bundle=503&flag=17"));
        assertFalse(html.contains("bundle=502"));

        // Buying reaches the WeChat step, which on the test device reports that WeChat is not
        // installed. :btn1 closes that dialog.
        device.tap(audio, "BuyBook", "id=503&name=Short%20Stories");
        assertTrue(device.waitFor(() -> Device.dialogHtml().contains("WeChat is not installed")));
        device.tapDialog(":btn1");

        // A flag-17 book opens its book page, not another list.
        device.tap(audio, "changeTo", "bundle=503&flag=17");
        Activity book = device.next();
        assertTrue(book instanceof showxActivity);
        assertTrue(device.waitForHtml(book, "line5031").contains("Short Stories"));
    }

    @Test
    public void newListsNewestFirstAndHotListsMostLearnedFirst() {
        Activity home = home();
        device.tap(home, "gotoNewBook", "");
        Activity list = device.next();
        String html = device.waitForHtml(list, "bundle=505");
        assertEquals("New books", ((BaseActivity) list).Title);
        // Comparing indexOf values checks the newest-first order of the listed ids.
        assertTrue(html.indexOf("bundle=505") < html.indexOf("bundle=504") && html.indexOf("bundle=502") < html.indexOf("bundle=501")
                && html.indexOf("bundle=501") < html.indexOf("bundle=506"));

        // The home activity is still alive, so tapping it again opens a second list screen.
        device.tap(home, "gotoHotBook", "");
        list = device.next();
        html = device.waitForHtml(list, "bundle=505");
        assertEquals("Hot books", ((BaseActivity) list).Title);
        assertTrue(html.indexOf("bundle=502") < html.indexOf("bundle=505") && html.indexOf("bundle=505") < html.indexOf("bundle=501")
                && html.indexOf("bundle=501") < html.indexOf("bundle=503"));
    }

    /** User 1002 owns book 502: it is in the bought list, opens, and once learned is in the chosen list. */
    @Test
    public void boughtAndChosenBooksAndLearningByFlag() {
        // The account is switched before home loads, so the lists reflect that user's purchases.
        PaidAccounts.useDevice(device, "buyer-device");
        Activity home = home();
        device.tap(home, "ShowMyBook", "my=2");
        Activity bought = device.next();
        String html = device.waitForHtml(bought, "bundle=");
        assertEquals("My bought books", ((BaseActivity) bought).Title);
        assertTrue(html.contains("changeTo('bundle=502&flag=6')"));
        // The bought list holds no unowned book and no buy prompt.
        assertFalse(html.contains("bundle=501") || html.contains("Now to buy"));

        device.tap(bought, "changeTo", "bundle=502&flag=6");
        Activity book = device.next();
        device.waitForHtml(book, "line5021");
        // btnLearnDone on book 502 starts listening on its first unit, 5021.
        device.tap(book, "btnLearnDone", "");
        assertEquals("learnActivity?id=502&sub=5021", nextScreen(device));

        device.tap(home, "ShowMyBook", "my=1");
        Activity chosen = device.next();
        html = device.waitForHtml(chosen, "gotoLearn");
        assertEquals("My chosen books", ((BaseActivity) chosen).Title);
        assertTrue(html.contains("AndroidJs.gotoLearn('id=502&sub=5021&flag=6')") && html.contains("Lesson 1 At the airport"));
        device.tap(chosen, "gotoLearn", "id=502&sub=5021&flag=6");
        assertEquals("learnActivity?id=502&sub=5021", nextScreen(device));
        // Each flag picks its learning screen while id and sub pass through unchanged. For
        // example, flag 18 gives audioActivity?id=9&sub=1.
        String[][] byFlag = {{"17", "showxActivity"}, {"18", "audioActivity"}, {"20", "rawvActivity"}, {"30", "videoActivity"}};
        for (String[] f : byFlag) {
            device.tap(chosen, "gotoLearn", "id=9&sub=1&flag=" + f[0]);
            assertEquals(f[1] + "?id=9&sub=1", nextScreen(device));
        }
    }

    /** Flags below 5 open the series' own list of books; a paid book asks a normal user to buy VIP first. */
    @Test
    public void openingABookChecksItsFlagAndAccess() {
        Activity home = home();
        device.tap(home, "gotoList", "");
        Activity all = device.next();
        device.waitForHtml(all, "bundle=505");

        // Flag 2 is below 5, so the series opens as another listActivity showing its own books,
        // such as 506.
        device.tap(all, "changeTo", "bundle=501&flag=2");
        Activity series = device.next();
        assertTrue(series instanceof listActivity);
        assertTrue(device.waitForHtml(series, "bundle=506").contains("Everyday English Plus"));

        // For a normal user, the paid book 502 shows a VIP dialog instead of opening.
        device.tap(all, "changeTo", "bundle=502&flag=6");
        assertTrue(Device.dialogHtml().contains("VIP"));
        // :btn3 cancels, so no screen starts.
        device.tapDialog(":btn3");
        assertNull(nextScreen(device));
        device.tap(all, "changeTo", "bundle=502&flag=6");
        // :btn1 goes on to buying, which stops at the WeChat message, still with no screen
        // started.
        device.tapDialog(":btn1");
        assertTrue(device.waitFor(() -> Device.dialogHtml().contains("WeChat is not installed")));
        assertNull(nextScreen(device));
    }

    @Test
    public void longListsShowTwentyBooksAPage() {
        Activity home = home();
        // Twenty copies of the third row, with ids 601 to 620, are appended to the rows
        // Global.BundlesData returns. This is done before the list opens, so the list needs two
        // pages.
        JSONArray rows = Global.BundlesData();
        for (int i = 1; i <= 20; i++) {
            // Cloning leaves the source row unchanged, and set(0, …) changes only the copy's id.
            JSONArray row = (JSONArray) rows.getJSONArray(2).clone();
            row.set(0, 600 + i);
            rows.add(row);
        }
        device.tap(home, "gotoList", "");
        Activity all = device.next();
        // Page 1 of 2 ends at 612. The trailing & makes each id match exactly, so a longer id with
        // the same start cannot match.
        String html = device.waitForHtml(all, "1/2");
        assertTrue(html.contains("bundle=612&") && !html.contains("bundle=613&"));

        device.tap(all, "getNextPage", "");
        html = device.waitForHtml(all, "2/2");
        assertTrue(html.contains("bundle=620&") && !html.contains("bundle=10&"));
        device.tap(all, "getNextPage", "");
        // On the last page, getNextPage shows a No more dialog instead of wrapping back to page 1.
        assertTrue(Device.dialogHtml().contains("No more"));
        device.tapDialog(":btn1");
        device.tap(all, "getLastPage", "");
        assertTrue(device.waitForHtml(all, "1/2").contains("bundle=10&"));
    }
}
