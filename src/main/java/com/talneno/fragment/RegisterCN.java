/*
 * Implements a phone-number sign-up form that collects a phone number, an SMS code, a password and
 * its confirmation, then posts them to the server's sign_up endpoint. An SMS broadcast receiver is
 * registered for the fragment's whole lifetime and fills the code field from incoming messages
 * once a code has been requested. While the fragment is resumed, a handler polls the form every
 * second to restyle the register button. attemptRegister validates locally and then runs
 * RegisterAsyncTask, which stores the returned user id and token through PrefManager and maps
 * server errors onto the matching input fields.
 */
package com.talneno.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talneno.activity.AccountManageActivity;
import com.talneno.activity.UserPrivacyActivity;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.talneno.network.SmsCodeAsynctask;
import com.stripe.android.compat.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A registration screen that offers sign-up via phone number, SMS code and password.
 */

public class RegisterCN extends Fragment {

    private static final String TAG = "RegisterCN";

    // UI references.
    private EditText phone_edit;
    private TextView getSmsCodeTv;

    /**
     * Non-null only while a registration request is running; attemptRegister returns early in that
     * case, so at most one sign-up request is in flight.
     */
    private RegisterAsyncTask mAuthTask = null;
    private EditText smsEdt;
    private EditText registPwdEdt;
    private EditText confirmPwdEdt;

    private ImageView pwdVisibilityImg;
    private ImageView confirmVisibilityImg;
    /**
     * Current visibility state of the password field, flipped on each tap of its eye icon; false
     * means masked, matching the initial state.
     */
    private boolean isPwdVis;
    private boolean isConfirmPwdVis;
    private CheckBox readedProvisionCb;
    private TextView provisionTv;
    private Button quick_register_btn;
    private Activity activity;
    /**
     * Stays null until getSmsCode runs; the SMS receiver fills in the code only after this is set,
     * so messages arriving before any code request are ignored.
     */
    private SmsCodeAsynctask smsCodeTask;

    RelativeLayout wechat_login, qq_login;

    public static final String HEADER_API_KEY = "Accept";
    public static final String HEADER_API_VAL = "application/acmeprint.v1";
    public static final String HEADER_LAN_KEY = "Accept-Language";
    public static final String HEADER_API_VAL2 = "application/acmeprint.v2";

    /**
     * Written by RegisterAsyncTask on its background thread from the server's record_errors object
     * and read in onPostExecute; attemptRegister clears it before each attempt so old field errors
     * are not shown again.
     */
    private JSONObject errorResponse;
    private IntentFilter filter2 = new IntentFilter();

    /**
     * Receives every incoming SMS while registered and keeps only its digits as the code, for
     * example "Your code: 4821" becomes "4821".
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The "pdus" extra holds one raw PDU per message part, and each part is decoded on its
            // own.
            Object[] objs = (Object[]) intent.getExtras().get("pdus");
            for(Object obj: objs) {
                byte[] pdu = (byte[]) obj;
                SmsMessage sms = SmsMessage.createFromPdu(pdu);
                String smsCode;
                //消息的内容
                String message = sms.getMessageBody();
                sms.getOriginatingAddress();
                String testStr = message;
                testStr = testStr.trim();//去掉回车的空格
                // Removes every non-digit character, so any digits elsewhere in the message body
                // are joined onto the code.
                String regEx="[^0-9]";
                Pattern p = Pattern.compile(regEx);
                smsCode = p.matcher(testStr).replaceAll("").trim();

                // An empty result, meaning the message had no digits, leaves the code field
                // unchanged.
                if (smsCodeTask != null && !TextUtils.isEmpty(smsCode)) {
                    smsEdt.setText(smsCode.toString());
                }


            }

        }
    };

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set IntentFilter and Priority
        filter2.addAction("android.provider.Telephony.SMS_RECEIVED");
        filter2.setPriority(Integer.MAX_VALUE);
        // Uses the activity reference saved in onAttach, which the framework calls before
        // onCreate, so it is already set here.
        activity.registerReceiver(smsReceiver, filter2);
    }

    @Override
    public void onDestroy() {
        // Matches the registration made in onCreate; the receiver was registered on the activity,
        // so it must be removed before the fragment goes away.
        activity.unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.fragment_regist_main_china_ip, container, false);
        initViews(view);

        return view;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }

    Handler mHandler = null;
    Runnable checkInputText = null;
    private boolean isInFront = false;

    @Override
    public void onResume() {
        super.onResume();
        isInFront = true;
        // 153 out of 255 is the same 0.6 opacity the polling loop uses for the disabled look, so
        // the button looks inactive until the first check runs one second later.
        quick_register_btn.getBackground().setAlpha(153);

        // A new handler and polling loop are created only when none exists; onPause sets mHandler
        // back to null so the next resume starts a new loop.
        if (mHandler == null) {
            mHandler = new Handler();
            mHandler.postDelayed(checkInputText = new Runnable() {

                @Override
                public void run() {
                    // After a pause, a run that was already posted still fires once, but isInFront
                    // is false, so it does nothing and does not post itself again, which ends the
                    // loop.
                    if (isInFront) {
                        // The button gets the active look only when all four text fields are
                        // non-empty and the terms box is ticked; the click handler still checks
                        // the box and attemptRegister still checks the fields.
                        if (!phone_edit.getText().toString().equals("") && !smsEdt.getText().toString().equals("") &&
                                !registPwdEdt.getText().toString().equals("") && !confirmPwdEdt.getText().toString().equals("")
                                && readedProvisionCb.isChecked()) {
                            quick_register_btn.setBackgroundResource(R.drawable.next_btn_pressed);
                            quick_register_btn.setAlpha(1f);
                        } else {
                            quick_register_btn.setBackgroundResource(R.drawable.btn_login_button_green);
                            quick_register_btn.setAlpha(0.6f);
                        }
                        if (mHandler != null)
                            mHandler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler = null;
        checkInputText = null;
        isInFront = false;
    }

    /**
     * Shared by both eye icons and picks the target field by view id; each icon flips only its own
     * flag and its own field between masked and plain text.
     */
    private View.OnClickListener isPwdVisibility = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.pwdVisibilityImg:
                    if (isPwdVis) {
                        pwdVisibilityImg.setBackgroundResource(R.drawable.btn_login_showpassword_off);
                        isPwdVis = false;
                        registPwdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        pwdVisibilityImg.setBackgroundResource(R.drawable.btn_login_showpassword_on);
                        isPwdVis = true;
                        // HideReturnsTransformationMethod shows the typed characters as plain
                        // text, which makes the password visible.
                        registPwdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    break;
                case R.id.confirmVisibilityImg:
                    if (isConfirmPwdVis) {
                        confirmVisibilityImg.setBackgroundResource(R.drawable.btn_login_showpassword_off);
                        isConfirmPwdVis = false;
                        confirmPwdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        confirmVisibilityImg.setBackgroundResource(R.drawable.btn_login_showpassword_on);
                        isConfirmPwdVis = true;
                        confirmPwdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews(View v) {

        // Set up the registration form.
        phone_edit = v.findViewById(R.id.phone_edit);
        // Takes its input filter from the host activity, so this fragment can only be hosted by
        // AccountManageActivity; the cast fails with any other host.
        phone_edit.setFilters(new InputFilter[] {((AccountManageActivity)getActivity()).phonelFilter});
        getSmsCodeTv = v.findViewById(R.id.getSmsCodeTv);
        getSmsCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });

        smsEdt = v.findViewById(R.id.smsEdt);
        registPwdEdt = v.findViewById(R.id.registPwdEdt);
        confirmPwdEdt = v.findViewById(R.id.confirmPwdEdt);

        pwdVisibilityImg = v.findViewById(R.id.pwdVisibilityImg);
        pwdVisibilityImg.setOnClickListener(isPwdVisibility);

        confirmVisibilityImg = v.findViewById(R.id.confirmVisibilityImg);
        confirmVisibilityImg.setOnClickListener(isPwdVisibility);

        quick_register_btn = v.findViewById(R.id.quick_register_btn);
        quick_register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the terms box unticked, a tap does nothing: no validation, no message and
                // the keyboard stays open.
                if (readedProvisionCb.isChecked()) {
                    attemptRegister();
                    InputMethodManager inputManager = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Uses the activity's focused view for the window token, so this call needs
                    // some view to have focus.
                    inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        readedProvisionCb = v.findViewById(R.id.readedProvisionCb);

        provisionTv = v.findViewById(R.id.provisionTv);
        provisionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserPrivacyActivity.class);
                startActivity(intent);
            }
        });

        wechat_login = v.findViewById(R.id.wechat_login);
        wechat_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity with result code 1818 so the activity that started it
                // gets this code back; the other social-login view below does the same with 8181.
                getActivity().setResult(1818);
                getActivity().finish();
            }
        });

        qq_login = v.findViewById(R.id.qq_login);
        qq_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(8181);
                getActivity().finish();
            }
        });
    }

    /**
     * Requests an SMS code for the entered phone number after checking only that the field is not
     * empty.
     */
    private void getSmsCode() {
        phone_edit.setError(null);

        if (TextUtils.isEmpty(phone_edit.getText().toString())) {
            phone_edit.setError(getString(R.string.invalid_number));
            phone_edit.requestFocus();
        } else {

            ((AccountManageActivity) getActivity()).showProgress(true);
            ((AccountManageActivity) getActivity()).smsCodeCountDownTimer(getSmsCodeTv);
            ((AccountManageActivity) getActivity()).showProgress(false);
            // The task gets the phone field as well, which lets it report errors on that field.
            smsCodeTask = new SmsCodeAsynctask((AccountManageActivity) getActivity(),
                    getActivity(), phone_edit.getText().toString(), phone_edit);
            smsCodeTask.execute((Void) null);
        }
    }

    /**
     * Attempts to register the account specified by the registration form.
     * If there are form errors (invalid phone number, missing fields, etc.), the
     * errors are presented and no actual registration attempt is made.
     */

    public void attemptRegister() {
        // Ignores repeated taps while a request is already running.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        phone_edit.setError(null);
        smsEdt.setError(null);
        registPwdEdt.setError(null);
        confirmPwdEdt.setError(null);
        errorResponse = null;

        // Store values at the time of the registration attempt.
        String phoneNo = phone_edit.getText().toString();
        String password = registPwdEdt.getText().toString();
        String confirmPwd = confirmPwdEdt.getText().toString();
        String code = smsEdt.getText().toString();

        // Every check runs even after one fails, so all field errors are shown at once. focusView
        // keeps the last failing field in check order, so the phone field, checked last, takes
        // focus before the code field, which comes before the password fields.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(confirmPwd)) {
            confirmPwdEdt.setError(getString(R.string.confirm_password_is_a_required_field));
            focusView = confirmPwdEdt;
            cancel = true;
        }

        if (TextUtils.isEmpty(password)) {
            registPwdEdt.setError(getString(R.string.password_is_a_required_field));
            focusView = registPwdEdt;
            cancel = true;
        }

        // Runs even when one field is empty, so an empty password with a filled confirmation is
        // also flagged as a mismatch on the confirmation field.
        if (!password.equals(confirmPwd)) {
            confirmPwdEdt.setError(getString(R.string.password_not_match));
            focusView = confirmPwdEdt;
            cancel = true;
        }

        if (TextUtils.isEmpty(code)) {
            smsEdt.setError(getString(R.string.invalid_short_code));
            focusView = smsEdt;
            cancel = true;
        }


        // Check for a valid phone number, if the user entered one.
        if (TextUtils.isEmpty(phoneNo)) {
            phone_edit.setError(getString(R.string.invalid_number));
            focusView = phone_edit;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't attempt registration and focus the
            // last checked form field with an error.
            focusView.requestFocus();

        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user registration attempt.

            ((AccountManageActivity) getActivity()).showProgress(true);
            // Reads the four fields again rather than reusing the local copies; nothing runs in
            // between, so the values are the same ones just checked.
            mAuthTask = new RegisterAsyncTask(phone_edit.getText().toString(), smsEdt.getText().toString(),
                    registPwdEdt.getText().toString(), confirmPwdEdt.getText().toString());
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Returns true only for eight or more characters; attemptRegister does not call it.
     */
    private boolean isPasswordValid(String password) {
        return password.length() >= 8;
    }


    /**
     * Represents an asynchronous registration task used to create the
     * user account.
     */

    private class RegisterAsyncTask extends AsyncTask<Void, Void, Boolean> {
        String phoneNo = null;
        String smsCode = null;
        String password = null;
        String password_confirmation = null;
        /**
         * Stays empty on success. onPostExecute shows errors only when this is non-empty, so a
         * failure that leaves it empty shows no message.
         */
        String error_text = "";
        String response = "";
        int statusCode;

        public RegisterAsyncTask(String phoneNo, String smsCode, String password, String password_confirmation) {

            this.phoneNo = phoneNo;
            this.smsCode = smsCode;
            this.password = password;
            this.password_confirmation = password_confirmation;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The client uses the 20 s connect and 30 s read timeouts from getHttpParams and is
            // shut down in the finally block on every path, including the early returns.
            DefaultHttpClient client = new DefaultHttpClient(getHttpParams());
            try {
                String url = null;
                if (Talneno.DEBUG_MODE) {
                    url = com.talneno.manager.NetworkManager.HOST + "/sign_up";
                } else {
                    url = com.talneno.manager.NetworkManager.HOST + "/sign_up";
                }
                HttpPost httpPost = new HttpPost(url);
                // Version 2 selects the v2 Accept header value.
                addApiHeader(httpPost, 2);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("register_method", "mobile"));
                nameValuePairs.add(new BasicNameValuePair("mobile", phoneNo));
                nameValuePairs.add(new BasicNameValuePair("code", smsCode));
                nameValuePairs.add(new BasicNameValuePair("password", password));
                nameValuePairs.add(new BasicNameValuePair("password_confirmation", password_confirmation));
                // Fields are sent as a UTF-8 form body; register_method and way are fixed values
                // and the other four come from the form.
                nameValuePairs.add(new BasicNameValuePair("way", "normal"));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                HttpResponse httpResponse = client.execute(httpPost);
                statusCode = httpResponse.getStatusLine().getStatusCode();
                response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                Log.d(TAG, "sign_up status is " + statusCode);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return false;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                // Only I/O failures such as timeouts put the exception text into error_text, which
                // onPostExecute then shows in a toast.
                error_text = e.toString();
                return false;
            } finally {
                client.getConnectionManager().shutdown();
            }

            JSONObject user = null;
            try {
                // Success requires a "user" object with both user_id and auth_token. A "user"
                // object missing either one returns false with error_text empty, so no message is
                // shown.
                user = new JSONObject(response).getJSONObject("user");
                if (user.has("user_id") && user.has("auth_token")) {
                    // Saves the new account id and token before returning true.
                    PrefManager.setUserId(activity, user.getInt("user_id"));
                    PrefManager.setUserAuthToken(activity, user.getString("auth_token"));
                    Log.d(TAG, "user_id is " + user.getInt("user_id"));
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                try{
                    JSONObject responseObj = new JSONObject(response);
                    Log.d("responseObj", responseObj.toString());
                    // getString throws if "error" is missing, and getJSONObject throws if
                    // "record_errors" is missing. An "error" value read first survives that
                    // exception, while errorResponse stays null.
                    error_text = responseObj.getString("error");
                    if (responseObj.getJSONObject("record_errors") != null) {
                        errorResponse = responseObj.getJSONObject("record_errors");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // Keeps a server message already read and uses the parse error text only when
                    // there is none, so error_text is never empty on this path.
                    if (TextUtils.isEmpty(error_text)) {
                        error_text = e1.toString();
                    }
                }
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // Cleared first so a new attempt can start however this method ends. If the fragment
            // is no longer attached, getActivity is null and nothing else is touched.
            mAuthTask = null;
            if (getActivity() == null) {
                return;
            }
            ((AccountManageActivity) getActivity()).showProgress(false);
            if (!TextUtils.isEmpty(error_text)) {
                // Field errors from record_errors take priority over the status-code mapping. Only
                // the first key found is shown, checked in the order email, password,
                // password_confirmation, mobile; an email error is shown on the SMS code field.
                if (errorResponse != null) {
                    try {
                        if (errorResponse.has("email")) {
                            // Strips the JSON array wrapper from the message, for example ["is
                            // taken"] becomes is taken.
                            smsEdt.setError(errorResponse.getString("email").replace("[\"", "").replace("\"]", ""));
                            smsEdt.requestFocus();
                        } else if (errorResponse.has("password")) {
                            registPwdEdt.setError(errorResponse.getString("password").replace("[\"", "").replace("\"]", ""));
                            registPwdEdt.requestFocus();
                        } else if (errorResponse.has("password_confirmation")) {
                            confirmPwdEdt.setError(errorResponse.getString("password_confirmation").replace("[\"", "").replace("\"]", ""));
                            confirmPwdEdt.requestFocus();
                        } else if (errorResponse.has("mobile")) {
                            phone_edit.setError(errorResponse.getString("mobile").replace("[\"", "").replace("\"]", ""));
                            phone_edit.requestFocus();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "sam statuscode = "+ statusCode);
                    // Without field errors, the HTTP status chooses the target: 401 goes to the
                    // code field, 422 to the confirmation field, 404 to the phone field, and any
                    // other status falls through to a toast.
                    switch (statusCode) {
                        case 401:
                            smsEdt.setError(error_text.replace("[\"","").replace("\"]",""));
                            smsEdt.requestFocus();
                            break;
                        case 422:
                            confirmPwdEdt.setError(error_text.replace("[\"","").replace("\"]",""));
                            confirmPwdEdt.requestFocus();
                            break;
                        case 404:
                            phone_edit.setError(error_text.replace("[\"","").replace("\"]",""));
                            phone_edit.requestFocus();
                            break;
                        // default is placed before case 400 so that unlisted statuses and 400
                        // share the same toast.
                        default:
                        case 400:
                            Toast.makeText(getActivity(), error_text.replace("[\"","").replace("\"]",""), Toast.LENGTH_LONG).show();
                            break;
                    }
                }

            } else if (success) {
                // Uses the application context for the toast because the activity is finished on
                // the next line.
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.register_msg), Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the in-flight guard so the form can be submitted again after a cancel.
            mAuthTask = null;
            ((AccountManageActivity) getActivity()).showProgress(false);
        }
    }
    /**
     * Builds new client parameters for each request: 20000 ms to connect and 30000 ms to wait for
     * data on the socket.
     */
    private static HttpParams getHttpParams() {

        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 20000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        return httpParameters;
    }
    /**
     * Every request gets a language header from the app locale and a user agent built from the app
     * version, Android SDK level and device model. Version 1 or 2 picks the Accept value; any
     * other number adds no Accept header.
     */
    private static void addApiHeader(AbstractHttpMessage method, int version) {

        method.addHeader(HEADER_LAN_KEY, Talneno.getLocale());
        method.addHeader("User-Agent", "acmeprint_" + Talneno.APP_VERSION + "_android_" + Build.VERSION.SDK_INT + "_" + Build.MODEL);
        if (version == 1)
            method.addHeader(HEADER_API_KEY, HEADER_API_VAL);
        else if (version == 2) {
            method.addHeader(HEADER_API_KEY, HEADER_API_VAL2);
        }

    }
}
