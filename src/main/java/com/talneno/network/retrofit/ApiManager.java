package com.talneno.network.retrofit;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talneno.manager.NetworkManager;
import com.talneno.me.Logentries;
import com.talneno.me.Talneno;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Shared Retrofit setup for the v3 API: headers, the adapter, and how results reach the screens.
 */
public class ApiManager {

    /**
     * The headers every v3 call sends, as the Volley calls send them.
     */
    public static RequestInterceptor requestInterceptorV3 = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader(NetworkManager.HEADER_API_KEY, "application/vnd.talneno.v3+json");
            request.addHeader(NetworkManager.HEADER_LAN_KEY, Talneno.getLocale());
            request.addHeader("User-Agent", "talneno_" + Talneno.APP_VERSION + "_android_" + Build.VERSION.SDK_INT + "_" + Build.MODEL);
        }
    };

    /**
     * Every callback takes the raw response body as a String, so the converter hands the body
     * back as text (UTF-8).
     */
    public static RestAdapter providesRestAdapter(String endpoint, RequestInterceptor requestInterceptor) {
        return new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new StringConverter())
                .build();
    }

    public static void sendMessageToHandler(Handler handler, String content, int action, int httpStatus, Bundle extraBundle) {
        if (extraBundle == null) extraBundle = new Bundle();
        extraBundle.putInt(NetworkManager.RES_STATUS_CODE, httpStatus);
        extraBundle.putString(NetworkManager.RES_CONTENT, content);
        extraBundle.putInt(NetworkManager.RES_ACTION, action);

        Message msg = new Message();
        msg.setData(extraBundle);
        handler.sendMessage(msg);
    }

    /**
     * Shows the "error" text of the response body, or the error's own message when there is no
     * such text (no response, or a body that is not that JSON), and logs the failed call.
     */
    public static void showErrorMsg(RetrofitError error, Context context, String apiName, String params) {
        Response response = error.getResponse();
        String body = response == null ? null : (String) error.getBody();
        String message = error.getMessage();
        if (body != null) {
            try {
                message = new JSONObject(body).getString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        Logentries.sendApiLog(apiName, params, response == null ? 0 : response.getStatus(), body);
    }

    static class StringConverter implements Converter {
        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            try {
                InputStream in = body.in();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                return out.toString("UTF-8");
            } catch (IOException e) {
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            return new TypedString(String.valueOf(object));
        }
    }
}
