/*
 * Gates app start-up: on a first fresh run on Android 6 or later, with the phone-state permission
 * not yet held, it routes through a consent dialog, a lite-mode choice or a permission request.
 * Otherwise it waits a fixed delay on a background thread and then opens the main activity.
 * onCreate stores the instance statically so the lite activity can later launch the main activity
 * from this splash and close it. Every path ends in showMainActivity, showBasicActivity or finish.
 * showMainActivity also clears the first-run flag, so the gate is skipped for the rest of the
 * process.
 */
package com.garnerel.btingEnglish;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.garnerel.btingApp;
import com.garnerel.btingEnglish.lite.LiteMainActivity;
import com.garnerel.btingEnglish.lite.SimpleWebActivity;
import com.garnerel.btingPublic.Global;
import com.garnerel.btingPublic.iDialog;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

    /**
     * Holds the latest created splash and is read through getInstance; nothing clears it, so it
     * still points here after finish.
     */
    private static SplashActivity myself;
    /**
     * Used as the sleep length in ShowSplashAds, so the normal path waits two seconds.
     */
    private int minSplashTimeWhenNoAD = 2000; // 没有广告时闪屏的最小时间, 毫秒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that LiteMainActivity can reach this instance later.
        myself = this;
        Global.init(this);
        setContentView(R.layout.activity_splash);
        // Runtime permission checks exist only from API 23, so older versions go straight to the
        // timed splash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the gate takes over it has already started its own dialog, lite screen or
            // permission request, so the timed splash must not also run.
            if (CheckPermissionIfAlert()) return;
        }
        ShowSplashAds();
    }

    public static SplashActivity getInstance() {
        return myself;
    }

    /**
     * Collects the missing permissions, only phone state here, and either continues to the timed
     * splash or asks the system; the answer arrives in onRequestPermissionsResult.
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {    // 读电话
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        // 弹出对话框请求必需缺少的一些权限
        if (lackedPermission.size() == 0) {
            ShowSplashAds();
        } else {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Returns true when it has taken over start-up, chosen from the stored agreement: agreed
     * re-requests the permission, lite goes straight to the lite screen, and anything else shows
     * the consent dialog. It returns false when this is not a first run, the app was already used,
     * or the permission is held.
     */
    private boolean CheckPermissionIfAlert() {
        if (btingApp.IsFirstRunning && !Global.checkIfUsed(this)) {   // 第一次全新运行,要检查权限，如果还没有获得的, 提示
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {    // 读电话
                int info = Global.IsUserAgree();
                if (info == Global.UserIsAgreed) {
                    // 用户已经同意了,二次运行要重新确认。
                    checkAndRequestPermission();
                } else if (info == Global.UserIsUsedLite) {
                    // 用户选择了精简版
                    showBasicActivity();
                } else {
                    // 弹出用户同意窗口
                    showPersonAlert();
                }
                return true;
            }
        }
        return false;
    }

    private void showPersonAlert() {
        iDialog.showHtmlAlert(this, getString(R.string.Authority), getString(R.string.AuthorityHtmlFile),
                new iDialog.onHtmlAlertCallback() {
                    @Override
                    public void click(int which, String func) {
                        // Agree stores consent and requests the permission; disagree stores
                        // refusal and offers the lite choice; privacy and userule open help pages;
                        // any other action is ignored.
                        if (func.equals(":agree")) {
                            Global.setIsUserAgree(Global.UserIsAgreed);
                            checkAndRequestPermission();
                        } else if (func.equals(":disagree")) {
                            Global.setIsUserAgree(Global.UserIsDisagreed);
                            showBasicDialog();
                        } else if (func.equals("privacy")) {
                            loadMyUrl(getString(R.string.PrivacyFile));
                        } else if (func.equals("userule")) {
                            loadMyUrl(getString(R.string.UseruleFile));
                        }
                    }
                });
    }

    private void loadMyUrl(String page) {
        // The random query value makes each URL distinct, for example page P becomes P?t=0.42...
        // on one call and a different value on the next.
        String myurl = "https://learn.example/help/app/" + page + "?t=" + Math.random();
        Intent intent = new Intent(this, SimpleWebActivity.class);
        intent.putExtra("options", myurl);
        startActivity(intent);
    }

    /**
     * Second-chance dialog: agree acts as in the consent dialog, close finishes the splash, and
     * basic stores the lite choice and opens the lite screen.
     */
    private void showBasicDialog() {
        iDialog.showHtmlAlert(this, getString(R.string.LiteTips), getString(R.string.LiteTipsFile),
                new iDialog.onHtmlAlertCallback() {
                    @Override
                    public void click(int which, String func) {
                        if (func.equals(":agree")) {
                            Global.setIsUserAgree(Global.UserIsAgreed);
                            checkAndRequestPermission();
                        } else if (func.equals(":close")) {
                            finish();
                        } else if (func.equals(":basic")) {
                            Global.setIsUserAgree(Global.UserIsUsedLite);
                            showBasicActivity();
                        } else if (func.equals("privacy")) {
                            loadMyUrl(getString(R.string.PrivacyFile));
                        } else if (func.equals("userule")) {
                            loadMyUrl(getString(R.string.UseruleFile));
                        }
                    }
                });

    }

    private void showBasicActivity() {
        startActivity(new Intent(this, LiteMainActivity.class));
        finish();
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The main activity opens whatever the user answered, so a denial does not block start-up.
        showMainActivity();
    }

    private void ShowSplashAds() {
        // The wait runs on a worker thread to keep the UI thread free; an interrupt only cuts it
        // short, and showMainActivity is then called from that worker thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(minSplashTimeWhenNoAD);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                showMainActivity();
            }
        };
        t.start();
    }

    private void showMainActivity() {
        // Clearing the flag makes any later splash in the same process skip the consent gate.
        btingApp.IsFirstRunning = false;
        startActivity(new Intent(this, mainActivity.class));
        finish();
    }

}
