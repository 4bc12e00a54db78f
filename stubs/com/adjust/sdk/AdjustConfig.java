// Stand-in for Adjust's AdjustConfig. Of its listeners only the attribution and session success
// ones are kept: the stand-in reports no failures or event results and opens no deferred deep link.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    OnAttributionChangedListener onAttributionChangedListener;
    OnSessionTrackingSucceededListener onSessionTrackingSucceededListener;
    double delayStart;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        onAttributionChangedListener = listener;
    }

    public void setLogLevel(LogLevel logLevel) {
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener listener) {
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener) {
        onSessionTrackingSucceededListener = listener;
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener listener) {
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
    }

    public void setSendInBackground(boolean sendInBackground) {
    }

    public void setDelayStart(double delayStart) {
        this.delayStart = delayStart;
    }
}
