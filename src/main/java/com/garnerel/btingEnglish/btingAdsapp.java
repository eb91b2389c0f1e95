/*
 * Drives a Google Mobile Ads interstitial behind the Adsapp interface. initAds starts the SDK and
 * loads one ad, and a fresh ad is requested after each close. checkToAds shows the ad on the first
 * call and on every tenth call after that. closeAds drops the ad, so later checks do nothing until
 * initAds runs again.
 */
package com.garnerel.btingEnglish;

import android.content.Context;
import android.util.Log;

import com.garnerel.Adsapp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class btingAdsapp extends Adsapp {
    private String MyAdsId = "YOUR_AD_UNIT_ID"; // 广告序列号
    private InterstitialAd myAds = null;
    /**
     * Starts at -1 so that the first increment lands on 0, which shows an ad.
     */
    private int checkTime = -1;
    private int maxTimes = 10; // 如果为1,则每次都显示广告,不合意

    @Override
    public void initAds(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The listener is attached only once; repeated calls only request a new ad.
        if (this.myAds == null) {
            this.myAds = new InterstitialAd(context);
            this.myAds.setAdUnitId(MyAdsId);
            this.myAds.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    myAds.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    String message = "onAdFailedToLoad() with error code: " + errorCode;
                    Log.d("Google Ads", message);
                }
            });
        }
        this.myAds.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void closeAds() {
        this.myAds = null;
    }

    @Override
    public void checkToAds() {
        // The counter cycles 0 to 9: a 0 shows, 1 to 9 skip, and 10 wraps back to 0. If the ad is
        // not ready, the counter goes back to -1 so the very next call tries again instead of
        // waiting ten more.
        this.checkTime++;
        if (this.checkTime >= this.maxTimes) this.checkTime = 0;
        if (this.checkTime > 0) return;
        if (this.myAds != null) {
            if (this.myAds.isLoaded()) {
                this.myAds.show();
            } else {
                this.checkTime = -1;
                Log.d("Google Ads", "The interstitial wasn't loaded yet.");
            }
        }
    }

    @Override
    public boolean IsNoAds() {
        return false;
    }
}
