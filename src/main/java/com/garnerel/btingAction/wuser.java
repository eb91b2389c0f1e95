/*
 * Gates paid content: checkToDo calls backcall.success at once when Global reports the bundle
 * available, and otherwise shows a confirm dialog that offers VIP. Choosing button 0 starts BuyIt,
 * which asks the server for a pay order for the product name built from myProductPrefix and the
 * description. It then hands the returned prepay_id to btingApp.myWxapp's gotoPay when that object
 * exists.
 */
package com.garnerel.btingAction;

import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingActivity.BaseActivity;
import com.garnerel.btingApp;
import com.garnerel.btingPublic.EnglishSVR;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.btingReceive;
import com.garnerel.btingPublic.iDialog;
import com.garnerel.btingURL.iUrls;
import com.garnerel.coreapp.R;

public class wuser {
    private static String myProductPrefix = "com.btingAndroid.btingEnglish2020.";
    public static void checkToDo(final BaseActivity context, JSONObject bundle, int defVipType, final btingReceive backcall){
        if(Global.checkBundleIsAvailable(bundle,defVipType)){
            backcall.success("");
        }else{
            showIfBuyVIP(context, backcall);
        }
    }
    public static void checkToDo(final BaseActivity context, int bundleId, int defVipType, final btingReceive backcall){
        if(Global.checkBundleIsAvailable(bundleId,defVipType)){
            backcall.success("");
        }else{
            showIfBuyVIP(context, backcall);
        }
    }
    public static void showIfBuyVIP(final BaseActivity context, final btingReceive backcall) {
        // Only button index 0 leads to a purchase; other indexes do nothing here, and backcall is
        // not called on this path.
        iDialog.showConfirm(context, context.getString(R.string.AlertVIPtoBuy), new iDialog.onCallback(){
            public void click(int btnIndex){
                if (btnIndex==0){
                    BuyVIPServices(context, "vip1", backcall);
                }
            }
        });
    }
    public static void BuyVIPServices(final BaseActivity context, String vipName, btingReceive backcall) {
        BuyIt(context,vipName,-1, "VIP服务", backcall);
    }
    public static void BuyVIPContent(final BaseActivity context, int bid, String Title, btingReceive backcall) {
        // Content purchases share the "content" product name and tell items apart by passing the
        // bundle id as svcId, where VIP purchases pass -1.
        BuyIt(context,"content",bid, Title, backcall);
    }
    public static void BuyIt(final BaseActivity context, final String Description, int svcId, String svcName, btingReceive backcall) {
        // For example, "vip1" becomes myProductPrefix followed by "vip1".
        String product = myProductPrefix+Description;
        String url = iUrls.GetPayOrder(Global.GetUserId(), product, "", svcId);
        EnglishSVR.HttpRequest(context, url, new btingReceive() {
            public void success(Object response) {
                JSONObject jResponse = (JSONObject) response;
                String prepayId = jResponse.getString("prepay_id");
                if(btingApp.myWxapp!=null)btingApp.myWxapp.gotoPay(context, prepayId, Description);
            }
            // A failed request only shows the server's message.
            public void fail(int code, String message) {
                iDialog.showMsg(context, message);
            }
        });
    }
}
