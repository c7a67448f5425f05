/*
 * Holds bundle key names and a Retrofit interface that posts a JSON body to the order price
 * endpoint and returns the raw response as a string.
 */
package com.talneno.network.retrofit;

import android.os.Bundle;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.mime.TypedInput;

public class ApiCart {
	/** action for bundle */
	public static final String RES_ACTION = "action_response";
	/** status code for bundle */
	public static final String RES_STATUS_CODE = "status_code";
	/** content for bundle */
	public static final String RES_CONTENT = "response_content";

	private static Bundle mBundle;

	public interface ApiCartService {
        /**
         * The body is labelled JSON whatever its bytes are.
         */
        @Headers("Content-type: application/json")
        @POST("/my/orders/price")
        void postOrderPrice(@Body TypedInput in, Callback<String> response);
    }
}
