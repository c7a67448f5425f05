package com.talneno.network;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.talneno.me.R;

import org.json.JSONObject;

/**
 * Turns a Volley error into a message for the user.
 */
public class VolleyErrorHelper {

    /**
     * A timeout or a missing connection gives its own message. A server reply gives the text of
     * its "error" key; any other error gives a general message.
     */
    public static String getMessage(VolleyError error, Context context) {
        if (error instanceof TimeoutError) {
            return context.getString(R.string.network_error_timeout);
        }
        if (error instanceof NetworkError) {
            return context.getString(R.string.no_internet);
        }
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                return new JSONObject(new String(error.networkResponse.data, "UTF-8")).getString("error");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return context.getString(R.string.network_error_generic);
    }
}
