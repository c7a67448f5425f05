/*
 * Drives the register form of AccountManageActivity through the app's own screens against the
 * backend, using the AccountSupport helpers for taps, typing, toasts and mail lookups. Each test
 * starts logged out, opens the login screen and taps its create-account entry, then checks the
 * form by its title string. The login activity is kept in a field, so that after a finished
 * registration the form's result can be returned to it and a real log-in can follow. The tests
 * cover a successful registration, how the form gates its register button, errors the backend
 * reports on fields, and an unreachable host.
 */
package com.talneno;

import android.app.Activity;

import com.talneno.activity.AccountManageActivity;
import com.talneno.activity.LoginActivity;
import com.talneno.activity.MainActivity;
import com.talneno.activity.UserPrivacyActivity;
import com.talneno.manager.NetworkManager;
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

/** Register with an email outside China, from the login screen's "Create an account". */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Set by openRegister. registersByEmailAndThenLogsIn still needs it after the register screen
     * has finished, to return the form's result and to log in.
     */
    private LoginActivity login;

    private AccountManageActivity openRegister() throws Exception {
        MainActivity main = startLoggedOut();
        login = openLogin(main);
        tap(login, R.id.login_create_account);
        AccountManageActivity account = follow(login, AccountManageActivity.class);
        // The form is accepted only if some text in its window equals the create-an-account
        // string, which tells it apart from the forgot-password use of the same activity.
        assertTrue(AppSupport.texts(account.getWindow().getDecorView()).contains(account.getString(R.string.create_an_account)));
        return account;
    }

    private void fill(Activity a, String email, String password, String confirm) throws InterruptedException {
        type(a, R.id.email_edit, email);
        type(a, R.id.registPwdEdt, password);
        type(a, R.id.confirmPwdEdt, confirm);
        // Polls once after all three fields are typed and before any check of the register button.
        poll();
    }

    @Test
    public void registersByEmailAndThenLogsIn() throws Exception {
        AccountManageActivity account = openRegister();
        fill(account, "ben@example.com", "secret12", "secret12");
        tap(account, R.id.readedProvisionCb);
        poll();
        tap(account, R.id.quick_register_btn);
        waitToast(account.getString(R.string.receive_verify_email));
        // isFinishing shows that the form closed itself after success, and the mail count shows
        // that the backend sent one message to the new address.
        assertTrue(account.isFinishing());
        assertEquals(1, mails("ben@example.com").size());
        returnResult(login, account);

        // The backend keeps the account: its email and password sign in.
        logIn(login, "ben@example.com", "secret12");
        // RESULT_OK on the login activity is the result the log-in through it is expected to set.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void registerButtonWaitsForAllFieldsAndTheTermsAndChecksTheConfirmation() throws Exception {
        AccountManageActivity account = openRegister();
        fill(account, "cat@example.com", "secret12", "");
        tap(account, R.id.readedProvisionCb);
        poll();
        // The confirmation is empty, so the button stays unclickable even with the terms ticked.
        assertFalse(account.findViewById(R.id.quick_register_btn).isClickable());
        fill(account, "cat@example.com", "secret12", "secret13");
        // The checkbox was ticked just before, so this tap unticks it, and the terms alone now
        // keep the button blocked.
        tap(account, R.id.readedProvisionCb);
        poll();
        assertFalse("terms unchecked", account.findViewById(R.id.quick_register_btn).isClickable());
        tap(account, R.id.readedProvisionCb);
        poll();
        // With the terms ticked again the tap goes through, and the form itself catches "secret12"
        // against "secret13": only the confirm field gets an error and the screen stays open.
        tap(account, R.id.quick_register_btn);
        assertEquals(account.getString(R.string.password_not_match), error(account, R.id.confirmPwdEdt));
        assertNull(error(account, R.id.email_edit));
        assertFalse(account.isFinishing());

        // The terms of service open beside the form.
        tap(account, R.id.provisionTv);
        follow(account, UserPrivacyActivity.class);
    }

    @Test
    public void showsTheBackendsFieldErrorsOnTheirFields() throws Exception {
        // Seeds an existing account so that the backend rejects the same email as taken.
        emailAccount("dan@example.com", "secret12");
        AccountManageActivity account = openRegister();
        tap(account, R.id.readedProvisionCb);
        fill(account, "dan@example.com", "secret12", "secret12");
        tap(account, R.id.quick_register_btn);
        assertEquals("has already been taken", waitError(account, R.id.email_edit));

        // "abc" has three characters, under the backend's minimum of six, so the error moves to
        // the password field and the email error from the first attempt is cleared.
        fill(account, "eve@example.com", "abc", "abc");
        tap(account, R.id.quick_register_btn);
        assertEquals("is too short (minimum is 6 characters)", waitError(account, R.id.registPwdEdt));
        assertNull(error(account, R.id.email_edit));
        assertFalse(account.isFinishing());
    }

    @Test
    public void unreachableBackendIsNotReportedAsRegistered() throws Exception {
        AccountManageActivity account = openRegister();
        tap(account, R.id.readedProvisionCb);
        fill(account, "fay@example.com", "secret12", "secret12");
        String host = NetworkManager.HOST;
        // Nothing is expected to listen on port 1 of localhost, so the request fails instead of
        // reaching the backend.
        NetworkManager.HOST = "http://127.0.0.1:1/talneno.com/api";
        try {
            tap(account, R.id.quick_register_btn);
            AppSupport.waitFor(() -> account.findViewById(R.id.login_progress).getVisibility() != android.view.View.VISIBLE);
        } finally {
            // Restored in finally so that a failed wait doesn't leave later tests on the dead
            // host.
            NetworkManager.HOST = host;
        }
        // After the progress view hides, the success toast must not have appeared and the form
        // must still be open.
        assertFalse(ShadowToast.showedToast(account.getString(R.string.receive_verify_email)));
        assertFalse(account.isFinishing());
    }
}
