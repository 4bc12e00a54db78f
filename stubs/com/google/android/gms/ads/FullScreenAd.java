// The Google Mobile Ads stand-in's own base of its full-screen ads: a plain test-ad service. A load
// with a unit id answers onAdLoaded on the main thread, one with none answers onAdFailedToLoad.
// Showing reports the ad shown, earns the reward where the ad has one, then reports it dismissed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {

    private FullScreenContentCallback callback = new FullScreenContentCallback() {
    };

    protected static <AdT> void answerLoad(String adUnitId, AdT ad, AdLoadCallback<AdT> loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError("No ad unit id"));
            } else {
                Log.d("MobileAds", "test ad loaded for " + adUnitId);
                loadCallback.onAdLoaded(ad);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void present(Activity activity, OnUserEarnedRewardListener rewardListener) {
        callback.onAdShowedFullScreenContent();
        if (rewardListener != null) {
            rewardListener.onUserEarnedReward(new RewardItem());
        }
        callback.onAdDismissedFullScreenContent();
    }
}
