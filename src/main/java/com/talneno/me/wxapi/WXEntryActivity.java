/*
 * Completes a WeChat login by taking the SDK callback, trading the returned authorization code for
 * a WeChat access token, fetching the user's WeChat profile, and then signing in to the app's own
 * backend. onCreate and onNewIntent pass the incoming Intent to the SDK's handleIntent, which
 * calls back onReq or onResp on this activity. On a successful auth response, onResp chains two
 * asynchronous GETs. The second one's success starts a WechatLoginOAuthTask, which posts the
 * tokens to the backend on a background thread, stores the returned account fields through
 * PrefManager, and picks the next screen. The instance fields wechat_openid, wechat_access_token
 * and wechat_unionid carry values from the first response to the task, and mOAuthTask stops a
 * second task from starting while one is pending.
 */
package com.talneno.me.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.talneno.activity.LoginActivity;
import com.talneno.activity.LoginThirdPartyActivity;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * SDK handle created in onCreate; onNewIntent also uses it, so it relies on onCreate having
     * run first.
     */
    private IWXAPI api;
    private static final String TAG = "LoginActivity";
    /**
     * These three are empty until the token response is parsed in onResp, and are read when the
     * sign-in task is constructed.
     */
    public String wechat_openid = "";
    public String wechat_access_token = "";
    public String wechat_unionid = "";

    /**
     * Header name and values used by addApiHeader; the sign-in task asks for version 2, which
     * selects HEADER_API_VAL2.
     */
    public static final String HEADER_API_KEY = "Accept";
    public static final String HEADER_API_VAL = "application/exampleapp.v1";
    public static final String HEADER_API_VAL2 = "application/exampleapp.v2";
    public static final String HEADER_LAN_KEY = "Accept-Language";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        Log.d(TAG, "WXEntryActivity Activity onCreate");
        // The app must be registered before handleIntent, which parses the launching Intent and
        // dispatches to onReq or onResp on this handler.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer Intent, and handleIntent
        // delivers the new SDK callback when the existing activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests that start in WeChat are only logged; unlike onResp, nothing here finishes the
        // activity.
        Log.d(TAG, "BaseReq:" + req.getType());
        switch (req.getType()) {
            // ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX
            case 3:
                Log.d(TAG, "ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
                break;
            // ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX
            case 4:
                Log.d(TAG, "ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
                break;
            default:
                break;
        }
    }


    @Override
    public void onResp(BaseResp resp) {
        String result = "";
        Log.d(TAG, "BaseResp:" + resp.errCode);
        // Only ERR_OK continues the login chain. Cancel, auth denial and every other code finish
        // the activity at once, with no message and no result set.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK: {
                result = "ERR_OK";
                Log.d(TAG, "result:" + result);
                Log.d(TAG, "hashCode:" + resp.hashCode());
                // Ports 80 and 443 are used for HTTP and HTTPS; each request in the chain builds
                // its own client.
                AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                // The cast assumes every successful response reaching here is a login (SendAuth)
                // response.
                SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                String wechat_state = sendResp.state;
                String wechat_code = sendResp.code;
                Log.d(TAG, "wechat code: " + wechat_code);
                int wechat_hash_code = sendResp.hashCode();
                Log.d(TAG, "wechat hashCode: " + wechat_hash_code);
                // Timeout in milliseconds, so 10 seconds for the token exchange.
                client.setTimeout(10000);
                // exchange the authorization code for an access token
                String wechat_url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + wechat_code + "&grant_type=authorization_code";
                // The handler's callbacks run on the thread that created it, here the main thread,
                // so they can call finish() directly.
                client.get(this, wechat_url,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // response success
                                String temp_response_wechat = "";
                                String wechat_refresh_token = "";
                                String wechat_scope = "";

                                // Decoded with the platform default charset, which is UTF-8 on
                                // Android.
                                temp_response_wechat = new String(responseBody);

                                Log.v(TAG, "wechat onSuccess");

                                try {
                                    // getString throws if any of the five keys is absent. The
                                    // outer catch then finishes the activity, and no profile
                                    // request is made. Fields assigned before the missing key keep
                                    // their new values.
                                    JSONObject reader = new JSONObject(temp_response_wechat);

                                    wechat_access_token = reader.getString("access_token");
                                    wechat_refresh_token = reader.getString("refresh_token");
                                    wechat_openid = reader.getString("openid");
                                    wechat_scope = reader.getString("scope");
                                    wechat_unionid = reader.getString("unionid");

                                    Log.d(TAG,"wechat  access_token received");
                                    Log.d(TAG,"wechat  refresh_token received");
                                    Log.d(TAG,"wechat  openid = "+wechat_openid);
                                    Log.d(TAG,"wechat  scope = "+wechat_scope);
                                    Log.d(TAG,"wechat  unionid = "+wechat_unionid);


                                    // This client shadows the outer one and uses the same ports
                                    // and timeout.
                                    AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
                                    client.setTimeout(10000);
                                    // Uses the token and openid just parsed, so this request
                                    // depends on the first one having succeeded.
                                    String wechat_url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + wechat_access_token  + "&openid=" + wechat_openid;

                                    client.get(WXEntryActivity.this, wechat_url,
                                            new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                    String response_string = "";
                                                    // response success
                                                    response_string = new String(responseBody);

                                                    Log.v(TAG, "onSuccess " + response_string);

                                                    try {
                                                        // If any profile key is missing, the catch only
                                                        // prints the trace and the flow still goes on to the
                                                        // sign-in step. Only the preferences written before
                                                        // the failing key are set.
                                                        JSONObject reader = new JSONObject(response_string);

                                                        String wechat_user_name = reader.getString("nickname");
                                                        String wechat_user_city = reader.getString("city");
                                                        String wechat_user_country = reader.getString("country");
                                                        String wechat_user_avatar = reader.getString("headimgurl");
                                                        String wechat_user_province = reader.getString("province");
                                                        int wechat_user_sex = reader.getInt("sex");

                                                        Log.d(TAG,"wechat  nickname = "+wechat_user_name);
                                                        Log.d(TAG,"wechat  city = "+wechat_user_city);
                                                        Log.d(TAG,"wechat  country = "+wechat_user_country);
                                                        Log.d(TAG,"wechat  headimgurl = "+wechat_user_avatar);
                                                        Log.d(TAG,"wechat  province = "+wechat_user_province);
                                                        PrefManager.setUserName(WXEntryActivity.this, (wechat_user_name == null) ? "" : wechat_user_name );
                                                        // The sex code maps as follows: 1 gives "MALE" and 2
                                                        // gives "FEMALE". Any other value, such as 0, stores
                                                        // an empty gender.
                                                        if(wechat_user_sex == 1){
                                                            PrefManager.setUserGender(WXEntryActivity.this, "MALE");
                                                        }
                                                        else if(wechat_user_sex == 2){
                                                            PrefManager.setUserGender(WXEntryActivity.this, "FEMALE");
                                                        }
                                                        else{
                                                            PrefManager.setUserGender(WXEntryActivity.this, "");
                                                        }
                                                        PrefManager.setUserAvatar(WXEntryActivity.this, wechat_user_avatar);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    // mOAuthTask is cleared in onPostExecute and
                                                    // onCancelled, so a repeated profile callback while
                                                    // a task is pending starts nothing new.
                                                    if (mOAuthTask == null) {
                                                        // the openid is sent as the "secret" parameter
                                                        mOAuthTask = new WechatLoginOAuthTask(wechat_access_token, wechat_openid, wechat_unionid);
                                                        // doInBackground runs off the main thread, then
                                                        // onPostExecute runs back on the main thread with
                                                        // its result.
                                                        mOAuthTask.execute((Void) null);

                                                    }
                                                }
                                                // A failed profile request ends the flow without
                                                // contacting the backend.
                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                    // response fail
                                                    finish();
                                                }
                                            }
                                    );

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    finish();
                                }
                            }
                            // A failed token exchange ends the flow before any profile request or
                            // preference write.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // response fail
                                finish();
                            }
                        }
                );
                break;
            }
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            default:
                finish();
                break;
        }

    }

    /**
     * Non-null only while a sign-in task is pending; the task itself resets it when it completes
     * or is cancelled.
     */
    private WechatLoginOAuthTask mOAuthTask = null;
    /**
     * A non-static inner class, so the task can reach the activity's context for PrefManager,
     * start activities and finish it.
     */
    public class WechatLoginOAuthTask extends AsyncTask<Void, Void, Boolean> {

        private String got_token;
        private String got_secret;
        private String got_id;

        /**
         * Results that doInBackground writes and onPostExecute reads. AsyncTask makes background
         * writes visible to onPostExecute. mobile stays "" unless the sign-in succeeds.
         */
        int statusCode_OAuth;
        String response_OAuth = "";
        String error_message = "";
        String error_text = "";
        String mobile = "";
        String thirdparty_auth= "";
        String thirdparty_userid = "";

        WechatLoginOAuthTask(String sent_token, String sent_secret, String sent_id) {
            got_token = sent_token;
            got_secret = sent_secret;
            got_id = sent_id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String url;
            // All four branches build the same HOST + "/sign_in" URL, so the URL does not vary
            // with COUNTRY_CODE or DEBUG_MODE.
            if (Talneno.COUNTRY_CODE.equals("CN")) {
                if (Talneno.DEBUG_MODE) {
                    url = com.talneno.manager.NetworkManager.HOST + "/sign_in";
                } else {
                    url = com.talneno.manager.NetworkManager.HOST + "/sign_in";
                }
            } else {
                if (Talneno.DEBUG_MODE) {
                    url = com.talneno.manager.NetworkManager.HOST + "/sign_in";
                } else {
                    url = com.talneno.manager.NetworkManager.HOST + "/sign_in";
                }
            }

            Log.d(TAG, "wechat url is " + url);

            // Timeouts come from getHttpParams. The finally block shuts the connection manager
            // down whether the request returns or throws.
            DefaultHttpClient httpClient = new DefaultHttpClient(getHttpParams());
            try {
                HttpPost httpPost = new HttpPost(url);
                // Version 2 adds Accept: application/exampleapp.v2 along with the language and
                // User-Agent headers.
                addApiHeader(httpPost, 2);


                // The form body is, for example,
                // way=oauth&provider=wechat&uid=U&access_token=T&secret=O. The secret field is
                // dropped when the openid is null.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("way", "oauth"));
                nameValuePairs.add(new BasicNameValuePair("provider", "wechat"));
                Log.d(TAG, "bzwopgvicw add way is oauth" + "provider is wechat");
                nameValuePairs.add(new BasicNameValuePair("uid", got_id));
                Log.d(TAG, "bzwopgvicw add parameter uid is " + got_id);
                nameValuePairs.add(new BasicNameValuePair("access_token", got_token));
                Log.d(TAG, "bzwopgvicw add parameter access_token");
                if (got_secret != null) {
                    nameValuePairs.add(new BasicNameValuePair("secret", got_secret));
                    Log.d(TAG, "bzwopgvicw add parameter secret");
                }
                Log.d(TAG, "bzwopgvicw add parameter uid is " + got_id);

                // URL-encoded in UTF-8, which also sets the form content type on the entity.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);
                // Success is decided from the parsed body below, not from this status code.
                statusCode_OAuth = response.getStatusLine().getStatusCode();
                response_OAuth = EntityUtils.toString(response.getEntity(), "utf-8");
                Log.d(TAG, "bzwopgvicw response_OAuth status is " + statusCode_OAuth);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return false;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            try {
                // Expects a body of the form {"user": {...}}. Once user_id and auth_token are
                // present, every key read below must also exist. Otherwise getString throws into
                // the catch, which returns false, while the preferences already written stay
                // written.
                JSONObject reader = new JSONObject(response_OAuth);
                reader = reader.getJSONObject("user");
                if (reader.has("user_id") && reader.has("auth_token")) {
                    PrefManager.setUserId(WXEntryActivity.this, reader.getInt("user_id"));
                    PrefManager.setUserAccessToken(WXEntryActivity.this, reader.getString("access_token"));
                    PrefManager.setUserRole(WXEntryActivity.this, reader.getString("role"));
                    PrefManager.setUserAuthToken(WXEntryActivity.this, reader.getString("auth_token"));
                    PrefManager.setUserMobile(WXEntryActivity.this, reader.getString("mobile"));
                    PrefManager.setUserEmail(WXEntryActivity.this, reader.getString("email"));
                    PrefManager.setUserName(WXEntryActivity.this, reader.getString("username"));
                    PrefManager.setUserFirstName(WXEntryActivity.this, reader.getString("first_name"));
                    PrefManager.setUserLastName(WXEntryActivity.this, reader.getString("last_name"));
                    JSONObject reader_avatar = reader.getJSONObject("avatar");
                    PrefManager.setUserAvatar(WXEntryActivity.this, reader_avatar.getString("normal"));
                    Log.d(TAG, "user_id is " + reader.getInt("user_id"));
                    Log.d(TAG, "auth_token received");
                    Log.d(TAG, "mobile is " + reader.getString("mobile"));
                    thirdparty_auth = reader.getString("auth_token");
                    // getString returns the text form of a numeric user_id, for example 42 becomes
                    // "42", so it can go into the Bundle as a string.
                    thirdparty_userid = reader.getString("user_id");
                    mobile = reader.getString("mobile");
                    return true;
                } else {
                    // A user object without user_id or auth_token fails without clearing any
                    // stored profile values.
                    return false;
                }

            } catch (JSONException e1) {
                e1.printStackTrace();

                // Reparses the body as an error of the form {"errors": ..., "message": ...}. It
                // clears the name and avatar saved from the WeChat profile. The task reports false
                // whether or not these keys parse.
                try {
                    JSONObject reader = new JSONObject(response_OAuth);
                    error_message = reader.getString("errors");
                    error_text = reader.getString("message");
                    PrefManager.setUserName(WXEntryActivity.this, "");
                    PrefManager.setUserAvatar(WXEntryActivity.this, "");
                    Log.d(TAG, "error_text is " + error_text);
                } catch (JSONException e11) {
                    e11.printStackTrace();
                }
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, so a later profile callback can start a fresh task.
            mOAuthTask = null;
            Log.d(TAG, "check mobile is " + mobile);
            Log.d(TAG, "check success is " + success);
            // With COUNTRY_CODE "CN", a successful sign-in whose mobile is the literal text "null"
            // goes to LoginThirdPartyActivity. Any other successful sign-in closes the login
            // screen. Outside CN, mobile is ignored.
            if (Talneno.COUNTRY_CODE.equals("CN")) {
                if (mobile.equals("null") && success == true) {
                    Log.d(TAG, "/transfer to another class  ");
                    // Hands the backend auth token and user id to the next screen through the
                    // extras "thirdparty_auth" and "thirdparty_userid".
                    Intent intent = new Intent();
                    intent.setClass(WXEntryActivity.this, LoginThirdPartyActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("thirdparty_auth", thirdparty_auth);
                    mBundle.putString("thirdparty_userid", thirdparty_userid);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    WXEntryActivity.this.finish();
                } else if (!mobile.equals("null") && success == true) {
                    // mLoginActivity is a static reference, so it is null-checked. If the login
                    // screen is already gone, only this activity finishes.
                    if (LoginActivity.mLoginActivity != null) {
                        LoginActivity.mLoginActivity.setResult(RESULT_OK);
                        LoginActivity.mLoginActivity.finish();
                    }
                    WXEntryActivity.this.finish();
                } else {
                    WXEntryActivity.this.finish();
                }
            }
            else{
                if(success == true){
                    if(LoginActivity.mLoginActivity != null) {
                        LoginActivity.mLoginActivity.setResult(RESULT_OK);
                        LoginActivity.mLoginActivity.finish();
                    }
                    WXEntryActivity.this.finish();
                }
                else{
                    WXEntryActivity.this.finish();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // AsyncTask skips onPostExecute for a cancelled task, so the guard field must also be
            // reset here, or no new task could start.
            mOAuthTask = null;
        }

    }

    /**
     * Adds Accept-Language from the app locale and a User-Agent such as
     * "exampleapp_<version>_android_<sdk>_<model>". Version 1 or 2 selects the matching Accept
     * value, and any other number adds no Accept header.
     */
    private static void addApiHeader(AbstractHttpMessage __httpMessage, int Version) {
        __httpMessage.addHeader(HEADER_LAN_KEY, Talneno.getLocale());
        __httpMessage.addHeader("User-Agent", "exampleapp_" + Talneno.APP_VERSION + "_android_" + Build.VERSION.SDK_INT + "_" + Build.MODEL);
        if (Version == 1)
            __httpMessage.addHeader(HEADER_API_KEY, HEADER_API_VAL);
        else if (Version == 2)
            __httpMessage.addHeader(HEADER_API_KEY, HEADER_API_VAL2);
    }

    /**
     * Returns new parameters on each call: a 20000 ms connection timeout and a 30000 ms socket
     * read timeout, that is 20 and 30 seconds.
     */
    private static HttpParams getHttpParams() {
        HttpParams sHttpParams = new BasicHttpParams();
        int timeout_connection = 20000;
        HttpConnectionParams.setConnectionTimeout(sHttpParams, timeout_connection);
        int timeout_socket = 30000;
        HttpConnectionParams.setSoTimeout(sHttpParams, timeout_socket);
        return sHttpParams;
    }


}
