/*
 * Shows the user's account page. It fetches user info through EnglishSVR, then renders the
 * pages/my/account template with the display info, a QR code link and the localized Tips text.
 * Loading happens on first load and again on every restart, each time with a forced fetch. The
 * AndroidJs bridge lets the page open the VIP history, book list and exchange-code pages or start
 * a VIP purchase.
 */
package com.garnerel.btingCoreApp.my;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingActivity.BaseWebActivity;
import com.garnerel.btingPublic.EnglishSVR;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.btingReceive;
import com.garnerel.btingURL.iUrls;
import com.garnerel.coreapp.R;

public class accountActivity extends BaseWebActivity {
    @Override
    protected void onRestart() {
        super.onRestart();
        // Each return to this activity forces a new fetch and a rebuild of the page.
        reloadData(true);
    }

    @Override
    public void initTips()
    {
        JSONObject tips;
        // Language codes 1 and 2 each get their own table, and any other value falls back to
        // English. All three tables keep the same keys because the template reads them by name.
        if (Global.myLang == 1)
        {
            tips = JSONObject.parseObject("{\n" +
                    "\"id\": \"用户ID\",\n" +
                    "\"level\": \"用户级别\",\n" +
                    "\"union\": \"关联用户\",\n" +
                    "\"buyvip\": \"购买VIP服务\",\n" +
                    "\"m1\": \"1月\",\n" +
                    "\"m3\": \"3月\",\n" +
                    "\"m6\": \"6月\",\n" +
                    "\"y1\": \"1年\",\n" +
                    "\"RMB\": \"￥\",\n" +
                    "\"yuan\": \"元\",\n" +
                    "\"list\": \"VIP购买记录\",\n" +
                    "\"code\": \"电子兑换券\",\n" +
                    "\"learn\": \"我的学习\",\n" +
                    "\"book\": \"我的教材...\",\n" +
                    "\"qr\": \"分享应用二维码\",\n" +
                    "\"more\": \"更多内容，更多权益\"\n" +
                    "}");
        }
        else if (Global.myLang == 2)
        {
            tips = JSONObject.parseObject("{\n" +
                    "\"id\": \"用戶ID\",\n" +
                    "\"level\": \"用戶級別\",\n" +
                    "\"union\": \"關聯用戶\",\n" +
                    "\"buyvip\": \"購買VIP服務\",\n" +
                    "\"m1\": \"1月\",\n" +
                    "\"m3\": \"3月\",\n" +
                    "\"m6\": \"6月\",\n" +
                    "\"y1\": \"1年\",\n" +
                    "\"RMB\": \"￥\",\n" +
                    "\"yuan\": \"元\",\n" +
                    "\"list\": \"VIP購買記錄\",\n" +
                    "\"code\": \"電子兌換券\",\n" +
                    "\"learn\": \"我的學習\",\n" +
                    "\"book\": \"我的教材...\",\n" +
                    "\"qr\": \"分享應用二維碼\",\n" +
                    "\"more\": \"更多內容，更多權益\"\n" +
                    "}");
        }
        else
        {
            tips = JSONObject.parseObject("{\n" +
                    "\"id\": \"User ID\",\n" +
                    "\"level\": \"User level\",\n" +
                    "\"union\": \"Bind\",\n" +
                    "\"buyvip\": \"Buy VIP services\",\n" +
                    "\"m1\": \"1 month\",\n" +
                    "\"m3\": \"3 months\",\n" +
                    "\"m6\": \"6 months\",\n" +
                    "\"y1\": \"1 year\",\n" +
                    "\"RMB\": \"￥\",\n" +
                    "\"yuan\": \"\",\n" +
                    "\"list\": \"VIP history\",\n" +
                    "\"code\": \"Exchange code\",\n" +
                    "\"learn\": \"My learning\",\n" +
                    "\"book\": \"My book...\",\n" +
                    "\"qr\": \"Share the app\",\n" +
                    "\"more\": \"More contents & benefits\"\n" +
                    "}");
        }
        Data.put("Tips", tips);
    }

    @Override
    public Object getAndroidJs() { return new AndroidJs(); }

    @Override
    public int getMenuId() { return R.menu.menu_myacc; }
    @Override
    public int getTitleId() { return R.string.accountActivity_name; }
    @Override
    public void onLoad(String options) {
        reloadData(true);
    }
    @Override
    public void reloadData(boolean forceReload) {
        // startWait opens the wait state before the request, and reloadUser runs the fetch.
        startWait();
        reloadUser(forceReload);
    }
    @Override
    public void reloadUser(boolean forceReload) {
        // forceReload is passed on to getUserInfo, and the callbacks run once the request ends.
        EnglishSVR.getUserInfo(that, forceReload, new btingReceive() {
            @Override
            public void success(Object response) {
                // The response is not read; the page is built from Global.getUserDisplayInfo().
                JSONObject User = Global.getUserDisplayInfo();
                Data.put("UserInfo", User);
                Data.put("myQRCode", iUrls.GetQRCode(10, null));
                // The page is only rendered after a successful fetch; on failure the message is
                // logged and shown and no page is loaded.
                LoadHtmlWith("pages/my/account");
            }

            @Override
            public void fail(int code, String msg) {
                writeLog(msg);
                showInfo(msg);
            }
        });
    }

    public class AndroidJs {
        /**
         * gotoShowVIP and ShowMyCode ignore the page's options and open their page with none;
         * ShowMyBook passes them on to list/list.
         */
        @JavascriptInterface
        public void gotoShowVIP(String options) { LoadActivity("my/mylist", ""); }
        @JavascriptInterface
        public void ShowMyBook(String options) { LoadActivity("list/list", options); }
        @JavascriptInterface
        public void ShowMyCode(String options) { LoadActivity("my/code", ""); }
        @JavascriptInterface
        public void BuyIt(String options) {
            // Purchase handling is inherited, and the page's options string is passed unchanged.
            BuyVIPServices(options);
        }
    }
}
