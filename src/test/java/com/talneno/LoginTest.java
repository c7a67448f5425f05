/*
 * Robolectric tests for signing in from the side menu, built on the AccountSupport helpers:
 * accounts are made on the backend first, then the app starts logged out and the login screen is
 * opened, typed into and tapped. One test signs in by email and checks the menu, the stored
 * profile and the device registration. Another checks the error each field shows for missing
 * input, a wrong password and an unknown user, and a third checks that an unreachable backend
 * gives a toast rather than a password error.
 */
package com.talneno;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talneno.activity.LoginActivity;
import com.talneno.activity.MainActivity;
import com.talneno.activity.SplashActivity;
import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.talneno.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in from the side menu with an email or a mobile number and a password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logsInByEmailAndTheMenuShowsTheUser() throws Exception {
        // The account exists on the backend before the app starts, so only the sign-in is tested.
        emailAccount("amy@example.com", "secret12");
        MainActivity main = startLoggedOut();
        SharedPreferences device = PreferenceManager.getDefaultSharedPreferences(main);
        // Waits for the push registration id, because the device registration checked at the end
        // is made under it.
        AppSupport.waitFor(() -> !device.getString(SplashActivity.PROPERTY_REG_ID, "").isEmpty());
        LoginActivity login = openLogin(main);
        logIn(login, "amy@example.com", "secret12");
        // The login screen sets RESULT_OK; returnResult then hands that result back to the main
        // activity as Android would.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        returnResult(main, login);

        // The signed-in menu's first entry is the preset user name string.
        assertEquals(main.getString(R.string.preset_user_name), menu(main).get(0));
        assertTrue(menu(main).contains(main.getString(R.string.menu_item_logout)));
        // The profile that the backend keeps for the account, fetched after the sign-in.
        assertEquals("amy@example.com", PrefManager.getUserEmail(main));
        assertFalse(PrefManager.getUserAuthToken(main).isEmpty());
        // The device is registered for the account under its push registration id.
        AppSupport.waitFor(() -> logged("Device " + device.getString(SplashActivity.PROPERTY_REG_ID, "")
                + " registered for user " + PrefManager.getUserId(main)));
    }

    @Test
    public void showsMissingFieldsWrongPasswordAndUnknownUserOnTheirFields() throws Exception {
        mobileAccount("0911222333", "secret12");
        MainActivity main = startLoggedOut();
        LoginActivity login = openLogin(main);
        // On an empty form only the account error is checked; the password error is checked once
        // the account is filled.
        tap(login, R.id.login_button);
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.login_account));
        type(login, R.id.login_account, "0911222333");
        tap(login, R.id.login_button);
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.login_password));

        // An account without "@" signs in by mobile number.
        type(login, R.id.login_password, "wrong-one");
        tap(login, R.id.login_button);
        // waitError waits because the wrong-password message comes from the backend reply.
        assertEquals(login.getString(R.string.error_incorrect_password), waitError(login, R.id.login_password));
        // The earlier account-required error is cleared once the reply is placed on the password
        // field.
        assertNull(error(login, R.id.login_account));

        type(login, R.id.login_account, "nobody@example.com");
        tap(login, R.id.login_button);
        // The backend's text is shown as is on the account field, and the screen stays open.
        assertEquals("User not found", waitError(login, R.id.login_account));
        assertFalse(login.isFinishing());

        logIn(login, "0911222333", "secret12");
        assertEquals("0911222333", PrefManager.getUserMobile(main));
    }

    @Test
    public void unreachableBackendIsToldAsConnectionFailureNotWrongPassword() throws Exception {
        LoginActivity login = openLogin(startLoggedOut());
        type(login, R.id.login_account, "amy@example.com");
        type(login, R.id.login_password, "secret12");
        String host = NetworkManager.HOST;
        // Nothing answers at this address, so the request fails to connect instead of getting a
        // reply.
        NetworkManager.HOST = "http://127.0.0.1:1/talneno.com/api";
        try {
            tap(login, R.id.login_button);
            // Progress hiding marks the end of the failed request.
            AppSupport.waitFor(() -> login.findViewById(R.id.login_progress).getVisibility() != android.view.View.VISIBLE);
        } finally {
            // Restored in finally so later tests reach the real backend even if the wait above
            // throws.
            NetworkManager.HOST = host;
        }
        assertNull(error(login, R.id.login_password));
        assertTrue(ShadowToast.showedToast("Connection failed. Please try again."));
        assertFalse(login.isFinishing());
    }
}
