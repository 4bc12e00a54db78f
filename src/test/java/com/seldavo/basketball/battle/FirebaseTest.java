/*
 * These tests check the firebase plugin and MyFirebaseMessagingService under Robolectric. Startup
 * is expected to log the messaging token and ask for notification permission, and collection
 * events from the script should reach Analytics. Incoming messages are checked by kind: a data
 * message runs a worker off the main thread, while a notification message becomes a system
 * notification.
 */
package com.seldavo.basketball.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.seldavo.sdk.firebase.MyFirebaseMessagingService;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    private final Script script = new Script();
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
    /**
     * This depends on the field order: script must already have started the Activity before its
     * NotificationManager shadow is taken.
     */
    private final ShadowNotificationManager notifications = shadowOf(script.activity.getSystemService(NotificationManager.class));

    private static boolean logged(String tag, String msg) {
        // Messages are matched exactly, not by substring.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(msg));
    }

    @Test
    public void startLogsTheTokenAndAsksForNotifications() {
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        // Startup is expected to log the token that FirebaseMessaging hands out under the
        // "firebase" tag.
        assertTrue(logged("firebase", token.getResult()));
        // The test expects the most recent permission request to ask for POST_NOTIFICATIONS alone.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(script.activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void collectionEventsReachAnalyticsAsStrings() throws Exception {
        // The id is answered under the "code" field.
        assertEquals("0123456789", script.answer("firebase", "getFirebaseId", "{}").getString("code"));
        assertTrue(script.answer("firebase", "onFireBaseCollectionEvent", "{\"name\":\"win\",\"score\":7}").getBoolean("success"));
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(script.activity).getLoggedEvents();
        Pair<String, Bundle> event = events.get(events.size() - 1);
        assertEquals("win", event.first);
        // The number 7 arrives in the event bundle as the string "7".
        assertEquals("7", event.second.getString("score"));
        assertEquals("win", event.second.getString("name"));
        // Each of these names only needs to answer success.
        for (String name : new String[]{"onCollectionTimeEvent", "shushuInitDelay", "onCollectionUserProps"}) {
            assertTrue(name, script.answer("firebase", name, "{\"name\":\"level\"}").getBoolean("success"));
        }
        // An unknown method answers success false.
        assertFalse(script.answer("firebase", "nothing", "{}").getBoolean("success"));
    }

    @Test
    public void dataMessageRunsTheWorkerOffTheMainThread() throws Exception {
        service.onMessageReceived(new RemoteMessage("server", Collections.singletonMap("k", "v"), null));
        // The worker runs on another thread, so the test polls up to 100 times at 50 ms, about 5
        // s, and stops as soon as the line appears.
        for (int i = 0; i < 100 && !logged("MyWorker", "Performing long running task in scheduled job"); i++) {
            Thread.sleep(50);
        }
        assertTrue(logged("MyWorker", "Performing long running task in scheduled job"));
        // A message with data only posts no notification.
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void notificationMessageIsShownOnTheDefaultChannel() {
        service.onMessageReceived(new RemoteMessage("server", Collections.emptyMap(), new RemoteMessage.Notification("Game on")));
        Notification notification = notifications.getNotification(0);
        // The channel and title are fixed values, and the text is the message body.
        assertEquals("fcm_default_channel", notification.getChannelId());
        assertEquals("FCM Message", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Game on", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bodylessNotificationShowsNothingAndNewTokensAreLogged() {
        // A notification with a null body is not posted at all.
        service.onMessageReceived(new RemoteMessage("server", Collections.emptyMap(), new RemoteMessage.Notification(null)));
        assertTrue(notifications.getAllNotifications().isEmpty());
        service.onNewToken("t-1");
        assertTrue(logged("MyFirebaseMsgService", "Refreshed token: t-1"));
    }
}
