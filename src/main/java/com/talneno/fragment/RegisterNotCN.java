/*
 * Shows a sign-up form with email, password, confirm password and a terms checkbox, and posts it
 * to the server's sign_up endpoint on a background task. While the fragment is resumed, a Handler
 * runnable checks the fields once a second and dims and disables the register button until all
 * three fields are filled and the box is ticked. attemptRegister checks the input locally, shows
 * the host's progress indicator and starts RegisterAsyncTask. On success the task saves the
 * returned user id and auth token through PrefManager; on failure it keeps the server's error text
 * and field errors for onPostExecute to show on the matching field. The social login rows instead
 * finish the host, which must be an AccountManageActivity, with a distinct result code.
 */
package com.talneno.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.stripe.android.compat.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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

public class RegisterNotCN extends Fragment {
    private static final String TAG = "RegisterNotCN";
    /**
     * Set in onAttach; the task uses it for PrefManager writes and finish(), and the register
     * click uses it for the input method service.
     */
    private Activity activity;

    private EditText email_edit;
    private EditText registPwdEdt;
    private EditText confirmPwdEdt;

    private Button quick_register_btn; //註冊

    private ImageView pwdVisibilityImg;
    private ImageView confirmVisibilityImg;

    private CheckBox readedProvisionCb;

    private TextView provisionTv;

    RelativeLayout facebook_login; //登入按鈕
    TextView termsofservice; //服務條款
    TextView privacypolicy; //隱私權政策

    RelativeLayout twitter_login; //登入按鈕

    RelativeLayout wechat_login; //登入按鈕

    /**
     * Non-null while a request is in flight, so attemptRegister ignores repeat taps; onPostExecute
     * and onCancelled reset it to null.
     */
    private RegisterAsyncTask mAuthTask = null;
    /**
     * Written on the background thread from the response's "record_errors" object and read in
     * onPostExecute to pick which field shows the error.
     */
    private JSONObject errorResponse;
    private boolean isPwdVis; //密碼是否顯示
    private boolean isConfirmPwdVis; //確認密碼是否顯示

    /**
     * Null means no polling loop is running: onResume creates it only when null, and onPause sets
     * it back to null.
     */
    Handler mHandler = null;
    Runnable checkInputText = null;

    /**
     * True only between onResume and onPause; the polling runnable stops reposting itself once
     * this is false.
     */
    private boolean isInFront = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View mainView = inflater.inflate(R.layout.fragment_regist_main_not_china_ip, container, false);
        initViews(mainView);
        return mainView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        isInFront = true;
        // An alpha of 153 out of 255 (60%) shows the button dimmed until the first poll runs one
        // second later.
        quick_register_btn.getBackground().setAlpha(153);
        if (mHandler == null) {
            mHandler = new Handler();
            // Polls the inputs every second to enable or disable the register button
            mHandler.postDelayed(
                    checkInputText = new Runnable() {
                        @Override
                        public void run() {
                            // After onPause this is false, so the runnable returns without
                            // rescheduling and the loop ends.
                            if (isInFront) {
                                // Any empty field or an unticked box disables the button; for
                                // example, all three fields filled but the box unticked still
                                // gives the dimmed, unclickable state.
                                if (email_edit.getText().toString().equals("") ||
                                        registPwdEdt.getText().toString().equals("") ||
                                        confirmPwdEdt.getText().toString().equals("") ||
                                        !readedProvisionCb.isChecked()) {
                                    quick_register_btn.setBackgroundResource(R.drawable.btn_login_button_green);
                                    quick_register_btn.getBackground().setAlpha(153);
                                    quick_register_btn.setClickable(false);
                                } else {
                                    quick_register_btn.setBackgroundResource(R.drawable.next_btn_pressed);
                                    quick_register_btn.getBackground().setAlpha(255);
                                    quick_register_btn.setClickable(true);
                                }
                                if (mHandler != null) {
                                    // Reposts the same runnable, so the check repeats every 1000
                                    // ms while the fragment stays in front.
                                    mHandler.postDelayed(this, 1000);
                                }
                            }
                        }
                    }, 1000
            );
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        isInFront = false;
        // Clearing the handler lets the next onResume start a fresh polling loop.
        mHandler = null;
        checkInputText = null;
    }

    private void initViews(View v) {
        email_edit = (EditText) v.findViewById(R.id.email_edit);
        // Casts the host to AccountManageActivity to reuse its email filter; any other host throws
        // ClassCastException here.
        email_edit.setFilters(new InputFilter[]{((AccountManageActivity) getActivity()).emailFilter});
        registPwdEdt = (EditText) v.findViewById(R.id.registPwdEdt);
        confirmPwdEdt = (EditText) v.findViewById(R.id.confirmPwdEdt);

        pwdVisibilityImg = (ImageView) v.findViewById(R.id.pwdVisibilityImg);
        // Both eye icons share one listener, which tells them apart by view id.
        pwdVisibilityImg.setOnClickListener(isPwdVisibility);

        confirmVisibilityImg = (ImageView) v.findViewById(R.id.confirmVisibilityImg);
        confirmVisibilityImg.setOnClickListener(isPwdVisibility);


        quick_register_btn =(Button) v.findViewById(R.id.quick_register_btn);
        quick_register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again here even though the poller already disables the button. After the
                // attempt starts, the soft keyboard is hidden.
                if (readedProvisionCb.isChecked()) {
                    attemptRegister();
                    InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        readedProvisionCb = (CheckBox) v.findViewById(R.id.readedProvisionCb);

        provisionTv = (TextView) v.findViewById(R.id.provisionTv);
        provisionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserPrivacyActivity.class);
                startActivity(intent);
            }
        });

        facebook_login = (RelativeLayout) v.findViewById(R.id.facebook_login);
        facebook_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each social row finishes the host with its own result code (5151, 1515, 1818),
                // which hands the choice back to whoever started the activity.
                getActivity().setResult(5151);
                getActivity().finish();
            }
        });

        twitter_login = (RelativeLayout) v.findViewById(R.id.twitter_login);
        twitter_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(1515);
                getActivity().finish();
            }
        });

        wechat_login = (RelativeLayout) v.findViewById(R.id.wechat_login);
        wechat_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(1818);
                getActivity().finish();
            }
        });
    }

    /**
     * Each flag records whether its field shows plain text: HideReturnsTransformationMethod shows
     * the characters and PasswordTransformationMethod masks them. Each tap flips the flag, the
     * icon and the field together.
     */
    private View.OnClickListener isPwdVisibility = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pwdVisibilityImg:
                    if (isPwdVis) {
                        pwdVisibilityImg.setBackgroundResource(R.drawable.btn_login_showpassword_off);
                        isPwdVis = false;
                        registPwdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        pwdVisibilityImg.setBackgroundResource(R.drawable.btn_login_showpassword_on);
                        isPwdVis = true;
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
            }
        }
    };

    public void attemptRegister() {
        if (mAuthTask != null) {
            return;
        }
        // Clears earlier errors so that only this attempt's problems are shown.
        email_edit.setError(null);
        registPwdEdt.setError(null);
        confirmPwdEdt.setError(null);

        String email = email_edit.getText().toString();
        String password = registPwdEdt.getText().toString();
        String confirmPwd = confirmPwdEdt.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Every failing check sets an error, and the last one to fail takes focus. Email is
        // checked last, so with an empty email and mismatched passwords both fields show errors
        // but focus goes to the email field.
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

        // When both password fields are empty they are equal, so only the required-field messages
        // appear. A mismatch replaces the confirm field's required-field message.
        if (!password.equals(confirmPwd)) {
            confirmPwdEdt.setError(getString(R.string.password_not_match));
            focusView = confirmPwdEdt;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            email_edit.setError(getString(R.string.email_is_a_required_field));
            focusView = email_edit;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            ((AccountManageActivity) getActivity()).showProgress(true);
            // Progress is shown before the task starts; onPostExecute or onCancelled hides it
            // again.
            mAuthTask = new RegisterAsyncTask(
                    email_edit.getText().toString(),
                    registPwdEdt.getText().toString(),
                    confirmPwdEdt.getText().toString());
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Runs the sign-up request off the UI thread. A non-empty error_text marks a failure that has
     * a message to show; success is true only when the response contains a user with both an id
     * and a token.
     */
    private class RegisterAsyncTask extends AsyncTask<Void, Void, Boolean> {

        int statusCode;
        String error_message = "";
        String error_text = "";
        String response = "";
        String email;
        String password;
        String password_confirmation;

        public RegisterAsyncTask(String email, String password, String password_confirmation) {
            this.email = email;
            this.password = password;
            this.password_confirmation = password_confirmation;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Connect and read timeouts come from getHttpParams (20 s and 30 s).
            DefaultHttpClient client = new DefaultHttpClient(getHttpParams());
            try {
                String url = "";
                // Both branches build the same URL from NetworkManager.HOST.
                if (Talneno.DEBUG_MODE) {
                    url = com.talneno.manager.NetworkManager.HOST + "/sign_up";
                } else {
                    url = com.talneno.manager.NetworkManager.HOST + "/sign_up";
                }
                HttpPost http_post = new HttpPost(url);
                // Version 2 selects the v2 Accept header.
                addApiHeader(http_post, 2);

                // Sent as a UTF-8 form body; "way" is always "normal" for this email sign-up.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("email", this.email));
                nameValuePairs.add(new BasicNameValuePair("password", this.password));
                nameValuePairs.add(new BasicNameValuePair("password_confirmation", this.password_confirmation));
                nameValuePairs.add(new BasicNameValuePair("way", "normal"));
                http_post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                // The status code is stored, but the outcome is decided only by the body's JSON
                // below.
                HttpResponse httpResponse = client.execute(http_post);
                statusCode = httpResponse.getStatusLine().getStatusCode();
                response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return false;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                // Only a plain I/O failure puts its text into error_text, which then appears as
                // the email field's error.
                error_text = e.toString();
                return false;
            } finally {
                // Shuts the client down on every exit path, including the early returns.
                client.getConnectionManager().shutdown();
            }

            try {
                // Throws JSONException if the body is not JSON or has no "user" object; the catch
                // below then reads the error fields instead.
                JSONObject user = new JSONObject(response).getJSONObject("user");

                if (user.has("user_id") && user.has("auth_token")) {
                    // Stores the credentials from the background thread through the activity
                    // context.
                    PrefManager.setUserId(activity, user.getInt("user_id"));
                    PrefManager.setUserAuthToken(activity, user.getString("auth_token"));

                    Log.d(TAG, "user_id is " + user.getInt("user_id"));
                } else {
                    // A user object missing either key fails with error_text empty, so no message
                    // is shown.
                    return false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // No user object: read the server's error message and field errors instead
                try {
                    JSONObject responseObj = new JSONObject(response);
                    Log.d("responseObj", responseObj.toString());
                    // If "error" is absent, getString throws and error_text stays empty.
                    // optJSONObject returns null when "record_errors" is missing.
                    error_text = responseObj.getString("error");
                    errorResponse = responseObj.optJSONObject("record_errors");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                return false;
            }

            return true;

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, so a new attempt can start even if the fragment has been detached.
            mAuthTask = null;
            // With no activity attached (for example, the fragment was removed during the
            // request), nothing in the UI is touched.
            if (getActivity() == null) {
                return;
            }
            ((AccountManageActivity) getActivity()).showProgress(false);
            // An error message takes priority over success. A failure with an empty error_text
            // only hides the progress indicator.
            if (!TextUtils.isEmpty(error_text)) {
                if (errorResponse != null) {
                    try {
                        // Only the first matching field is shown, checked in the order email,
                        // password, confirmation. The replace calls strip JSON array brackets, so
                        // ["has already been taken"] becomes has already been taken.
                        if (errorResponse.has("email")) {
                            email_edit.setError(errorResponse.getString("email").replace("[\"", "").replace("\"]", ""));
                            email_edit.requestFocus();
                        } else if (errorResponse.has("password")) {
                            registPwdEdt.setError(errorResponse.getString("password").replace("[\"", "").replace("\"]", ""));
                            registPwdEdt.requestFocus();
                        } else if (errorResponse.has("password_confirmation")) {
                            confirmPwdEdt.setError(errorResponse.getString("password_confirmation").replace("[\"", "").replace("\"]", ""));
                            confirmPwdEdt.requestFocus();
                        } else {
                            email_edit.setError(error_text);
                            email_edit.requestFocus();
                        }
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    email_edit.setError(error_text);
                    email_edit.requestFocus();
                }
            } else if (success) {
                // On success the user is told to check for a verification email, and the host
                // activity closes.
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.receive_verify_email), Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }

        @Override
        protected void onCancelled() {
            // Resets the in-flight marker and hides the progress indicator, as onPostExecute does.
            mAuthTask = null;
            ((AccountManageActivity) getActivity()).showProgress(false);
        }
    }

    /**
     * Builds client parameters with a 20 000 ms connection timeout and a 30 000 ms socket read
     * timeout.
     */
    private static HttpParams getHttpParams() {
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 20000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        return httpParameters;
    }

    public static final String HEADER_LAN_KEY = "Accept-Language";
    public static final String HEADER_API_KEY = "Accept";
    public static final String HEADER_API_VAL = "application/sampleapp.v1";
    public static final String HEADER_API_VAL2 = "application/sampleapp.v2";

    /**
     * Always adds Accept-Language and User-Agent. Accept is added only for version 1 or 2; any
     * other number leaves it out.
     */
    private static void addApiHeader(final AbstractHttpMessage message, final int version){
        message.addHeader(HEADER_LAN_KEY, Talneno.getLocale());
        // Produces a User-Agent of the form sampleapp_<APP_VERSION>_android_<SDK level>_<device
        // model>.
        message.addHeader("User-Agent", "sampleapp" + "_" + Talneno.APP_VERSION + "_android_" + Build.VERSION.SDK_INT + "_" + Build.MODEL);
        if (version == 1) {
            message.addHeader(HEADER_API_KEY, HEADER_API_VAL);
        } else if (version == 2) {
            message.addHeader(HEADER_API_KEY, HEADER_API_VAL2);
        }
    }

    private boolean isPasswordValid(String password) {
        // True for eight or more characters; for example, a seven-character password returns
        // false.
        return password.length() >= 8;
    }
}
