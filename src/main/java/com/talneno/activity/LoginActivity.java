/*
 * Signs a user in by posting the account and password as a form to the server's sign_in endpoint
 * from an AsyncTask, then stores the returned user id, tokens and role through PrefManager.
 * attemptLogin checks both fields, shows the progress view and starts at most one UserLoginTask at
 * a time. onPostExecute clears that task and then either hands the auth token to GetUserByVolley
 * or turns the failure into a toast or a field error. The create-account button starts
 * AccountManageActivity for a result, and onActivityResult checks or requests the SDK sign-in that
 * matches the registration screen's result code. The static mLoginActivity points at the live
 * instance from onCreate until its own onDestroy.
 */
package com.talneno.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.R;
import com.talneno.me.Talneno;
import com.talneno.network.GetUserByVolley;
import com.talneno.view.FragmentTopView;
import com.facebook.AccessToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.twitter.sdk.android.Twitter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with an email or mobile number and a password. It also opens registration and password
 * reset, and the social sign-ins that the registration screens hand back. A successful sign-in
 * finishes with RESULT_OK once the user's profile is fetched.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Tag for the debug log written when a sign-in reply arrives.
     */
    private static final String TAG = "LoginActivity";
    /**
     * The screen on top while a sign-in runs; the third-party screens and WXEntryActivity finish
     * it when they sign the user in.
     */
    public static LoginActivity mLoginActivity;

    /**
     * Request code of the registration screen; onActivityResult returns early for every other
     * request code, and the forgot-password screen is started without one, so nothing comes back
     * from it.
     */
    private static final int REQUEST_REGISTER = 1;
    /** Result codes of the registration screens' social buttons. */
    private static final int RESULT_FACEBOOK = 5151;
    private static final int RESULT_TWITTER = 1515;
    private static final int RESULT_WECHAT = 1818;
    private static final int RESULT_QQ = 8181;
    /**
     * App ids passed to the WeChat API factory and registration, and to Tencent.createInstance for
     * QQ.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private EditText mAccountView;
    private EditText mPasswordView;
    private View mProgressView;
    /**
     * Non-null while a sign-in request runs; attemptLogin returns at once while it is set, so
     * repeated taps never start a second request, and both onPostExecute and onCancelled reset it.
     */
    private UserLoginTask mAuthTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set before the views are built, so the screens that finish a social sign-in can reach
        // this instance as soon as it exists.
        mLoginActivity = this;

        FragmentTopView topView = (FragmentTopView) findViewById(R.id.topView);
        topView.setTitle(getString(R.string.menu_item_login));
        mAccountView = (EditText) findViewById(R.id.login_account);
        mPasswordView = (EditText) findViewById(R.id.login_password);
        mProgressView = findViewById(R.id.login_progress);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click handler here first reports the click to NBSEventTrace and only then
                // acts.
                NBSEventTrace.onClickEvent(v);
                attemptLogin();
            }
        });
        findViewById(R.id.login_create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                Intent intent = new Intent(LoginActivity.this, AccountManageActivity.class);
                // "createAcc" selects the registration mode of AccountManageActivity; starting it
                // with REQUEST_REGISTER lets its social buttons' result codes come back to
                // onActivityResult.
                intent.putExtra("manageMode", "createAcc");
                startActivityForResult(intent, REQUEST_REGISTER);
            }
        });
        findViewById(R.id.login_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                Intent intent = new Intent(LoginActivity.this, AccountManageActivity.class);
                intent.putExtra("manageMode", "resetPassword");
                // Started without a request code, so this screen learns nothing about a reset that
                // succeeds.
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer LoginActivity may already have replaced the static reference; clearing it only
        // when it still points here keeps an older instance's destruction from wiping the newer
        // one's reference.
        if (mLoginActivity == this) {
            mLoginActivity = null;
        }
    }

    /**
     * Only toggles the spinner; the fields stay enabled, so the mAuthTask guard in attemptLogin is
     * what keeps a second request from starting.
     */
    public void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Errors from a previous try are cleared first. The account is checked before the password, so
     * with both fields empty only the account field gets the error and the focus; the task starts
     * only when both are non-empty.
     */
    private void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }
        mAccountView.setError(null);
        mPasswordView.setError(null);
        String account = mAccountView.getText().toString();
        String password = mPasswordView.getText().toString();

        if (TextUtils.isEmpty(account)) {
            mAccountView.setError(getString(R.string.error_field_required));
            mAccountView.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            mPasswordView.requestFocus();
        } else {
            showProgress(true);
            mAuthTask = new UserLoginTask(account, password);
            // The single null argument is never read, because doInBackground ignores its params.
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * serviceName is the string resource of the service's display name, formatted into
     * login_service_unavailable.
     */
    private void showSignInUnavailable(int serviceName) {
        Toast.makeText(this, getString(R.string.login_service_unavailable, getString(serviceName)), Toast.LENGTH_LONG).show();
    }

    /**
     * The social sign-ins go through their SDKs, which hand the user back to the app; with none
     * of those apps on the device the user is told so.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_REGISTER) {
            return;
        }
        switch (resultCode) {
        case RESULT_FACEBOOK:
            // The toast shows only when no Facebook access token is current by the time the
            // registration screen has returned.
            if (AccessToken.getCurrentAccessToken() == null) {
                showSignInUnavailable(R.string.login_facebook);
            }
            break;
        case RESULT_TWITTER:
            // Same check for Twitter: a toast when the session manager holds no active session.
            if (Twitter.getSessionManager().getActiveSession() == null) {
                showSignInUnavailable(R.string.login_twitter);
            }
            break;
        case RESULT_WECHAT:
            // WeChat answers through WXEntryActivity, which finishes this screen.
            IWXAPI api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);
            // The app is registered with WeChat before the auth request is sent; the request asks
            // for the snsapi_userinfo scope, carries the fixed state string, and a false return
            // from sendReq shows the toast.
            api.registerApp(WECHAT_APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "talneno_login";
            if (!api.sendReq(req)) {
                showSignInUnavailable(R.string.login_wechat);
            }
            break;
        case RESULT_QQ:
            // A Tencent instance is created for the QQ app id on every call, and the toast shows
            // when its session is not valid.
            if (!Tencent.createInstance(QQ_APP_ID, getApplicationContext()).isSessionValid()) {
                showSignInUnavailable(R.string.login_qq);
            }
            break;
        }
    }

    /**
     * Every task builds its client with these values: 20 000 ms to open the connection and 30 000
     * ms of socket timeout while waiting for data.
     */
    private static HttpParams getHttpParams() {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        return httpParameters;
    }

    /**
     * POST /sign_in. An account with "@" signs in by email, any other by mobile number.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private String mAccount;
        private String mPassword;
        /**
         * Kept for onPostExecute, which passes it to the profile fetch after a successful sign-in.
         */
        String authToken = "";
        /**
         * error_message holds the "code" and error_text the "error" of a failed reply, and
         * connectionFailed is set when no reply arrived or the reply was not JSON; onPostExecute
         * picks its message from these three.
         */
        String error_message = "";
        String error_text = "";
        boolean connectionFailed = false;

        UserLoginTask(String account, String password) {
            mAccount = account;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String response;
            // A fresh client for each attempt; the finally block below shuts down its connection
            // manager whether the request returns or throws.
            DefaultHttpClient client = new DefaultHttpClient(getHttpParams());
            try {
                HttpPost httpPost = new HttpPost(NetworkManager.HOST + "/sign_in");
                httpPost.addHeader(NetworkManager.HEADER_LAN_KEY, Talneno.getLocale());
                // For example, on SDK level 23 the header reads "talneno_" + APP_VERSION +
                // "_android_23_" + the device model.
                httpPost.addHeader("User-Agent", "talneno_" + Talneno.APP_VERSION + "_android_"
                        + android.os.Build.VERSION.SDK_INT + "_" + android.os.Build.MODEL);
                httpPost.addHeader(NetworkManager.HEADER_API_KEY, "application/talneno.v2");

                String method = mAccount.contains("@") ? "email" : "mobile";
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(method, mAccount));
                nameValuePairs.add(new BasicNameValuePair("password_input", mPassword));
                nameValuePairs.add(new BasicNameValuePair("way", "normal"));
                nameValuePairs.add(new BasicNameValuePair("sign_in_method", method));
                // The form is URL-encoded as UTF-8, so non-ASCII passwords reach the server as
                // UTF-8 bytes.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                // The body is read whatever the HTTP status, so an error status still reaches the
                // JSON parsing below.
                response = EntityUtils.toString(client.execute(httpPost).getEntity(), "utf-8");
                Log.d(TAG, "response received");
            } catch (IOException e) {
                e.printStackTrace();
                connectionFailed = true;
                return false;
            } finally {
                // Runs before the return in the catch block as well, so the client is shut down on
                // every path.
                client.getConnectionManager().shutdown();
            }

            try {
                // Success needs a "user" object whose fields auth_token, user_id, access_token and
                // role all parse; a missing key, a wrong type or a body that isn't JSON jumps to
                // the catch.
                JSONObject user = new JSONObject(response).getJSONObject("user");
                authToken = user.getString("auth_token");
                PrefManager.setUserId(LoginActivity.this, user.getInt("user_id"));
                PrefManager.setUserAccessToken(LoginActivity.this, user.getString("access_token"));
                PrefManager.setUserRole(LoginActivity.this, user.getString("role"));
                PrefManager.setUserAuthToken(LoginActivity.this, authToken);
            } catch (JSONException e) {
                // An error reply is {"code": ..., "error": ...}.
                try {
                    // The body is parsed again as an error reply; optString gives "" for a missing
                    // key, and a body that isn't JSON at all sets connectionFailed, so the user
                    // sees the connection toast rather than a password error.
                    JSONObject responseObj = new JSONObject(response);
                    error_message = responseObj.optString("code");
                    error_text = responseObj.optString("error");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    connectionFailed = true;
                }
                // Both failure paths return false; onPostExecute tells them apart by the fields
                // set above.
                return false;
            }
            return true;
        }

        /**
         * Runs on the UI thread after doInBackground. It clears mAuthTask first so that a new
         * attempt may start, then continues to the profile fetch or reports the failure.
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            if (success) {
                // GetUserByVolley stores the profile, hides the progress and finishes this screen.
                setResult(RESULT_OK);
                // RESULT_OK is set before the fetch, so it is the result the caller receives once
                // the fetch finishes this screen.
                new GetUserByVolley(LoginActivity.this, LoginActivity.this, 2).volley_StringRequest_GET(authToken);
            } else {
                showProgress(false);
                // Checks run in order: connection failure first, then a code containing
                // "RecordNotFoundError", then any other error reply, including one with no code at
                // all.
                if (connectionFailed) {
                    Toast.makeText(LoginActivity.this, "Connection failed. Please try again.", Toast.LENGTH_LONG).show();
                } else if (error_message.contains("RecordNotFoundError")) {
                    // The server's error text loses its JSON array brackets and quotes, so ["No
                    // such account"] shows as No such account.
                    mAccountView.setError(error_text.replace("[\"", "").replace("\"]", ""));
                    mAccountView.requestFocus();
                } else {
                    // Every other rejection is shown as an incorrect password on the password
                    // field.
                    mPasswordView.setError(getString(R.string.error_incorrect_password));
                    mPasswordView.requestFocus();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task never reaches onPostExecute, so the guard and the spinner have to
            // be reset here as well.
            mAuthTask = null;
            showProgress(false);
        }
    }
}
