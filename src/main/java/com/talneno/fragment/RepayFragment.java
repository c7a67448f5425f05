/*
 * Shows payment-method radio buttons for an order passed in as JSON, sends the chosen method to
 * the server, and on success hands the updated order to the host activity's handler. onCreateView
 * parses the "repayOrder" argument into repayOrder, uuid and pricing_identifier, then picks a
 * country-dependent button set and a default method. The check listeners keep mPaymentMethod in
 * step with the user's choice. confirmPay is reached through the view binder and may first show a
 * deadline dialog; it then calls updateOrder, whose success callback runs startPay. Every step
 * reads these shared fields, so onCreateView must parse the order first.
 */
package com.talneno.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talneno.activity.MainActivity;
import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.Logentries;
import com.talneno.me.R;
import com.talneno.network.retrofit.ApiManager;
import com.talneno.network.retrofit.ApiOrder;
import com.talneno.reactnative.RNBridgeModule;
import com.talneno.view.FragmentTopView;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class RepayFragment extends BasicFragment {
    @Bind(R.id.repay_tp)
    FragmentTopView repay_tp;
    @Bind(R.id.repay_paymentTitle)
    View repay_paymentTitle;
    @Bind(R.id.repay_payment_stripeRb)
    RadioButton repay_payment_stripeRb;
    @Bind(R.id.repay_payment_codRb)
    RadioButton repay_payment_codRb;
    @Bind(R.id.repay_payment_storeRb)
    RadioButton repay_payment_storeRb;
    @Bind(R.id.repay_payment_atmRb)
    RadioButton repay_payment_atmRb;
    @Bind(R.id.repay_payment_aliRb)
    RadioButton repay_payment_aliRb;
    @Bind(R.id.repay_payment_paypalRb)
    RadioButton repay_payment_paypalRb;
    @Bind(R.id.repay_payment_pingpp_wxRb)
    RadioButton repay_payment_pingpp_wxRb;
    @Bind(R.id.repay_payment_pingpp_alipayRb)
    RadioButton repay_payment_pingpp_alipayRb;
    @Bind(R.id.repay_payment_pingpp_upacpRb)
    RadioButton repay_payment_pingpp_upacpRb;
    @Bind(R.id.repayConfirmBtn)
    Button repayConfirmBtn;
    /**
     * Full order JSON taken from the arguments; startPay edits its "order" object in place before
     * forwarding it.
     */
    private JSONObject repayOrder;
    private String uuid;
    private String pricing_identifier;

    private static final String TAG_RP = "RepayMent";
    /**
     * Server-side name of the selected method; onCreateView overwrites this default, and so does
     * each check listener.
     */
    private String mPaymentMethod="stripe";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @OnClick(R.id.repayConfirmBtn)
    void confirmPay(View view) {
        Talneno.ga(getContext(), "payment", "confirm", mPaymentMethod + "");
        // These two values are the ones the store and ATM buttons set, so only those methods get
        // the confirmation dialog.
        if (mPaymentMethod.equals("neweb/atm") || mPaymentMethod.equals("neweb/mmk")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Not cancelable, so the user must pick continue, which submits, or cancel.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.edit_product_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateOrder();
                }
            });
            builder.setNegativeButton(R.string.ask_user_edit_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Today's date is formatted with Time and parsed back through sdf, which gives
            // midnight of today as a Date.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            //获取当前时间
            Time t = new Time();
            t.setToNow();
            String snapshotTime = t.format("%d/%m/%Y");
            try {
                Date date = sdf.parse(snapshotTime);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // Calendar rolls over month ends, so the 28th of a 30-day month becomes the 3rd of
                // the next month.
                c.add(Calendar.DAY_OF_MONTH, 5);
                String type = (mPaymentMethod.equals("neweb/atm")) ? getString(R.string.shopping_cart_check_atm) : getString(R.string.shopping_cart_check_mmk);
                // The message joins the method label, a prefix string, the date five days ahead
                // and a suffix string.
                builder.setMessage(type + getString(R.string.shopping_cart_check_time_warning_pre) + sdf.format(c.getTime()) + getString(R.string.shopping_cart_check_time_warning_post));
            } catch (ParseException e) {
                // If parsing fails the dialog is still shown, only without a message.
                e.printStackTrace();
            }
            AlertDialog alertDialog = builder.create();
            // Must come before show, because a window feature cannot be requested once the
            // dialog's content is installed.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.show();
        } else {
            // Every other method submits straight away with no prompt.
            updateOrder();
            Log.d(TAG_RP, "createOrder ");
        }
    }

    private void updateOrder() {
        // Both callbacks dismiss this dialog, so it stays up for the whole request.
        NetworkManager.showProgressDialog(getActivity(), getActivity().getString(R.string.loading_));
        String access_token = PrefManager.getUserAccessToken(getActivity());
        TypedInput in = null;
        // param is used only as log text in the failure callback. It holds the request JSON or, if
        // building that JSON fails, the exception message.
        String param = "";
        try {
            // mDataContent becomes the request body; data carries the same three fields only to
            // produce param.
            JSONObject mDataContent = new JSONObject();
            mDataContent.put("uuid", uuid);
            mDataContent.put("pricing_identifier", pricing_identifier);
            mDataContent.put("payment_method", mPaymentMethod);
            JSONObject data = new JSONObject();
            try {
                data.put("uuid", uuid);
                data.put("pricing_identifier", pricing_identifier);
                data.put("payment_method", mPaymentMethod);
                param = data.toString();
            } catch (JSONException e) {
                param = e.getMessage();
            }
            in = new TypedByteArray("application/json", mDataContent.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
            param = e.getMessage();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Copied to a final local so the anonymous callback can read it.
        final String logParam = param;
        // The service is built on each call from NetworkManager.HOST with requestInterceptorV3.
        // The order uuid and the access token are passed as separate arguments beside the body.
        ApiOrder.ApiOrderService order = ApiManager.providesRestAdapter(NetworkManager.HOST, ApiManager.requestInterceptorV3).create(ApiOrder.ApiOrderService.class);
        order.updateOrder(uuid, access_token, in, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                NetworkManager.dismissProgressDialog();
                // The response is passed on only so that startPay can forward its HTTP status.
                startPay(response);
            }

            @Override
            public void failure(RetrofitError error) {
                NetworkManager.dismissProgressDialog();
                // With no body there is no server message to show, so a generic alert appears and
                // nothing is logged.
                if (error.getBody() == null) {
                    Talneno.showAlertDialog(getContext(), getString(R.string.unknow_error_title), getString(R.string.unknow_error_msg), getString(R.string.OK), "");
                    return;
                }
                JSONObject obj = null;
                try {
                    // The body must be JSON. If parsing fails, nothing is logged or shown. If only
                    // "error" is missing, the log is sent but no dialog appears.
                    obj = new JSONObject(error.getBody().toString());
                    Logentries.sendApiLog("updateOrder", logParam, error.getResponse().getStatus(), error.getBody().toString());
                    FragmentActivity a = getActivity();
                    new AlertDialog.Builder(a).setMessage(obj.getString("error")).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the error leaves this screen by popping the back stack,
                            // then asks the bridge to open the order page.
                            FragmentActivity activity = ((FragmentActivity) getContext());
                            activity.getSupportFragmentManager().popBackStack();
                            // Drops the last four characters of HOST and appends the order path.
                            // For a uuid u, the tail is "/my/orders/u/invalidate".
                            String url = NetworkManager.HOST.substring(0, NetworkManager.HOST.length() - 4) + "/my/orders/" + uuid + "/invalidate";
                            RNBridgeModule.switchToOrderPage(url);
                        }
                    }).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Forwards the order to the host activity's handler, with the chosen method recorded in it.
     */
    private void startPay(Response response) {
        try {
            Bundle mBundle = new Bundle();
            mBundle.putString("shipping_way", mPaymentMethod);
            // The order's "price" string is parsed directly into BigDecimal, so no floating-point
            // rounding enters the checksum.
            BigDecimal finalChecksum = new BigDecimal(repayOrder.getJSONObject("order").getString("price"));
            mBundle.putSerializable("checksum", finalChecksum);

            if (Talneno.DEBUG_MODE) {
                Log.i("robin", "shipping_way : " + mPaymentMethod);
            }
            // Overwrites both "payment" and "payment_info.method" on the stored repayOrder. A
            // missing "payment_info" object throws JSONException, which lands in the catch below.
            repayOrder.getJSONObject("order").put("payment", mPaymentMethod);
            repayOrder.getJSONObject("order").getJSONObject("payment_info").put("method", mPaymentMethod);
            // The cast requires the hosting activity to be a MainActivity.
            Handler mHandler = ((MainActivity) getActivity()).getHandler();
            // The message carries the order JSON, the code 16 and the update response's HTTP
            // status, with mBundle holding the method and the checksum.
            ApiManager.sendMessageToHandler(mHandler, repayOrder.toString(), 16, response.getStatus(), mBundle);
        } catch (JSONException e) {
            Talneno.showAlertDialog(getContext(), getString(R.string.unknow_error_title), getString(R.string.unknow_error_msg), getString(R.string.OK), "");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires a "repayOrder" argument. On malformed JSON the exception is only printed, and
        // uuid and pricing_identifier stay null while the view is still built.
        Bundle bundle = getArguments();
        try {
            repayOrder = new JSONObject(bundle.getString("repayOrder"));
            uuid = repayOrder.getJSONObject("order").getString("uuid");
            pricing_identifier = repayOrder.getJSONObject("order").getJSONObject("order_price").getString("identifier");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Inflated without a parent, and ButterKnife.bind then fills the annotated fields from
        // this view tree.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_repay, null);
        ButterKnife.bind(this, v);
        repay_paymentTitle = v.findViewById(R.id.repay_paymentTitle);
        ((TextView) repay_paymentTitle.findViewById(R.id.textView1)).setText(R.string.repay_page_title);
        // The comparison ignores case, so "cn" and "CN" both choose the first set.
        if (PrefManager.getCountryCode(getActivity()).equalsIgnoreCase("cn")) {
            mPaymentMethod="pingpp_wx";
            repay_payment_stripeRb.setVisibility(View.GONE);
            repay_payment_storeRb.setVisibility(View.GONE);
            repay_payment_atmRb.setVisibility(View.GONE);
            repay_payment_aliRb.setVisibility(View.VISIBLE);
            repay_payment_paypalRb.setVisibility(View.GONE);
            repay_payment_pingpp_wxRb.setVisibility(View.VISIBLE);
            repay_payment_pingpp_alipayRb.setVisibility(View.VISIBLE);
            // The default method is assigned directly above, because setRbCn checks its button
            // before attaching any listener.
            setRbCn();
        } else {
            mPaymentMethod = "stripe";
            repay_payment_stripeRb.setVisibility(View.VISIBLE);
            repay_payment_storeRb.setVisibility(View.VISIBLE);
            repay_payment_atmRb.setVisibility(View.VISIBLE);
            repay_payment_aliRb.setVisibility(View.GONE);
            repay_payment_paypalRb.setVisibility(View.GONE);
            repay_payment_pingpp_wxRb.setVisibility(View.VISIBLE);
            repay_payment_pingpp_alipayRb.setVisibility(View.GONE);
            setRbGlobal();
        }
        // Runs after either branch, so these three buttons are hidden whatever the country. With
        // "cn", only the wx and alipay choices remain visible; otherwise stripe, store, ATM and wx
        // remain.
        repay_payment_codRb.setVisibility(View.GONE);
        repay_payment_pingpp_upacpRb.setVisibility(View.GONE);
        repay_payment_aliRb.setVisibility(View.GONE);
        repay_tp.setTitle(getActivity().getResources().getString(R.string.shopping_cart_check_fragment_title));
        return v;
    }
    /**
     * Each listener acts only when its button becomes checked, so the method follows whichever of
     * the two buttons was picked last.
     */
    private void setRbCn() {

        // Checked before its listener exists, so this call leaves mPaymentMethod unchanged.
        repay_payment_pingpp_wxRb.setChecked(true);
        repay_payment_pingpp_wxRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPaymentMethod = "pingpp_wx";
                    Log.d(TAG_RP,"mPaymentMethod is = "+mPaymentMethod);
                }
            }
        });
        repay_payment_pingpp_alipayRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPaymentMethod = "pingpp_alipay";
                    Log.d(TAG_RP,"mPaymentMethod is = "+mPaymentMethod);

                }
            }
        });
    }
    /**
     * Maps each global button to its method string: stripe, pingpp_wx, neweb/mmk for the store
     * button, neweb/atm for the ATM button, and paypal.
     */
    private void setRbGlobal() {

        // Same order as in setRbCn: the button is checked first and its listener attached
        // afterwards.
        repay_payment_stripeRb.setChecked(true);
        repay_payment_stripeRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPaymentMethod = "stripe";
                    Log.d(TAG_RP,"mPaymentMethod is = "+mPaymentMethod);
                }
            }
        });
        repay_payment_pingpp_wxRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPaymentMethod = "pingpp_wx";
                    Log.d(TAG_RP,"mPaymentMethod is = "+mPaymentMethod);
                }
            }
        });
        // "neweb/mmk" is one of the two values that make confirmPay show the deadline dialog.
        repay_payment_storeRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPaymentMethod = "neweb/mmk";
                    Log.d(TAG_RP,"mPaymentMethod is = "+mPaymentMethod);
                }
            }
        });
        // "neweb/atm" also triggers the dialog, which then uses the ATM label.
        repay_payment_atmRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPaymentMethod = "neweb/atm";
                    Log.d(TAG_RP,"mPaymentMethod is = "+mPaymentMethod);
                }
            }
        });

        // "paypal" is not one of confirmPay's dialog cases, so choosing it submits directly.
        repay_payment_paypalRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPaymentMethod = "paypal";
                    Log.d(TAG_RP,"mPaymentMethod is = "+mPaymentMethod);
                }
            }
        });
    }
}
