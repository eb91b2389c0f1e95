/*
 * Tests the word choice drill opened with checkToWordex from book 501's first unit. answer reads
 * the right option from the activity's Data MyQ JSON, taps either it or a different letter, and
 * returns the page once it offers gotoNext. The test answers one question right and one wrong and
 * checks the counts. It then keeps answering right until the 恭喜 dialog appears, and closing that
 * dialog leads to the record screen.
 */
package com.garnerel.btingCoreApp.word;

import android.app.Activity;

import com.garnerel.btingActivity.BaseWebActivity;
import com.garnerel.btingCoreApp.list.showdtActivity;
import com.garnerel.start.Device;
import com.garnerel.start.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Word choice drill. */
@RunWith(RobolectricTestRunner.class)
public class wordexActivityTest {
    private final Device device = new Device().quiet();

    {
        new Media(1000);
    }

    /** The user picks an option: the right one, or another one. */
    private String answer(Activity drill, boolean right) {
        String a = ((BaseWebActivity) drill).Data.getJSONObject("MyQ").getString("answer");
        // A wrong pick is B when the answer is A and A otherwise, so it never equals the answer.
        String id = right ? a : a.equals("A") ? "B" : "A";
        device.tap(drill, "getResult", id);
        return device.waitForHtml(drill, "gotoNext");
    }

    @Test
    public void asksAnswersAndRecords() {
        Activity start = startdtActivityTest.openStartPage(device);
        device.tap(start, "checkToWordex", "chk=0");
        Activity drill = device.next();
        String page = device.waitForHtml(drill, "getResult('B')");
        assertTrue(page.contains("The following meaning is the word"));
        String first = ((BaseWebActivity) drill).Data.getJSONObject("MyQ").getString("question");

        page = answer(drill, true);
        assertTrue(page.contains("class=\"item passed\""));
        assertTrue(page.contains("Done 1 Error： 0 Correct rate： 100.0%"));
        device.tap(drill, "gotoNext", "");
        device.waitForHtml(drill, "getResult('B')");
        String second = ((BaseWebActivity) drill).Data.getJSONObject("MyQ").getString("question");
        assertFalse("a word answered right leaves the drill", first.equals(second));
        page = answer(drill, false);
        assertTrue(page.contains("class=\"item wrong\""));
        assertTrue(page.contains("Done 2 Error： 1 Correct rate： 50.0%"));

        // The rest right, the missed word again among them, until the drill ends.
        int answered = 2;
        while (!Device.dialogHtml().contains("恭喜")) {
            device.tap(drill, "gotoNext", "");
            device.waitForHtml(drill, "getResult('A')");
            device.tap(drill, "getResult", ((BaseWebActivity) drill).Data.getJSONObject("MyQ").getString("answer"));
            // The unit has five words and the missed one comes back, so six answers end the drill,
            // which matches the record's 5/6, 83.3%.
            assertTrue(++answered <= 6);
        }
        device.tapDialog(":btn1");
        Activity record = device.next();
        assertTrue(record instanceof showdtActivity);
        page = device.waitForHtml(record, "Lesson 1 Greetings");
        assertTrue(page.contains("▶ " + first) && page.contains("▶ " + second));
        assertTrue(page.contains("83.3% (5/6)"));
    }
}
