/*
 * Runs a reduced mode in a web view that shows a home page bundled in the app's assets. Links
 * under that asset root are turned into a server list URL and opened in SimpleWebActivity. The
 * full-version menu entry shows the consent dialog again. Agreeing requests the phone-state
 * permission, then starts the main activity through the splash's stored instance and closes both
 * screens. Back must be pressed twice to exit.
 */
package com.garnerel.btingEnglish.lite;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;

import com.garnerel.btingActivity.QWebActivity;
import com.garnerel.btingApp;
import com.garnerel.btingEnglish.R;
import com.garnerel.btingEnglish.SplashActivity;
import com.garnerel.btingEnglish.mainActivity;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.iDialog;
import com.garnerel.btingURL.iEncode;

import java.util.ArrayList;
import java.util.List;

public class LiteMainActivity extends QWebActivity {

    private static final String MyWebRoot = "file:///android_asset/lite/";
    private int backTimes = 0;

    @Override
    public void onLoad(String options) {
        Global.init(this);
        AllowWebTitle = false;
        String webfile = MyWebRoot + getString(R.string.LiteHomeFile);
        LoadUrl(webfile, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_about) {
            String info = "App Version: " + getAppVersion();
            iDialog.showMsg(this, getString(R.string.LiteApp_name), info);
            return true;
        }
        if (id == R.id.menu_fullversion) {
            showMyDialog();
            return true;
        }
        return false;
    }

    @Override
    public boolean IsMainActivity() {
        return true;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_litemain;
    }

    @Override
    public int getTitleId() {
        return R.string.LiteApp_name;
    }

    @Override
    public boolean checkUrl(String rawurl) {
        // Whatever follows the asset root becomes the query; for example a link to the root plus
        // "a=1" becomes the list path ending "uid=12345678&a=1", which iEncode joins with the base
        // before it is launched.
        if (rawurl.startsWith(MyWebRoot)) {
            String para = rawurl.substring(MyWebRoot.length());
            String ROOTBASE = "http://en.learn.example";
            String url = "/online/List.ashx?uid=12345678&" + para;
            String myurl = iEncode.EncodeUrl(ROOTBASE, url);
            Intent intent = new Intent(this, SimpleWebActivity.class);
            intent.putExtra("options", myurl);
            startActivity(intent);
        }
        return true;
    }

    /**
     * Unlike the splash dialogs, only agree, privacy and userule are handled here; any other
     * action leaves the user in lite mode.
     */
    private void showMyDialog() {
        iDialog.showHtmlAlert(this, getString(R.string.Authority), getString(R.string.AuthorityHtmlFile),
                new iDialog.onHtmlAlertCallback() {
                    @Override
                    public void click(int which, String func) {
                        if (func.equals(":agree")) {
                            Global.setIsUserAgree(Global.UserIsAgreed);
                            checkAndRequestPermission();
                        } else if (func.equals("privacy")) {
                            loadMyUrl(getString(R.string.PrivacyFile));
                        } else if (func.equals("userule")) {
                            loadMyUrl(getString(R.string.UseruleFile));
                        }
                    }
                });
    }

    /**
     * Works like the splash's version, except that when the permission is already held it goes
     * straight to the main activity.
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {    // 读电话
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        // 弹出对话框请求必需缺少的一些权限
        if (lackedPermission.size() == 0) {
            showMainActivity();
        } else {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The main activity opens whether the permission was granted or denied.
        showMainActivity();
    }

    /**
     * Launches through the splash instance, so it relies on SplashActivity.onCreate having run in
     * this process; both activities are finished so that back does not return to lite mode.
     */
    private void showMainActivity() {
        btingApp.IsFirstRunning = false;
        SplashActivity splash = SplashActivity.getInstance();
        splash.startActivity(new Intent(splash, mainActivity.class));
        finish();
        splash.finish();
    }

    private void loadMyUrl(String page) {
        String myurl = "https://learn.example/help/app/" + page + "?t=" + Math.random();
        Intent intent = new Intent(this, SimpleWebActivity.class);
        intent.putExtra("options", myurl);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The counter is never reset, so the hint shows only on the first press and every later
        // press exits.
        this.backTimes++;
        if (this.backTimes == 1) {
            this.showHint(R.string.AlertIfExit);
        } else {
            btingApp.getInstance().ExitApp();
        }
    }
}
