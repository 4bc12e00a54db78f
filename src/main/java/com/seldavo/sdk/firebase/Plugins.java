/*
 * Firebase plugin for the base plugin system. On init it keeps the context, gets Firebase
 * Analytics for the activity, fetches the messaging token only to log it, and on API 33 and above
 * asks for notification permission. invoke dispatches on the method name. Analytics events become
 * a Bundle of string values, and every call returns a JSON string that carries a "success" flag.
 */
package com.seldavo.sdk.firebase;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Plugins extends com.seldavo.sdk.base.Plugins {
    /**
     * Static, so the context from the last init call is shared by all instances.
     * askNotificationPermission reads it, so init must set it before calling that method.
     */
    private static Context sContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String TAG = "firebase";
    /**
     * Code sent with the permission request. A result handler would need this value to recognize
     * the answer.
     */
    final int PERMISSION_REQUEST_CODE = 112;

    public Plugins() {
        super(TAG, 327680);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        sContext = context;

        Log.d(TAG, "call firebase.init ================== start ");
        // Uses mActivity from the base class, not the context argument.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
        Log.d(TAG, "call firebase.init ================== end ");

        // The fetch runs asynchronously. The listener runs later and only logs the token or the
        // failure; the token is not kept.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());

                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                Log.d(TAG, token);
            }
        });

        askNotificationPermission();
    }

    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        Log.d(TAG, "firebase: askNotificationPermission");
        // Notification permission is requested at runtime only from API 33 on. Below that the
        // check is skipped, and above it the request is made only when the permission is not yet
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(sContext, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
            }
        }
    }

    private void initPlugin(String appId) {
    }

    /**
     * Unknown method names fall to default and return {"success":false}, while getFirebaseId
     * returns "code" plus "success". The two event cases read "name" from info, so a null info
     * throws out of invoke, and PluginsManager logs that error.
     */
    @Override
    public String invoke(String method, JSONObject info) {
        JSONObject result = null;
        boolean isSuccess = false;
        try {
            switch (method) {
                case "shushuInitDelay":
                    isSuccess = true;
                    break;
                case "onCollectionUserProps":
                    isSuccess = true;
                    break;
                case "getFirebaseId":
                    result = new JSONObject();
                    String firebaseId = "0123456789";
                    Log.d(TAG, "firebaseId = " + firebaseId);
                    result.put("code", firebaseId);
                    isSuccess = true;
                    break;
                case "onFireBaseCollectionEvent":
                    String eventName = info.optString("name");
                    this._trackEvent(eventName, info);
                    isSuccess = true;
                    break;
                case "onCollectionTimeEvent":
                    String timeEventName = info.optString("name");
                    this._trackStart(timeEventName);
                    isSuccess = true;
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // Only result.put throws here. Rethrowing it unchecked sends it to the caller's catch
            // instead of a normal return.
            throw new RuntimeException(e);
        }

        try {
            if (result != null) {
                result.put("success", isSuccess);
            } else {
                // Builds {"success":true} or {"success":false} when no case created a result
                // object.
                result = new JSONObject(String.format("{\"%s\":%s}", "success", isSuccess ? "true" : "false"));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return (result != null) ? result.toString() : "";
    }

    private void _trackStart(String eventId) {
    }

    /**
     * Copies every key of props, "name" included, into the Bundle as a string and then logs
     * eventId. Any exception is swallowed, and the event is then not logged.
     */
    private void _trackEvent(String eventId, JSONObject props) {
        Bundle params = new Bundle();
        try {
            // Parses a copy from the text of props, so the caller's object is only read.
            JSONObject p = new JSONObject(props.toString());
            Iterator<String> it = p.keys();
            while (it.hasNext()) {
                String k = it.next();
                params.putString(k, p.getString(k));
            }
            mFirebaseAnalytics.logEvent(eventId, params);
        } catch (Exception e) {
        }
    }
}
