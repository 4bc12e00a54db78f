// Stand-in for the Adjust SDK, an attribution service. It keeps the config, the session callback
// parameters and each event tracked. The first session goes out on the main thread once the
// config's start delay has passed, and gives the app its adid. An attribution comes
// only when the README example or a test plays the service with sendAttribution.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Adjust {

    private static final String TAG = "Adjust";
    private static final String googleAdId = UUID.randomUUID().toString();
    private static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    private static AdjustConfig config;
    private static String adid;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d(TAG, "started for app token " + adjustConfig.appToken + ", session parameters " + sessionCallbackParameters);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            AdjustSessionSuccess success = new AdjustSessionSuccess();
            success.adid = adid = UUID.randomUUID().toString().replace("-", "");
            adjustConfig.onSessionTrackingSucceededListener.onFinishedSessionTrackingSucceeded(success);
        }, (long) (adjustConfig.delayStart * 1000));
    }

    public static void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        Log.d(TAG, "opened from " + url);
    }

    public static String getAdid() {
        return adid;
    }

    public static void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdsRead) {
        onDeviceIdsRead.onGoogleAdIdRead(googleAdId);
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    public static void onResume() {
        Log.d(TAG, "session resumed");
    }

    public static void onPause() {
        Log.d(TAG, "session paused");
    }

    public static List<AdjustEvent> getTrackedEvents() {
        return trackedEvents;
    }

    /**
     * Plays the service: sends an attribution to the app's listener.
     */
    public static void sendAttribution(AdjustAttribution attribution) {
        config.onAttributionChangedListener.onAttributionChanged(attribution);
    }
}
