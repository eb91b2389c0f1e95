/*
 * Tests the word start page of book 501's first unit and its settings. openStartPage and startPage
 * also serve as the way in for the play, read and drill tests. The first test saves play off and
 * pass on, then builds a second Device, launches the app and reopens the start page from home's
 * words button to check that the settings were kept and that the own-word lists are empty. The
 * second test passes all five words, then expects the ticked box to refuse while reading and the
 * unticked box still take all five.
 */
package com.garnerel.btingCoreApp.word;

import android.app.Activity;

import com.garnerel.coreapp.R;
import com.garnerel.start.Device;
import com.garnerel.start.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Word start page and settings. */
@RunWith(RobolectricTestRunner.class)
public class startdtActivityTest {
    private final Device device = new Device().quiet();

    /** Home -> book 501 (its first unit is chosen) -> the words button: the word start page. */
    static Activity openStartPage(Device device) {
        return startPage(device, device.book(501));
    }

    /** The book page's words button: the word start page. */
    private static Activity startPage(Device device, Activity book) {
        // Called again on the same book activity, which lets the second test return to a fresh
        // start page after marking words.
        device.tap(book, "btnWordDone", "");
        Activity start = device.next();
        device.waitForHtml(start, "Including");
        return start;
    }

    @Test
    public void countsTheUnitsWordsKeepsTheSettingsAndOpensMyWordLists() {
        Activity start = openStartPage(device);
        String page = device.html(start);
        assertTrue(page.contains("Lesson 1 Greetings"));
        assertTrue(page.contains("5 words， Including Marked 0"));

        device.tap(start, "showSettting", "");
        page = device.waitForHtml(start, "id=\"play\"");
        assertTrue(page.contains("id=\"play\" checked=\"true\""));
        assertTrue(page.contains("id=\"pass\" checked=\"true\""));
        device.tap(start, "saveSetting", "play=false&pass=true");
        // Once saved, the settings form is gone: its play checkbox no longer appears in the page.
        assertTrue(device.waitFor(() -> !device.html(start).contains("id=\"play\"")));

        // The app starts again; home's words button opens the saved unit with the saved settings.
        Device again = new Device().quiet();
        again.launch();
        // A one-element array lets the lambda keep the activity it found, since locals a lambda
        // captures must be effectively final.
        Activity[] home = {null};
        assertTrue(again.waitFor(() -> (home[0] = again.next()) != null));
        again.waitForHtml(home[0], "gotoWords");
        again.tap(home[0], "gotoWords", "");
        Activity start2 = again.next();
        again.waitForHtml(start2, "Lesson 1 Greetings");
        again.tap(start2, "showSettting", "");
        page = again.waitForHtml(start2, "id=\"play\"");
        // Only play changed, so after play=false it carries no checked attribute at all.
        assertFalse(page.contains("id=\"play\" checked"));
        assertTrue(page.contains("id=\"pass\" checked=\"true\""));

        again.tap(start2, "gotoWords", "id=-1");
        Activity raw = again.next();
        assertTrue(again.waitForHtml(raw, "我的生词本").contains("No word."));
        again.tap(raw, "gotoWords", "id=-2");
        assertTrue(again.waitForHtml(again.next(), "我的熟词本").contains("No word."));
    }

    /**
     * All five words of unit 5011 marked passed: the ticked box skips them all; pronunciation and
     * the unticked box play them all.
     */
    @Test
    public void theTickedBoxSkipsTheMarkedWordsAndTheUntickedBoxPlaysThemAll() {
        // Not kept in a variable; only being built matters here.
        new Media(1000);
        Activity book = device.book(501);
        Activity start = startPage(device, book);
        device.tap(start, "checkToPlay", "chk=0");
        Activity play = device.next();
        device.waitForHtml(play, "checkIfPassed");
        // Indexes 0 to 4 cover the unit's five words, which gives Including Marked 5 on the next
        // start page.
        for (int i = 0; i < 5; i++) device.tap(play, "checkIfPassed", "idx=" + i);

        start = startPage(device, book);
        assertTrue(device.html(start).contains("Including Marked 5"));
        device.tap(start, "checkToPlay", "chk=1");
        assertTrue(Device.dialogHtml().contains(start.getString(R.string.NothingSelected)));
        assertNull(device.next());
        device.tap(start, "checkToRead", "");
        assertTrue(device.waitForHtml(device.next(), "morning 🔊").contains("1 / 5"));
        device.tap(start, "checkToPlay", "chk=0");
        assertTrue(device.waitForHtml(device.next(), "checkIfPassed").contains("Total 5 words"));
    }
}
