// Stand-in for Google Mobile Ads' RewardedAd (see FullScreenAd).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        answerLoad(adUnitId, new RewardedAd(), loadCallback);
    }

    /**
     * Grants the reward at once, between shown and dismissed; nothing is displayed.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        present(activity, rewardListener);
    }
}
