// Stand-in for Google Mobile Ads' InterstitialAd (see FullScreenAd).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        answerLoad(adUnitId, new InterstitialAd(), loadCallback);
    }

    /**
     * Reports shown then dismissed at once; the activity is unused.
     */
    public void show(Activity activity) {
        present(activity, null);
    }
}
