/*
 * Shows a page for downloading a bundle's PDF. initOptions reads the bundle and sub ids from
 * Options, and initTips puts the language-specific strings under "Tips". reloadData then puts a
 * display name and a QR code image URL into Data and renders "pages/my/mypdf". The page's script
 * calls OpenPDF, which opens the PDF URL built from the same two ids and passes the name from
 * reloadData, so MyName stays null until reloadData has run.
 */
package com.garnerel.btingCoreApp.my;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingActivity.BaseWebActivity;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.iAction;
import com.garnerel.btingURL.iUrls;

public class mypdfActivity extends BaseWebActivity {

    /**
     * Both ids come from initOptions and together pick the title, the QR code and the PDF address.
     */
    private int bundleId, subId;
    private String MyName;

    @Override
    public Object getAndroidJs(){ return new AndroidJs(); }

    @Override
    public void initOptions() {
        bundleId = Options.getIntValue("id");
        subId = Options.getIntValue("sub");
    }

    @Override
    public void initTips(){
        // Global.myLang 1 picks the simplified Chinese strings, 2 the traditional Chinese ones,
        // and any other value English; all three use the same keys, so the template reads Tips the
        // same way in every language.
        JSONObject obj = Global.myLang == 1 ? JSONObject.parseObject( "{\n"
                +"\"l1\": \"PDF文件可用于电脑打印或保存。\",\n"
                +"\"l2\": \"扫码可直接下载PDF文件，也可直接截屏后在微信中打开并识别二维码进行下载。\",\n"
                +"\"l3\": \"请注意二维码有效期为24小时。\",\n"
                +"\"OpenPDF\": \"查看PDF文档\""
                +"\n}") : Global.myLang == 2 ? JSONObject.parseObject( "{\n"
                +"\"l1\": \"PDF文件可用於電腦打印或保存。\",\n"
                +"\"l2\": \"掃碼可直接下載PDF文件，也可直接截屏後在微信中打開並識別二維碼進行下載。\",\n"
                +"\"l3\": \"請注意二維碼有效期為24小時。\",\n"
                +"\"OpenPDF\": \"查看PDF文檔\""
                +"\n}") : JSONObject.parseObject( "{\n"
                +"\"l1\": \"PDF file can be used to print or save.\",\n"
                +"\"l2\": \"Scan it to download the PDF file or open it in WeChat，\",\n"
                +"\"l3\": \"The QR code is valid for 24 hours.\",\n"
                +"\"OpenPDF\": \"Read PDF\""
                +"\n}");
        Data.put("Tips", obj);
    }

    @Override
    public String getMyTitle() {
        return Global.getBundleName(bundleId);
    }

    public class AndroidJs {
        @JavascriptInterface
        public void OpenPDF(String ID) {
            // Builds the query from the stored ids, e.g. bundle 7 and sub 0 give "id=7&sub=0".
            String mUrl = iUrls.GetPDFUrl("id="+bundleId+"&sub="+subId);
            iAction.LoadUrl(that, mUrl, MyName);
        }
    }

    @Override
    public void reloadData(boolean IsRefresh) {
        startWait();

        JSONObject obj = Global.getBundleClass(bundleId, subId,false);
        // A subId of 0 stands for the whole bundle and uses the bundle's name; any other subId
        // takes "name" from the class record returned above.
        MyName = subId == 0 ? Global.getBundleName(bundleId) : obj.getString("name");
        Data.put("qrName", MyName);
        String mUrl = iUrls.GetPDFQRCode(bundleId,subId);
        Data.put("qrImage", mUrl);

        LoadHtmlWith("pages/my/mypdf");
    }
}
