/*
 * Drives the forgot-password form of AccountManageActivity, reached from the login screen, against
 * the backend. One test seeds an account, then checks the success toast, that the screen closes
 * and that a single reset mail arrives. The other checks that the reset button waits for an email
 * and that an unknown address is reported on the field and in a toast.
 */
package com.talneno;

import com.talneno.activity.AccountManageActivity;
import com.talneno.activity.LoginActivity;
import com.talneno.me.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.talneno.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Forgotten password outside China: the backend mails a reset link. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    private AccountManageActivity openReset() throws Exception {
        LoginActivity login = openLogin(startLoggedOut());
        tap(login, R.id.login_forgot_password);
        AccountManageActivity reset = follow(login, AccountManageActivity.class);
        assertTrue(AppSupport.texts(reset.getWindow().getDecorView()).contains(reset.getString(R.string.forgot_password)));
        return reset;
    }

    @Test
    public void mailsAResetLinkForTheAccountsEmail() throws Exception {
        emailAccount("gus@example.com", "secret12");
        AccountManageActivity reset = openReset();
        type(reset, R.id.email_edit, "gus@example.com");
        poll();
        tap(reset, R.id.resetBtn);
        waitToast(reset.getString(R.string.receive_verify_email_reset_password));
        assertTrue(reset.isFinishing());
        // Other mails may go to the same address, so only those containing "reset your password"
        // are counted.
        assertEquals(1, mails("gus@example.com").stream().filter(m -> m.contains("reset your password")).count());
    }

    @Test
    public void waitsForAnEmailAndShowsAnUnknownOneOnTheField() throws Exception {
        AccountManageActivity reset = openReset();
        poll();
        // With the email field still empty the reset button can't be clicked.
        assertFalse(reset.findViewById(R.id.resetBtn).isClickable());
        type(reset, R.id.email_edit, "nobody@example.com");
        poll();
        tap(reset, R.id.resetBtn);
        // The backend's "not found" is shown on the email field, and a toast follows it.
        assertEquals("not found", waitError(reset, R.id.email_edit));
        waitToast("Email not found");
        assertFalse(reset.isFinishing());
    }
}
