/*
 * Requests an SMS verification code for a mobile number and reports the result on the account
 * screen. doInBackground sends one GET to /mobile/code with language, user-agent and v2 Accept
 * headers. It fills either error_message or smsCode. onPostExecute then reads those fields on the
 * main thread to set an error on the phone field or confirm with a toast. Both onPostExecute and
 * onCancelled hide the screen's progress indicator.
 */
package com.talneno.network;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.talneno.activity.AccountManageActivity;
import com.talneno.manager.NetworkManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.stripe.android.compat.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodeAsynctask extends AsyncTask<Void, Void, Boolean>{
    private EditText mobilePhoneText;
    private String smsFromServer;
    private AccountManageActivity accountManageActivity;
    private Activity activity;
    /**
     * Written in doInBackground and read in onPostExecute. Left empty, error_message means no
     * server error was reported.
     */
    String error_message = "";
    String smsCode = "";
    JSONObject responseObj = null;
    final static String TAG = "SmsCodeAsynctask";

    String mobile;
    final static String HEADER_API_KEY = "Accept";
    final static String HEADER_API_VAL = "application/talneno.v1";
    final static String HEADER_API_VAL2 = "application/talneno.v2";
    static final String HEADER_LAN_KEY = "Accept-Language";

    public SmsCodeAsynctask(AccountManageActivity accountManageActivity, Activity activity, String mobile, EditText mobilePhoneText) {
        this.mobile = mobile;
        this.activity = activity;
        this.accountManageActivity = accountManageActivity;
        this.mobilePhoneText = mobilePhoneText;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected Boolean doInBackground(Void... params) {

        // A fresh client is made per run with the timeouts below, and its connection manager is
        // shut down in finally on every exit path.
        DefaultHttpClient client = new DefaultHttpClient(getHttpParams());
        try {
            String url = NetworkManager.HOST + "/mobile/code";
            Log.d(TAG, "url is " + url);

            // String.valueOf turns a null number into "null". UTF-8 URL encoding turns "+1 555"
            // into "%2B1+555".
            String query = "?mobile=" + URLEncoder.encode(String.valueOf(mobile), "UTF-8");
            HttpGet getMethod = new HttpGet(url + query);

            Log.e("url", url + query);

            // Version 2 selects the v2 Accept value in addApiHeader.
            addApiHeader(getMethod, 2);

            HttpResponse response = client.execute(getMethod);
            HttpEntity resEntity = response.getEntity();

            // httpEntity: here we got data!
            String result = EntityUtils.toString(resEntity);

            // This is a substring test on the whole body, so any body containing "error", even
            // inside data, takes this branch. If there is then no top-level "error" key, getString
            // throws and the task returns false.
            if (result.contains("error")) {
                responseObj = new JSONObject(result);
                error_message = responseObj.getString("error");
            } else {
                responseObj = new JSONObject(result);
                // A success body must look like {"data":{"code":...}}.
                responseObj = responseObj.getJSONObject("data");
                smsCode = responseObj.getString("code");
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } finally {
            client.getConnectionManager().shutdown();
        }
        // True is also returned when the server sent an error, so onPostExecute checks
        // error_message before success.
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        accountManageActivity.showProgress(false);


        // A server error wins over success and is shown as the phone field's error.
        if (!TextUtils.isEmpty(error_message)) {
            mobilePhoneText.setError(error_message);
        } else if (success) {
            smsFromServer = smsCode;
            mobilePhoneText.requestFocus();
            // Places the cursor after the last character of the field.
            mobilePhoneText.setSelection(mobilePhoneText.getText().toString().length());
            Toast.makeText(activity, activity.getResources().getString(R.string.please_check_your_sms_message), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onCancelled() {
        // onPostExecute does not run after a cancel, so progress must be hidden here too.
        accountManageActivity.showProgress(false);
    }


    /**
     * Connections time out after 20 seconds, and reads after 30 seconds without data.
     */
    private static HttpParams getHttpParams() {
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 20000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        return httpParameters;
    }


    /**
     * The User-Agent reads like talneno_<APP_VERSION>_android_<sdk>_<model>. A version other than
     * 1 or 2 adds no Accept header.
     */
    private static void addApiHeader(AbstractHttpMessage message, int version) {

        message.addHeader(HEADER_LAN_KEY, Talneno.getLocale());
        message.addHeader("User-Agent", "talneno_" + Talneno.APP_VERSION + "_android_" + Build.VERSION.SDK_INT + "_" + Build.MODEL);

        if (version == 1) {
            message.addHeader(HEADER_API_KEY, HEADER_API_VAL);
        } else if (version == 2) {
            message.addHeader(HEADER_API_KEY, HEADER_API_VAL2);
        }
    }

}
