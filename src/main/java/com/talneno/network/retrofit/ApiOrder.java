/*
 * Sends order requests through Retrofit: creating an order, paying it, and checking a Ping++
 * payment, each method building a fresh service. Each method builds its request from the arguments
 * and stored user tokens, then answers asynchronously by posting a Bundle to the caller's Handler.
 * Order creation shows a progress dialog that both its callbacks dismiss, and outside CN it also
 * sends a checkout tracking event. The Ping++ check notifies the handler only when the server
 * reports the order paid. Failures go to ApiManager's error display, not the handler.
 */
package com.talneno.network.retrofit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talneno.dao.AddressItem;
import com.talneno.dao.History;
import com.talneno.dao.Order;
import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.google.gson.Gson;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class ApiOrder {

    /**
     * Action value put under RES_ACTION when the Ping++ check reports the order paid.
     */
    public static final int ACTION_PINGPP_ORDER_PAID = 26;
    /** action for bundle */
	public static final String RES_ACTION = "action_response";
	/** status code for bundle */
	public static final String RES_STATUS_CODE = "status_code";
	/** content for bundle */
	public static final String RES_CONTENT = "response_content";


	/**
	 * Builds the JSON body from the addresses, items, payment settings, message and stored auth
	 * token, then PUTs it. A null checksum still goes into the bundle and only stops the tracking
	 * event, because the inner catch prints the resulting NPE.
	 */
	public static void doCreateOrder(final Context mContext, final Handler handler, AddressItem billing_info, AddressItem shipping_info,
                                     ArrayList<Order> order_items, final String currency, String coupon, String paymentMethod, BigDecimal checksum, String message, String uuid) {

        // Shown first so that every path can close it: the missing-address return and both
        // callbacks dismiss it.
        NetworkManager.showProgressDialog(mContext, mContext.getResources().getString(R.string.creating_order) + "....");
        String auth_token = PrefManager.getUserAuthToken(mContext);
        ApiOrderService getOrderList = ApiManager.providesRestAdapter(NetworkManager.HOST, ApiManager.requestInterceptorV3)
                .create(ApiOrderService.class);
        TypedInput in = null;
        // Final so the anonymous success callback can hand it to the handler after this method has
        // returned.
        final Bundle orderBundle = new Bundle();
        // Holds the text later passed to showErrorMsg on failure: the JSON body once built, or the
        // JSONException message.
        String param = "";
        try {
			JSONObject orderObj = new JSONObject();
			orderObj.put("auth_token", auth_token);
            orderObj.put("uuid", uuid);
			orderObj.put("payment_method", paymentMethod);
			orderObj.put("currency", currency);
            orderObj.put("coupon", coupon);

            Gson gson = new Gson();
            // Both addresses are needed to add either one. If one is missing, a prompt is shown
            // and no order is sent.
            if (billing_info != null && shipping_info != null) {
                // Each address is serialised with Gson from getFormatedAddress and then re-parsed
                // into a JSONObject, so it nests as an object rather than a quoted string.
                orderObj.put("billing_info", NBSJSONObjectInstrumentation.init(NBSGsonInstrumentation.toJson(gson, billing_info.getFormatedAddress())));
                orderObj.put("shipping_info", NBSJSONObjectInstrumentation.init(NBSGsonInstrumentation.toJson(gson, shipping_info.getFormatedAddress())));
            } else {
                NetworkManager.dismissProgressDialog();
                Toast.makeText(mContext, "Please complete address setting", Toast.LENGTH_LONG).show();
                return;
            }

            // Tracking items are collected alongside the request items but only filled when the
            // country code is not CN.
            List<MATEventItem> MAT_items = new ArrayList<>();
			JSONArray orderItems = new JSONArray();
			for (Order order_item : order_items) {
				JSONObject obj = new JSONObject();
				obj.put("work_uuid", order_item.work_uuid);
				obj.put("quantity", order_item.quantity);
				orderItems.put(obj);

                if (!Talneno.COUNTRY_CODE.equals("CN")) {
                    String work_name = order_item.work_name;
                    // Revenue per item is unit price times quantity; for example, price 12.5 and
                    // quantity 2 give 25.0. The work uuid is added as attribute 1.
                    MATEventItem eventItem = new MATEventItem(work_name)
                            .withQuantity(order_item.quantity)
                            .withUnitPrice(order_item.work_price)
                            .withRevenue(order_item.work_price * order_item.quantity)
                            .withAttribute1(order_item.work_uuid);
                    MAT_items.add(eventItem);
                }

			}
            // Each item in the body carries only work_uuid and quantity; names and prices are used
            // only for tracking.
            orderObj.put("order_items", orderItems);
            orderObj.put("message", message);
            // param gets the JSON text before the byte conversion, so an encoding failure still
            // leaves the full body for error logging.
            param = NBSJSONObjectInstrumentation.toString(orderObj);

            byte[] bytes = NBSJSONObjectInstrumentation.toString(orderObj).getBytes("UTF-8");
			in = new TypedByteArray("application/json", bytes);

			// This bundle belongs to this call, so the success callback reads this order's values.
			orderBundle.putString("shipping_way", shipping_info.getShippingWay());
			orderBundle.putSerializable("checksum", checksum);

            try{
                // Wrapped in its own try so a tracking failure is only printed; the body and
                // bundle are already set by this point.
                if (!Talneno.COUNTRY_CODE.equals("CN")) {
                    MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
                    mobileAppTracker.setUserId(String.valueOf(PrefManager.getUserId(mContext)));
                    // Reports checkout_initiated with the checksum as total revenue in the order's
                    // currency and the items gathered in the loop.
                    mobileAppTracker.measureEvent(new MATEvent("checkout_initiated")
                            .withEventItems(MAT_items)
                            .withRevenue(checksum.doubleValue())
                            .withCurrencyCode(currency)
                            .withAdvertiserRefId("190341"));
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            param = e.getMessage();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String logParam = param;
        // The order uuid is both the path segment and the body's uuid field; the access token is
        // sent as a query parameter.
        getOrderList.doCreateOrder(uuid, PrefManager.getUserAccessToken(mContext), in, new Callback<String>() {

            @Override
            public void failure(RetrofitError error) {
                Log.i("tamsin", "doCreateOrder failure : " + error.getMessage());
                NetworkManager.dismissProgressDialog();
                ApiManager.showErrorMsg(error, mContext, "doCreateOrder", logParam);
            }

            @Override
            public void success(String arg0, Response arg1) {
                Log.i("tamsin", "doCreateOrder success : " + arg0);
                // Success passes the raw response, action 16, the HTTP status and this call's
                // orderBundle to the handler, before the dialog closes.
                ApiManager.sendMessageToHandler(handler, arg0, 16, arg1.getStatus(), orderBundle);
                NetworkManager.dismissProgressDialog();
            }

        });
	}

	/*PATCH /my/orders/{id}/pay*/
	public static void doPayOrder(final Context mContext, final Handler handler, final History history, String payment_token) {
        // Sends the order's payment method from history with the payment token as payment_id and
        // PATCHes the order's pay endpoint; unlike creation, it shows and dismisses no progress
        // dialog.
        String auth_token = PrefManager.getUserAuthToken(mContext);
        ApiOrderService doPayOrder = ApiManager.providesRestAdapter(NetworkManager.HOST, ApiManager.requestInterceptorV3)
                .create(ApiOrderService.class);
        TypedInput in = null;
        String param = "";
        try {
            JSONObject orderObj = new JSONObject();
            orderObj.put("auth_token", auth_token);
            orderObj.put("payment_method", history.getPayment());
            orderObj.put("payment_id", payment_token);
            param = NBSJSONObjectInstrumentation.toString(orderObj);

            byte[] bytes = NBSJSONObjectInstrumentation.toString(orderObj).getBytes("UTF-8");
            in = new TypedByteArray("application/json", bytes);
        } catch (JSONException e) {
            e.printStackTrace();
            param = e.getMessage();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final String logParam = param;
        doPayOrder.doPayOrder(history.getUuid(), PrefManager.getUserAccessToken(mContext), in, new Callback<String>() {

            @Override
            public void failure(RetrofitError error) {
                // Failure only reaches the error display; the handler gets no message.
                ApiManager.showErrorMsg(error, mContext, "doPayOrder", logParam);
            }

            @Override
            public void success(String jsonContent, Response arg1) {
                // A bundle of its own, so order-creation callbacks are not affected.
                Bundle payBundle = new Bundle();
                payBundle.putSerializable("history", history);
                // Action 17 is what this method hands the handler, along with the HTTP status and
                // the paid order under "history".
                ApiManager.sendMessageToHandler(handler, jsonContent, 17, arg1.getStatus(), payBundle);
            }
        });
    }

    /**
     * Ping++ 第三方支付平台的支付功能，验证充值是否成功，以此作为是否跳转到支付成功提示页面的依据
     */
    public static void doVerifyPingppPayOrder(final Handler handler, final History history, String payment_token,
                                              final Context mContext) {
        ApiOrderService doPayOrder = ApiManager.providesRestAdapter(NetworkManager.HOST, ApiManager.requestInterceptorV3)
                .create(ApiOrderService.class);
        // The uuid goes as a form field rather than in the path, with the access token as a query
        // parameter.
        doPayOrder.doVerifyPingppPayOrder(history.getUuid(), PrefManager.getUserAccessToken(mContext), new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                // The progress dialog is dismissed on both outcomes, before the response is
                // parsed.
                NetworkManager.dismissProgressDialog();
                ApiManager.showErrorMsg(error, mContext, "doVerifyPingppPayOrder", "");
            }

            @Override
            public void success(String arg0, Response arg1) {
                if (Talneno.DEBUG_MODE) {
                    Log.i("tamsin", "=========================================");
                    Log.i("tamsin", "doVerifyPingppPayOrder success : " + arg0);
                    Log.i("tamsin", "=========================================");
                }
                NetworkManager.dismissProgressDialog();
                try {
                    JSONObject responseJson = NBSJSONObjectInstrumentation.init(arg0);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("history", history);
                    // Unlike the other callbacks, this one fills the bundle itself: action 26, a
                    // fixed status code of 213 rather than the HTTP status, and the raw body.
                    bundle.putInt(RES_ACTION, ACTION_PINGPP_ORDER_PAID);
                    bundle.putInt(RES_STATUS_CODE, 213);
                    bundle.putString(RES_CONTENT, arg0);
                    Message msg = new Message();
                    msg.setData(bundle);
                    // There are three outcomes: an error key shows its text in a toast, paid true
                    // sends the message, and paid false sends nothing. A response with neither key
                    // makes getBoolean throw, which the catch below only prints.
                    if (responseJson.has("error")) {
                        Toast toast = Toast.makeText(mContext, responseJson.getString("error"), Toast.LENGTH_LONG);
                        toast.show();

                    }else if (responseJson.getBoolean("paid")) {
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Retrofit 1 service; every method is asynchronous, returns void and delivers the raw body
     * string to its Callback.
     */
    public interface ApiOrderService {

		/**
		 * Creating an order is a PUT to its uuid, so the client chooses the order's id.
		 */
		@Headers("Content-type: application/json")
		@PUT("/my/orders/{uuid}")
		void doCreateOrder(@Path("uuid") String uuid, @Query("access_token") String access_token, @Body TypedInput in, Callback<String> response);

		@Headers("Content-type: application/json")
		@PATCH("/my/orders/{id}/pay")
		void doPayOrder(@Path("id") String history_id, @Query("access_token") String access_token, @Body TypedInput in, Callback<String> response);

        /**
         * Form-encoded, so the uuid travels in the request body as a field.
         */
        @FormUrlEncoded
        @POST("/payment/pingpp/verify")
        void doVerifyPingppPayOrder(@Field("uuid") String uuid, @Query("access_token") String access_token, Callback<String> response);

        @GET("/my/orders/{uuid}")
        void getOrder(@Path("uuid") String uuid, @Query("access_token") String access_token, Callback<String> response);

        @PUT("/my/orders/{uuid}")
        void updateOrder(@Path("uuid") String uuid, @Query("access_token") String access_token, @Body TypedInput in, Callback<String> response);
    }
}
