package com.talneno;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talneno.activity.LoginActivity;
import com.talneno.activity.MainActivity;
import com.talneno.me.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens as the user goes through them: the side menu, the screens they open, the SMS the backend sends. */
public final class AccountSupport {

    /** What the backend stand-in logs: the SMS and mails it would send, the devices it registers. */
    private static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());
    private static final Logger BACKEND_LOG = Logger.getLogger("backend");

    static {
        BACKEND_LOG.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                SENT.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    private AccountSupport() {
    }

    /**
     * Starts the app; a user that an earlier test of the class signed in (the tests of a class share
     * the app's stored settings) logs out through the side menu first.
     */
    public static MainActivity startLoggedOut() throws Exception {
        MainActivity main = AppSupport.startApp();
        if (AppSupport.withText(main.findViewById(R.id.main_menu), main.getString(R.string.menu_item_logout), false) != null) {
            logOut(main);
        }
        return main;
    }

    /** Logs out through the side menu and its confirmation. */
    public static void logOut(MainActivity main) throws InterruptedException {
        AppSupport.tap(main.findViewById(R.id.main_menu), main.getString(R.string.menu_item_logout), false);
        AppSupport.idle();
        AppSupport.answer(true);
    }

    /** Opens the side menu, as the user's swipe from the right edge does, and returns its texts. */
    public static List<String> menu(MainActivity main) throws InterruptedException {
        AppSupport.openMenu(main);
        return AppSupport.texts(main.findViewById(R.id.main_menu));
    }

    /** Taps the side menu's Log in item and returns the login screen it opens. */
    public static LoginActivity openLogin(MainActivity main) throws Exception {
        assertTrue(menu(main).contains(main.getString(R.string.menu_item_login)));
        AppSupport.tap(main.findViewById(R.id.main_menu), main.getString(R.string.menu_item_login), false);
        return follow(main, LoginActivity.class);
    }

    /** Signs in on the login screen with the account (email or mobile number) and password, until it closes. */
    public static void logIn(LoginActivity login, String account, String password) throws InterruptedException {
        type(login, R.id.login_account, account);
        type(login, R.id.login_password, password);
        tap(login, R.id.login_button);
        AppSupport.waitFor(login::isFinishing);
    }

    /** Builds and shows the activity that the given one started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent next = AppSupport.nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        AppSupport.idle();
        return activity;
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    public static void returnResult(Activity parent, Activity child) throws Exception {
        assertTrue("still open: " + child, child.isFinishing());
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        AppSupport.idle();
    }

    /** Types into a field, which takes the focus as the user's tap on it gives it. */
    public static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        // Robolectric's activity keeps its own record of the focused view.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Taps a view as the user would: only one that takes taps. */
    public static void tap(Activity activity, int id) throws InterruptedException {
        View v = activity.findViewById(id);
        assertTrue("not tappable", v.isClickable() && v.isShown());
        v.performClick();
        AppSupport.idle();
    }

    /** The error shown on a field, or null. */
    public static String error(Activity activity, int id) {
        CharSequence e = ((TextView) activity.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Waits for the error on a field. */
    public static String waitError(Activity activity, int id) throws InterruptedException {
        AppSupport.waitFor(() -> error(activity, id) != null);
        return error(activity, id);
    }

    /** Waits for a toast with the text. */
    public static void waitToast(String text) throws InterruptedException {
        AppSupport.waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Runs the looper past the screens' one-second check of their fields. */
    public static void poll() throws InterruptedException {
        AppSupport.idle();
        AppSupport.idle();
        AppSupport.idle();
    }

    /** Lets the minute pass after which a new SMS code may be asked for. */
    public static void waitAMinute() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppSupport.idle();
    }

    /** The code in the SMS the backend sends to the mobile number next, as the user reads it. */
    public static String sms(String mobile) throws InterruptedException {
        Pattern p = Pattern.compile("SMS to " + Pattern.quote(mobile) + ": .*?(\\d+)$");
        String[] code = new String[1];
        AppSupport.waitFor(() -> {
            synchronized (SENT) {
                for (Iterator<String> i = SENT.iterator(); i.hasNext(); ) {
                    Matcher m = p.matcher(i.next());
                    if (m.find()) {
                        code[0] = m.group(1);
                        i.remove();
                    }
                }
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** The mails the backend sent to the address. */
    public static List<String> mails(String email) {
        List<String> mails = new ArrayList<String>();
        synchronized (SENT) {
            for (String line : SENT) {
                if (line.startsWith("Mail to " + email + ":")) {
                    mails.add(line);
                }
            }
        }
        return mails;
    }

    /** Whether the backend logged the line. */
    public static boolean logged(String line) {
        return SENT.contains(line);
    }

    /** An account made earlier at the backend by mobile number and SMS code, as another device would. */
    public static void mobileAccount(String mobile, String password) throws Exception {
        AppSupport.call("GET", "/mobile/code?mobile=" + mobile, null);
        assertTrue(AppSupport.call("POST", "/sign_up", "register_method=mobile&mobile=" + mobile + "&code=" + sms(mobile)
                + "&password=" + password + "&password_confirmation=" + password + "&way=normal").contains("\"user\""));
    }

    /** An account made earlier at the backend by email. */
    public static void emailAccount(String email, String password) throws Exception {
        assertTrue(AppSupport.call("POST", "/sign_up", "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + password
                + "&password_confirmation=" + password + "&way=normal").contains("\"user\""));
    }
}
