/*
 * Keeps the app's settings and the signed-in user's data in one private SharedPreferences file,
 * whose handle is opened lazily and then cached in a static field. The setters write through the
 * editor and call commit(), and the getters return a fixed default when a key is missing. The
 * access token is the exception: it is encoded with a key built from the device id before it is
 * stored, and a plain copy is kept in Talneno.Access_Token, which the getter checks first. Storing
 * the auth token also sends a GetUiGuest request, first setting up Talneno if its request queue is
 * not ready.
 */
package com.talneno.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.talneno.activity.MainActivity;
import com.talneno.lib.AESUtil;
import com.talneno.me.Talneno;
import com.talneno.me.TalnenoApplication;
import com.talneno.me.R;
import com.talneno.network.GetUiGuest;

/**
 * Every member is static, so callers never create an instance and all of them share the one cached
 * preferences handle.
 */
public class PrefManager {

    /**
     * Null until the first getInstance call, then kept for the life of the process; clearAll
     * empties the file's contents but leaves this handle in place.
     */
    private static SharedPreferences preferences = null;
    /**
     * Name of the preferences file on disk; the values already stored stay under the old name if
     * this changes.
     */
    private static final String NAME = "talneno";
    /**
     * The key strings below are what is written to disk, so changing a string value leaves
     * existing data unread. The public keys can also be passed to the generic setValue and
     * getIntValue or getFloatValue methods.
     */
    public static final String KEY_USER_TOKEN = "user_auth_token";
    /**
     * Holds the encoded form of the access token, never read back without the decode step in
     * getUserAccessToken.
     */
    private static final String KEY_USER_ACCESS_TOKEN = "KEY_USER_ACCESS_TOKEN";
    public static final String KEY_USER_ROLE = "user_role";
    public static final String KEY_USER_ID = "user_id";
    private static final String KEY_PUSH_NEWS = "news_notifications";
    private static final String KEY_PUSH_LIKE = "like_notifications";
    private static final String KEY_PUSH_FOLLOW = "designer_follow";
    private static final String KEY_PROMOTION = "email_promotion";
    private static final String KEY_SH_FB = "facebook";
    private static final String KEY_SH_INSTAGRAM = "instagram";
    private static final String KEY_SH_FLICKER = "flicker";
    /**
     * Stored as an int by setOldVersion and read with a default of 0.
     */
    private static final String KEY_OLD_VERSION = "KEY_OLD_VERSION";
    private static final String KEY_SHOW_LANG_DIALOG = "KEY_SHOW_LANG_DIALOG";
    public static final String KEY_USER_AVATAR = "KEY_USER_AVATAR";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_FIRST_NAME = "user_first_name";
    public static final String KEY_USER_LAST_NAME = "user_last_name";
    public static final String KEY_USER_MOBILE = "user_mobile";
    public static final String KEY_USER_GENDER = "user_gender";
    public static final String KEY_USER_BIRTHDAY = "user_birthday";
    public static final String KEY_USER_EMAIL = "user_email";
    public static final String KEY_USER_FB_UID = "user_fb_id";
    public static final String KEY_USER_FB_TOKEN = "user_fb_token";
    public static final String KEY_USER_EXPIRATION = "user_expiration_timestamp";
    public static final String KEY_LATEST_BILLING_FIRST_NAME = "billing_first_name";
    public static final String KEY_LATEST_BILLING_LAST_NAME = "billing_last_name";
    public static final String KEY_LATEST_BILLING_PHONE_NAME = "billing_phone";
    public static final String KEY_LATEST_BILLING_ADDRESS = "billing_address_name";
    public static final String KEY_LATEST_BILLING_COUNTRY = "billing_country_name";
    public static final String KEY_LATEST_BILLING_CITY = "billing_city_name";
    public static final String KEY_LATEST_SHIPPING_FIRST_NAME = "shipping_first_name";
    public static final String KEY_LATEST_SHIPPING_LAST_NAME = "shipping_last_name";
    public static final String KEY_LATEST_SHIPPING_PHONE_NAME = "shipping_phone";
    public static final String KEY_LATEST_SHIPPING_ADDRESS = "shipping_address";
    public static final String KEY_LATEST_SHIPPING_COUNTRY = "shipping_country";
    public static final String KEY_LATEST_SHIPPING_CITY = "shipping_city";
    public static final String KEY_USER_PHOTO = "user_photo";
    /**
     * Boolean flag written by setShowenSplashView and read by hasShowenSplashView.
     */
    private static final String KEY_SPLASH = "key_splash";
    private static final String Algorithm = "DESede";

    /**
     * Only the first call uses its ctx to open the file; later calls return the cached handle and
     * ignore their argument.
     */
    private static SharedPreferences getInstance(final Context ctx) {
        if (PrefManager.preferences == null) {
            PrefManager.preferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        return PrefManager.preferences;
    }

    /**
     * Removes every key in the file, so getters fall back to their defaults afterwards, e.g.
     * getUserId gives -1 and getUserRole gives "guest". Talneno.Access_Token is not touched, so
     * getUserAccessToken keeps returning that in-memory token while it has at least two non-blank
     * characters.
     */
    public static void clearAll(final Context ctx) {
        PrefManager.getInstance(ctx).edit().clear().commit();
    }

    /**
     * commit() writes to disk on the calling thread before returning; its boolean result is
     * ignored here and in every other setter.
     */
    public static void setValue(final Context ctx, final String param, final String value) {
        PrefManager.getInstance(ctx).edit().putString(param, value).commit();

    }

    public static void setValue(final Context ctx, final String param, final int value) {
        PrefManager.getInstance(ctx).edit().putInt(param, value).commit();

    }

    public static void setValue(final Context ctx, final String param, final float value) {
        PrefManager.getInstance(ctx).edit().putFloat(param, value).commit();

    }

    /**
     * Gives 0 when the key is absent; SharedPreferences throws ClassCastException if the key holds
     * a value of another type.
     */
    public static int getIntValue(final Context ctx, final String param) {
        return PrefManager.getInstance(ctx).getInt(param, 0);
    }

    /**
     * Gives 0.0f when the key is absent, with the same type rule as getIntValue.
     */
    public static float getFloatValue(final Context ctx, final String param) {
        return PrefManager.getInstance(ctx).getFloat(param, 0.0f);
    }

    /**
     * The three sharing flags all read false until they are set.
     */
    public static void setFacebookSharingStatus(final Context ctx, final boolean isSharing) {
        PrefManager.getInstance(ctx).edit().putBoolean(KEY_SH_FB, isSharing).commit();
    }

    public static boolean getFacebookSharingStatus(final Context ctx) {
        return PrefManager.getInstance(ctx).getBoolean(KEY_SH_FB, false);
    }

    public static void setInstagramSharingStatus(final Context ctx, final boolean isSharing) {
        PrefManager.getInstance(ctx).edit().putBoolean(KEY_SH_INSTAGRAM, isSharing).commit();
    }

    public static boolean getInstagramSharingStatus(final Context ctx) {
        return PrefManager.getInstance(ctx).getBoolean(KEY_SH_INSTAGRAM, false);
    }

    public static void setFlickerSharingStatus(final Context ctx, final boolean isSharing) {
        PrefManager.getInstance(ctx).edit().putBoolean(KEY_SH_FLICKER, isSharing).commit();
    }

    public static boolean getFlickerSharingStatus(final Context ctx) {
        return PrefManager.getInstance(ctx).getBoolean(KEY_SH_FLICKER, false);
    }

    public static void setNewsPushNotificationStatus(final Context ctx, final boolean hasNotification) {
        PrefManager.getInstance(ctx).edit().putBoolean(KEY_PUSH_NEWS, hasNotification).commit();
    }

    public static boolean getNewsPushNotificationStatus(final Context ctx) {
        // News pushes default to on, while likes, follows and email promotion default to off, so
        // an unset news toggle reads as enabled.
        return PrefManager.getInstance(ctx).getBoolean(KEY_PUSH_NEWS, true);
    }

    public static void setLikesPushNotificationStatus(final Context ctx, final boolean hasNotification) {
        PrefManager.getInstance(ctx).edit().putBoolean(KEY_PUSH_LIKE, hasNotification).commit();
    }

    public static boolean getLikesPushNotificationStatus(final Context ctx) {
        return PrefManager.getInstance(ctx).getBoolean(KEY_PUSH_LIKE, false);
    }

    public static void setFollowPushNotificationStatus(final Context ctx, final boolean hasNotification) {
        PrefManager.getInstance(ctx).edit().putBoolean(KEY_PUSH_FOLLOW, hasNotification).commit();
    }

    public static boolean getFollowPushNotificationStatus(final Context ctx) {
        return PrefManager.getInstance(ctx).getBoolean(KEY_PUSH_FOLLOW, false);
    }

    public static void setEmailPromotionStatus(final Context ctx, final boolean promotion) {
        PrefManager.getInstance(ctx).edit().putBoolean(KEY_PROMOTION, promotion).commit();
    }

    public static boolean getEmailPromotionStatus(final Context ctx) {
        return PrefManager.getInstance(ctx).getBoolean(KEY_PROMOTION, false);
    }

    public static void setUserId(final Context ctx, final int user_id) {
        PrefManager.getInstance(ctx).edit().putInt(KEY_USER_ID, user_id).commit();
    }

    public static int getUserId(final Context ctx) {
        // -1 stands for no stored user id, which a valid id should not take.
        return PrefManager.getInstance(ctx).getInt(KEY_USER_ID, -1);
    }

    /**
     * The GetUiGuest request needs an initialised request queue, so Talneno is set up first when
     * the queue is still null. The request gets the token as an argument, so it does not depend on
     * the commit that follows.
     */
    public static void setUserAuthToken(final Context ctx, final String user_auth_token) {
        if (TalnenoApplication.mRequestQueue == null) {
            Talneno.init(ctx);
        }

        // Talneno.GetUiId and Talneno.GCM_Id are read as they are at this moment.
        GetUiGuest getUiGuest = new GetUiGuest(ctx, user_auth_token, Talneno.GetUiId, Talneno.GCM_Id);
        getUiGuest.volleyGetUi();
        PrefManager.getInstance(ctx).edit().putString(KEY_USER_TOKEN, user_auth_token).commit();
    }

    public static String getUserAuthToken(final Context ctx) {
        // An empty string means no auth token has been stored.
        return PrefManager.getInstance(ctx).getString(KEY_USER_TOKEN, "");
    }

    /**
     * The token is encoded with a key derived from getImei(), so it can only be read back on a
     * device that reports the same id. If encoding throws, the value passed in is stored as given.
     * Talneno.Access_Token keeps the plain token for this run.
     */
    public static void setUserAccessToken(final Context ctx, final String user_access_token) {
        String en_AccessToken = user_access_token;
        try {
            // The key is built from getImei on every call, so encoding and decoding line up only
            // while getImei returns the same string.
            en_AccessToken = AESUtil.selfEncode(AESUtil.selfKey(getImei(ctx)), user_access_token);
        } catch (Exception e) {
            if (MainActivity.instabug != null)
                MainActivity.instabug.reportException(e);
            e.printStackTrace();
        }

        // Set before the commit and even when encoding failed, so getUserAccessToken returns this
        // plain value for the rest of the run without touching the stored copy.
        Talneno.Access_Token = user_access_token;
        PrefManager.getInstance(ctx).edit().putString(KEY_USER_ACCESS_TOKEN, en_AccessToken).commit();
    }

    /**
     * An in-memory token in Talneno.Access_Token wins when its trimmed length is at least 2. A
     * one-character or blank value falls through to the stored copy.
     */
    public static String getUserAccessToken(final Context ctx) {
        String token;
        if (Talneno.Access_Token != null && Talneno.Access_Token.trim().length() > 1) {
            token = Talneno.Access_Token;
        } else {
            // An empty stored value skips decoding and is returned as is.
            token = PrefManager.getInstance(ctx).getString(KEY_USER_ACCESS_TOKEN, "");
            if (token.length() > 0) {
                try {
                    // If decoding throws, token still holds the stored encoded string, and that
                    // string is returned. The decoded result is not copied into
                    // Talneno.Access_Token, so each call decodes again.
                    token = AESUtil.selfDecode(AESUtil.selfKey(getImei(ctx)), token);
                } catch (Exception e) {
                    if (MainActivity.instabug != null)
                        MainActivity.instabug.reportException(e);
                    e.printStackTrace();
                }
            }
        }
        return token;
    }

    /**
     * Returns the telephony device id, or the fixed fallback when the id is null, empty or cannot
     * be read. A token stored under one of these keys does not decode under the other, for example
     * when the id becomes readable later.
     */
    private static String getImei(final Context ctx) {
        String pattern = "";
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw SecurityException when the phone-state permission is missing,
            // which the catch takes; a null result is handled by the check below.
            pattern = tm.getDeviceId();
        } catch (Exception e) {
            if (MainActivity.instabug != null)
                MainActivity.instabug.reportException(e);
        }
        // Fallback key when no device id is available
        if(pattern == null || pattern.length() < 1) pattern = "24556485";
        return pattern;
    }

    public static void setUserRole(final Context ctx, final String role) {
        PrefManager.getInstance(ctx).edit().putString(KEY_USER_ROLE, role).commit();
    }

    public static String getUserRole(final Context ctx) {
        // A user with no stored role reads as "guest".
        return PrefManager.getInstance(ctx).getString(KEY_USER_ROLE, "guest");
    }

    /**
     * Writes the given flag; the one-argument overload below always writes true.
     */
    public static void setShowenSplashView(final Context ctx, final boolean show) {
        PrefManager.getInstance(ctx).edit().putBoolean(KEY_SPLASH, show).commit();
    }

    public static void setShowenSplashView(final Context ctx) {
        setShowenSplashView(ctx, true);
    }

    public static boolean hasShowenSplashView(final Context ctx) {
        // False until setShowenSplashView has stored true.
        return PrefManager.getInstance(ctx).getBoolean(KEY_SPLASH, false);
    }

    public static void setUserAvatar(final Context ctx, final String name) {
        PrefManager.getInstance(ctx).edit().putString(KEY_USER_AVATAR, name).commit();
    }

    public static String getUserAvatar(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_USER_AVATAR, "");
    }

    public static void setUserName(final Context ctx, final String name) {
        PrefManager.getInstance(ctx).edit().putString(KEY_USER_NAME, name).commit();
    }

    public static String getUserName(final Context ctx) {
        // Only the returned value is changed; the stored name stays as saved.
        String name = PrefManager.getInstance(ctx).getString(KEY_USER_NAME, "");

        // Any casing of "guest", e.g. "Guest" or "GUEST", is swapped for the localized
        // R.string.guest text.
        if(name.equalsIgnoreCase("guest")) {
            name = ctx.getResources().getString(R.string.guest);
        }
        return name;
    }

    public static void setUserMobile(final Context ctx, final String mobile) {
        PrefManager.getInstance(ctx).edit().putString(KEY_USER_MOBILE, mobile).commit();
    }

    public static String getUserMobile(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_USER_MOBILE, "");
    }

    public static void setUserBirthday(final Context ctx, final String birthday) {
        PrefManager.getInstance(ctx).edit().putString(KEY_USER_BIRTHDAY, birthday).commit();
    }

    public static String getUserBirthday(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_USER_BIRTHDAY, "");
    }

    public static String getCountryCode(final Context ctx) {
        // The key is a literal rather than a constant, so it must match the one in setCountryCode
        // exactly; "NA" is returned when none is stored.
        String country_code = PrefManager.getInstance(ctx).getString("COUNTRY_CODE","NA");
        return country_code;
    }

    public static void setCountryCode(final Context ctx, final String country_code) {
        PrefManager.getInstance(ctx).edit().putString("COUNTRY_CODE",country_code).commit();
    }

    /**
     * Kept under its own key, apart from COUNTRY_CODE, so editing the profile's country code does
     * not change the value getCountryCode returns.
     */
    public static void setEditProfileCountryCode(final Context ctx, final String country_code) {
        PrefManager.getInstance(ctx).edit().putString("EDITPROFILE_COUNTRY_CODE",country_code).commit();
    }

    public static String getEditProfileCountryCode(final Context ctx) {
        // "NA" is returned when no country code has been stored for the profile editor.
        String country_code = PrefManager.getInstance(ctx).getString("EDITPROFILE_COUNTRY_CODE","NA");
        return country_code;
    }

    public static void setUserEmail(final Context ctx, final String email) {
        PrefManager.getInstance(ctx).edit().putString(KEY_USER_EMAIL, email).commit();
    }

    public static String getUserEmail(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_USER_EMAIL, "");
    }

    public static void setUserFBUserId(final Context ctx, final String userId) {
        PrefManager.getInstance(ctx).edit().putString(KEY_USER_FB_UID, userId).commit();
    }

    public static String getUserFBUserId(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_USER_FB_UID, "");
    }

    public static void setUserFbAccessToken(final Context ctx, final String token) {
        PrefManager.getInstance(ctx).edit().putString(KEY_USER_FB_TOKEN, token).commit();
    }

    /**
     * The expiry is stored as a string as given, with no parsing or checks; no getter for it
     * appears in this class.
     */
    public static void setUserFBExpirationTimestamp(final Context ctx, final String token) {
        PrefManager.getInstance(ctx).edit().putString(KEY_USER_EXPIRATION, token).commit();
    }

    public static String getUserFbAccessToken(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_USER_FB_TOKEN, "");
    }

    public static void setUserGender(final Context ctx, final String gender) {
        PrefManager.getInstance(ctx).edit().putString(KEY_USER_GENDER, gender).commit();
    }

    public static String getUserGender(final Context ctx) {
        // An unset gender reads as "Male", not as an empty string.
        return PrefManager.getInstance(ctx).getString(KEY_USER_GENDER, "Male");
    }

    public static void setUserFirstName(final Context ctx, final String firstName) {
        PrefManager.getInstance(ctx).edit().putString(KEY_USER_FIRST_NAME, firstName).commit();
    }

    public static String getUserFirstName(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_USER_FIRST_NAME, "");
    }

    public static void setUserLastName(final Context ctx, final String lastName) {
        PrefManager.getInstance(ctx).edit().putString(KEY_USER_LAST_NAME, lastName).commit();
    }

    public static String getUserLastName(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_USER_LAST_NAME, "");
    }

    /**
     * The billing fields below each hold the last value set and read back as an empty string when
     * unset.
     */
    public static void setLatestBillingFirstName(final Context ctx, final String latest_first_name) {
        PrefManager.getInstance(ctx).edit().putString(KEY_LATEST_BILLING_FIRST_NAME, latest_first_name).commit();
    }

    public static String getLatestBillingFirstName(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_LATEST_BILLING_FIRST_NAME, "");
    }

    public static void setLatestBillingLastName(final Context ctx, final String billing_last_name) {
        PrefManager.getInstance(ctx).edit().putString(KEY_LATEST_BILLING_LAST_NAME, billing_last_name).commit();
    }

    public static String getLatestBillingLastName(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_LATEST_BILLING_LAST_NAME, "");
    }

    public static void setLatestBillingPhone(final Context ctx, final String billing_phone) {
        PrefManager.getInstance(ctx).edit().putString(KEY_LATEST_BILLING_PHONE_NAME, billing_phone).commit();
    }

    public static String getLatestBillingPhone(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_LATEST_BILLING_PHONE_NAME, "");
    }

    public static void setLatestBillingAddress(final Context ctx, final String billing_address) {
        PrefManager.getInstance(ctx).edit().putString(KEY_LATEST_BILLING_ADDRESS, billing_address).commit();
    }

    public static String getLatestBillingAddress(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_LATEST_BILLING_ADDRESS, "");
    }

    public static void setLatestBillingCountry(final Context ctx, final String billing_country) {
        PrefManager.getInstance(ctx).edit().putString(KEY_LATEST_BILLING_COUNTRY, billing_country).commit();
    }

    public static String getLatestBillingCountry(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_LATEST_BILLING_COUNTRY, "");
    }

    public static void setLatestBillingCity(final Context ctx, final String billing_city) {
        PrefManager.getInstance(ctx).edit().putString(KEY_LATEST_BILLING_CITY, billing_city).commit();
    }

    public static String getLatestBillingCity(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_LATEST_BILLING_CITY, "");
    }

    /**
     * The shipping fields mirror the billing ones, with their own keys and an empty default.
     */
    public static void setLatestShippingFirstName(final Context ctx, final String shipping_first_name) {
        PrefManager.getInstance(ctx).edit().putString(KEY_LATEST_SHIPPING_FIRST_NAME, shipping_first_name).commit();
    }

    public static String getLatestShippingFirstName(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_LATEST_SHIPPING_FIRST_NAME, "");
    }

    public static void setLatestShippingLastName(final Context ctx, final String shipping_last_name) {
        PrefManager.getInstance(ctx).edit().putString(KEY_LATEST_SHIPPING_LAST_NAME, shipping_last_name).commit();
    }

    public static String getLatestShippingLastName(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_LATEST_SHIPPING_LAST_NAME, "");
    }

    public static void setLatestShippingPhone(final Context ctx, final String shipping_phone) {
        PrefManager.getInstance(ctx).edit().putString(KEY_LATEST_SHIPPING_PHONE_NAME, shipping_phone).commit();
    }

    public static String getLatestShippingPhone(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_LATEST_SHIPPING_PHONE_NAME, "");
    }

    public static void setLatestShippingAddress(final Context ctx, final String shipping_address) {
        PrefManager.getInstance(ctx).edit().putString(KEY_LATEST_SHIPPING_ADDRESS, shipping_address).commit();
    }

    public static String getLatestShippingAddress(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_LATEST_SHIPPING_ADDRESS, "");
    }

    public static void setLatestShippingCountry(final Context ctx, final String shipping_country) {
        PrefManager.getInstance(ctx).edit().putString(KEY_LATEST_SHIPPING_COUNTRY, shipping_country).commit();
    }

    public static String getLatestShippingCountry(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_LATEST_SHIPPING_COUNTRY, "");
    }

    public static void setLatestShippingCity(final Context ctx, final String shipping_city) {
        PrefManager.getInstance(ctx).edit().putString(KEY_LATEST_SHIPPING_CITY, shipping_city).commit();
    }

    public static String getLatestShippingCity(final Context ctx) {
        return PrefManager.getInstance(ctx).getString(KEY_LATEST_SHIPPING_CITY, "");
    }

    public static void setApiHost(final Context ctx, final String ApiHost) {
        // Stored under a literal key shared with getApiHost; an empty string comes back when no
        // host has been set.
        PrefManager.getInstance(ctx).edit().putString("DEBUG_API_HOSTNAME", ApiHost).commit();
    }

    public static String getApiHost(final Context ctx) {
        return PrefManager.getInstance(ctx).getString("DEBUG_API_HOSTNAME", "");
    }

    public static boolean getLangDialog(final Context ctx) {
        // Defaults to true, so the language dialog flag reads as on until setLangDialog stores
        // false.
        return PrefManager.getInstance(ctx).getBoolean(KEY_SHOW_LANG_DIALOG, true);
    }

    public static void setLangDialog(final Context ctx, final boolean isShow) {
        PrefManager.getInstance(ctx).edit().putBoolean(KEY_SHOW_LANG_DIALOG, isShow).commit();
    }

    public static void setOldVersion(final Context ctx, final int version) {
        PrefManager.getInstance(ctx).edit().putInt(KEY_OLD_VERSION, version).commit();
    }

    public static Integer getOldVersion(final Context ctx) {
        // The int from getInt is boxed to Integer, so the result is never null; 0 means no version
        // has been stored.
        return PrefManager.getInstance(ctx).getInt(KEY_OLD_VERSION, 0);
    }
}
