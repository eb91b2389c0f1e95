/*
 * Main screen built on indexActivity that creates the shared WeChat and ads helpers once, then
 * starts ads on the UI thread unless ads are turned off.
 */
package com.garnerel.btingEnglish;

import com.garnerel.btingApp;
import com.garnerel.btingCoreApp.index.indexActivity;

public class mainActivity extends indexActivity {

    @Override
    protected void onInitApp() {
        if (btingApp.myWxapp == null) btingApp.myWxapp = new btingWxapp();
        if (btingApp.myads == null) btingApp.myads = new btingAdsapp();
        if (btingApp.myads.IsNoAds()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btingApp.myads.initAds(that);
            }
        });
    }


}
