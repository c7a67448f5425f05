package com.talneno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talneno.activity.MainActivity;
import com.talneno.activity.SplashActivity;
import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.R;
import com.talneno.reactnative.RNBridgeModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import launcher.HostInstall;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app as its host does: one backend stand-in per JVM, the app installed and pointed at it. */
public final class AppSupport {

    private static BackendServer server;

    private AppSupport() {
    }

    /** The backend stand-in, started once; the talneno.host setting points the app at it. */
    public static BackendServer backend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("talneno.host", server.host());
        return server;
    }

    /** Installs the app as a device would and points it at the backend stand-in. */
    public static void install() throws Exception {
        backend();
        NetworkManager.HOST = server.host();
        HostInstall.install(RuntimeEnvironment.getApplication());
    }

    /** Starts the app from its launcher activity, past the splash, into MainActivity. */
    public static MainActivity startApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, passSplash(null)).setup().get();
        idle();
        return main;
    }

    /**
     * Installs the app and starts it from the launcher (launch null) or a link, past the splash that
     * the user has seen before; returns the intent of the activity that the splash opens, left unstarted.
     */
    public static Intent passSplash(Intent launch) throws Exception {
        install();
        PrefManager.setShowenSplashView(RuntimeEnvironment.getApplication());
        return nextStarted(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
    }

    /** Waits for the activity that the given one starts next, and returns its intent. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The native module that the React Native screens call. */
    public static RNBridgeModule bridge() {
        return MainActivity.mReactInstanceManager.getCurrentReactContext().getNativeModule(RNBridgeModule.class);
    }

    /** A request to the backend as the React Native screens make it (a form body for POST); the body of its reply. */
    public static String call(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend().host() + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(),
                    StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** Opens the side menu, as the user's swipe from the right edge does. */
    public static void openMenu(MainActivity main) throws InterruptedException {
        ((DrawerLayout) main.findViewById(R.id.main_drawer)).openDrawer(GravityCompat.END, false);
        idle();
    }

    /** Taps the positive (ok) or the negative button of the alert dialog shown last, and lets the app go on. */
    public static void answer(boolean ok) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** Types the text into the field of the alert dialog shown last and taps its positive button. */
    public static void answerWithText(String text) throws InterruptedException {
        first(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).setText(text);
        answer(true);
    }

    /** Taps the positive button of the alert dialog shown last, if it still shows. */
    public static void confirmIfShown() throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            answer(true);
        }
    }

    /** Lets the main looper run for a while, so that posted work and replies are handled. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the condition holds (replies from the backend come from other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The visible fragment of the given class in the activity, waiting for it to show. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) throws InterruptedException {
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isVisible()) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(found[0]);
        return type.cast(found[0]);
    }

    /** The texts that the user sees under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    /** The first view under root, root included, that shows the text (among the visible ones only, if asked), or null. */
    public static View withText(View root, String text, boolean visibleOnly) {
        if (visibleOnly && root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text, visibleOnly);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view under root that shows the text, or the nearest of its parents that takes taps. */
    public static void tap(View root, String text, boolean visibleOnly) {
        View view = withText(root, text, visibleOnly);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first view of the class under view, view included, or null. */
    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
