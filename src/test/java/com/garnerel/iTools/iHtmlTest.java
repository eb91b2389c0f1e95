/*
 * Checks under Robolectric that iHtml.GetHtml fills mini-program style templates from JSON page
 * data, and that iCss.GetCss turns rpx lengths into px for a given screen width. Each assertion
 * looks only for a piece of the output, so the rest of the markup is free to change.
 */
package com.garnerel.iTools;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The page templates that every screen renders: iHtml binds the page data, iCss sizes the styles. */
@RunWith(RobolectricTestRunner.class)
public class iHtmlTest {
    /**
     * The data strings use unquoted keys and single-quoted values, which fastjson's parseObject
     * accepts by default.
     */
    private static String html(String template, String data) {
        return iHtml.GetHtml(template, JSONObject.parseObject(data));
    }

    @Test
    public void tappedValuesAndLoopItemsReachTheirPlaces() {
        // The expected onclick passes data-word as word=..., with the apostrophe encoded as %27 so
        // it stays inside the single-quoted JS argument.
        assertTrue(html("<view bindtap=\"gotoDict\" data-word=\"{{w}}\">?</view>", "{w:\"don't\"}")
                .contains("onclick=\"AndroidJs.gotoDict('word=don%27t')\""));
        // index counts from zero, so the second item, morning, must show as 1:morning.
        assertTrue(html("<block wx:for=\"{{words}}\"><text>{{index}}:{{item.w}}</text></block>",
                "{words:[{w:'good'},{w:'morning'}]}").contains("1:morning"));
    }

    @Test
    public void expressionsTakeTextNumbersAndListsAsTrueAndJoinText() {
        String template = "<block wx:if=\"{{name}}\"><text>hello</text></block><block wx:else><text>nobody</text></block>"
                + "<text>{{n?'some':'none'}}</text><text>{{nick||'guest'}}</text><text>{{'Unit '+name}}</text>";
        String page = html(template, "{name:'Tom',n:3}");
        assertTrue(page.contains("hello"));
        assertFalse(page.contains("nobody"));
        assertTrue(page.contains("some"));
        assertTrue(page.contains("guest"));
        assertTrue(page.contains("Unit Tom"));
        // An empty name and a zero n count as false, so the else block and 'none' are expected,
        // and a set nick replaces 'guest'.
        page = html(template, "{name:'',n:0,nick:'Ann'}");
        assertTrue(page.contains("nobody"));
        assertTrue(page.contains("none"));
        assertTrue(page.contains("Ann"));
    }

    @Test
    public void textAreasAndRpxShorthandsKeepTheirForm() {
        assertTrue(html("<textarea id=\"answer\"></textarea>", "{}").contains("<textarea id=\"answer\">"));
        // At width 375 each rpx is half a px, so 10rpx becomes 5px and 20rpx becomes 10px, and
        // both values of the shorthand are converted.
        assertTrue(iCss.GetCss(375, ".a{margin:10rpx 20rpx;}").contains("margin:5px 10px;"));
    }
}
