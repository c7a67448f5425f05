/*
 * Robolectric tests for resetting a forgotten password with an SMS code, run with talneno.country
 * set to CN. openReset follows the login screen's forgot-password link to AccountManageActivity,
 * checks that its views show the reset_password text, and keeps the login screen so the new
 * password can be tried there. fill types the number, code and both passwords and then calls poll.
 * One test resets and signs in with the new password; the other checks the form and the backend's
 * 404, 401 and 422 replies on their fields.
 */
package com.talneno;

import android.app.Activity;

import com.talneno.activity.AccountManageActivity;
import com.talneno.activity.LoginActivity;
import com.talneno.me.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.talneno.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgotten password in China: a new password with the code the backend sends by SMS. */
@RunWith(RobolectricTestRunner.class)
public class MobileResetPasswordTest {

    /**
     * Kept so the new password can be used to sign in after the reset screen closes.
     */
    private LoginActivity login;

    @BeforeClass
    public static void inChina() {
        System.setProperty("talneno.country", "CN");
    }

    private AccountManageActivity openReset() throws Exception {
        login = openLogin(startLoggedOut());
        tap(login, R.id.login_forgot_password);
        AccountManageActivity reset = follow(login, AccountManageActivity.class);
        // The same activity class as registration is used, so the shown reset_password text is
        // what marks this as the reset form.
        assertTrue(AppSupport.texts(reset.getWindow().getDecorView()).contains(reset.getString(R.string.reset_password)));
        return reset;
    }

    private void fill(Activity a, String mobile, String code, String password, String confirm) throws InterruptedException {
        type(a, R.id.phoneEdt, mobile);
        type(a, R.id.smsEdt, code);
        type(a, R.id.registPwdEdt, password);
        type(a, R.id.confirmPwdEdt, confirm);
        poll();
    }

    @Test
    public void setsANewPasswordWithTheSmsCode() throws Exception {
        mobileAccount("13700137000", "secret12");
        AccountManageActivity reset = openReset();
        type(reset, R.id.phoneEdt, "13700137000");
        tap(reset, R.id.getVerifyCodeTv);
        waitToast(reset.getString(R.string.please_check_your_sms_message));
        // The code is read only after the toast confirms that the backend sent it.
        fill(reset, "13700137000", sms("13700137000"), "newpass34", "newpass34");
        tap(reset, R.id.resetPwdBtn);
        waitToast(reset.getString(R.string.password_changed));
        // A successful reset closes the screen after the password_changed toast.
        assertTrue(reset.isFinishing());

        // The backend keeps the new password: it signs in.
        logIn(login, "13700137000", "newpass34");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void checksTheFormAndShowsTheBackendsErrorsOnTheirFields() throws Exception {
        mobileAccount("13600136000", "secret12");
        AccountManageActivity reset = openReset();
        type(reset, R.id.phoneEdt, "13600136999");
        tap(reset, R.id.getVerifyCodeTv);
        // For a code request, the unregistered-number reply is shown on the code field, not on the
        // number field.
        assertEquals("Mobile is not registered", waitError(reset, R.id.smsEdt));

        fill(reset, "13600136000", "123456", "newpass34", "");
        // With the confirmation empty, the reset button cannot be tapped.
        assertFalse(reset.findViewById(R.id.resetPwdBtn).isClickable());
        fill(reset, "13600136000", "123456", "newpass34", "newpass35");
        tap(reset, R.id.resetPwdBtn);
        // A mismatch is caught on the device, so error() is read at once, with no wait for a
        // reply.
        assertEquals(reset.getString(R.string.password_not_match), error(reset, R.id.confirmPwdEdt));

        // 404: the number has no account; 401: the code is wrong; 422: the password is refused.
        fill(reset, "13600136999", "123456", "newpass34", "newpass34");
        tap(reset, R.id.resetPwdBtn);
        // At reset, the 404 reply goes to the number field.
        assertEquals("Mobile is not registered", waitError(reset, R.id.phoneEdt));
        fill(reset, "13600136000", "123456", "newpass34", "newpass34");
        tap(reset, R.id.resetPwdBtn);
        assertEquals("Verification code is invalid", waitError(reset, R.id.smsEdt));
        // The 401 reply goes to the code field, and the number field's earlier error is cleared.
        assertNull(error(reset, R.id.phoneEdt));

        // Waits out the code button's countdown so a fresh code can be requested.
        waitAMinute();
        tap(reset, R.id.getVerifyCodeTv);
        fill(reset, "13600136000", sms("13600136000"), "abc", "abc");
        tap(reset, R.id.resetPwdBtn);
        // With a valid code, the short password gets the backend's 422 message on the password
        // field, and the screen stays open.
        assertEquals("is too short (minimum is 6 characters)", waitError(reset, R.id.registPwdEdt));
        assertFalse(reset.isFinishing());
    }
}
