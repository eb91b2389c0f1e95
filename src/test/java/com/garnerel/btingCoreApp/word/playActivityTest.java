/*
 * Tests the word play screen for the first unit of book 501, opened through the start page's
 * checkToPlay with chk=0. A Media with one-second clips keeps the URLs the players were asked to
 * play, and words() turns those URLs into words so each step's playback can be checked. The test
 * changes the repeat mode, marks word 3, passes word 2, turns on skipping and plays on. It then
 * checks the dictionary lookup and the two own-word lists.
 */
package com.garnerel.btingCoreApp.word;

import android.app.Activity;
import android.content.Intent;

import com.garnerel.btingActivity.QWebActivity;
import com.garnerel.start.Device;
import com.garnerel.start.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Word play. */
@RunWith(RobolectricTestRunner.class)
public class playActivityTest {
    private final Device device = new Device().quiet();
    /** Each word's clip is one second long. */
    private final Media media = new Media(1000);

    /** The words the device's players were asked to play. */
    static List<String> words(Media media) {
        // The regex keeps the word query value up to the next & and drops every ~, so a URL ending
        // in word=morning&x=1 gives morning; a URL without word= comes back whole, minus any ~.
        return media.played.stream().map(url -> url.replaceAll(".*word=([^&]*).*", "$1").replace("~", ""))
                .collect(Collectors.toList());
    }

    @Test
    public void playsLoopsMarksSkipsPassedAndLooksUp() {
        Activity start = startdtActivityTest.openStartPage(device);
        device.tap(start, "checkToPlay", "chk=0");
        Activity play = device.next();
        String page = device.waitForHtml(play, "checkIfPassed");
        assertTrue(page.contains("Total 5 words"));
        assertTrue(page.contains("US ˈmɔːnɪŋ"));
        assertTrue(page.contains("the early part of the day;the time before noon"));
        assertTrue(page.contains("id=\"w0\" class=\"item wrow active\""));
        assertEquals(List.of("morning"), words(media));

        device.tap(play, "btnTimesDone", "");
        assertEquals("javascript:setMyBtn('btnMode','btn-mode2')", Media.js(play));
        device.tap(play, "changeListMode", "");
        assertEquals("javascript:changeListMode()", Media.js(play));
        // Marking index 3 and passing index 2 are what later put fine in 我的生词本 and today in 我的熟词本.
        device.tap(play, "checkIfMarked", "idx=3");
        assertEquals("javascript:setMarked(3,1)", Media.js(play));
        device.tap(play, "checkIfPassed", "idx=2");
        assertEquals("javascript:setPassed(2,1)", Media.js(play));
        device.tap(play, "changeChkBypass", "");
        for (int i = 0; i < 4; i++) Media.play(device, 1000);
        // Each word twice; "today" (passed) is skipped.
        assertEquals(List.of("morning", "morning", "everyone", "everyone", "fine"), words(media));

        device.tap(play, "gotoDict", "word=morning");
        Intent lookUp = shadowOf(device.app).getNextStartedActivity();
        assertEquals(QWebActivity.class.getName(), lookUp.getComponent().getClassName());
        // The lookup is checked through the next started intent and its options extra.
        assertTrue(lookUp.getStringExtra("options").startsWith("https://lookup.example/m/Find.aspx?s="));

        device.tap(play, "gotoWords", "id=-2");
        page = device.waitForHtml(device.next(), "我的熟词本");
        assertTrue(page.contains("Total 1 words") && page.contains("today"));
        device.tap(play, "gotoWords", "id=-1");
        page = device.waitForHtml(device.next(), "我的生词本");
        assertTrue(page.contains("Total 1 words") && page.contains("fine"));
    }
}
