/*
 * Lets the user redeem an exchange code typed into the pages/my/code page. The page calls checkIt
 * through the AndroidJs bridge. checkCode checks the input locally, then registers it with
 * EnglishSVR, and on success shows an alert whose button leads to the account page.
 */
package com.garnerel.btingCoreApp.my;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.garnerel.btingActivity.BaseWebActivity;
import com.garnerel.btingPublic.EnglishSVR;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.btingReceive;
import com.garnerel.btingPublic.iDialog;
import com.garnerel.coreapp.R;

public class codeActivity extends BaseWebActivity {
    @Override
    public Object getAndroidJs() { return new AndroidJs(); }
    @Override
    public void reloadData(boolean isFirstTime) {
        startWait();
        LoadHtmlWith("pages/my/code", "js/code.js");
    }
    @Override
    public void initTips()
    {
        JSONObject tips;
        // Language codes 1 and 2 pick their own text, and any other value falls back to English.
        if (Global.myLang == 1)
        {
            tips = JSONObject.parseObject("{\n" +
                    "\"hint\": \"请输入您的电子券代码\",\n" +
                    "\"ok\": \"确定\",\n" +
                    "\"l1\": \"1. 每个电子券代码只能激活1次\",\n" +
                    "\"l2\": \"2. 请在电子券有效期内和指定范围内使用。\",\n" +
                    "\"l3\": \"3. 输入时请注意电子券代码大小写。\"\n" +
                    "}");
        }
        else if (Global.myLang == 2)
        {
            tips = JSONObject.parseObject("{\n" +
                    "\"hint\": \"請輸入您的電子券代碼\",\n" +
                    "\"ok\": \"確定\",\n" +
                    "\"l1\": \"1. 每個電子券代碼只能激活1次\",\n" +
                    "\"l2\": \"2. 請在電子券有效期內和指定範圍內使用。\",\n" +
                    "\"l3\": \"3. 輸入時請註意電子券代碼大小寫。\"\n" +
                    "}");
        }
        else
        {
            tips = JSONObject.parseObject("{\n" +
                    "\"hint\": \"Please enter your exchange code\",\n" +
                    "\"ok\": \"Done\",\n" +
                    "\"l1\": \"1. Each code can only be activated once\",\n" +
                    "\"l2\": \"2. Please use it within the validity period and specified range.\",\n" +
                    "\"l3\": \"3. Case sensitive with it.\"\n" +
                    "}");
        }
        Data.put("Tips", tips);
    }

    private void checkCode(String code)
    {
        // Null and empty input are rejected before the length test, so this case gets its own
        // message.
        if (code == null || code.length() == 0) {
            iDialog.showMsg(this, R.string.NoCodeInput);
            return;
        }

        // Only exactly 8 characters are accepted; a 7- or 9-character input is rejected without
        // any request.
        if (code.length() != 8) {
            iDialog.showMsg(this, R.string.NeedValidCode);
            return;
        }

        EnglishSVR.RegisterCode(this, code, new btingReceive() {
            @Override
            public void success(Object response) {
                // Any button in the alert, whatever its index, redirects to my/account.
                iDialog.showAlertTo(that, getString(R.string.AlertUsedCode), new iDialog.onCallback() {
                    @Override
                    public void click(int which) {
                        redirectToActivity("my/account", "");
                    }
                });
            }

            @Override
            public void fail(int errCode, String msg) {
                // Codes above 1000 already came as a dialog; a failed request is shown here.
                if (errCode <= 1000) showHint(msg);
            }
        });
    }

    public class AndroidJs {
        @JavascriptInterface
        public void checkIt(String code) {
            checkCode(code);
        }
    }
}
