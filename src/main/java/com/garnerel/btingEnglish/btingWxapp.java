/*
 * Connects the app to the WeChat OpenSDK for three actions: launching a mini-program, sharing a
 * web page link with a thumbnail, and starting an in-app payment. Each method creates an IWXAPI
 * and registers APP_ID before sending its request. Sharing and payment first check that the WeChat
 * app is installed and show a message when it is not.
 */
package com.garnerel.btingEnglish;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.garnerel.Wxapp;
import com.garnerel.btingAction.wutil;
import com.garnerel.btingPublic.iDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class btingWxapp extends Wxapp {
    public static final String APP_ID = "YOUR_WX_APP_ID"; // 微信Appid

    private int THUMB_WIDTH = 120; // 缩略图宽度
    private int THUMB_HEIGHT = 200; // 缩略图高度

    @Override
    public boolean RunIt(Context context, String originId, String path) {
        // Here the API is created with the mini-program's origin id, where the other methods pass
        // null.
        IWXAPI api = WXAPIFactory.createWXAPI(context, originId);
        api.registerApp(APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originId;
        // A null or empty path leaves req.path unset.
        if (path != null && path.length() > 0) {
            req.path = path;
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        return api.sendReq(req);
    }

    @Override
    public void ShareIt(Context context, String title, String content, Bitmap bmp,
                        String url, int mTargetScene) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(APP_ID);
        if (!api.isWXAppInstalled()) {
            // The cast requires the context to be an Activity.
            iDialog.showMsg((Activity) context, context.getString(R.string.AlertNoWeixin));
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        // The thumbnail is scaled to exactly 120 by 200 whatever the source aspect, and the source
        // bitmap is recycled right after, so callers must not use bmp after this call.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_WIDTH, THUMB_HEIGHT, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current milliseconds gives each share its own transaction string.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = mTargetScene;
        api.sendReq(req);
    }

    @Override
    public void gotoPay(Context context, String prepayId, String product) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(APP_ID);
        if (!api.isWXAppInstalled()) {
            iDialog.showMsg((Activity) context, context.getString(R.string.AlertNoWeixin));
            return;
        }

        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = "YOUR_PARTNER_ID";       // 商户号
        req.prepayId = prepayId;             // 预支付交易会话ID
        req.packageValue = "Sign=WXPay";      // 扩展字段
        req.nonceStr = getRandomText(32);    // 32位内的随机串，防重发
        req.timeStamp = String.valueOf(wutil.getTimestamp()); // 时间戳，防重发
        req.extData = product;
        String key = "YOUR_PAY_API_KEY";
        // The sign string lists the fields in alphabetical key order and ends with the key; its
        // MD5 in upper case becomes req.sign, so changing any of these fields after this point
        // makes the signature no longer match.
        String signstr = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" +
                req.packageValue + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId +
                "&timestamp=" + req.timeStamp + "&key=" + key;
        String sign = md5(signstr).toUpperCase();
        req.sign = sign;

        api.sendReq(req);
    }
}
