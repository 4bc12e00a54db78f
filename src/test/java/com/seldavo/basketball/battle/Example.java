/*
 * Example makes calls through the bridge to each SDK plugin and prints what comes back instead of
 * asserting. A call that names an event keeps listening, so show rescans every call registered so
 * far and prints only the resolutions added since its last pass. That way events caused by later
 * steps appear under the call that listens for them. Outside events are pushed in with
 * Robolectric: a started activity's result, Adjust.sendAttribution, advancing the main looper, and
 * a message handed straight to the messaging service.
 */
package com.seldavo.basketball.battle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.messaging.RemoteMessage;
import com.seldavo.sdk.firebase.MyFirebaseMessagingService;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: MainActivity under Robolectric, with the game script's part. It prints what
 * each call resolves and each event that reaches a listener.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private Script script;
    /**
     * Maps each call to how many of its resolutions have already been printed. LinkedHashMap keeps
     * the calls in the order they were made, so the output follows the script.
     */
    private final Map<PluginCall, Integer> printed = new LinkedHashMap<>();

    @Test
    public void run() {
        script = new Script();
        show("bridge.echo", script.call("echo", new JSObject().put("value", "hello")));
        show("bridge.call Main.getLocale", script.call("call", new JSObject().put("funcName", "Main.getLocale")));
        show("googlePlay isSignedIn", script.invoke("googlePlay", "isSignedIn", "{}", null));
        // A call given an event name becomes a listener. loadVideo listens on "adMob.callback",
        // where the plugin's callbacks arrive.
        show("adMob showVideo", script.invoke("adMob", "showVideo", "{}", "showVideo"));
        show("adMob loadVideo", script.invoke("adMob", "loadVideo", "{\"id\":7}", "adMob.callback"));
        show("googlePlay Purchase.getPurchases", script.invoke("googlePlay", "Purchase.getPurchases", "{}", "Purchase.getPurchases"));
        show("googlePlay doPay", script.invoke("googlePlay", "doPay", "{\"productId\":\"t1_coins_2k\",\"orderId\":\"o-1\"}", "doPay"));
        show("googlePlay doLogin", script.invoke("googlePlay", "doLogin", "{}", "googlePlay.callback"));
        // The player picks an account on the sign-in screen.
        Intent signIn = shadowOf(script.activity).getNextStartedActivityForResult().intent;
        // The screen's result is fed back as RESULT_OK with an account. It reaches the plugins
        // through MainActivity.onActivityResult, and any events it causes are printed by the next
        // show under the listeners registered earlier.
        shadowOf(script.activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT,
                new GoogleSignInAccount("1001", "player@example.com", "Player One")));
        // With a null call nothing new is registered; this only flushes events caused by the step
        // above.
        show("the sign-in screen returns an account", null);
        show("googlePlay doSilentlyLogin", script.invoke("googlePlay", "doSilentlyLogin", "{}", "signIn"));
        show("firebase onFireBaseCollectionEvent", script.invoke("firebase", "onFireBaseCollectionEvent", "{\"name\":\"level_up\",\"level\":3}", null));
        show("adjust setAdjustEventMap", script.invoke("adjust", "setAdjustEventMap", "{\"value\":{\"active\":\"tok1\"}}", null));
        show("adjust checkInviteFrom", script.invoke("adjust", "checkInviteFrom", "{}", "adjust.inviteFrom"));
        show("adjust network", script.invoke("adjust", "network", "{}", "adjust.network"));
        // The attribution service reports that a friend's invite brought the player.
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = "invite";
        attribution.clickLabel = "friend-42";
        attribution.network = "Organic";
        // The next show prints what the inviteFrom and network listeners received from this
        // attribution.
        Adjust.sendAttribution(attribution);
        show("adjust attribution", null);
        // Adjust's first session goes out 5.5 s after the start, and brings the adid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The adid is asked for only after the looper has moved on, so it exists by now.
        show("adjust GetAdjustAdId", script.invoke("adjust", "GetAdjustAdId", "{}", null));
        // The messaging server delivers a message with a notification.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("server",
                Collections.emptyMap(), new RemoteMessage.Notification("A new season starts")));
        // The message becomes notification id 0. No plugin call is involved, so its text is
        // printed directly.
        Notification notification = shadowOf(script.activity.getSystemService(NotificationManager.class)).getNotification(0);
        System.out.println("firebase message\n  -> notification: " + notification.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Prints what the new call resolved and each event that has since reached a listener.
     */
    private void show(String what, PluginCall call) {
        // " (listening)" marks a call that has resolved nothing yet and is waiting for its event.
        System.out.println(what + (call != null && call.getResolved().isEmpty() ? " (listening)" : ""));
        if (call != null) {
            // A new call starts with none of its resolutions printed.
            printed.put(call, 0);
        }
        // Replacing the value of a key already in the map changes no structure, so the put inside
        // forEach is allowed.
        printed.forEach((kept, count) -> {
            String event = kept.getString("eventName");
            // The list starts after what has already been printed: with count 1 and three
            // resolutions, items 1 and 2 are printed.
            for (JSObject resolved : kept.getResolved().subList(count, kept.getResolved().size())) {
                // A listener's lines are prefixed with its event name so that events can be told
                // apart from direct answers.
                System.out.println("  -> " + (event != null ? "event " + event + ": " : "") + resolved);
            }
            printed.put(kept, kept.getResolved().size());
        });
    }
}
