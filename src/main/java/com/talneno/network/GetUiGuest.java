/*
 * Registers this device with the backend by sending a PUT to a devices endpoint through the shared
 * Volley request queue. The constructor stores the identifiers, and either method then builds the
 * URL, form body and headers from them. The URL path and the body both use gcmId when it is
 * non-empty, and otherwise fall back to getUi_client_id. volleyGetUiGuest targets the anonymous
 * /devices path, while volleyGetUi targets /my/devices with the global access token and asks for a
 * different API version.
 */
package com.talneno.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talneno.manager.NetworkManager;
import com.talneno.me.Talneno;
import com.talneno.me.TalnenoApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class GetUiGuest {
    private Context mContext;

    private static final String TAG = "GetUiGuest";
    private String getUi_client_id = "";
    /**
     * Its emptiness decides, in both methods, which identifier is sent, so it must be non-null
     * because length() is called on it.
     */
    private String gcmId = "";
    private String auth_token = "";
    private RequestQueue mRequestQueue;

    /**
     * The parameter order differs from the field order: token goes to auth_token, id goes to
     * getUi_client_id, and token_id goes to gcmId.
     */
    public GetUiGuest(Context context,String token,String id,String token_id){
        mContext = context;
        getUi_client_id = id;
        gcmId = token_id;
        auth_token = token;
    }

    public void volleyGetUiGuest(){
        String get_ui_url;
        // With gcmId "abc" the URL is HOST + "/devices/abc"; with gcmId empty, the client id takes
        // that path slot instead.
        if (gcmId.length()>0){
            get_ui_url = NetworkManager.HOST + "/devices/" + gcmId;
        } else {
            get_ui_url = NetworkManager.HOST + "/devices/" + getUi_client_id;
        }

        // The method is PUT, so Volley form-encodes the map from getParams as the request body.
        StringRequest postRequest = new StringRequest(Request.Method.PUT, get_ui_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG,"GetUiGuest Response : "+response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG,"GetUiGuesterror : "+error);
            }
        }
        ) {

            @Override
            protected HashMap<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // The zone is cut to its second path segment. "Asia/Shanghai" splits into two
                // parts and becomes "Shanghai". "UTC" splits into one part and stays as is.
                String zone = TimeZone.getDefault().getID();
                if (zone.split("/").length > 1) {
                    zone = zone.split("/")[1];
                }

                // This uses the same precedence as the URL, so the path and the body name the same
                // device.
                if (gcmId.length()>0){
                    params.put("token",gcmId);
                } else {
                    params.put("getui_client_id",getUi_client_id);
                }
                params.put("os_version",String.valueOf(Build.VERSION.SDK_INT));
                params.put("device_type","Android");
                params.put("country_code", Talneno.COUNTRY_CODE);
                params.put("timezone",zone);
                params.put("idfa","idfa");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // This Accept value selects the API version and differs from the one volleyGetUi
                // sends.
                params.put("Accept", "application/talneno.v2");
                params.put("Accept-Language", Talneno.getLocale());
                // For example, "talneno_" + version + "_android_" + SDK level + "_" + model,
                // joined by underscores.
                params.put("User-Agent", "talneno_" + Talneno.APP_VERSION + "_android_" + Build.VERSION.SDK_INT + "_" + Build.MODEL);

                return params;
            }
        };

        // The queue is read again on each call. If it is null, the request is dropped silently and
        // neither listener runs.
        mRequestQueue = TalnenoApplication.getVolleyRequestQueue();
        if (mRequestQueue != null) {
            // The tag lets callers cancel pending requests from this class by TAG.
            postRequest.setTag(TAG);
            mRequestQueue.add(postRequest);
        }
    }


    /**
     * This is the authenticated variant: the access token travels in the query string, and the
     * response and error are both ignored.
     */
    public void volleyGetUi(){
        String get_ui_url;
        if (gcmId.length()>0){
            get_ui_url = NetworkManager.HOST + "/my/devices/" + gcmId+"?access_token="+ Talneno.Access_Token;
        } else {
            get_ui_url = NetworkManager.HOST + "/my/devices/" + getUi_client_id+"?access_token="+ Talneno.Access_Token;
        }

        StringRequest getRequest = new StringRequest(Request.Method.PUT, get_ui_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        ) {


            @Override
            protected HashMap<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<String, String>();
                String zone = TimeZone.getDefault().getID();
                if (zone.split("/").length > 1) {
                    zone = zone.split("/")[1];
                }
                params.put("os_version",String.valueOf(Build.VERSION.SDK_INT));
                params.put("device_type","Android");
                params.put("country_code", Talneno.COUNTRY_CODE);
                params.put("timezone",zone);
                params.put("idfa","idfa");

                // The keys match the guest request. Only the insertion order differs, which a
                // HashMap does not keep.
                if (gcmId.length()>0){
                    params.put("token",gcmId);
                } else {
                    params.put("getui_client_id",getUi_client_id);
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // This requests the v3 JSON media type, unlike the guest call.
                params.put("Accept", "application/vnd.talneno.v3+json");
                params.put("Accept-Language", Talneno.getLocale());
                params.put("User-Agent", "talneno_" + Talneno.APP_VERSION + "_android_" + Build.VERSION.SDK_INT + "_" + Build.MODEL);

                return params;
            }
        };

        mRequestQueue = TalnenoApplication.getVolleyRequestQueue();
        if (mRequestQueue != null) {
            getRequest.setTag(TAG);
            mRequestQueue.add(getRequest);
        }
    }
}
