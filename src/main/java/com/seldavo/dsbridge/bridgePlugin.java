/*
 * Exposes a Capacitor plugin with three JavaScript-callable methods. echo round-trips a value
 * through the bridge helper. invoke forwards pluginName, funcName and params by reflection to an
 * external PluginWrapper class on the main thread; it resolves with the wrapper's result or, when
 * an eventName is given, registers the call as a listener. call answers a fixed set of function
 * names locally. dispatchEvent lets native code push JSON events to those listeners through the
 * last constructed instance, so a plugin must be constructed before dispatchEvent is used.
 */
package com.seldavo.dsbridge;

import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;

@CapacitorPlugin(name = "bridge")
public class bridgePlugin extends Plugin {

    /**
     * Logs the value and returns it for echo.
     */
    private bridge implementation = new bridge();
    /**
     * Each constructor call sets this, so it holds the latest instance; dispatchEvent reads it and
     * needs one to exist.
     */
    private static bridgePlugin plugin;

    public bridgePlugin() {
        super();
        plugin = this;
    }

    @PluginMethod
    public void echo(PluginCall call) {
        // A missing value key gives null, which bridge.echo logs as the text null and returns, so
        // the resolved object carries a null value.
        String value = call.getString("value");

        JSObject ret = new JSObject();
        ret.put("value", implementation.echo(value));
        call.resolve(ret);
    }

    @PluginMethod
    public void invoke(PluginCall call) {
        // The lookup, the wrapper call and the resolve all run on the Android main thread, not on
        // the caller's thread.
        getBridge().executeOnMainThread(() -> {
            String pluginName = call.getString("pluginName");
            String funcName = call.getString("funcName");
            String params = call.getString("params");

            boolean eventInvoked = call.getString("eventName") != null;

            // Calls carrying an event name are kept as listeners instead of being resolved
            if (eventInvoked) {
                addListener(call);
            }

            Object result = null;

            try {
                Class<?> invokerClass = Class.forName("com.seldavo.sdk.sdks.PluginWrapper");
                // The target is found by name at runtime and must offer invoke(String, String,
                // String); its return value becomes the result.
                Method invokerMethod = invokerClass.getMethod("invoke", String.class, String.class, String.class);
                result = invokerMethod.invoke(invokerClass, pluginName, funcName, params);
            } catch (ClassNotFoundException e) {
                // Any reflection failure, including an exception thrown inside the wrapper, is
                // rethrown unchecked on the main thread, and the call is not resolved here.
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }

            if (!eventInvoked) {
                JSObject ret = new JSObject();
                ret.put("pluginName", pluginName);
                ret.put("funcName", funcName);
                ret.put("params", params);
                // An absent result omits the key instead of sending null.
                if (result != null) {
                    ret.put("result", result);
                }
                call.resolve(ret);
            }
        });

    }

    private String getSystemLanguage() {
        Locale currentLocale;

        // From API 24 the first entry of the user's locale list is used; earlier versions use the
        // default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = LocaleList.getDefault().get(0);
        } else
            currentLocale = Locale.getDefault();

        // For example, English in the United States gives en_US; a locale with no country gives
        // en_ with a trailing underscore.
        return currentLocale.getLanguage() + "_" + currentLocale.getCountry();
    }

    @PluginMethod
    public void call(PluginCall call) {
        getBridge().executeOnMainThread(() -> {
            String pluginName = call.getString("pluginName");
            String funcName = call.getString("funcName");
            String params = call.getString("params");

            String result = null;

            // A call without a funcName is rejected. Every listed name except the identity and
            // locale ones, and any unlisted name, resolves with no "result" key.
            if (funcName != null) {
                if (funcName.equals("Main.getDeviceId")) {
                    // Identity values are fixed literals returned as they are, not read from the
                    // device or an account.
                    result = "android-206f-4bd9";
                } else if (funcName.equals("Main.getLocale")) {
                    result = getSystemLanguage();
                } else if (funcName.equals("Main.openUrl") ||
                        funcName.equals("Main.closeSplashScreen") ||
                        funcName.equals("Main.displaySplashScreen")) {
                    result = null;
                } else if (funcName.equals("Services.signInSilently") ||
                        funcName.equals("Services.signIn") ||
                        funcName.equals("Services.isSignedIn") ||
                        funcName.equals("Services.signOut")) {
                    result = null;
                } else if (funcName.equals("Services.getUserId")) {
                    result = "android-95598d644694";
                } else if (funcName.equals("Services.getUserName")) {
                    result = "android-name";
                } else if (funcName.equals("Data.loadData") ||
                        funcName.equals("Data.saveData") ||
                        funcName.equals("Data.flushData")) {
                    result = null;
                } else if (funcName.equals("Purchase.initializePayments") ||
                        funcName.equals("Purchase.getPurchases") ||
                        funcName.equals("Purchase.consumePurchase")) {
                    result = null;
                } else if (funcName.equals("Ad.loadAd") ||
                        funcName.equals("Ad.showAd") ||
                        funcName.equals("Ad.getGoogleAdId")) {
                    result = null;
                } else if (funcName.equals("Notifications.scheduleLocalNotification")) {
                    result = null;
                }

                JSObject ret = new JSObject();
                ret.put("pluginName", pluginName);
                ret.put("funcName", funcName);
                ret.put("params", params);
                if (result != null) {
                    ret.put("result", result);
                }

                call.resolve(ret);
            } else {
                call.reject("funcName is missing");
            }
        });
    }

    /**
     * Parses json into an object and sends it to listeners registered under eventName, such as
     * invoke calls that carried that name; malformed JSON is rethrown as a RuntimeException.
     */
    public static void dispatchEvent(String eventName, String json) {
        try {
            Log.d("bridgePlugin", "dispatchEvent...." + eventName + ", json = " + json);
            JSObject ret = new JSObject(json);
            plugin.notifyListeners(eventName, ret);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
