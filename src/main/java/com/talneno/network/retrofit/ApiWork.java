/*
 * Wraps work-related Retrofit calls and one geometry check. showWork fetches a work's layers and
 * always answers the caller's Handler with ACTION_SHOW_WORK_RESULT, adding the work uuid into the
 * JSON on success. doFinishWork only logs its outcome. isBorderFilled is pure arithmetic on four
 * corner points and needs no network.
 */
package com.talneno.network.retrofit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;

public class ApiWork {
    private static final String TAG = "ApiWork";
    private static Bundle extraBundle = null;
    private static String photoPath;
    private static File uploadFile;

    public static void doDeleteLayerFromWork(final Handler handler, String work_uuid, String layer_uuid) {
        ApiWorkService doDeleteLayerFromWork = ApiManager.providesRestAdapter(NetworkManager.HOST, ApiManager.requestInterceptorV3)
                .create(ApiWorkService.class);
    }

    /**
     * Both outcomes reach the handler under the same action; the status argument tells them apart,
     * the HTTP status on success and 150 with the text "error" otherwise.
     */
    public static void showWork(final Handler handler, final String work_uuid, final Context mContext) {
        ApiWorkService showWork = ApiManager.providesRestAdapter(NetworkManager.HOST, ApiManager.requestInterceptorV3)
                .create(ApiWorkService.class);
        showWork.showWork(work_uuid, PrefManager.getUserAccessToken(mContext), new Callback<String>() {

            @Override
            public void failure(RetrofitError error) {
                ApiManager.showErrorMsg(error, mContext, "showWork", "");
                ApiManager.sendMessageToHandler(handler, "error", NetworkManager.ACTION_SHOW_WORK_RESULT, 150, null);
            }

            @Override
            public void success(String responseStr, Response arg1) {
                try {
                    JSONObject jsobObj = NBSJSONObjectInstrumentation.init(responseStr);
                    // The requested uuid is written into the response object, replacing any
                    // work_uuid key the server sent.
                    jsobObj.put("work_uuid", work_uuid);
                    ApiManager.sendMessageToHandler(handler, NBSJSONObjectInstrumentation.toString(jsobObj), NetworkManager.ACTION_SHOW_WORK_RESULT, arg1.getStatus(), null);
                } catch (JSONException e) {
                    // If the response does not parse as JSON, the handler gets the same message as a failure.
                    e.printStackTrace();
                    ApiManager.sendMessageToHandler(handler, "error", NetworkManager.ACTION_SHOW_WORK_RESULT, 150, null);
                }
            }
        });
    }

    public static void doFinishWork(final Handler handler, String work_uuid) {
        ApiWorkService doFinishWork = ApiManager.providesRestAdapter(NetworkManager.HOST, ApiManager.requestInterceptorV3)
                .create(ApiWorkService.class);
        // The uuid is sent both as the path segment and as a form field. The token comes from the
        // Talneno field instead of PrefManager, and outcomes are only logged.
        doFinishWork.doFinishWork(work_uuid, work_uuid, Talneno.Access_Token, new Callback<String>() {

            @Override
            public void failure(RetrofitError error) {
                Log.i("tamsin", "doFinishWork failure :" + error.getMessage());
            }

            @Override
            public void success(String arg0, Response arg1) {
                Log.i("tamsin", "doFinishWork success :" + arg0);
            }
        });
    }

    /**
     * Returns true when the quadrilateral in pts reaches within 5 units of all four edges of a w
     * by h area, or when position_style_id is 3 or 5 regardless of the points. pts needs at least
     * eight values, read as x,y pairs for four corners. For example, w=100 and h=200 with corners
     * (0,0), (100,0), (100,200), (0,200) give min_x 0, min_y 0, max_x 100 >= 95 and max_y 200 >=
     * 195, so true. Moving the left corners to x=10 makes left false and the result false unless
     * the style is 3 or 5.
     */
    public static boolean isBorderFilled(float[] pts, int w, int h, int position_style_id) {
        boolean top = false, left = false, right = false, bottom = false;
        boolean belowFilled = false;

        // Even indices are x coordinates and odd ones y; boxing into Float lets Collections.min
        // and max compare them.
        Float min_x = Collections.min(Arrays.asList(pts[0], pts[2], pts[4], pts[6]));
        left = min_x <= 5 ? true : false;

        Float min_y = Collections.min(Arrays.asList(pts[1], pts[3], pts[5], pts[7]));
        top = min_y <= 5 ? true : false;

        Float max_x = Collections.max(Arrays.asList(pts[0], pts[2], pts[4], pts[6]));
        right = max_x >= w - 5 ? true : false;

        Float max_y = Collections.max(Arrays.asList(pts[1], pts[3], pts[5], pts[7]));
        bottom = max_y >= h - 5 ? true : false;

        belowFilled = position_style_id == 3 || position_style_id == 5 ? true : false;
        return (left && right && bottom && top) || belowFilled;
    }

    public interface ApiWorkService {
        /**
         * getXiaoMing and getShop hit the same /works list, filtered by username or by model_key;
         * the page number is passed as a string.
         */
        @GET("/works")
        void getXiaoMing(@Query("page") String page, @Query("user_username") String user_username, Callback<String> response);

        @GET("/works")
        void getShop(@Query("page") String page, @Query("model_key") String model_key, @Query("access_token") String access_token, Callback<String> response);

        @GET("/works/{uuid}/layers")
        void showWork(@Path("uuid") String work_uuid, @Query("access_token") String access_token, Callback<String> response);

        /**
         * The user's auth token travels as a query parameter here, next to the access token.
         */
        @GET("/my/orders")
        void doGetMyOrders(@Query("auth_token") String user_auth_token, @Query("access_token") String access_token, Callback<String> response);

        /**
         * Work and layer creation PUT multipart bodies to client-chosen uuids, with the layer
         * nested under its work.
         */
        @PUT("/my/works/{uuid}")
        void doCreateWork(@Path("uuid") String work_uuid, @Query("access_token") String access_token, @Body MultipartTypedOutput multipart, Callback<String> response);

        @PUT("/my/works/{work_uuid}/layers/{layer_uuid}")
        void doAddLayerToWork(@Path("work_uuid") String work_uuid, @Path("layer_uuid") String layer_uuid, @Query("access_token") String access_token, @Body MultipartTypedOutput multipart, Callback<String> response);

        /**
         * Retrofit requires a form-encoded method to carry at least one field, which the uuid
         * field supplies.
         */
        @FormUrlEncoded
        @POST("/my/works/{uuid}/finish")
        void doFinishWork(@Path("uuid") String work_uuid, @Field("uuid") String uuid, @Query("access_token") String access_token, Callback<String> response);

        /**
         * Attachments are uploaded as multipart with only the access token in the query.
         */
        @POST("/attachments")
        void createAttachment(@Query("access_token") String access_token, @Body MultipartTypedOutput multipart, Callback<String> response);
    }
}
