/*
 * Fetches the signed-in user's profile from the server's /me endpoint with Volley and saves it
 * locally. The constructor stores the login screen and activity. volley_StringRequest_GET then
 * queues one GET request. On success the listener copies the user fields into PrefManager and
 * finishes the activity. On a parse or network failure it shows a toast instead. Both callbacks
 * first turn off the login screen's progress indicator.
 */
package com.talneno.network;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talneno.activity.LoginActivity;
import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.R;
import com.talneno.me.TalnenoApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserByVolley {
	private final static String TAG="GetUserByVolley";


    final String HEADER_API_KEY = "Accept";
    final String HEADER_API_VAL = "application/talneno.v1";
    final String HEADER_API_VAL2 = "application/talneno.v2";


    private LoginActivity loginActivity;
	private Activity mActivity;


    private int version = 0;


	public GetUserByVolley(LoginActivity loginActivity, Activity activity, int Version)
	{
		mActivity = activity;
		version = Version;
        this.loginActivity = loginActivity;
    }



	/**
	 * Builds the URL, attaches the listeners and the header override, and queues the request; the
	 * method returns at once and the listeners run later.
	 */
	public void volley_StringRequest_GET(String token) {
        String url = NetworkManager.HOST+"/me";
        RequestQueue mRequestQueue = TalnenoApplication.getVolleyRequestQueue();

        // The token is appended unchanged as the only query parameter, so a token "abc" gives
        // HOST/me?auth_token=abc.
        token = "auth_token=" + token;
        url = url + "?" + token;




        // Formulate the request and handle the response.
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Hiding progress before parsing means the spinner is cleared even when
                        // the JSON turns out to be malformed.
                        loginActivity.showProgress(false);

                        Log.e("jdoe", response);
                        try {

                            // The body must be an object with a "user" object; otherwise
                            // getJSONObject throws, the catch shows the exception message, and the
                            // activity stays open.
                            JSONObject response_JsonObj = new JSONObject(response);
                            JSONObject userInfoJsonObj = response_JsonObj.getJSONObject("user");

                            // Each field is optional; a missing key leaves whatever PrefManager
                            // already held for it.
                            if (userInfoJsonObj.has("id"))
                            {
                                PrefManager.setUserId(mActivity, userInfoJsonObj.getInt("id"));
                            }


                            if (userInfoJsonObj.has("email")) {
                                PrefManager.setUserEmail(mActivity, userInfoJsonObj.getString("email"));
                            }

                            if (userInfoJsonObj.has("username")) {
                                // When "username" is present, the preset name from string
                                // resources is stored, not the server's value.
                                PrefManager.setUserName(mActivity, mActivity.getResources().getString(R.string.preset_user_name));
                            }

                            if (userInfoJsonObj.has("mobile")) {
                                PrefManager.setUserMobile(mActivity, userInfoJsonObj.getString("mobile"));
                                if (userInfoJsonObj.getString("mobile") == null) {
                                    PrefManager.setUserMobile(mActivity, userInfoJsonObj.getString("mobile"));
                                }
                            }

                            if (userInfoJsonObj.has("avatar"))
                            {
                                // "avatar" must be an object holding a "normal" string. A failure
                                // here skips finish(), but the fields stored above stay saved.
                                JSONObject avatar = userInfoJsonObj.getJSONObject("avatar");
                                PrefManager.setUserAvatar(mActivity, avatar.getString("normal"));
                            }

                            // The activity is closed only after every present field has been
                            // stored.
                            mActivity.finish();


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mActivity, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginActivity.showProgress(false);



                // VolleyErrorHelper turns the error into displayable text; the "" + prefix shows
                // "null" rather than throwing if it returns null.
                String s = VolleyErrorHelper.getMessage(error, mActivity);

                Toast.makeText(mActivity, "" +s, Toast.LENGTH_LONG).show();
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String,String> params = new HashMap<String, String>();
                params.put(HEADER_API_KEY, HEADER_API_VAL2);

                return params;
            }
        };
        // The shared application queue runs the request off the main thread; Volley delivers both
        // listeners back on the main thread.
        mRequestQueue.add(postRequest);
    }




}
