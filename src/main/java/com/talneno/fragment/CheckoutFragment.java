/*
 * Runs the checkout screen for the shopping cart. It loads the cart orders and saved addresses
 * from the local database, lets the user pick shipping, payment method and coupon, and shows an
 * upload progress area for the first custom work. Each change to address, shipping or coupon first
 * computes a local subtotal, then posts the whole order to the price endpoint, and the reply's
 * prices and its valid flag replace the local figures. The pay button creates the order only after
 * enablePayButton has marked the work uploaded, the last price reply was valid, and both addresses
 * are set. Several callers outside this code drive the upload state through the public progress
 * and upload methods.
 */
package com.talneno.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talneno.activity.MainActivity;
import com.talneno.dao.AddressItem;
import com.talneno.dao.Coupon;
import com.talneno.dao.Order;
import com.talneno.dao.Work;
import com.talneno.manager.DBManager;
import com.talneno.manager.FileManager;
import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.Logentries;
import com.talneno.me.R;
import com.talneno.network.retrofit.ApiCart;
import com.talneno.network.retrofit.ApiManager;
import com.talneno.network.retrofit.ApiOrder;
import com.talneno.utility.CurrencyUtil;
import com.talneno.utility.ProductDataUtil;
import com.talneno.view.FragmentTopView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.instabug.library.Instabug;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

// 结账
public class CheckoutFragment extends BasicFragment {
    /**
     * Log tag for the price requests and order-item dumps in this class.
     */
    public static final String TAG = "checkout";
    /**
     * Set true only by enablePayButton and back to false by setPayButton; startOrderFlow shows a
     * "still uploading" toast and creates no order while it is false.
     */
    public boolean mIsWorkUploaded = false;
    private FragmentTopView mTopView;
    private View mViewShippingSec, mViewShippingInfo, mViewBillingInfo;
    private TextView mTvShippTo;
    private TextView mTvBillTo;
    private View mViewPaymentSec;
    private RadioButton mRbCreditCardBtn, mRbPaypalBtn, mRbPayMehthodCoD, mRbPayMehthodStore, mRbPayMehthodAtm,
            mRbPayMehthodAli, mRbPayMehthodPingppWx, mRbPayMehthodPingppUpmp, mRbPayMehthodPingppAli,
            mRbShoppingStandard, mRbShoppingExpress;
    private RadioGroup mRgPaymentMethods, mRgShippingMethods;
    private ImageButton mIbCouponCheck;
    private View mViewTotalSec;
    private View mViewSubtotal, mViewShippingTotal, mViewDiscount, mViewTotal;
    private TextView mTvSubtotal, mTvDiscount, mTvShipping, mTvTotal, mTvCoupon;
    private TextView mTvCreateOrder;
    private View message_title;
    private Context mContext;
    /**
     * Shipping way sent in shipping_info and copied onto the ship-to address when the order
     * starts; "standard" or "express" from the shipping radio buttons, reset to "standard" in
     * onCreateView.
     */
    private String mShipmentMethod = "";
    /**
     * Payment method key sent with the order; each payment radio button's listener writes its own
     * key here, and the create button refuses to go on while it is an empty string.
     */
    private String mPaymentMethod = "stripe";
    /**
     * Coupon code typed in the coupon dialog; sent as "coupon" in every price request and in the
     * order, and cleared by couponCheckFail.
     */
    private String mCouponCandidate = "";
    private ArrayList<AddressItem> mSavedAddress;
    private AddressItem mShipTo, mBillTo;
    private ArrayList<Order> mOrderDetailInfos;
    /**
     * Money figures shown in the total section; onCreateView starts all four at zero, updateUI
     * recomputes subtotal and total locally, and each valid price reply overwrites all four with
     * the server's strings.
     */
    private BigDecimal mSubTotal, mDiscount, mShipping, mTotal;
    private CallbackListener mListener;
    private EditText messageEdt;
    private TextView contactUsTv;
    /**
     * Result of the most recent price request: true only when the reply's price object has "valid"
     * set to true, false on an invalid reply or a failed call. The create button reads it before
     * starting the order.
     */
    private boolean priceIsValid = false;
    /**
     * Error text taken from the last invalid or failed price reply and shown as a toast when the
     * user taps the create button while priceIsValid is false; stays at its old value when the
     * reply has no "error" field.
     */
    private String validMsg = "";

    public AddressItem getBillTo() {
        return mBillTo;
    }

    public AddressItem getShipTo() {
        return mShipTo;
    }

    /**
     * Stores the chosen billing address and, when no ship-to address is set yet, uses the same one
     * for shipping, so a single choice fills both rows. updateUI then refreshes the labels and
     * requests new prices.
     */
    public void setBillToAddress(AddressItem info) {
        mBillTo = info;
        if (mShipTo == null)
            mShipTo = info;
        updateUI();
    }

    /**
     * Mirror of setBillToAddress: sets the ship-to address, fills billing from it when billing is
     * still empty, and refreshes labels and prices through updateUI.
     */
    public void setShipToAddress(AddressItem info) {
        mShipTo = info;
        if (mBillTo == null)
            mBillTo = info;
        updateUI();
    }


    /**
     * Implemented by the hosting activity, which onActivityCreated casts to this type; the address
     * rows call showAddressBookFragment with "ship" or "bill", and switchFragmentToCart calls
     * switchFragment.
     */
    public interface CallbackListener {
        void showAddressBookFragment(String mode);

        void switchFragment(int page);

        void resetCheckoutPayment();
    }

    /**
     * Puts the create button back into its waiting state: clears the uploaded flag so
     * startOrderFlow refuses to proceed, and sets the label only while the fragment is attached,
     * because setText with a string is skipped when detached.
     */
    public void setPayButton(String title) {
        mIsWorkUploaded = false;
        if (mTvCreateOrder != null) {
            if (isAdded())
                mTvCreateOrder.setText(title);
        }
    }

    /**
     * The button is made clickable again only when its label still contains the checkout string,
     * which is the label enablePayButton sets; any other label, such as one set by setPayButton,
     * leaves it disabled after returning to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Talneno.DEBUG_MODE) {
            Log.i("sam", "checkoutfragment onresume");
        }
        mTvCreateOrder.setClickable(false);

        if (mTvCreateOrder.getText().toString().contains(getString(R.string.checkout))) {
            mTvCreateOrder.setClickable(true);
        } else {
            mTvCreateOrder.setClickable(false);
        }

        // Focus is requested so the root view receives key events; the back key on release pops
        // this fragment off the activity's back stack and is consumed, while other keys and the
        // key-down event pass through.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (Talneno.DEBUG_MODE) {
                        Log.i("sam", "click back in checkout");
                    }
                    getActivity().getSupportFragmentManager().popBackStack();

                    return true;

                } else {
                    return false;
                }
            }

        });
    }

    /**
     * Called when the upload progress reaches 100 in mStatusChecker. Marks the work as uploaded,
     * which unlocks startOrderFlow, and shows the checkout label on a green background when the
     * fragment is attached.
     */
    public void enablePayButton() {
        mTvCreateOrder.setClickable(true);
        if (mTvCreateOrder != null) {
            mIsWorkUploaded = true;
            if (isAdded()) {
                mTvCreateOrder.setText(R.string.checkout);
                mTvCreateOrder.setBackgroundColor(getResources().getColor(R.color.common_green));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        // Throws ClassCastException if the hosting activity does not implement CallbackListener;
        // every listener call in this class depends on this cast.
        mListener = (CallbackListener) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        //google analytics start
        Tracker t = Talneno.getTracker(getContext());
        if (t != null) {
            t.setScreenName("checkout");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
        //google analytics end
        Log.w("TAG", "-----checkout");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The handler made here runs mStatusChecker; onDestroyView removes its pending callbacks,
        // so it has to exist before any upload progress starts.
        mFakeUploadHandler = new Handler();
        mShipmentMethod = "standard";
        cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Default payment method by build country: CN starts on the WeChat key, every other
        // country on the card key. The radio buttons below can replace this value again while the
        // view is built.
        if (Talneno.COUNTRY_CODE.equalsIgnoreCase("CN")) {
            mPaymentMethod = "pingpp_wx";
        } else {
            mPaymentMethod = "stripe";
        }

        mCouponCandidate = "";

        // Built from strings so the values start as exact zeros; updateUI adds cart prices to
        // mSubTotal and subtracts mDiscount from it.
        mSubTotal = new BigDecimal("0");
        mDiscount = new BigDecimal("0");
        mTotal = new BigDecimal("0");
        mShipping = new BigDecimal("0");

        // The cart has to be loaded before the layout is wired, because updateUI and the thumbnail
        // loop at the end of this method iterate mOrderDetailInfos.
        loadOrderInfoFromLocalDatabase();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_shopping_cart_check, null);
        mTopView = (FragmentTopView) view.findViewById(R.id.topView);
        mTopView.setTitle(getActivity().getResources().getString(R.string.shopping_cart_check_fragment_title));
        mProgressBar = (ProgressBar) view.findViewById(R.id.mProgressBar);
        mProgressBar.setProgress(0);
        //  Customize the color
        mProgressBar.getProgressDrawable().setColorFilter(0xff4fbd92, PorterDuff.Mode.SRC_IN);

        mRbShoppingStandard = (RadioButton) view.findViewById(R.id.cart_check_ship_method_rb1);
        if (Talneno.COUNTRY_CODE.equalsIgnoreCase("CN")) {
            mRbShoppingStandard.setText(getString(R.string.standard_shipping));
        } else {
            mRbShoppingStandard.setText(getString(R.string.shopping_cart_pay_shipping_1));
        }
        // Standard shipping sets the local fee to zero; the shipping group's listener below then
        // asks the server for real prices, whose reply replaces this value.
        mRbShoppingStandard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mShipmentMethod = "standard";
                    mShipping = new BigDecimal("0");
                }
            }
        });
        mRbShoppingExpress = (RadioButton) view.findViewById(R.id.cart_check_ship_method_rb2);
        // Express shipping is offered only when the stored country code is cn, compared without
        // case; elsewhere the button is hidden and standard is the only visible choice.
        if (PrefManager.getCountryCode(getContext()).equalsIgnoreCase("cn"))
            mRbShoppingExpress.setVisibility(View.VISIBLE);
        else
            mRbShoppingExpress.setVisibility(View.GONE);
        Talneno.getFee("express");
        mRbShoppingExpress.setText(getString(R.string.express_shipping));
        // The express fee is read as a float and converted through String.valueOf, so a fee such
        // as 12.5f becomes the BigDecimal 12.5 rather than the float's full binary expansion.
        mRbShoppingExpress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mShipmentMethod = "express";
                    float fee2 = Talneno.getFee("express");
                    mShipping = new BigDecimal(String.valueOf(fee2));
                }
            }
        });

        View viewCoupon = view.findViewById(R.id.cart_check_coupon_title);
        TextView tvCouponTitle = (TextView) viewCoupon.findViewById(R.id.textView1);
        tvCouponTitle.setText(R.string.shopping_cart_check_discount);

        mViewShippingSec = view.findViewById(R.id.cart_check_ship_info_title);
        TextView tvShippingSec = (TextView) mViewShippingSec.findViewById(R.id.textView1);
        tvShippingSec.setText(R.string.shopping_cart_check_shipping_info_title);
        mViewShippingInfo = view.findViewById(R.id.cart_check_ship_info_shipto);
        // Tapping the ship-to or bill-to row asks the activity to open the address book in "ship"
        // or "bill" mode; the chosen address comes back through the public setters above.
        mViewShippingInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                mListener.showAddressBookFragment("ship");
            }
        });
        TextView tvShipTitle = (TextView) mViewShippingInfo.findViewById(R.id.item_title);
        tvShipTitle.setText(R.string.shopping_cart_check_shipping_info_1);
        mTvShippTo = (TextView) mViewShippingInfo.findViewById(R.id.item_subtext);
        mTvShippTo.setText(R.string.shopping_cart_check_shipping_info_1_note);
        mViewBillingInfo = view.findViewById(R.id.cart_check_ship_info_billto);
        mViewBillingInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                mListener.showAddressBookFragment("bill");
            }
        });
        TextView tvBillTitle = (TextView) mViewBillingInfo.findViewById(R.id.item_title);
        tvBillTitle.setText(R.string.shopping_cart_check_shipping_info_2);
        mTvBillTo = (TextView) mViewBillingInfo.findViewById(R.id.item_subtext);
        mTvBillTo.setText(R.string.shopping_cart_check_shipping_info_2_note);

        mViewPaymentSec = view.findViewById(R.id.cart_check_pay_method_title);
        TextView tvPayTitle = (TextView) mViewPaymentSec.findViewById(R.id.textView1);
        tvPayTitle.setText(R.string.shopping_cart_check_shipping_pay_title);

        mRbCreditCardBtn = (RadioButton) view.findViewById(R.id.cart_check_pay_method_stripe);

        mRbCreditCardBtn.setSelected(true);
        // Each payment button's listener only records its key when it becomes checked; unchecking
        // does nothing, so the last button checked always wins.
        mRbCreditCardBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPaymentMethod = "stripe";
                    Log.d("checkout", "mPaymentMethod is = " + mPaymentMethod);
                }
            }
        });
        // Disable for cn
        if (Talneno.COUNTRY_CODE.equalsIgnoreCase("CN")) {
            mRbCreditCardBtn.setVisibility(View.GONE);
        }

        mRgPaymentMethods = (RadioGroup) view.findViewById(R.id.cart_check_rbgroup1);
        mRgShippingMethods = (RadioGroup) view.findViewById(R.id.cart_check_rbgroup2);
        // Any change in the shipping group, including clearCheck from the cash-on-delivery button,
        // sends a new price request with the current shipping way and coupon.
        mRgShippingMethods.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                initOrderItemData();
            }
        });

        mRbPayMehthodCoD = (RadioButton) view.findViewById(R.id.cart_check_pay_method_cod);
        // Cash on delivery takes its fee as the shipping cost, clears the shipping choice and
        // locks both shipping buttons, then refreshes totals. When it is unchecked, the buttons
        // are unlocked and standard is checked again, which also sets the fee back to zero and
        // triggers a new price request through the group listener.
        mRbPayMehthodCoD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                float fee = Talneno.getFee("cash_on_delivery");
                if (isChecked) {
                    mPaymentMethod = "cash_on_delivery";
                    mShipping = new BigDecimal(fee);
                    mRgShippingMethods.clearCheck();
                    mRbShoppingStandard.setClickable(false);
                    mRbShoppingExpress.setClickable(false);

                    updateUI();

                } else {
                    mRbShoppingStandard.setClickable(true);
                    mRbShoppingExpress.setClickable(true);
                    mRbShoppingStandard.setChecked(true);
                }
            }
        });

        if (mShipTo != null && mShipTo.getCountry_code().equalsIgnoreCase("tw")) {
            mRbPayMehthodCoD.setVisibility(View.GONE);
        } else {
            mRbPayMehthodCoD.setVisibility(View.GONE);
            // Checking the card button here runs its listener, so mPaymentMethod becomes "stripe"
            // even in CN, where the button is hidden; the WeChat block below sets the CN value
            // back afterwards.
            mRbCreditCardBtn.setChecked(true);
        }
        mRbPayMehthodStore = (RadioButton) view.findViewById(R.id.cart_check_pay_method_store);
        mRbPayMehthodStore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The convenience-store and ATM keys also decide, in startOrderFlow, whether
                    // the five-day payment deadline dialog is shown before the order is created.
                    mPaymentMethod = "neweb/mmk";
                    Log.d("checkout", "mPaymentMethod is = " + mPaymentMethod);
                }
            }
        });
        // TW only
        if (!Talneno.COUNTRY_CODE.equalsIgnoreCase("TW"))
            mRbPayMehthodStore.setVisibility(View.GONE);

        mRbPayMehthodAtm = (RadioButton) view.findViewById(R.id.cart_check_pay_method_atm);
        mRbPayMehthodAtm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPaymentMethod = "neweb/atm";
                    Log.d("checkout", "mPaymentMethod is = " + mPaymentMethod);
                }
            }
        });
        // TW only
        if (!Talneno.COUNTRY_CODE.equalsIgnoreCase("TW"))
            mRbPayMehthodAtm.setVisibility(View.GONE);
        mRbPayMehthodAli = (RadioButton) view.findViewById(R.id.cart_check_pay_method_ali);
        mRbPayMehthodAli.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPaymentMethod = "neweb/alipay";
                    Log.d("checkout", "mPaymentMethod is = " + mPaymentMethod);
                }
            }
        });
        // The plain Alipay button keeps its listener but is always hidden, so the user can never
        // select "neweb/alipay".
        mRbPayMehthodAli.setVisibility(View.GONE);

        mRbPaypalBtn = (RadioButton) view.findViewById(R.id.cart_check_pay_method_paypal);
        mRbPaypalBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPaymentMethod = "paypal";
                    Log.d("checkout", "mPaymentMethod is = " + mPaymentMethod);
                }
            }
        });
        // Disable for china.
        if (Talneno.COUNTRY_CODE.equalsIgnoreCase("CN")) {
            mRbPaypalBtn.setVisibility(View.GONE);
        }

        mRbPayMehthodPingppUpmp = (RadioButton) view.findViewById(R.id.cart_check_pay_method_pingpp_upacp);
        mRbPayMehthodPingppUpmp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPaymentMethod = "pingpp_upacp";
                    Log.d("checkout", "mPaymentMethod is = " + mPaymentMethod);
                }
            }
        });
        mRbPayMehthodPingppWx = (RadioButton) view.findViewById(R.id.cart_check_pay_method_pingpp_wx);
        if (Talneno.COUNTRY_CODE.equalsIgnoreCase("cn")) {
            mRbPayMehthodPingppWx.setChecked(true);
            // Checked before its listener is set, and after the card button's listener chose "stripe".
            mPaymentMethod = "pingpp_wx";
        }
        mRbPayMehthodPingppWx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPaymentMethod = "pingpp_wx";
                    Log.d("checkout", "mPaymentMethod is = " + mPaymentMethod);
                }
            }
        });

        mRbPayMehthodPingppAli = (RadioButton) view.findViewById(R.id.cart_check_pay_method_pingpp_alipay);
        mRbPayMehthodPingppAli.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPaymentMethod = "pingpp_alipay";
                    Log.d("checkout", "mPaymentMethod is = " + mPaymentMethod);
                }
            }
        });
        // The UnionPay button is hidden in every country; in CN only the WeChat and Alipay buttons
        // of this provider stay visible.
        mRbPayMehthodPingppUpmp.setVisibility(View.GONE);

        // disable if not CN
        if (!Talneno.COUNTRY_CODE.equalsIgnoreCase("CN")) {
            mRbPayMehthodPingppAli.setVisibility(View.GONE);
            mRbPayMehthodPingppWx.setVisibility(View.GONE);
        }

        mViewTotalSec = view.findViewById(R.id.cart_check_total_title);
        TextView tvTotalSec = (TextView) mViewTotalSec.findViewById(R.id.textView1);
        tvTotalSec.setText(R.string.shopping_cart_check_shipping_total_title);

        mViewSubtotal = view.findViewById(R.id.cart_check_total_subtotal);
        TextView tvSubtotalLeft = (TextView) mViewSubtotal.findViewById(R.id.item_left);
        tvSubtotalLeft.setText(R.string.shopping_cart_check_shipping_subtotal);
        mTvSubtotal = (TextView) mViewSubtotal.findViewById(R.id.item_right);

        mViewShippingTotal = view.findViewById(R.id.cart_check_total_shipfee);
        TextView tvShippingTotal = (TextView) mViewShippingTotal.findViewById(R.id.item_left);
        tvShippingTotal.setText(R.string.shopping_cart_check_shipping_shipping);
        mTvShipping = (TextView) mViewShippingTotal.findViewById(R.id.item_right);

        mViewDiscount = view.findViewById(R.id.cart_check_total_discount);
        TextView tvDiscoutTotal = (TextView) mViewDiscount.findViewById(R.id.item_left);
        tvDiscoutTotal.setText(R.string.shopping_cart_check_shipping_discount);
        mTvDiscount = (TextView) mViewDiscount.findViewById(R.id.item_right);

        mViewTotal = view.findViewById(R.id.cart_check_total_final);
        TextView tvTotal = (TextView) mViewTotal.findViewById(R.id.item_left);
        tvTotal.setText(R.string.shopping_cart_check_shipping_order_total);
        mTvTotal = (TextView) mViewTotal.findViewById(R.id.item_right);

        message_title = view.findViewById(R.id.message_title);
        TextView tvMessageTitle = (TextView) message_title.findViewById(R.id.textView1);
        tvMessageTitle.setText(R.string.message_title);
        messageEdt = (EditText) view.findViewById(R.id.messageEdt);
        messageEdt.setTextSize(14);

        mTvCreateOrder = (TextView) view.findViewById(R.id.tv_confirm_pay);
        // The button is disabled as soon as it is tapped, so repeated taps cannot start a second
        // order. Each branch that stops without creating an order makes it clickable again:
        // missing payment method, invalid price, and the Wi-Fi dialog.
        mTvCreateOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);

                mTvCreateOrder.setClickable(false);

                if (mPaymentMethod.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    builder.setMessage(getActivity().getResources().getString(R.string.select_payment));
                    builder.setPositiveButton(R.string.ask_user_edit_ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    mTvCreateOrder.setClickable(true);
                    Log.e("checkout", "set clickable true 3333333333333");

                } else {
                    if (Talneno.DEBUG_MODE) {
                        Log.i("sam", "valid : " + priceIsValid);
                    }

                    Log.i("sam", "validMsg : " + validMsg);

                    // Uses the result of the most recent price request; if that request is still
                    // running, the older result decides.
                    if (!priceIsValid) {
                        Toast.makeText(getContext(), validMsg, Toast.LENGTH_LONG).show();
                        mTvCreateOrder.setClickable(true);
                    } else if (!NetworkManager.isNetWorkWifi()) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setTitle(R.string.shopping_cart_check_please_connect_to_wifi);
                        builder.setMessage(R.string.shopping_cart_check_please_connect_to_wifi_description);
                        builder.setPositiveButton(R.string.shopping_cart_check_continue_with3g,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startOrderFlow();
                                    }
                                });
                        builder.setNegativeButton(R.string.shopping_cart_check_connect_with_wifi,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        mTvCreateOrder.setClickable(true);
                        Log.e("checkout", "set clickable true 444444444444444");
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    } else {
                        startOrderFlow();
                    }
                }
            }
        });

        mTvCoupon = (TextView) view.findViewById(R.id.cc_tv_coupon);
        mIbCouponCheck = (ImageButton) view.findViewById(R.id.cc_coupon_dialog);
        // The coupon dialog stores the typed code and requests prices with it; cancel leaves the
        // code unchanged. Once a price reply comes back while a code is set, the coupon button is
        // disabled by getPrice or updateCouponPrice.
        mIbCouponCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(R.string.shopping_cart_check_discount);
                alert.setMessage(R.string.shopping_cart_check_please_enter_your_coupon_code);
                // Set an EditText view to get user input
                final EditText input = new EditText(getActivity());
                input.setEms(10);
                alert.setView(input);

                alert.setPositiveButton(R.string.shopping_cart_check_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The text is taken as typed; an empty entry still triggers a price
                        // request, with an empty coupon.
                        mCouponCandidate = input.getText().toString();
                        initOrderItemData();
                    }
                });
                alert.setNegativeButton(R.string.work_list_delete_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                alert.show();
            }
        });

        mSavedAddress = DBManager.listAddress(getActivity());
        // With at least one saved address, the first one becomes both ship-to and bill-to; with
        // none, both stay null and the rows show their prompt notes until the user picks one.
        if (mSavedAddress.size() > 0) { // default is first address
            mBillTo = mShipTo = mSavedAddress.get(0);
        }
        // First price calculation for this screen: fills the labels from the addresses and sends
        // the initial price request.
        updateUI();
        ((MainActivity) getActivity()).onOrderItemChanged();

        contactUsTv = (TextView) view.findViewById(R.id.contactUsTv);
        if (Talneno.COUNTRY_CODE.equalsIgnoreCase("cn")) {
            contactUsTv.setText(getActivity().getResources().getString(R.string.shopping_cart_pay_shipping_note_cn));
        }

        // Default upload area: the generic upload icon and "uploading order" text, with the
        // thumbnail hidden and the failure actions hidden until uploadImageFailed shows them.
        upload_image = (ImageView) view.findViewById(R.id.upload_image);
        upload_image.setVisibility(View.GONE);
        upload_icon = (ImageView) view.findViewById(R.id.upload_icon);
        upload_icon.setImageResource(R.drawable.img_info_upload);
        upload_icon.setVisibility(View.VISIBLE);
        upload_text = (TextView) view.findViewById(R.id.upload_text);
        upload_text.setText(getString(R.string.custom_product_uploading_order));
        upload_area = (RelativeLayout) view.findViewById(R.id.upload_area);
        customer_service = (TextView) view.findViewById(R.id.customer_service);
        customer_service.setVisibility(View.GONE);
        customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                customer_service_method();
            }
        });
        retry = (TextView) view.findViewById(R.id.retry);
        retry.setVisibility(View.GONE);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Retry leaves the checkout screen by popping the back stack instead of restarting
                // anything here.
                getFragmentManager().popBackStack();
            }
        });

        // Show the thumbnail of the first custom (non-public) work being uploaded
        for (final Order orderInfo : mOrderDetailInfos) {

            // Only the first custom work gets a thumbnail: public works are skipped, and the loop
            // breaks after one custom work. A cart with only public works keeps the default upload
            // icon.
            Work work = DBManager.getWorkInfoOnly((MainActivity) getActivity(), orderInfo.work_uuid);

            if (work.isPublicWork) {
                continue;
            }
            upload_image.setVisibility(View.VISIBLE);
            upload_icon.setVisibility(View.GONE);
            upload_text.setText(getString(R.string.custom_product_uploading));
            if (mProgressBar != null) {
                mProgressBar.setProgress(0);
                mProgressBar.setBackgroundColor(Color.TRANSPARENT);
            }

            // The image is loaded after a 300 ms delay. The local file is used when FileManager
            // can read it; otherwise the path is loaded as a URL with a gray placeholder; an empty
            // or null path shows the launcher icon.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap orderBitmap = FileManager.getWorkPhoto(orderInfo.thumbImageUrl);
                    if (orderBitmap != null) {
                        Picasso.with(getActivity())
                                .load(new File(orderInfo.thumbImageUrl))
                                .into(upload_image);
                    } else {
                        if (orderInfo.thumbImageUrl != null && orderInfo.thumbImageUrl.length() > 0) {
                            Picasso.with(getActivity())
                                    .load(orderInfo.thumbImageUrl).placeholder(R.drawable.gray_placeholder).error(R.drawable.gray_placeholder).centerCrop().fit().into(upload_image);
                        } else {
                            Picasso.with(getActivity())
                                    .load((String) null).placeholder(R.drawable.ic_launcher).into(upload_image);
                        }
                    }
                }
            }, 300);
            break;
        }
        return view;
    }

    /**
     * Country here comes from PrefManager and is compared case-sensitively with "CN". That case
     * opens a web chat page in the browser. Every other case builds a feedback email whose body
     * starts with the app version, device brand and model.
     */
    private void customer_service_method() {
        if (PrefManager.getCountryCode(getActivity()).equals("CN")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://v1.live800.com/live800/chatClient/chatbox.jsp?companyID=COMPANY_ID&configID=CONFIG_ID&jid=JID"));
            startActivity(browserIntent);
        } else {
            String mailSubject = "[App-Android] Feedback";
            String[] mailTo;

            // This check reads the build country constant instead of the stored preference, so the
            // support address can differ from the branch taken above.
            if (Talneno.COUNTRY_CODE.equalsIgnoreCase("cn")) {
                mailTo = new String[]{"support-cn@mail.example"};
            } else {
                mailTo = new String[]{"support@mail.example"};
            }

            // If the package lookup fails, the email still goes out with the fallback text in
            // place of the version.
            String versionName = "Version not found";
            try {
                versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                Log.i("checkout","Version Name: " + versionName);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("checkout","Exception Version Name: " + e.getLocalizedMessage());
            }
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailTo);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailSubject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "======System Info======"+"\n Version::"+versionName+"\n Brand:" + Build.BRAND + "\n Model:" + Build.MODEL + "\n======Feedback======"+"\n");
            startActivity(emailIntent);
        }
    }

    /**
     * Simulated upload progress in percent, reset to 0 by fakeUploadOrder and raised by 8 on each
     * run of mStatusChecker.
     */
    int fakeTimer = 0;
    /**
     * Each run shows the current progress and adds 8, then runs again after 200 ms. Starting from
     * 0 it shows 0, 8, ... up to 96, and the 13th run leaves fakeTimer at 104, so it finishes
     * about 2.4 seconds after the first post. At 100 or more it shows success and enables the pay
     * button; with no active network it shows the failure state and stops.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                mProgressBar.setProgress(fakeTimer);
                fakeTimer = fakeTimer + 8;
            } finally {
                if (fakeTimer >= 100) {
                    uploadCustomImageFinish();
                    enablePayButton();
                } else if (cm.getActiveNetworkInfo() == null) {
                    uploadImageFailed();
                } else {
                    mFakeUploadHandler.postDelayed(mStatusChecker, 200);
                }
            }
        }
    };
    /**
     * Upload area views and the connectivity service, assigned in onCreateView and used by
     * mStatusChecker and the upload state methods.
     */
    public ProgressBar mProgressBar;
    ConnectivityManager cm;
    TextView customer_service, retry;
    RelativeLayout upload_area;
    ImageView upload_image, upload_icon;
    TextView upload_text;
    private Handler mFakeUploadHandler;

    /**
     * Lets outside code set the real upload percentage on the same bar; it does nothing before the
     * view has created the bar.
     */
    public void setCheckoutProgressBar(int percentdone) {
        Log.d("checkout", "lee check setCheckoutProgressBar");
        if (mProgressBar != null) {
            mProgressBar.setProgress(percentdone);
        }
    }

    /**
     * Failure state: failure icon and text, customer service and retry shown, thumbnail hidden,
     * and the bar filled to 100 with its drawable tinted to the failure color.
     */
    public void uploadImageFailed() {
        upload_icon.setImageResource(R.drawable.img_checkout_icon_upload_fail);
        upload_icon.setVisibility(View.VISIBLE);
        upload_image.setVisibility(View.GONE);
        upload_text.setText(getString(R.string.custom_product_uploading_fail));
        customer_service.setVisibility(View.VISIBLE);
        retry.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(100);
        //  Customize the color
        mProgressBar.getProgressDrawable().setColorFilter(0xfff55549, PorterDuff.Mode.SRC_IN);

    }

    /**
     * Puts the upload area back to the generic icon and "uploading order" text; fakeUploadOrder
     * calls it before the simulated progress starts.
     */
    public void uploadImageSuccess() {
        upload_image.setVisibility(View.GONE);
        upload_icon.setVisibility(View.VISIBLE);
        upload_icon.setImageResource(R.drawable.img_info_upload);
        upload_text.setText(getString(R.string.custom_product_uploading_order));
    }

    /**
     * Success state: success icon and text, thumbnail hidden and the bar at 100. mStatusChecker
     * calls it just before enablePayButton.
     */
    public void uploadCustomImageFinish() {
        upload_image.setVisibility(View.GONE);
        upload_icon.setVisibility(View.VISIBLE);
        upload_icon.setImageResource(R.drawable.img_checkout_upload_success);
        upload_text.setText(getString(R.string.custom_product_uploading_success));
        mProgressBar.setProgress(100);
    }

    /**
     * Restarts the simulated progress from 0 and posts the checker at once on the handler made in
     * onCreateView.
     */
    public void fakeUploadOrder() {
        uploadImageSuccess();

        fakeTimer = 0;
        mFakeUploadHandler.post(mStatusChecker);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pending checker runs are removed before the views go away, so mStatusChecker cannot
        // touch a destroyed progress bar or upload views.
        mFakeUploadHandler.removeCallbacks(mStatusChecker);
        super.onDestroyView();
    }

    /**
     * Shows the four money fields from the last valid price reply. With a coupon code set, it also
     * shows the code in green and disables the coupon button, so only one code can be tried per
     * screen.
     */
    private void updateCouponPrice() {
        mTvSubtotal.setText(Talneno.getFormatPrice(mSubTotal));
        mTvDiscount.setText(Talneno.getFormatPrice(mDiscount));
        mTvShipping.setText(Talneno.getFormatPrice(mShipping.floatValue()));
        mTvTotal.setText(Talneno.getFormatPrice(mTotal));
        if (mCouponCandidate != null && mCouponCandidate.length() > 0) {
            mTvCoupon.setText(getString(R.string.shopping_cart_check_coupond_code) + mCouponCandidate);
            mTvCoupon.setTextColor(getActivity().getResources().getColor(R.color.common_green));
            // Disable coupon
            mIbCouponCheck.setEnabled(false);
            mIbCouponCheck.setClickable(false);
        }
    }
    
    
    /**
     * The order is only created when the upload flag is set and both addresses exist; a missing
     * address re-enables the button, while the not-uploaded case shows only a toast and leaves the
     * button disabled.
     */
    private void startOrderFlow() {
        if (!mIsWorkUploaded) {
            Toast.makeText(getActivity(), R.string.shopping_cart_check_pre_uploading, Toast.LENGTH_LONG).show();
        } else if (mBillTo != null && mShipTo != null) {

            // The shipping way is written onto the ship-to address object itself before it goes
            // into the order, and cash on delivery replaces the chosen way with its own key.
            if (mPaymentMethod.equalsIgnoreCase("cash_on_delivery")) {
                mShipTo.shipping_way = "cash_on_delivery";
            } else {
                mShipTo.shipping_way = mShipmentMethod;
            }
            Log.d("mPaymentMethod0", this.mPaymentMethod);

            // Records the confirmed payment method as an analytics event before any dialog, so it
            // is also sent when the user then cancels.
            Talneno.ga(getContext(), "payment", "confirm", "" + mPaymentMethod);
            // Show alert

            if (mPaymentMethod.equals("neweb/atm") || mPaymentMethod.equals("neweb/mmk")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);

                builder.setPositiveButton(R.string.edit_product_continue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                createOrder();

                            }
                        });
                builder.setNegativeButton(R.string.ask_user_edit_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mTvCreateOrder.setClickable(true);
                            }
                        });

                // Payment deadline shown in the warning is five days from today
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                // Today's date is written as text and parsed back, so the Date holds midnight of
                // today; adding 5 days through Calendar then gives the deadline, with month and
                // year rollover handled by Calendar. If parsing fails the dialog is shown without
                // a message.
                Time now = new Time();
                now.setToNow();
                String snapshotTime = now.format("%d/%m/%Y");

                Date date = null;
                try {
                    date = sdf.parse(snapshotTime);

                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    c.add(Calendar.DATE, 5);

                    builder.setMessage((mPaymentMethod.equals("neweb/atm") ? getString(R.string.shopping_cart_check_atm)
                            : getString(R.string.shopping_cart_check_mmk))
                            + getString(R.string.shopping_cart_check_time_warning_pre)
                            + (sdf.format(c.getTime())) + getString(R.string.shopping_cart_check_time_warning_post));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                AlertDialog dialog = builder.create();
                // The title feature is requested before show, so the dialog is shown without a
                // title bar.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            } else {
                createOrder();
                Log.d("checkout", "createOrder ");

            }
        } else {
            Toast.makeText(getActivity(), R.string.shopping_cart_check_address_null, Toast.LENGTH_LONG).show();
            mTvCreateOrder.setClickable(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Public handler for a rejected coupon: dismisses the shared progress dialog, shows the
     * message and clears the code, so the next price request is sent without a coupon.
     */
    public void couponCheckFail(String msg) {
        NetworkManager.dismissProgressDialog();
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        mCouponCandidate = "";
    }

    /**
     * Refreshes the address labels, computes a local subtotal and total, then asks the server for
     * authoritative prices with the same body that initOrderItemData builds. A valid reply
     * replaces all four figures through updatePrice; an invalid one shows the server's display
     * strings.
     */
    private void updateUI() {
        mTvDiscount.setText(Talneno.getFormatPrice(mDiscount));
        mTvShipping.setText(Talneno.getFormatPrice(mShipping.floatValue()));
        if (mBillTo != null) {
            mTvBillTo.setText(mBillTo.getName());
            mTvBillTo.setTag(mBillTo);
        } else {
            mTvBillTo.setText(R.string.shopping_cart_check_shipping_info_2_note);
        }
        if (mShipTo != null) {
            mTvShippTo.setText(mShipTo.getName());
            mTvShippTo.setTag(mShipTo);

            // The address's country check leaves cash on delivery hidden in both branches, so that
            // option is never shown.
            if (mShipTo.getCountry_code().equalsIgnoreCase("TW")) {
                mRbPayMehthodCoD.setVisibility(View.GONE);
            } else {
                mRbPayMehthodCoD.setVisibility(View.GONE);
            }

        } else {
            mTvShippTo.setText(R.string.shopping_cart_check_shipping_info_1_note);
        }
        mSubTotal = new BigDecimal("0");

        // Public works are priced from the order row, using the special price unless it is the
        // text "null"; custom works are priced from the product model. Each line adds unit price
        // times quantity, for example 2.5 × 4 adds 10.0.
        for (Order orderInfo : mOrderDetailInfos) {
            Work work = DBManager.getWorkInfoOnly((MainActivity) getActivity(), orderInfo.work_uuid);

            // Check if work is public or custom.
            if (work.isPublicWork) {
                if ("null".equalsIgnoreCase(orderInfo.special_price)) {
                    mSubTotal = mSubTotal.add(BigDecimal.valueOf(orderInfo.work_price).multiply(new BigDecimal(orderInfo.quantity)));
                } else {
                    mSubTotal = mSubTotal.add(BigDecimal.valueOf(Double.parseDouble(orderInfo.special_price)).multiply(new BigDecimal(orderInfo.quantity)));
                }
            } else {
                // For custom works, a special price that is not the text "null" is read as a JSON
                // object keyed by currency code; if that read fails the line is left out of the
                // local subtotal and the exception is reported when instabug exists.
                if ("null".equals(ProductDataUtil.getSpecialPriceByModelKey(orderInfo.model, true))) {
                    double price = ProductDataUtil.getPriceByModelKey(orderInfo.model, true);
                    mSubTotal = mSubTotal.add(new BigDecimal(Double.toString(price * orderInfo.quantity)));
                } else {
                    try {
                        JSONObject special_price_object = new JSONObject(ProductDataUtil.getSpecialPriceByModelKey(orderInfo.model, true));
                        double price = special_price_object.getDouble(CurrencyUtil.getCurrencyCode());
                        mSubTotal = mSubTotal.add(new BigDecimal(Double.toString(price * orderInfo.quantity)));
                    } catch (Exception e) {
                        if (MainActivity.instabug != null)
                            MainActivity.instabug.reportException(e);
                        e.printStackTrace();
                    }
                }
            }
        }

        mTvSubtotal.setText(Talneno.getFormatPrice(mSubTotal));
        // The discount cannot push the total below shipping: with a subtotal of 10 and a discount
        // of 15, the difference is clamped to 0, the discount shown becomes 10, and the total
        // equals the shipping fee.
        BigDecimal par = mSubTotal.subtract(mDiscount);
        if (par.floatValue() <= 0) {
            par = new BigDecimal("0");
            mDiscount = mSubTotal;
            mTvDiscount.setText(Talneno.getFormatPrice(mDiscount));
        }
        mTotal = par.add(mShipping);
        mTvTotal.setText(Talneno.getFormatPrice(mTotal));

        // updatePrice from api




        JSONObject shipping_info = shippingInfo();
        // orderItems
        JSONArray orderItems = new JSONArray();
        try {
            for (Order order_item : mOrderDetailInfos) {
                JSONObject obj = new JSONObject();
                if (order_item.type != null) {
                    if ("shop".equals(order_item.type)) {
                        obj.put("type", order_item.type);
                        obj.put("work_uuid", order_item.work_uuid);
                        obj.put("quantity", order_item.quantity);
                        orderItems.put(obj);
                    } else {
                        obj.put("type", order_item.type);
                        obj.put("product_model_key", order_item.model);
                        obj.put("quantity", order_item.quantity);
                        orderItems.put(obj);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (MainActivity.instabug != null)
                MainActivity.instabug.reportException(e);
        }
        Log.d(TAG, "orderItems= " + orderItems.toString());

        TypedInput in = null;
        String param = "";

        try {
            JSONObject orderObj = new JSONObject();

            // The full request carries the user's token, current currency, coupon code, shipping
            // info and items; if building it fails, in stays null and the request is still sent.
            orderObj.put("access_token", PrefManager.getUserAccessToken(getActivity()));
            orderObj.put("currency", CurrencyUtil.getCurrencyCode());
            orderObj.put("coupon", mCouponCandidate);
            orderObj.put("shipping_info", shipping_info);
            orderObj.put("order_items", orderItems);

            // Only the items array is kept as the logging parameter for a failed call here, while
            // initOrderItemData logs the whole request.
            param = orderItems.toString();
            byte[] bytes = orderObj.toString().getBytes("UTF-8");
            in = new TypedByteArray("application/json", bytes);

        } catch (JSONException e) {
            e.printStackTrace();
            MainActivity.instabug.reportException(e);
            param = e.getMessage();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        final String logParam = param;

        ApiCart.ApiCartService orderPriceService = ApiManager.providesRestAdapter(NetworkManager.HOST, ApiManager.requestInterceptorV3).create(ApiCart.ApiCartService.class);
        orderPriceService.postOrderPrice(in, new Callback<String>() {
            @Override
            public void success(String get_price, Response response) {
                Log.d(TAG, "updateUI  /my/orders/price get_price " + get_price);
                JSONObject result;
                try {
                    result = new JSONObject(get_price);
                    JSONObject orderInfoJsonObj = result.getJSONObject("order");
                    JSONObject priceInfoJsonObj = orderInfoJsonObj.getJSONObject("price");

                    // The reply must hold order.price; a "valid" field set to true accepts the
                    // four server figures as strings, so they become exact BigDecimals and are
                    // shown through updatePrice.
                    if (priceInfoJsonObj.has("valid") && priceInfoJsonObj.getBoolean("valid")) {
                        priceIsValid = true;

                        String subtotal = priceInfoJsonObj.getString("subtotal");
                        String discount = priceInfoJsonObj.getString("discount");
                        String shipping_fee = priceInfoJsonObj.getString("shipping_fee");
                        String price = priceInfoJsonObj.getString("price");

                        mSubTotal = new BigDecimal(subtotal);
                        mDiscount = new BigDecimal(discount);
                        mShipping = new BigDecimal(shipping_fee);
                        mTotal = new BigDecimal(price);

                        updatePrice();
                    } else {
                        priceIsValid = false;
                        if (priceInfoJsonObj.has("error")) {
                            validMsg = priceInfoJsonObj.getString("error");
                        }

                        // When the price is not valid, the server's preformatted display strings
                        // are shown as they are, and the BigDecimal fields keep their local
                        // values.
                        JSONObject diplayPrice = orderInfoJsonObj.getJSONObject("display_price");

                        if (diplayPrice.has("subtotal")) {
                            mTvSubtotal.setText(diplayPrice.getString("subtotal"));
                        }
                        if (diplayPrice.has("discount")) {
                            mTvDiscount.setText(diplayPrice.getString("discount"));
                        }
                        if (diplayPrice.has("shipping_fee")) {
                            mTvShipping.setText(diplayPrice.getString("shipping_fee"));
                        }
                        if (diplayPrice.has("price")) {
                            mTvTotal.setText(diplayPrice.getString("price"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MainActivity.instabug.reportException(e);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    Log.i("checkout", "getMessage fail : " + error.getMessage());
                    Log.i("checkout", "getBody fail : " + error.getBody());
                    Log.e("checkout", "getResponse fail :" + error.getResponse());

                    // Any failed call marks the price invalid before anything else, so a failed
                    // request blocks checkout even when reading the error body throws.
                    priceIsValid = false;
                    Logentries.sendApiLog("CheckoutFragment mIbCouponCheck 2", logParam, error.getResponse().getStatus(), error.getBody().toString());

                    JSONObject jsonObj = new JSONObject(error.getBody().toString());
                    if (jsonObj.has("error")) {
                        validMsg = jsonObj.getString("error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the same price request body as updateUI without touching the local subtotal, and
     * hands it to getPrice. The shipping group and the coupon dialog call this.
     */
    private void initOrderItemData() {
        JSONObject shipping_info = shippingInfo();
        // orderItems
        JSONArray orderItems = new JSONArray();
        try {
            for (Order order_item : mOrderDetailInfos) {
                JSONObject obj = new JSONObject();
                if (order_item.type != null) {
                    if ("shop".equals(order_item.type)) {
                        obj.put("type", order_item.type);
                        obj.put("work_uuid", order_item.work_uuid);
                        obj.put("quantity", order_item.quantity);
                        orderItems.put(obj);
                    } else {
                        obj.put("type", order_item.type);
                        obj.put("product_model_key", order_item.model);
                        obj.put("quantity", order_item.quantity);
                        orderItems.put(obj);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (MainActivity.instabug != null) {
                Instabug.getInstance().log("CheckouFgt mIbCouponCheck positiveBtn orderItems");
                MainActivity.instabug.reportException(e);
            }
        }
        Log.d(TAG, "orderItems= " + orderItems.toString());

        TypedInput in = null;
        String param = "";

        try {
            JSONObject orderObj = new JSONObject();

            orderObj.put("access_token", PrefManager.getUserAccessToken(getActivity()));
            orderObj.put("currency", CurrencyUtil.getCurrencyCode());
            orderObj.put("coupon", mCouponCandidate);
            orderObj.put("shipping_info", shipping_info);
            orderObj.put("order_items", orderItems);

            // Here the whole request object is kept as the logging parameter passed on to
            // getPrice.
            param = orderObj.toString();
            byte[] bytes = orderObj.toString().getBytes("UTF-8");
            in = new TypedByteArray("application/json", bytes);

        } catch (JSONException e) {
            e.printStackTrace();
            param = e.getMessage();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        getPrice(param, in);
    }

    /**
     * Posts the prepared body to the price service. A valid reply is shown through
     * updateCouponPrice; an invalid one shows the display strings and, when a coupon is set, also
     * locks the coupon button. Failures mark the price invalid and keep the server's error text.
     */
    private void getPrice(final String param, TypedInput in) {

        ApiCart.ApiCartService orderPriceService = ApiManager.providesRestAdapter(NetworkManager.HOST, ApiManager.requestInterceptorV3).create(ApiCart.ApiCartService.class);
        orderPriceService.postOrderPrice(in, new Callback<String>() {
            @Override
            public void success(String get_price, Response response) {
                Log.d(TAG, "/my/orders/price get_price " + get_price);
                JSONObject result;
                try {
                    result = new JSONObject(get_price);
                    JSONObject orderInfoJsonObj = result.getJSONObject("order");
                    JSONObject priceInfoJsonObj = orderInfoJsonObj.getJSONObject("price");

                    if (priceInfoJsonObj.has("valid") && priceInfoJsonObj.getBoolean("valid")) {
                        priceIsValid = true;

                        String subtotal = priceInfoJsonObj.getString("subtotal");
                        String discount = priceInfoJsonObj.getString("discount");
                        String shipping_fee = priceInfoJsonObj.getString("shipping_fee");
                        String price = priceInfoJsonObj.getString("price");

                        mSubTotal = new BigDecimal(subtotal);
                        mDiscount = new BigDecimal(discount);
                        mShipping = new BigDecimal(shipping_fee);
                        mTotal = new BigDecimal(price);

                        updateCouponPrice();
                    } else {
                        priceIsValid = false;
                        if (priceInfoJsonObj.has("error")) {
                            validMsg = priceInfoJsonObj.getString("error");
                        }

                        JSONObject diplayPrice = orderInfoJsonObj.getJSONObject("display_price");

                        if (diplayPrice.has("subtotal")) {
                            mTvSubtotal.setText(diplayPrice.getString("subtotal"));
                        }
                        if (diplayPrice.has("discount")) {
                            mTvDiscount.setText(diplayPrice.getString("discount"));
                        }
                        if (diplayPrice.has("shipping_fee")) {
                            mTvShipping.setText(diplayPrice.getString("shipping_fee"));
                        }
                        if (diplayPrice.has("price")) {
                            mTvTotal.setText(diplayPrice.getString("price"));
                        }
                        if (mCouponCandidate != null && mCouponCandidate.length() > 0) {
                            mTvCoupon.setText(getString(R.string.shopping_cart_check_coupond_code) + mCouponCandidate);
                            mTvCoupon.setTextColor(getActivity().getResources().getColor(R.color.common_green));
                            // Disable coupon
                            mIbCouponCheck.setEnabled(false);
                            mIbCouponCheck.setClickable(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    Log.d(TAG, "/my/orders/price get_price onFailure= " + error.getBody());
                    // ApiManager shows the error to the user; the lines after it only store the
                    // validity flag and message for the create button.
                    ApiManager.showErrorMsg(error, getContext(), "CheckoutFragment mIbCouponCheck 1", param);

                    priceIsValid = false;
                    JSONObject jsonObj = new JSONObject(error.getBody().toString());
                    if (jsonObj.has("error")) {
                        validMsg = jsonObj.getString("error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void switchFragmentToCart() {
        // Asks the hosting activity to show its page 2.
        mListener.switchFragment(2);
    }

    /**
     * Writes the four money fields formatted from the BigDecimals; shipping is formatted through
     * its float value like elsewhere in this class.
     */
    private void updatePrice() {
        mTvSubtotal.setText(Talneno.getFormatPrice(mSubTotal));
        mTvDiscount.setText(Talneno.getFormatPrice(mDiscount));
        mTvShipping.setText(Talneno.getFormatPrice(mShipping.floatValue()));
        mTvTotal.setText(Talneno.getFormatPrice(mTotal));
    }

    private BigDecimal applyDiscount(BigDecimal price, Coupon coupon) {
        BigDecimal discount;
        if (coupon.getDiscountType().equalsIgnoreCase("fixed"))
            discount = new BigDecimal(Float.toString(coupon.getPrices().getLocalPrice().floatValue()));
        else
            discount = new BigDecimal(Float.toString(coupon.getPercentage().floatValue())).multiply(price);

        return discount;
    }

    private void accDiscount(double price, int quantiy, Coupon coupon) {
        mDiscount = mDiscount.add(applyDiscount(new BigDecimal(Double.toString(quantiy * price)), coupon));
    }

    /**
     * Reads every shopping cart order from the local database into the list used for pricing, the
     * request bodies and createOrder.
     */
    private void loadOrderInfoFromLocalDatabase() {
        mOrderDetailInfos = DBManager.getAllShoppingCartOrders(getActivity());
    }

    /**
     * Always includes shipping_way; the address fields are added only when a ship-to address
     * exists and has a name, so with no address the server gets just the shipping way.
     */
    private JSONObject shippingInfo() {
        JSONObject shipping_info = new JSONObject();

        try {
            shipping_info.put("shipping_way", mShipmentMethod);
            if (mShipTo != null) {
                if (mShipTo.getName() != null) {
                    shipping_info.put("name", mShipTo.getName());
                    shipping_info.put("phone", mShipTo.getPhone());
                    shipping_info.put("address", mShipTo.getAddress());
                    shipping_info.put("province", mShipTo.getProvince());
                    shipping_info.put("city", mShipTo.getCity());
                    shipping_info.put("zip_code", mShipTo.getZip_code());
                    shipping_info.put("country", mShipTo.getCountry());
                    shipping_info.put("country_code", mShipTo.getCountry_code());
                    shipping_info.put("dist_code", mShipTo.getDist_code());
                    shipping_info.put("dist_code", mShipTo.getDist_code());
                    shipping_info.put("email", mShipTo.getEmail());
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            if (MainActivity.instabug != null) {
                Instabug.getInstance().log("CheckouFgt mIbCouponCheck positiveBtn shipping_info");
                MainActivity.instabug.reportException(e);
            }
        }
        return shipping_info;
    }

    /**
     * The order UUID is kept in Talneno and reused while it is non-empty, so repeated create
     * attempts send the same id. A fresh random one is made only when none is set.
     */
    private void createOrder() {

        // Only the order uuid is read here, so the order reuses whatever uuid an earlier call left
        // behind.
        if (Talneno.order_uuid == null || Talneno.order_uuid.length() < 1) {
            Talneno.order_uuid = UUID.randomUUID().toString();
        }

        // Sends the bill and ship addresses, the cart orders, currency, coupon, payment method,
        // current total, the buyer's message and the order uuid, and passes the activity's
        // handler.
        ApiOrder.doCreateOrder(mContext, ((MainActivity) getActivity()).getHandler(),
                mBillTo, mShipTo, mOrderDetailInfos, CurrencyUtil.getCurrencyCode(),
                mCouponCandidate, mPaymentMethod, mTotal, messageEdt.getText().toString(), Talneno.order_uuid);

        // The message box is cleared right after the call, so another attempt sends an empty
        // message unless the user types it again.
        messageEdt.setText("");

    }

}
