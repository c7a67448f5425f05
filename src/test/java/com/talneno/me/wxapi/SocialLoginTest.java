/*
 * Drives WeChat sign-in under Robolectric with the country set to CN. Every test starts logged
 * out, opens the login screen, and has WXEntryActivity run its backend sign-in with made-up WeChat
 * ids, then works whichever screen follows. bindScreen sets main and login, and finishesSignedIn
 * reads them, so bindScreen must run first in any test that calls finishesSignedIn. All ids come
 * from one union id string. A new string gives a fresh WeChat account, and reusing one (union-1,
 * union-5) reaches the same account again.
 */
package com.talneno.me.wxapi;

import android.app.Activity;

import com.talneno.AppSupport;
import com.talneno.OrderFlow;
import com.talneno.activity.AccountManageActivity;
import com.talneno.activity.LoginActivity;
import com.talneno.activity.LoginThirdPartyActivity;
import com.talneno.activity.MainActivity;
import com.talneno.manager.PrefManager;
import com.talneno.me.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static com.talneno.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In China: WeChat sign-in, and linking a mobile account to a WeChat one. The WeChat app
 * and its hosts can't be reached here; once they have answered, WXEntryActivity signs in at the
 * backend with the WeChat ids (WechatLoginOAuthTask), which the tests run in their place.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    /**
     * Assigned by bindScreen or by the test itself; finishesSignedIn and the later assertions read
     * it.
     */
    private MainActivity main;
    /**
     * The login screen the WeChat flow was started from; it must finish with RESULT_OK on success
     * and stay open on every failure.
     */
    private LoginActivity login;

    /**
     * Runs once before the first test, so the app reads CN when it starts; this class never clears
     * the property, so it stays set for the rest of the JVM.
     */
    @BeforeClass
    public static void inChina() {
        System.setProperty("talneno.country", "CN");
    }

    /** WeChat hands the user back to the app with their ids; returns the screen that follows. */
    public static WXEntryActivity weChatAnswers(String unionid) throws Exception {
        // setup() takes the activity through create, start and resume, so it is live before the
        // task runs on it.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The ids are built from unionid: "union-1" gives access token "wx-access-union-1" and
        // openid "openid-union-1". An empty unionid gives "wx-access-" and "openid-", which the
        // first test uses as the refused case.
        wx.new WechatLoginOAuthTask("wx-access-" + unionid, "openid-" + unionid, unionid).execute();
        // The task's reply closes the activity, so the test waits for that; callers then read
        // which activity it started, if any.
        AppSupport.waitFor(wx::isFinishing);
        return wx;
    }

    /**
     * Replaces main and login with new ones, then expects the WeChat answer to open
     * LoginThirdPartyActivity with the bind title among the window's visible texts.
     */
    private LoginThirdPartyActivity bindScreen(String unionid) throws Exception {
        main = startLoggedOut();
        login = openLogin(main);
        LoginThirdPartyActivity bind = follow(weChatAnswers(unionid), LoginThirdPartyActivity.class);
        assertTrue(AppSupport.texts(bind.getWindow().getDecorView()).contains(bind.getString(R.string.login_bind_title)));
        return bind;
    }

    /**
     * Order matters: the bind screen finishes first, then login must be finishing with RESULT_OK.
     * returnResult passes that result to main, since Robolectric does not deliver activity results
     * on its own. Only then does the menu show logout.
     */
    private void finishesSignedIn(Activity bind) throws Exception {
        AppSupport.waitFor(bind::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        returnResult(main, login);
        assertTrue(menu(main).contains(main.getString(R.string.menu_item_logout)));
    }

    @Test
    public void weChatSignInTellsThatWeChatIsMissingAndItsAnswersSignNobodyIn() throws Exception {
        login = openLogin(startLoggedOut());
        tap(login, R.id.login_create_account);
        AccountManageActivity account = follow(login, AccountManageActivity.class);
        tap(account, R.id.wechat_login);
        returnResult(login, account);
        // On this device WeChat is absent, so tapping it only brings back a toast naming WeChat as
        // unavailable.
        waitToast(login.getString(R.string.login_service_unavailable, login.getString(R.string.login_wechat)));

        // Had WeChat answered: a cancel closes its screen; so does an accepted sign-in whose
        // WeChat hosts can't be reached.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        wx.onResp(resp);
        // A cancel is handled synchronously, so the assertion follows onResp with no wait.
        assertTrue(wx.isFinishing());
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wechat-code";
        wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        wx.onResp(resp);
        // An accepted answer starts a network fetch, so the test waits for the screen to close.
        AppSupport.waitFor(wx::isFinishing);
        // A refused sign-in at the backend (no WeChat id) closes the screen with nobody signed in.
        assertNull(shadowOf(weChatAnswers("")).getNextStartedActivity());
        // After the refused answer, the login screen stays open and no user name is stored.
        assertFalse(login.isFinishing());
        assertTrue(PrefManager.getUserName(login).isEmpty());
    }

    @Test
    public void linksAnExistingMobileAccountAndWeChatThenSignsStraightIn() throws Exception {
        // The mobile account exists before linking, so the bind screen's login tab merges WeChat
        // into it.
        mobileAccount("13500135000", "secret12");
        LoginThirdPartyActivity bind = bindScreen("union-1");
        type(bind, R.id.mobile_edit, "13500135000");
        type(bind, R.id.password, "secret12");
        tap(bind, R.id.relativeLayout_login_button);
        finishesSignedIn(bind);
        assertEquals("13500135000", PrefManager.getUserMobile(main));
        // The auth token must never appear in this tag's log messages; each message is its own
        // failure text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ThirdPartyLoginFragment1")) {
            assertFalse(item.msg, item.msg.contains(PrefManager.getUserAuthToken(main)));
        }
        // Kept so the later WeChat sign-in can be shown to land on this same user id.
        int merged = PrefManager.getUserId(main);
        OrderFlow.designOrderedWhenSignedIn(main, R.id.cart_check_pay_method_pingpp_wx);

        // The backend merged the accounts: WeChat now signs the mobile account in directly.
        logOut(main);
        login = openLogin(main);
        WXEntryActivity wx = weChatAnswers("union-1");
        // No next activity: the linked union id now skips the bind screen and closes login
        // directly.
        assertNull(shadowOf(wx).getNextStartedActivity());
        assertTrue(login.isFinishing());
        assertEquals(merged, PrefManager.getUserId(main));
    }

    @Test
    public void aLinkThatFailsCanBeTriedAgainAndLeavingTheScreenMidwayIsSafe() throws Exception {
        mobileAccount("13100131000", "secret12");
        LoginThirdPartyActivity bind = bindScreen("union-5");
        // A second screen for the same WeChat answer links it first, so this screen's merge fails.
        LoginThirdPartyActivity other = follow(weChatAnswers("union-5"), LoginThirdPartyActivity.class);
        type(other, R.id.mobile_edit, "13100131000");
        type(other, R.id.password, "secret12");
        tap(other, R.id.relativeLayout_login_button);
        AppSupport.waitFor(other::isFinishing);
        type(bind, R.id.mobile_edit, "13100131000");
        type(bind, R.id.password, "secret12");
        // Two taps show that a failed link leaves the screen usable and gives the same error each
        // time.
        for (int attempt = 0; attempt < 2; attempt++) {
            tap(bind, R.id.relativeLayout_login_button);
            assertEquals("User not found", waitError(bind, R.id.mobile_edit));
        }

        // The user leaves while the sign-in runs: its reply is stored and nothing else happens.
        mobileAccount("13000130000", "secret12");
        returnResult(main, login);
        logOut(main);
        login = openLogin(main);
        // Built by hand from the intent WXEntryActivity started, so the test holds the controller
        // and can end the screen's lifecycle itself.
        ActivityController<LoginThirdPartyActivity> leaving = Robolectric.buildActivity(LoginThirdPartyActivity.class,
                AppSupport.nextStarted(weChatAnswers("union-6"))).setup();
        type(leaving.get(), R.id.mobile_edit, "13000130000");
        type(leaving.get(), R.id.password, "secret12");
        leaving.get().findViewById(R.id.relativeLayout_login_button).performClick();
        // The screen is destroyed while the sign-in may still be running, so its reply arrives
        // after the screen is gone.
        leaving.pause().stop().destroy();
        // The stored mobile number shows the reply was saved. idle() then runs whatever was queued
        // after it, and login must still be open.
        AppSupport.waitFor(() -> "13000130000".equals(PrefManager.getUserMobile(main)));
        AppSupport.idle();
        assertFalse(login.isFinishing());
    }

    @Test
    public void registersANewMobileAccountForWeChat() throws Exception {
        LoginThirdPartyActivity bind = bindScreen("union-2");
        // The second tab registers a new mobile account instead of linking an existing one.
        tap(bind, R.id.tab_second);
        type(bind, R.id.phone_edit, "13400134000");
        tap(bind, R.id.getSmsCodeTv);
        waitToast(bind.getString(R.string.please_check_your_sms_message));
        // sms() supplies the code sent to this number, so the registration passes the code check.
        type(bind, R.id.smsEdt, sms("13400134000"));
        type(bind, R.id.registPwdEdt, "secret12");
        type(bind, R.id.confirmPwdEdt, "secret12");
        tap(bind, R.id.readedProvisionCb);
        poll();
        tap(bind, R.id.quick_register_btn);
        finishesSignedIn(bind);
        assertEquals("13400134000", PrefManager.getUserMobile(main));
        OrderFlow.designOrderedWhenSignedIn(main, R.id.cart_check_pay_method_pingpp_wx);
    }

    @Test
    public void linkingWithAnExistingAccountShowsWhatIsWrongOnItsField() throws Exception {
        mobileAccount("13300133000", "secret12");
        LoginThirdPartyActivity bind = bindScreen("union-3");
        type(bind, R.id.mobile_edit, "");
        tap(bind, R.id.relativeLayout_login_button);
        // Empty and short inputs fail locally, so error() reads the field at once. Wrong passwords
        // and unknown numbers need the backend, so waitError waits for the reply.
        assertEquals(bind.getString(R.string.error_field_required), error(bind, R.id.mobile_edit));
        type(bind, R.id.mobile_edit, "13300133000");
        type(bind, R.id.password, "short");
        tap(bind, R.id.relativeLayout_login_button);
        assertEquals(bind.getString(R.string.error_invalid_password), error(bind, R.id.password));

        type(bind, R.id.password, "wrong-pass");
        tap(bind, R.id.relativeLayout_login_button);
        assertEquals(bind.getString(R.string.error_incorrect_password), waitError(bind, R.id.password));
        type(bind, R.id.mobile_edit, "13300133999");
        tap(bind, R.id.relativeLayout_login_button);
        assertEquals("User not found", waitError(bind, R.id.mobile_edit));
        assertFalse(bind.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registeringForWeChatChecksTheCodeTheTermsAndTheConfirmation() throws Exception {
        LoginThirdPartyActivity bind = bindScreen("union-4");
        tap(bind, R.id.tab_second);
        type(bind, R.id.phone_edit, "13200132000");
        tap(bind, R.id.getSmsCodeTv);
        String code = sms("13200132000");
        type(bind, R.id.smsEdt, code);
        type(bind, R.id.registPwdEdt, "secret12");
        type(bind, R.id.confirmPwdEdt, "secret12");
        poll();
        // With the terms box unticked, the register button is not clickable; ticking it below
        // enables it.
        assertFalse("terms unchecked", bind.findViewById(R.id.quick_register_btn).isClickable());
        tap(bind, R.id.readedProvisionCb);

        type(bind, R.id.confirmPwdEdt, "secret13");
        poll();
        tap(bind, R.id.quick_register_btn);
        // A confirmation that differs from the password is rejected on its field before any code
        // check.
        assertEquals(bind.getString(R.string.password_not_match), error(bind, R.id.confirmPwdEdt));
        // The code typed must be the one that was sent.
        type(bind, R.id.confirmPwdEdt, "secret12");
        // Picks a six-digit code sure to differ from the one sent: if the sent code is "000000",
        // it types "111111".
        type(bind, R.id.smsEdt, code.equals("000000") ? "111111" : "000000");
        tap(bind, R.id.quick_register_btn);
        assertEquals(bind.getString(R.string.invalid_short_code), error(bind, R.id.smsEdt));
        AppSupport.idle();
        assertFalse(bind.isFinishing());
        assertFalse(login.isFinishing());
    }
}
