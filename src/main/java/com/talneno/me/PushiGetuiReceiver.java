/*
 * Handles push broadcasts from the Getui SDK, but only while Talneno.COUNTRY_CODE equals "cn"
 * ignoring case; every other broadcast is ignored. Action 10001 carries a JSON payload whose
 * nested data object supplies a message, a deep link and a notification id. Each id is checked
 * against a static list so it is handled once per process, then the message is shown through
 * showDialog when Talneno.isMainActivityRunning is true, or else as a system notification plus a
 * higher launcher badge. Action 10002 carries the client id, which is copied to Talneno.GetUiId
 * and, while the main activity runs, saved with the app version and sent to the server.
 */
package com.talneno.me;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;

import com.talneno.activity.MainActivity;
import com.talneno.activity.SplashActivity;
import com.talneno.network.retrofit.ApiAccount;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives Getui broadcasts and only acts on them when Talneno.COUNTRY_CODE is "cn". Payload
 * messages become a dialog or a notification, and client ids are saved and sent to the server.
 */
public class PushiGetuiReceiver extends BroadcastReceiver {

    /**
     * The tag used to log to adb console.
     **/
    private static final String TAG = "PushiGetuiReceiver";

    /**
     * The key used to save the client id in the default preferences
     **/
    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * The key used to save the app version in the default preferences
     **/
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Each raw payload string is appended here followed by a newline. Being public and static, it
     * accumulates across receiver instances for the life of the process and can be read from other
     * classes.
     */
    public static StringBuilder payloadData = new StringBuilder();

    /**
     * The builder used to create the deep link notification.
     **/
    private NotificationCompat.Builder builder;

    /**
     * The mNotificationId
     **/
    private String mNotificationId = "1234";

    /**
     * If the user presses the continue button the app jumps to this link
     */
    private String mDeepLink = "";

    /**
     * The message
     */
    private String mMessage = "";

    /**
     * Set only just before showDialog is called, because the dialog and its continue button both
     * build on this context.
     */
    private Context mContext;
    // Getui client id
    private String getUiCid = "";

    // Ids of the notifications already handled
    private static ArrayList<String> mDuplicateNotifications = new ArrayList<String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        // A null country code skips the whole method, and "CN" passes as well as "cn".
        if (Talneno.COUNTRY_CODE != null && Talneno.COUNTRY_CODE.equalsIgnoreCase("cn")) {


            Log.d(TAG, "check this comming " + bundle.getInt("action"));
            // Bundle.getInt returns 0 when "action" is absent, so such a broadcast reaches the
            // default branch and does nothing.
            switch (bundle.getInt("action")) {

                // Payload message
                case 10001:

                    byte[] payload = bundle.getByteArray("payload");

                    if (payload != null) {
                        // Decoded with the platform default charset.
                        String data = new String(payload);

                        payloadData.append(data);
                        payloadData.append("\n");

                        try {
                            // The fields come from the nested "data" object. A payload without it
                            // makes getJSONObject throw JSONException, so nothing is shown and
                            // nothing is added to the duplicate list.
                            JSONObject jsonObj = NBSJSONObjectInstrumentation.init(data);

                            jsonObj = jsonObj.getJSONObject("data");

                            // Each key is optional. An absent key leaves the field as it was, so a
                            // fresh instance with no notification_id keeps "1234".
                            if (jsonObj.has("deep_link")) {

                                mDeepLink = jsonObj.getString("deep_link");
                            }

                            if (jsonObj.has("message")) {

                                mMessage = jsonObj.getString("message");
                            }

                            if (jsonObj.has("notification_id")) {

                                mNotificationId = jsonObj.getString("notification_id");
                            }

                            // Example: two payloads that both carry notification_id "42"; the
                            // first adds "42" and is shown, the second returns here. The list is
                            // static and only ever added to, so ids stay remembered until the
                            // process ends.
                            if (mDuplicateNotifications.contains(mNotificationId)) {
                                return;
                            }

                            // The id is recorded before anything is displayed, so if the display
                            // step later fails, the id still counts as handled and a resend with
                            // the same id is dropped.
                            mDuplicateNotifications.add(mNotificationId);


                            if (Talneno.isMainActivityRunning) {
                                mContext = context;

                                showDialog();
                            } else {
                                Log.d(TAG, "check mDeepLink.length() = " + mDeepLink.length());
                                // Increase the badge count stored in the shared preferences.
                                SharedPreferences sharedPreferences = context.getSharedPreferences("com.talneno.me", Context.MODE_PRIVATE);

                                // Example: a stored count of 2 becomes 3, is committed
                                // synchronously and then shown on the launcher icon as 3. This
                                // counter lives in the "com.talneno.me" preferences file, not the
                                // default preferences that hold the client id.
                                int currentBadgerTimes = sharedPreferences.getInt("badger_times", 0);
                                currentBadgerTimes++;
                                sharedPreferences.edit().putInt("badger_times", currentBadgerTimes).commit();

                                ShortcutBadger.applyCount(context, currentBadgerTimes);

                                Bitmap largeIcon = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.img_logo_96_g);

                                // Only links containing "talneno" get a tap action. The other
                                // notification has no content intent and no auto-cancel.
                                if (mDeepLink.contains("talneno")) {
                                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.gcm_cp_ico_48x48)
                                            .setLargeIcon(largeIcon)
                                            .setContentTitle(context.getString(R.string.app_name))
                                            .setContentText(mMessage)
                                            .setAutoCancel(true);

                                    // The deep link becomes the view intent's data, but the
                                    // explicit SplashActivity component means the intent goes
                                    // there whatever the link's scheme.
                                    Uri uri = Uri.parse(mDeepLink);

                                    Intent splashScreenIntent = new Intent(Intent.ACTION_VIEW, uri, context, SplashActivity.class);
                                    splashScreenIntent.putExtra("getUiCid", getUiCid);
                                    splashScreenIntent.putExtra("mDeepLink", mDeepLink);
                                    splashScreenIntent.addCategory(Intent.CATEGORY_BROWSABLE);

                                    // A pending intent with request code 0 whose intent matches by
                                    // action, data, component and categories is cancelled and
                                    // replaced, so the new extras take effect.
                                    PendingIntent pIntent = PendingIntent.getActivity(context, 0, splashScreenIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                                    builder.setContentIntent(pIntent);
                                    // notification_id must parse as an int. A
                                    // NumberFormatException is caught below.
                                    mNotificationManager.notify(Integer.parseInt(mNotificationId), builder.build());
                                } else {
                                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    // Uses the framework builder rather than NotificationCompat.
                                    // The id is parsed the same way as in the other branch, so a
                                    // non-numeric id also ends in the NumberFormatException
                                    // handler.
                                    Notification.Builder builderNotification = new Notification.Builder(context).setLargeIcon(largeIcon).setSmallIcon(R.drawable.gcm_cp_ico_48x48)
                                            .setContentTitle(context.getString(R.string.app_name))
                                            .setContentText(mMessage);

                                    Notification notification = builderNotification.build();
                                    // The payload id becomes the notification id, so "42" is
                                    // posted as 42, and posting an id already on screen replaces
                                    // that notification.
                                    mNotificationManager.notify(Integer.parseInt(mNotificationId), notification);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            // By this point the badge count has already been incremented and
                            // committed, so a non-numeric id still raises the badge even though no
                            // notification is posted.
                            e.printStackTrace();
                        }
                    }
                    break;
                // Client id received
                case 10002:

                    getUiCid = bundle.getString("clientid");
                    // Talneno.GetUiId is updated even when the main activity isn't running; only
                    // the preference save and the server update below depend on that check.
                    Talneno.GetUiId = getUiCid;

                    if (Talneno.isMainActivityRunning) {
                        /**
                         * Get the current shared preferences.
                         */
                        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // getAppVersion throws RuntimeException if the package isn't found, which
                        // would end onReceive before anything is saved.
                        final int appVersion = getAppVersion(context);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(PROPERTY_REG_ID, getUiCid);

                        editor.putInt(PROPERTY_APP_VERSION, appVersion);
                        // commit writes synchronously, so both values are on disk before the
                        // server call starts.
                        editor.commit();

                        // Talneno is initialised first when TalnenoApplication.mRequestQueue is
                        // still null, so this runs before the update call below.
                        if (TalnenoApplication.mRequestQueue == null) {
                            Talneno.init(context);
                        }

                        // Send the client id to the server.
                        ApiAccount.updateDevice("getUi", getUiCid, context);

                        return;
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Reads mContext, mMessage, mDeepLink and getUiCid, so onReceive must set these fields before
     * calling it. The continue button opens MainActivity with the link under "deeplinkid" and the
     * client id under "getUiCid"; cancel only dismisses the dialog.
     */
    public void showDialog() {
        Log.i("gcm", "show dialog function");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.app_name);
        builder.setMessage(mMessage);

        builder.setPositiveButton(R.string.push_continue, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                Intent splashScreenIntent = new Intent();
                splashScreenIntent.setClass(mContext, MainActivity.class);
                splashScreenIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Needed because mContext is the receiver's context, not an activity, and starting
                // an activity from such a context requires a new task.
                splashScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                splashScreenIntent.putExtra("deeplinkid", mDeepLink);
                splashScreenIntent.putExtra("getUiCid", getUiCid);

                mContext.startActivity(splashScreenIntent);
            }
        });

        builder.setNegativeButton(R.string.push_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();

        Log.i("gcm", "show dialog done");

        // The receiver's context has no activity window to attach to, so the dialog is given a
        // system alert window type. If the window still can't be added, show throws
        // BadTokenException, which is caught below and only logged.
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        try {
            alert.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG, "Could not show dialog", e);
        }
    }

    // Put the message into a notification and post it.
    private static void generateNotification(Context context, String msg) {
        // Posts a notification that opens SplashActivity, with the default sound and vibration.
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, SplashActivity.class);

        // With CLEAR_TOP and SINGLE_TOP, an existing SplashActivity is brought forward and
        // receives the intent instead of a new instance being stacked.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification =
                new Notification.Builder(context).setContentText(msg).setContentIntent(intent).setSmallIcon(R.drawable.ic_launcher).setWhen(when).build();

        // Auto-cancel is set through the flags on the built notification, so it disappears when
        // tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Play default notification sound and vibrate
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The id is always 0, so each call replaces the notification from the previous call.
        notificationManager.notify(0, notification);
    }

    /**
     * Get the current App Version
     *
     * @param context
     * @return
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // The versionCode declared in the package's manifest.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

}
