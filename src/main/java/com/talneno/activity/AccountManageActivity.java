/*
 * Shows one of four account screens in R.id.content_frame: registration or password reset, each
 * with a China and a non-China variant. The screen is picked once in onCreate from the
 * "manageMode" extra and the stored country code. The activity also offers public helpers: two
 * InputFilters for email and phone fields, a toggle for the progress view, and a 60-second
 * countdown that locks an SMS code button. Analytics session calls in onResume and onPause run
 * only when the country code is "cn", in any case.
 */
package com.talneno.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talneno.fragment.ForgetPwdCN;
import com.talneno.fragment.ForgetPwdNotCN;
import com.talneno.fragment.RegisterCN;
import com.talneno.fragment.RegisterNotCN;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.talneno.view.FragmentTopView;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

public class AccountManageActivity extends BaseActivity {
	
    private static final String TAG = "AccountManageActivity";
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private FragmentTopView topView;
	//以下为fragment对象
	private ForgetPwdCN forgetPwdCN;
	private ForgetPwdNotCN forgetPwdNotCN;
	private RegisterCN registerCN;
	private RegisterNotCN registerNotCn;
	private View mProgressView;
	/**
	 * Assigned only once the runnable posted by smsCodeCountDownTimer runs, and each call replaces
	 * the reference to any earlier timer.
	 */
	public CountDownTimer smsTimer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_management_main);
		// 自定义标题栏
		topView = (FragmentTopView) findViewById(R.id.topView);
		mProgressView = findViewById(R.id.login_progress);
		
	    fragmentManager = getFragmentManager();
	    Intent intent = getIntent();
	    // Requires the launching intent to carry extras with a "manageMode" string. Any value
	    // containing "createAcc" opens a registration page (0 or 1); every other value opens a
	    // password page (2 or 3).
	    if(intent.getExtras().getString("manageMode").contains("createAcc")){//是创建账号
	        Log.d(TAG,"=============="+Talneno.COUNTRY_CODE);
	        // Compared case-sensitively here, so only exactly "CN" picks the China page, while
	        // onResume and onPause accept any case.
	        if(Talneno.getCountryCode(getApplicationContext()).equals("CN")){
	            //中国用户注册
	            switchPage(0);
	        }else{
	            //非中国用户注册
	            switchPage(1);
	        }
	    }else{
	        //重置密码
	        if(Talneno.getCountryCode(getApplicationContext()).equals("CN")){
                //中国用户忘记密码
                switchPage(2);
            }else{
                //非中国用户忘记密码
                switchPage(3);
            }
	    }
	}

	
	//页面切换方法
	private void switchPage(int page) {
		// A fresh transaction is begun on each call, since a FragmentTransaction can be committed
		// only once.
		fragmentTransaction = fragmentManager.beginTransaction();
		// Pages 0 to 3 map to the four screens; any other value leaves the title unchanged and
		// commits an empty transaction.
		switch (page) {
		case 0:
		    topView.setTitle(getString(R.string.create_an_account));
			// Each fragment is built on first use, and the same instance is reused if that page is
			// shown again from this activity.
			if (registerCN == null) {
				registerCN = new RegisterCN();
			}
		    // replace removes whatever fragment content_frame holds and adds this one; show then
		    // makes sure it is not left hidden.
		    fragmentTransaction.replace(R.id.content_frame, registerCN);
			fragmentTransaction.show(registerCN);
			break;
		case 1:
		    topView.setTitle(getString(R.string.create_an_account));
            if (registerNotCn == null) {
                registerNotCn = new RegisterNotCN();
            }
            fragmentTransaction.replace(R.id.content_frame, registerNotCn);
            fragmentTransaction.show(registerNotCn);
            break;
		case 2:
		    topView.setTitle(getString(R.string.reset_password));
            if (forgetPwdCN == null) {
                forgetPwdCN = new ForgetPwdCN();
            }
            fragmentTransaction.replace(R.id.content_frame, forgetPwdCN);
            fragmentTransaction.show(forgetPwdCN);
            break;
		case 3:
		    topView.setTitle(getString(R.string.forgot_password));
            if (forgetPwdNotCN == null) {
                forgetPwdNotCN = new ForgetPwdNotCN();
            }
            fragmentTransaction.replace(R.id.content_frame, forgetPwdNotCN);
            fragmentTransaction.show(forgetPwdNotCN);
            break;
		}
		//提交所有的事务
		fragmentTransaction.commit();
	}
	
    //email过滤器
    public InputFilter emailFilter = new InputFilter(){
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[\u4e00-\u9fa5_a-zA-Z0-9.@!#$%&*+-./=?^{|}~]+$");
            if (!ps.matcher(source).matches()) {
                //不匹配部分替换为空
                return "";
            }
            return null;
        }
    };
    //电话号码过滤器
    public InputFilter phonelFilter = new InputFilter(){
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            // Digits only: typing "5" is kept, and pasting "12a" drops all three characters.
            Pattern ps = Pattern.compile("^[0-9]+$");
            if (!ps.matcher(source).matches()) {
                //不匹配部分替换为空
                return "";
            }
            return null;
        }
    };
    public View getProgressView(){
        return mProgressView;
    }
    /**
     * Shows or hides the progress UI.
     */
    public void showProgress(final boolean show) {
        // Both branches set VISIBLE when show is true and GONE otherwise, so a hidden progress
        // view takes no layout space.
        if (show){
        	mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
        	mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
  //Call the Handler to make it tick for one minute.
    public void smsCodeCountDownTimer(final TextView smsCodeTv) {
        // The button stays unclickable from here until the timer's onFinish re-enables it.
        smsCodeTv.setClickable(false);
        Handler mHandler;
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread.
        mHandler = new Handler();
        // The timer is created later on that thread, not inside this call: 60000 ms in total with
        // a tick every 1000 ms.
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                //countDownTimer做的是验证码按钮计时
                smsTimer = new CountDownTimer(60000, 1000) {
    
                    public void onTick(long millisUntilFinished) {
                        try {
                            // Whole seconds left are prefixed to the resend text: 59400 ms gives
                            // "59" followed by sms_resend_time.
                            smsCodeTv.setText(millisUntilFinished / 1000 +getResources().getString(R.string.sms_resend_time));
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
    
                    public void onFinish() {
                        try {
                            // If getString throws here, setClickable(true) is skipped and the
                            // button stays locked.
                            smsCodeTv.setText(getResources().getString(R.string.resend_short_code));
                            smsCodeTv.setClickable(true);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
    }
    
    protected void onResume() {
        super.onResume();
        // Session tracking runs only for the "cn" country code, matched ignoring case; onPause
        // applies the same test, so the two calls pair up.
        if (Talneno.getCountryCode(getApplicationContext()).equalsIgnoreCase("cn")) {
            MobclickAgent.onResume(this);
        }
    };
    
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        if (Talneno.getCountryCode(getApplicationContext()).equalsIgnoreCase("cn")) {
            MobclickAgent.onPause(this);
        }
    };
}
