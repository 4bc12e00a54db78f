/*
 * Bridges a JavaScript-facing plugin host to the Adjust attribution SDK. init reads the
 * BUILD_CHANNEL manifest entry and starts Adjust at once only for the googlePlay channel. For
 * other channels the start waits for the "adjustInitDelay" action, and the inited flag keeps
 * Adjust to a single start. invoke dispatches string actions from the host and turns game events
 * into Adjust events through eventMap, which maps names to tokens. The host must fill eventMap
 * with "setAdjustEventMap" before any event can be tracked. Adjust callbacks send the invite label
 * and network back through notifyJavascript and store the ad id in the static adjustAdId.
 */
package com.seldavo.sdk.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.seldavo.sdk.base.PluginsManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class Plugins extends com.seldavo.sdk.base.Plugins {
    private static final String TAG = "adjust";

    public Plugins() {
        super(TAG, 512);
    }

    /**
     * Shared by all instances and returned by the GetAdjustAdId action and method. It starts
     * empty, _getGoogleAdId overwrites it, and each successful session callback sets it again.
     */
    public static String adjustAdId = "";
    /**
     * Set only from the attribution callback; until one arrives the notify helpers send the quoted
     * text "null".
     */
    private String inviteFrom = null;
    private String network = null;
    /**
     * Set by both init and initDelay; once true, later initDelay calls return without touching
     * Adjust.
     */
    private boolean inited = false;

    private void _notifyInviteFrom() {
        // String.valueOf turns a null inviteFrom into "null" and quote wraps that in JSON quotes,
        // so JavaScript always receives a string literal, never a bare null.
        notifyJavascript(name, "inviteFrom", JSONObject.quote(String.valueOf(inviteFrom)));
    }
    private void _notifyNetwork() {
        notifyJavascript(name, "network", JSONObject.quote(String.valueOf(network)));
    }

    /**
     * Only clears the cached value and sends nothing, so a later checkInviteFrom reports "null"
     * until a new invite attribution arrives.
     */
    private void _clearInviteFrom() { inviteFrom = null; }

    @Override
    public void init(Context context) {
        super.init(context);
        Log.d(TAG, "call adjust.init ================== start ");

        String buildChannel = "";
        try {

            // Reads the manifest meta-data of the host activity's package; if the package is not
            // found, buildChannel stays empty and Adjust is not started here.
            ApplicationInfo applicationInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            buildChannel = applicationInfo.metaData.getString("BUILD_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Any channel other than googlePlay skips the start and leaves it to a later
        // adjustInitDelay action from JavaScript.
        if (buildChannel.equals("googlePlay")) {
            initDelay(context);
            inited = true;
        }
        Log.d(TAG, "call adjust.init ================== ended " + buildChannel);
    }

    private void initDelay(Context context) {
        // Guards against starting Adjust a second time.
        if (inited) {
            return;
        }
        inited = true;
        Log.d(TAG, "call adjust.initDelay ================== start ");
        String appToken = "";
        String shushuId = "none";
        try {
            JSONObject getDistinctIdRequest = new JSONObject();
            // Asks the shushu plugin for its distinct id with an empty JSON request. If the
            // manifest lookup below then fails, this id is still used while appToken stays empty.
            shushuId = PluginsManager.getInstance().invokePlugin("shushu", "getDistinctIdQuick", getDistinctIdRequest.toString());

            ApplicationInfo applicationInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            Log.d(TAG, "get adjust distinctId: " + shushuId);
            appToken = applicationInfo.metaData.getString("ADJUST_APPTOKEN");
            Log.d(TAG, appToken);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Added before Adjust.onCreate so that sessions tracked from the start carry the distinct
        // id.
        Adjust.addSessionCallbackParameter("ta_distinct_id", shushuId);
        AdjustConfig config = new AdjustConfig(mActivity, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setLogLevel(LogLevel.DEBUG);

            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    Log.d(TAG, "Attribution callback called!");
                    // Only attributions from the tracker named invite set inviteFrom; network is
                    // refreshed and sent on every attribution change.
                    if (attribution.trackerName.equals("invite")) {
                        inviteFrom = attribution.clickLabel;
                        _notifyInviteFrom();
                    }
                    network = attribution.network;
                    _notifyNetwork();
                }
            });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess success) {
                Log.d(TAG, "Event success callback called!");
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure failure) {
                Log.d(TAG, "Event failure callback called!");
            }
        });
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess success) {
                Log.d(TAG, "Session success callback called!");
                // The adid is known once the first session has been tracked.
                adjustAdId = success.adid;
            }
        });
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure failure) {
                Log.d(TAG, "Session failure callback called!");
            }
        });
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                Log.d(TAG, "Deferred deep link callback called!");
                // Returning true lets the SDK go on and open the deferred deep link.
                return true;
            }
        });
        config.setSendInBackground(true);
        // Start delay in seconds; with send-in-background on, tracking also goes out while the app
        // is in the background.
        config.setDelayStart(5.5);

        Adjust.onCreate(config);
        // Forwards resume and pause of every activity in the application to Adjust; the inited
        // guard keeps this from being registered twice.
        mActivity.getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        this._getGoogleAdId();

        // Passes the launching intent's data URI to Adjust, so a deep link that opened the app can
        // be attributed.
        Adjust.appWillOpenUrl(mActivity.getIntent().getData(), context);
        Log.d(TAG, "call adjust.initDelay ================== ended ");
    }

    /**
     * Each handled action answers {"success":true}, except GetAdjustAdId, which returns the raw ad
     * id. An unknown action answers {"success":false}. An onPayResult whose success is not 1 still
     * answers true but tracks nothing.
     */
    @Override
    public String invoke(String action, JSONObject request) {
        JSONObject response = null;
        boolean success = true;
        switch(action) {
            case "checkInviteFrom":
                _notifyInviteFrom();
                break;
            case "clearInviteFrom":
                _clearInviteFrom();
                break;
            case "GetAdjustAdId":
                return adjustAdId;
            case "adjustInitDelay":
                initDelay(mActivity);
                break;
            case "onUserRegister":
                _trackEventRegister(request);
                break;
            case "onPayResult":
                if (request.optInt("success") == 1) {
                    _trackEventPurchaseSuccess(request);
                }
                break;
            case "setAdjustEventMap":
            {
                // {
                //    "eventName": eventToken
                // }
                eventMap.clear();

                // Replaces the whole map and drops null or empty tokens. For example,
                // {"value":{"active":"t1","register":""}} leaves only active mapped to t1, and a
                // missing value leaves the map empty.
                JSONObject eventTokenMap = request.optJSONObject("value");
                if (eventTokenMap != null) {
                    Iterator<String> it = eventTokenMap.keys();
                    while(it.hasNext()) {
                        String mapKey = it.next();
                        String mapValue = eventTokenMap.optString(mapKey, null);

                        if (mapValue != null && mapValue.length() > 0) {
                            eventMap.put(mapKey, mapValue);
                        }
                    }
                }

                // Tracks the active event each time the map is set; nothing is sent if active has
                // no token.
                _trackEventActive();
            }
            break;
            case "onCollectionEvent":
            {
                _trackCustomEvent(request);
            }
            break;
            case "network":
                _notifyNetwork();
                break;

            default:
                success = false;
        }
        try {
            // Builds the reply by formatting and then parsing JSON; if parsing threw, the method
            // returns an empty string.
            String fmt = "{\"%s\":%s}";
            response = new JSONObject(String.format(fmt, "success", success ? "true" : "false"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response != null ? response.toString(): "";
    }


    /**
     * Static, so it holds no reference to the plugin; Adjust only needs resume and pause, so the
     * other callbacks do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }
    }


    private void _getGoogleAdId() {
        // Null until the first session, which is held back; the session callback refreshes it.
        adjustAdId = Adjust.getAdid();
        // The Google ad id read here is only logged, not stored.
        Adjust.getGoogleAdId(mActivity, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                Log.d(TAG, "googleAdId");
            }
        });
    }

    /**
     * Returns the same value as the GetAdjustAdId action, for Java callers.
     */
    public String GetAdjustAdId() {return adjustAdId;}



    private HashMap<String /* eventName */, String /* eventToken */> eventMap = new HashMap<>();
    /**
     * Accepts either a token or an event name. A value already in the map is used as the token
     * itself; otherwise a known name is looked up. For example, with {"purchase":"abc"}, both
     * "abc" and "purchase" yield an event with token abc, and anything else yields null, so the
     * caller tracks nothing.
     */
    private AdjustEvent _getEvent(String name) {
        AdjustEvent ret = null;

        if (eventMap.containsValue(name)) {
            ret = new AdjustEvent(name);
        } else if (eventMap.containsKey(name)) {
            ret = new AdjustEvent(eventMap.get(name));
        }

        return ret;
    }

    private void _trackEventRegister(JSONObject data) {
        AdjustEvent event = _getEvent("register");
        if (event == null) {
            return;
        }

        {
            // optString gives an empty string when name is absent, so the loginType parameter is
            // still added.
            String loginType = data.optString("name");
            event.addCallbackParameter("loginType", loginType);
        }

        Adjust.trackEvent(event);
    }

    private void _trackEventActive() {
        AdjustEvent event = _getEvent("active");
        if (event == null) {
            return;
        }

        Adjust.trackEvent(event);
    }

    private void _trackEventPurchaseSuccess(JSONObject data) {
        AdjustEvent event = _getEvent("purchase");
        if (event == null) {
            return;
        }

        // price is given in cents
        {
            // For example, a price of 199 becomes 1.99 in the currency named by priceType, and a
            // missing price becomes 0.0.
            double price = data.optInt("price") * 0.01;
            String priceType = data.optString("priceType");
            event.setRevenue(price, priceType);
        }
        {
            String orderId = data.optString("orderId");
            event.setOrderId(orderId);
        }
        Adjust.trackEvent(event);
    }

    private void _trackCustomEvent(JSONObject data) {
        // The name selects the event through _getEvent, so it must be a mapped name or a mapped
        // token.
        String eventName = data.optString("name");

        AdjustEvent event = _getEvent(eventName);
        if (event == null) {
            return;
        }

        {
            // Copies every request field with a non-empty optString value as a callback parameter,
            // including the name field itself.
            Iterator<String> it = data.keys();
            while(it.hasNext()) {
                String mapKey = it.next();
                String mapValue = data.optString(mapKey, null);
                if (mapValue != null && mapValue.length() > 0) {
                    event.addCallbackParameter(mapKey, mapValue);
                }
            }
        }
        Adjust.trackEvent(event);
    }

}
