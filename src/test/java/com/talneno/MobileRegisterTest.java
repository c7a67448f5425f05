/*
 * Robolectric tests for registering with a mobile number and an SMS code, run with the system
 * property talneno.country set to CN before any test in the class. openRegister starts logged out,
 * goes from the login screen's create-account link to AccountManageActivity and keeps the login
 * screen; getCode types a number, asks for a code and reads the code that AccountSupport.sms
 * reports for that number; fill types the code and both passwords. The tests cover a registration
 * followed by a sign-in, the form checks made before sending, and backend errors placed on their
 * fields.
 */
package com.talneno;

import android.app.Activity;
import android.widget.TextView;

import com.talneno.activity.AccountManageActivity;
import com.talneno.activity.LoginActivity;
import com.talneno.activity.MainActivity;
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

/** Register in China with a mobile number and the code the backend sends by SMS. */
@RunWith(RobolectricTestRunner.class)
public class MobileRegisterTest {

    /**
     * Kept so the register screen's result can be returned to it and the new account can sign in
     * there.
     */
    private LoginActivity login;

    @BeforeClass
    public static void inChina() {
        // Set before the app starts; nothing in this class clears it, so it stays set in this JVM
        // after the class.
        System.setProperty("talneno.country", "CN");
    }

    private AccountManageActivity openRegister() throws Exception {
        MainActivity main = startLoggedOut();
        login = openLogin(main);
        tap(login, R.id.login_create_account);
        return follow(login, AccountManageActivity.class);
    }

    private String getCode(Activity a, String mobile) throws InterruptedException {
        type(a, R.id.phone_edit, mobile);
        tap(a, R.id.getSmsCodeTv);
        return sms(mobile);
    }

    private void fill(Activity a, String code, String password, String confirm) throws InterruptedException {
        type(a, R.id.smsEdt, code);
        type(a, R.id.registPwdEdt, password);
        type(a, R.id.confirmPwdEdt, confirm);
    }

    @Test
    public void registersWithTheSmsCodeAndThenLogsIn() throws Exception {
        AccountManageActivity account = openRegister();
        String code = getCode(account, "13800138000");
        waitToast(account.getString(R.string.please_check_your_sms_message));
        TextView resend = (TextView) account.findViewById(R.id.getSmsCodeTv);
        // After a code is sent, the button shows a countdown ending with the resend-time text and
        // ignores taps.
        assertTrue(resend.getText().toString().endsWith(account.getString(R.string.sms_resend_time)));
        assertFalse(resend.isClickable());

        fill(account, code, "secret12", "secret12");
        // The terms checkbox must be ticked, or register does nothing.
        tap(account, R.id.readedProvisionCb);
        tap(account, R.id.quick_register_btn);
        waitToast(account.getString(R.string.register_msg));
        assertTrue(account.isFinishing());
        // Hands the finished register screen's result back to the login screen.
        returnResult(login, account);

        logIn(login, "13800138000", "secret12");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void checksTheFormBeforeSendingIt() throws Exception {
        AccountManageActivity account = openRegister();
        type(account, R.id.phone_edit, "");
        tap(account, R.id.quick_register_btn);
        // With the terms unticked, the form is not checked at all, so no field error appears.
        assertNull("terms unchecked", error(account, R.id.phone_edit));
        tap(account, R.id.readedProvisionCb);
        tap(account, R.id.quick_register_btn);
        // All four empty fields are reported at once, each on its own field.
        assertEquals(account.getString(R.string.invalid_number), error(account, R.id.phone_edit));
        assertEquals(account.getString(R.string.invalid_short_code), error(account, R.id.smsEdt));
        assertEquals(account.getString(R.string.password_is_a_required_field), error(account, R.id.registPwdEdt));
        assertEquals(account.getString(R.string.confirm_password_is_a_required_field), error(account, R.id.confirmPwdEdt));

        type(account, R.id.phone_edit, "13800138001");
        fill(account, "123456", "secret12", "secret13");
        tap(account, R.id.quick_register_btn);
        // With a valid number, only the mismatched confirmation is reported.
        assertEquals(account.getString(R.string.password_not_match), error(account, R.id.confirmPwdEdt));
        assertNull(error(account, R.id.phone_edit));

        type(account, R.id.phone_edit, "");
        tap(account, R.id.getSmsCodeTv);
        // The code button checks the number by itself, before any request is made.
        assertEquals(account.getString(R.string.invalid_number), error(account, R.id.phone_edit));
        assertFalse(account.isFinishing());
    }

    @Test
    public void showsTheBackendsErrorsOnTheirFields() throws Exception {
        // An existing account, so asking for a code for this number is refused by the backend.
        mobileAccount("13900139000", "secret12");
        AccountManageActivity account = openRegister();
        tap(account, R.id.readedProvisionCb);
        type(account, R.id.phone_edit, "13900139000");
        tap(account, R.id.getSmsCodeTv);
        assertEquals("Mobile has already been taken", waitError(account, R.id.phone_edit));
        // After the countdown's minute, the button reads resend_short_code again and a new code
        // can be requested.
        waitAMinute();
        assertEquals(account.getString(R.string.resend_short_code), ((TextView) account.findViewById(R.id.getSmsCodeTv)).getText().toString());

        String code = getCode(account, "13900139001");
        fill(account, code, "abc", "abc");
        tap(account, R.id.quick_register_btn);
        // The backend's 422 message for a short password goes to the password field.
        assertEquals("is too short (minimum is 6 characters)", waitError(account, R.id.registPwdEdt));

        // A wrong code (401) goes to the code field, whatever the last reply said.
        fill(account, "000000".equals(code) ? "111111" : "000000", "secret12", "secret12");
        // The code is chosen to differ from the real one: "000000" unless that was the code sent,
        // then "111111".
        tap(account, R.id.quick_register_btn);
        assertEquals("Verification code is invalid", waitError(account, R.id.smsEdt));
        // The earlier password error is cleared when the code error is placed.
        assertNull(error(account, R.id.registPwdEdt));
        assertFalse(account.isFinishing());
    }
}
