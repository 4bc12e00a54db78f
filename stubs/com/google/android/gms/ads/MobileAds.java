// Stand-in for Google Mobile Ads' MobileAds: initializing completes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.d("MobileAds", "initialize");
        // Calls back at once, where Google's SDK calls back later.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
