/*
 * Sends one background HTTP GET to the host's /mobile/code endpoint, with the mobile number as a
 * URL-encoded query parameter, and logs the response body. doInBackground builds a client with the
 * timeouts from getHttpParams and adds headers through addApiHeader before executing. Protocol,
 * encoding or I/O failures make the task return false, and a completed exchange makes it return
 * true. The lifecycle overrides only call through to AsyncTask.
 */
package com.talneno.network;

import android.os.AsyncTask;
import android.util.Log;

import com.talneno.manager.NetworkManager;
import com.talneno.me.Talneno;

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

public class GetMethodTest extends AsyncTask<Void, Void, Boolean> {
    static final String TAG = "GetUserAsuncTask";
    String mobile;


    public final static String HEADER_API_KEY = "Accept";
    public final static String HEADER_API_VAL = "application/talneno.v1";
    public final static String HEADER_API_VAL2 = "application/talneno.v2";
    public final static String HEADER_LAN_KEY = "Accept-Language";
    String response;
    int statusCode;
    public GetMethodTest( String mobile) {
        this.mobile = mobile;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        DefaultHttpClient client = new DefaultHttpClient(getHttpParams());
        try {
            String URL = (NetworkManager.HOST)+"/mobile/code";
            // String.valueOf turns a null mobile into the text "null" instead of throwing.
            // Encoding "+1 555" gives "%2B1+555", so the plus sign survives as a literal.
            HttpGet getMethod = new HttpGet(URL + "?mobile=" + URLEncoder.encode(String.valueOf(mobile), "UTF-8"));
            // Version 2 sends the talneno.v2 Accept value; any version other than 1 or 2 sends no
            // Accept header.
            addApiHeader(getMethod, 2);
            HttpResponse res = client.execute(getMethod);
            HttpEntity resEntity = res.getEntity();
            // The whole body is read into a string and only logged, so a 404 response still leads
            // to true.
            String result = EntityUtils.toString(resEntity);
            Log.e("devtest", result);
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
            // Runs on every path, including the early false returns, so the client's connections
            // are released after each call.
            client.getConnectionManager().shutdown();
        }

        return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    private static HttpParams getHttpParams() {
        HttpParams httpParameters = new BasicHttpParams();
        // Both timeouts are in milliseconds: 20 s to connect and 30 s of silence while waiting for
        // data.
        int timeoutConnection = 20000;
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        return httpParameters;
    }

    private static void addApiHeader(AbstractHttpMessage req, int version) {
        // Language and User-Agent are added for every version, for example
        // "talneno_<APP_VERSION>_android_<SDK>_<MODEL>".
        req.addHeader(HEADER_LAN_KEY, Talneno.getLocale());
        req.addHeader("User-Agent", "talneno_" + Talneno.APP_VERSION + "_android_"
                + android.os.Build.VERSION.SDK_INT + "_" + android.os.Build.MODEL);
        if (version == 1) {
            req.addHeader(HEADER_API_KEY, HEADER_API_VAL);
        } else if (version == 2) {
            req.addHeader(HEADER_API_KEY, HEADER_API_VAL2);
        }
    }
}
