/*
 * Tests the WeChat response screen: each error code sent back in a share response must show its
 * matching toast and finish the activity. fromWeChat builds that intent the way the WeChat SDK
 * reads it. It packs a SendMessageToWX.Resp into extras, along with the message content, SDK
 * version, app package and checksum extras.
 */
package com.garnerel.btingEnglish.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garnerel.btingEnglish.R;
import com.garnerel.start.Device;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** WeChat's answer reaches the app as a toast, and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Device device = new Device().quiet();

    /** The intent WeChat sends back after a share, as its SDK checks it. */
    private Intent fromWeChat(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // content and sdk are locals because the same values fill their own extras and are passed
        // to the call that fills the checksum extra.
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdk = 0x28000000;
        return new Intent(device.app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdk, "com.tencent.mm"));
    }

    @Test
    public void eachAnswerIsShownThenTheScreenCloses() {
        // Each pair is an error code and the string resource its toast must show; ERR_SENT_FAILED
        // expects errcode_unknown.
        int[][] answers = {
                {BaseResp.ErrCode.ERR_OK, R.string.errcode_success},
                {BaseResp.ErrCode.ERR_USER_CANCEL, R.string.errcode_cancel},
                {BaseResp.ErrCode.ERR_AUTH_DENIED, R.string.errcode_deny},
                {BaseResp.ErrCode.ERR_SENT_FAILED, R.string.errcode_unknown}};
        for (int[] answer : answers) {
            // A new activity for each answer, so each toast and finish is checked on its own
            // screen.
            Activity entry = device.start(WXEntryActivity.class, fromWeChat(answer[0]));
            assertEquals(entry.getString(answer[1]), ShadowToast.getTextOfLatestToast());
            assertTrue(entry.isFinishing());
        }
    }
}
