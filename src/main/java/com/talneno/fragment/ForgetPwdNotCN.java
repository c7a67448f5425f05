/*
 * Lets a user request a password-reset email. It shows an email field and a button, and while the
 * fragment is resumed it polls the field once a second to enable or dim the button. A click posts
 * the address to the server's reset_password_token endpoint on a background task, and that task's
 * fields drive onPostExecute: on success it shows a toast and finishes the activity, otherwise it
 * shows an error toast and an error on the field. mAuthTask is non-null while a request runs,
 * which blocks a second request. The host activity must be an AccountManageActivity, which
 * supplies the email filter and the progress indicator.
 */
package com.talneno.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talneno.activity.AccountManageActivity;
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

public class ForgetPwdNotCN extends Fragment {

    /**
     * Set in onAttach and used by onPostExecute for the error toast and for finishing the activity
     * after success.
     */
    private Activity activity;
    /**
     * Set in ResetPwd when a request starts and cleared in onPostExecute or onCancelled; while it
     * is non-null, further clicks do nothing.
     */
    private ResetPasswordAsyncTask mAuthTask = null;
    private EditText email_edit;
    private Button resetBtn;
    //for error message
    private JSONObject errorResponse;
    private static final String TAG="RegisterNotCN";
    /**
     * Created in onResume only when null and reset to null in onPause, so the runnable's reposting
     * check sees null and stops the polling chain.
     */
    Handler mHandler = null;
    Runnable checkInputText = null;
    /**
     * True only between onResume and onPause; the polling runnable does nothing, and does not
     * repost, while it is false.
     */
    private boolean isInFront = false;

    public static final String HEADER_LAN_KEY= "Accept-Language";
    /**
     * Two Accept values: addApiHeader sends this one for version 1 and the v2 value for version 2.
     */
    public static final String HEADER_API_VAL= "application/talneno.v1";
    public static final String HEADER_API_VAL2= "application/talneno.v2";
    public static final String HEADER_API_KEY= "Accept";

    /**
     * The framework re-creates fragments through a public no-argument constructor, so one must
     * exist.
     */
    public ForgetPwdNotCN(){
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        isInFront = true;
        // An alpha of 153 out of 255 is 0.6 opacity, the same as the disabled state below, so the
        // button looks dimmed until the first poll runs one second later.
        resetBtn.getBackground().setAlpha(153);
        // A new polling loop starts only when no handler is held, which is after first creation or
        // after onPause cleared it.
        if(mHandler==null){
            mHandler = new Handler();
            // Enables the button once an email has been typed, checked every second
            checkInputText = new Runnable() {

                @Override
                public void run() {
                    if(isInFront){
                        // Non-empty text makes the button fully opaque and clickable; empty text
                        // sets 0.6 alpha and turns clicks off, which decides whether ResetPwd can
                        // run.
                        if(!email_edit.getText().toString().equals("")){
                            resetBtn.setBackgroundResource(R.drawable.next_btn_pressed);
                            resetBtn.setAlpha(1.0f);
                            resetBtn.setClickable(true);
                        }else{
                            resetBtn.setBackgroundResource(R.drawable.btn_login_button_green);
                            resetBtn.setAlpha(0.6f);
                            resetBtn.setClickable(false);
                        }
                        // The runnable reposts itself on whatever handler is current, and stops
                        // once onPause has nulled it.
                        if(mHandler!=null)
                            mHandler.postDelayed(this,1000);
                    }
                }
            };
            // The first check runs 1000 ms after resume.
            mHandler.postDelayed(checkInputText, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler = null;
        checkInputText = null;
        isInFront = false;
    }

    private void initViews(View v){
        email_edit = (EditText) v.findViewById(R.id.email_edit);
        // The cast assumes the host is AccountManageActivity; any other host throws
        // ClassCastException here.
        email_edit.setFilters(new InputFilter[]{((AccountManageActivity) getActivity()).emailFilter});
        resetBtn = (Button) v.findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetPwd();
            }
        });
    }

    /**
     * Returns at once while a request is running. Empty input only shows a required-field error.
     * Otherwise it shows progress and starts the task with the text as it is now.
     */
    public void ResetPwd(){
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        email_edit.setError(null);
        // Check that an email address was entered.
        if (TextUtils.isEmpty(email_edit.getText())) {
            email_edit.setError(getString(R.string.email_is_a_required_field));
            email_edit.requestFocus();
        }else{
            ((AccountManageActivity)getActivity()).showProgress(true);
            // The email string is read on the UI thread, so the background work never touches the
            // view.
            mAuthTask = new ResetPasswordAsyncTask(email_edit.getText().toString());
            mAuthTask.execute((Void)null);
        }
    }

    /**
     * Fields written in doInBackground are read back in onPostExecute after the background work
     * ends.
     */
    private class ResetPasswordAsyncTask extends AsyncTask<Void, Void, Boolean> {

        String email;
        int statusCode;
        String error_message="";
        /**
         * Stays empty unless the server's JSON carries an "error" string; onPostExecute checks
         * this before it looks at success.
         */
        String error_text="";
        String response="";

        public ResetPasswordAsyncTask(String email){
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            String host;

            // Each request gets fresh parameters, with a 20 s connect timeout and a 30 s read
            // timeout.
            HttpParams params = getHttpParams();
            DefaultHttpClient httpClient = new DefaultHttpClient(params);
            try {
                if(Talneno.DEBUG_MODE)
                    host = com.talneno.manager.NetworkManager.HOST + "/reset_password_token";
                else
                    host = com.talneno.manager.NetworkManager.HOST + "/reset_password_token";

                Log.d(TAG, "host is " + host);
                HttpPost httpPost = new HttpPost(host);
                // Version 2 sends Accept: application/talneno.v2, plus the language and User-Agent
                // headers.
                addApiHeader(httpPost, 2);

                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("email", email));
                // The body is form-encoded as email=<address> in UTF-8.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // The status code is stored, but success is decided only by the body's content.
                statusCode = httpResponse.getStatusLine().getStatusCode();
                response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                Log.d(TAG, "response is " + response);

                try {
                    // Success requires both "massage" and "email" string keys, because getString
                    // throws JSONException when a key is missing. For example, {"error":"not
                    // found"} throws at the first key and lands in the failure branch.
                    JSONObject responseObj = new JSONObject(response);
                    //success
                    responseObj.getString("massage");
                    responseObj.getString("email");
                    return true;
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    //fail if reach here.
                    try {
                        // The body is parsed again to read the error. If the body is not JSON at
                        // all, this also throws, error_text stays empty, and the result is false.
                        JSONObject responseObj = new JSONObject(response);
                        Log.d("responseObj", responseObj.toString());
                        // optJSONObject gives null when "record_errors" is absent, which
                        // onPostExecute treats as having no per-field errors.
                        error_text = responseObj.getString("error");
                        //keep the field errors for display
                        errorResponse = responseObj.optJSONObject("record_errors");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the returns inside the try, so the connection
                // manager is shut down after each request.
                httpClient.getConnectionManager().shutdown();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The guard is cleared first, so a new request can start even if the fragment has
            // since been detached.
            mAuthTask = null;
            // Once detached, the fragment has no activity to update, so nothing else is shown.
            if (getActivity() == null) {
                return;
            }
            ((AccountManageActivity)getActivity()).showProgress(false);
            // A server error message takes precedence. When it is empty and success is false, as
            // after a network failure, the only change is that progress is hidden.
            if(!TextUtils.isEmpty(error_text)){
                Toast.makeText(activity,error_text, Toast.LENGTH_LONG).show();
                if(errorResponse!=null){
                    try {
                        if(errorResponse.has("email")){
                            // The field error arrives as a JSON array text, so ["is invalid"]
                            // becomes is invalid once the brackets and quotes are removed.
                            email_edit.setError(errorResponse.getString("email").replace("[\"","").replace("\"]",""));
                            email_edit.requestFocus();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // With no per-field errors, the general message is also shown on the email
                    // field.
                    email_edit.setError(error_text);
                    email_edit.requestFocus();
                }
            }else if(Boolean.TRUE.equals(success)){
                // On success the user is told to check their email, and the whole host activity
                // closes.
                Toast.makeText(getActivity(), getString(R.string.receive_verify_email_reset_password),Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation clears the guard so another click can start a request.
            mAuthTask = null;
            ((AccountManageActivity)getActivity()).showProgress(false);
        }
    }

    private static HttpParams getHttpParams () {
        HttpParams httpParameters = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        int timeoutConnection = 20000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        return httpParameters;
    }

    /**
     * Every request gets Accept-Language from Talneno.getLocale() and a User-Agent of the form
     * talneno_<app version>_android_<SDK level>_<model>.
     */
    private static void addApiHeader(AbstractHttpMessage message, int version) {
        message.addHeader(HEADER_LAN_KEY, Talneno.getLocale());
        message.addHeader("User-Agent", "talneno_" + Talneno.APP_VERSION + "_android_" + Build.VERSION.SDK_INT + "_" + Build.MODEL);

        // Only versions 1 and 2 add an Accept header; any other value sends none.
        if (version == 1) {
            message.addHeader(HEADER_API_KEY, HEADER_API_VAL);
        } else if(version == 2) {
            message.addHeader(HEADER_API_KEY, HEADER_API_VAL2);
        }

    }
}
