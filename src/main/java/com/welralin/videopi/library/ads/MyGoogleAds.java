/*
 * Wraps the ads SDK calls behind one object. The calls must come in order: initAdMobId initialises
 * the SDK and sets the context, initRewardedVideo creates the rewarded ad on that context, and
 * only then can the ad be loaded and shown; onDestroy releases it. Each banner load and each
 * rewarded video shown adds one to the counter, whose starting value comes from initCounter.
 */
package com.welralin.videopi.library.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * The app's use of the Google Mobile Ads SDK: banners and the rewarded video. The counter counts
 * the ads shown; MainActivity keeps it in SaveData between starts.
 */
public class MyGoogleAds {
    private static final String ADMOB_APP_ID = "ca-app-pub-3940256099942544~3347511713";
    private static final String REWARDED_VIDEO_ID = "ca-app-pub-3940256099942544/5224354917";

    private Context context;
    private int counter;
    private RewardedVideoAd rewardedVideoAd;

    public void setContext(Context context) {
        this.context = context;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * With reset true the stored value is discarded and counting starts at 0.
     */
    public void initCounter(int counter, boolean reset) {
        this.counter = reset ? 0 : counter;
    }

    public void initAdMobId(Activity activity) {
        context = activity;
        MobileAds.initialize(activity, ADMOB_APP_ID);
    }

    public void displayAdMobBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
        // The count rises when the load is requested, not when the ad arrives.
        counter++;
    }

    public void initRewardedVideo(RewardedVideoAdListener listener) {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(listener);
    }

    public boolean isVideoAdLoaded() {
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    /**
     * Needs initRewardedVideo to have run first; the listener set there hears how loading ends.
     */
    public void loadRewardedVideoAd() {
        rewardedVideoAd.loadAd(REWARDED_VIDEO_ID, new AdRequest.Builder().build());
    }

    public void displayRewardedVideoAd() {
        // Until the ad has loaded this does nothing and counts nothing.
        if (isVideoAdLoaded()) {
            counter++;
            rewardedVideoAd.show();
        }
    }

    public void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(context);
        }
    }
}
