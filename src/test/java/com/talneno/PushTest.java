/*
 * Checks how push broadcasts are handled when the country is China. While the app runs, a dialog
 * asks whether to open the message's link. When the app is away, a notification is posted, and
 * tapping it goes through SplashActivity to MainActivity with the link. Duplicate ids, foreign
 * links, messages without data and pushes outside China are filtered out. Each message is a
 * broadcast with an action code and a UTF-8 JSON payload, and AppSupport.idle lets the receiver
 * run before the checks. Preferences, including the badge count, are wiped before each test, while
 * the country property is set once for the class.
 */
package com.talneno;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.talneno.activity.MainActivity;
import com.talneno.activity.SplashActivity;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages (GeTui, in China) and the deep link they open. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The deep link that each test expects the app to open.
     */
    private static final String LINK = "talneno://shop?model_key=mugs";

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backendInChina() {
        // Read when the backend stand-in starts, on the first start of the app in this JVM.
        System.setProperty("talneno.country", "CN");
    }

    @AfterClass
    public static void backendSettingCleared() {
        // Cleared so that later test classes in the same JVM see the default country.
        System.clearProperty("talneno.country");
    }

    @Before
    public void freshInstall() {
        PrefManager.clearAll(app);
        // The badge counter lives in this preferences file, which PrefManager.clearAll is not
        // relied on to clear.
        app.getSharedPreferences("com.talneno.me", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** A push message as the push service broadcasts it to the app. */
    private void push(String id, String link, String message) throws InterruptedException {
        // The JSON is built by joining strings, so the id, link and message must not contain
        // quotes or backslashes. The id also becomes the notification id: "102" gives notification
        // 102.
        broadcast(10001, "payload", ("{\"data\": {\"notification_id\": \"" + id + "\", \"deep_link\": \"" + link
                + "\", \"message\": \"" + message + "\"}}").getBytes(StandardCharsets.UTF_8));
    }

    private void broadcast(int action, String key, Object value) throws InterruptedException {
        Intent intent = new Intent("com.igexin.sdk.action.talneno");
        intent.putExtra("action", action);
        // Payloads are sent as byte arrays and the client id as a string; any other value type
        // fails the cast.
        if (value instanceof byte[]) {
            intent.putExtra(key, (byte[]) value);
        } else {
            intent.putExtra(key, (String) value);
        }
        app.sendBroadcast(intent);
        AppSupport.idle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private int badge() {
        // Reads the badge counter, which is 0 when nothing has been counted.
        return app.getSharedPreferences("com.talneno.me", Context.MODE_PRIVATE).getInt("badger_times", 0);
    }

    @Test
    public void pushWhileTheAppRunsAsksToOpenItsLink() throws Exception {
        AppSupport.startApp();
        assertEquals("CN", Talneno.COUNTRY_CODE);
        // Reset so that the latest dialog is the push's, not one left over from startup.
        ShadowAlertDialog.reset();
        push("101", LINK, "New mugs are in");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New mugs are in", shadowOf(dialog).getMessage().toString());
        assertEquals("Talneno", shadowOf(dialog).getTitle().toString());
        // While the app runs, no notification is posted, and the badge stays at 0.
        assertTrue(notifications().getAllNotifications().isEmpty());

        AppSupport.answer(true);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(LINK, open.getStringExtra("deeplinkid"));
        // The link opens MainActivity with the link in "deeplinkid". The new-task flag is set,
        // which the platform requires when an activity is started from outside an activity.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0, badge());
    }

    @Test
    public void pushWhileTheAppIsAwayPostsANotificationThatOpensTheLink() throws Exception {
        // passSplash(null) only moves past the splash screen, and the push then arrives while the
        // app is away.
        AppSupport.passSplash(null);
        push("102", LINK, "New mugs are in");
        Notification notification = notifications().getNotification(102);
        assertEquals("New mugs are in", shadowOf(notification).getContentText().toString());
        // The posted notification raises the badge count to 1.
        assertEquals(1, badge());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(LINK, tap.getDataString());
        // Passing the tap intent through the splash gives the MainActivity intent carrying the
        // same link.
        Intent main = AppSupport.passSplash(tap);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(LINK, main.getStringExtra("deeplinkid"));
        assertEquals(Boolean.FALSE, Talneno.DEEPLINK_DEBUG);
    }

    @Test
    public void duplicateForeignLinkAndOutOfCountryPushes() throws Exception {
        AppSupport.passSplash(null);
        push("103", LINK, "New mugs are in");
        push("103", LINK, "New mugs are in");
        // A second push with id 103 posts no new notification and leaves the badge at 1.
        assertEquals(1, notifications().size());
        assertEquals(1, badge());

        // A link that isn't the app's gets a notification that opens nothing.
        push("104", "http://example.com/sale", "Sale");
        assertNull(notifications().getNotification(104).contentIntent);
        // A message without data shows nothing.
        broadcast(10001, "payload", "{\"message\": \"hi\"}".getBytes(StandardCharsets.UTF_8));
        // Notifications 103 and 104 remain, and the message without data adds none.
        assertEquals(2, notifications().size());

        // Outside China the push service is not the app's: its messages are ignored.
        PrefManager.setCountryCode(app, "TW");
        // With the saved country changed to TW, the splash runs again and the next push is
        // dropped.
        AppSupport.passSplash(null);
        push("105", LINK, "New mugs are in");
        assertEquals(2, notifications().size());
    }

    @Test
    public void clientIdIsKeptWhileTheAppRuns() throws Exception {
        AppSupport.startApp();
        broadcast(10002, "clientid", "getui-client-1");
        // The client id is kept both in Talneno.GetUiId and in the default preferences under
        // "registration_id".
        assertEquals("getui-client-1", Talneno.GetUiId);
        assertEquals("getui-client-1", PreferenceManager.getDefaultSharedPreferences(app).getString("registration_id", ""));
    }
}
