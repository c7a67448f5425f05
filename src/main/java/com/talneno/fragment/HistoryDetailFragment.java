/*
 * Shows the details of one past order. It fills a title bar, one row per ordered item, a price
 * breakdown, payment rows chosen by payment method, and the shipping and billing addresses, and it
 * sets up a web page that a link shows and a button hides. The History object comes from
 * setHistoryDetailInfo or, after recreation, from the saved state, and onCreateView builds the
 * whole screen from it in one pass. The host activity serves as the CallbackListener; it is
 * fetched in onActivityCreated and used only when a payment help row is tapped.
 */
package com.talneno.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talneno.dao.Address;
import com.talneno.dao.History;
import com.talneno.dao.Order;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.talneno.utility.ModelPreviewSettingsCache;
import com.talneno.view.FragmentTopView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;

public class HistoryDetailFragment extends BasicFragment {
    public static final String TAG = "HistoryDetailFragment";
    private FragmentTopView mTopView;
    private LinearLayout mContentLayout;
    private LinearLayout mLinearLayoutShipping;
    private LinearLayout mLinearLayoutBilling;

    /**
     * Single source of every value on screen. It is written by setHistoryDetailInfo or by onCreate
     * on recreation, and it is saved again in onSaveInstanceState so it survives rotation and
     * process death.
     */
    private History mHistory;
    /**
     * Host activity cast in onActivityCreated. It is only invoked from the click handlers of the
     * ATM and MMK payment help row, which run after the view exists, so it is set by the time it
     * is used.
     */
    private CallbackListener mListener;
    private TextView contactUsTv;
    private Button closeWvBtn;
    /**
     * Web view set up and loaded at the end of onCreateView. The track order link makes it visible
     * together with closeWvBtn, and that button hides both again.
     */
    private WebView detailWv;

    /**
     * Implemented by the host activity; the key passed is the payment method string of the tapped
     * row, either "neweb/atm" or "neweb/mmk".
     */
    public interface CallbackListener {
        void showPaymentHelp(String key);
    }

    /**
     * Must be called before the fragment is first shown. onCreateView dereferences mHistory
     * throughout with no null check, and on recreation mHistory is read back from the saved state.
     */
    public void setHistoryDetailInfo(History historyDetailInfo) {
        mHistory = historyDetailInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the fragment is being recreated, and setHistoryDetailInfo is not
        // called again, so the order must be read back under the same key that onSaveInstanceState
        // writes.
        if (savedInstanceState != null) {
            mHistory = (History) savedInstanceState.getSerializable("mHistory");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable requires History to be Serializable; the key "mHistory" must match the
        // one read in onCreate.
        outState.putSerializable("mHistory", mHistory);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the hosting activity does not implement
        // CallbackListener, so every activity that shows this fragment must implement it.
        this.mListener = (CallbackListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the container argument is ignored and the
        // root view's layout parameters come from the layout file alone.
        LayoutInflater factory = LayoutInflater.from(getActivity());

        //页面布局嵌入
        View view = factory.inflate(R.layout.fragment_history_detail, null);
        mTopView = (FragmentTopView) view.findViewById(R.id.topView);
        // mHistory must be non-null here; the order number serves both as the bar title and as the
        // first status row.
        mTopView.setTitle(mHistory.getOrderNo());
        mContentLayout = (LinearLayout) view.findViewById(R.id.content_layout_order_item);
        // mContentLayout has to be assigned before this call, because the helper appends one child
        // view per order item into it.
        addOrderItemIntoContentLayout();

        // Each detail item is an included row layout, so the same child ids
        // (item_title/item_subtext or item_left/item_right) are resolved inside each row to keep
        // the rows apart.
        TextView orderStatusTitle1 = (TextView) view.findViewById(R.id.history_detail_item1).findViewById(R.id.item_title);
        TextView orderStatusSubText1 = (TextView) view.findViewById(R.id.history_detail_item1).findViewById(R.id.item_subtext);
        TextView orderStatusTitle2 = (TextView) view.findViewById(R.id.history_detail_item2).findViewById(R.id.item_title);
        TextView orderStatusSubText2 = (TextView) view.findViewById(R.id.history_detail_item2).findViewById(R.id.item_subtext);
        TextView orderStatusTitle3 = (TextView) view.findViewById(R.id.history_detail_item3).findViewById(R.id.item_left);
        TextView orderStatusSubText3 = (TextView) view.findViewById(R.id.history_detail_item3).findViewById(R.id.item_right);
        TextView orderStatusTitle4 = (TextView) view.findViewById(R.id.history_detail_item4).findViewById(R.id.item_left);
        TextView orderStatusSubText4 = (TextView) view.findViewById(R.id.history_detail_item4).findViewById(R.id.item_right);
        TextView orderStatusTitle5 = (TextView) view.findViewById(R.id.history_detail_item5).findViewById(R.id.item_left);
        TextView orderStatusSubText5 = (TextView) view.findViewById(R.id.history_detail_item5).findViewById(R.id.item_right);
        TextView orderStatusTitle6 = (TextView) view.findViewById(R.id.history_detail_item6).findViewById(R.id.item_left);
        TextView orderStatusSubText6 = (TextView) view.findViewById(R.id.history_detail_item6).findViewById(R.id.item_right);

        TextView orderShippingM = (TextView) view.findViewById(R.id.tv_shipping_method);
        orderStatusTitle1.setText(mHistory.getOrderNo());
        orderStatusSubText1.setText(mHistory.getStatus());
        // The same packed colour int is applied to the status text and to the total title so the
        // two match; TextView takes it as an ARGB colour.
        orderStatusSubText1.setTextColor(-11944817);
        orderStatusTitle2.setText(R.string.history_item_title_2);
        // Shows only the first ten characters of the creation date string; a string shorter than
        // ten characters throws StringIndexOutOfBoundsException, which is not caught here.
        orderStatusSubText2.setText(mHistory.getCreatedDate().subSequence(0, 10));

        orderStatusTitle3.setText(R.string.history_item_title_subtotal);
        orderStatusTitle4.setText(R.string.history_item_title_shipping);
        orderStatusTitle5.setText(R.string.shopping_cart_check_discount);
        orderStatusTitle6.setText(R.string.history_item_title_total);
        orderStatusTitle6.setTextColor(-11944817);

        orderStatusSubText3.setText(Talneno.getFormatPrice(mHistory.getCurrency(), mHistory.getSubTotal()));
        orderStatusSubText4.setText(Talneno.getFormatPrice(mHistory.getCurrency(), mHistory.getShippingFee()));
        // The discount is not stored but derived as whatever the total does not explain. For
        // example, total 90, shipping 10 and subtotal 100 give 90 - 10 - 100 = -20, so a discount
        // shows as a negative amount and no discount shows as zero.
        float dis = mHistory.getTotal() - mHistory.getShippingFee() - mHistory.getSubTotal();
        orderStatusSubText5.setText(Talneno.getFormatPrice(mHistory.getCurrency(), dis));
        orderStatusSubText6.setText(Talneno.getFormatPrice(mHistory.getCurrency(), mHistory.getTotal()));

        Log.d("lgg", "mHistoryDetailInfo.paymentInfo--" + mHistory.getPayment());
        // Every payment row lookup and fill sits inside this try; a NullPointerException, such as
        // a null payment or a null bank_id, payment_id or expired_at, is printed and skipped so
        // the address and shipping parts below are still built.
        try {

            // The first payment row doubles as the help target; only the ATM and MMK branches make
            // it clickable.
            View payhelp = view.findViewById(R.id.history_payment_item1);

            TextView pmTitle1 = (TextView) view.findViewById(R.id.history_payment_item1).findViewById(R.id.item_left);
            TextView pmContent1 = (TextView) view.findViewById(R.id.history_payment_item1).findViewById(R.id.item_right);
            TextView pmTitle2 = (TextView) view.findViewById(R.id.history_payment_item2).findViewById(R.id.item_left);
            TextView pmContent2 = (TextView) view.findViewById(R.id.history_payment_item2).findViewById(R.id.item_right);
            TextView pmTitle3 = (TextView) view.findViewById(R.id.history_payment_item3).findViewById(R.id.item_left);
            TextView pmContent3 = (TextView) view.findViewById(R.id.history_payment_item3).findViewById(R.id.item_right);
            TextView pmTitle4 = (TextView) view.findViewById(R.id.history_payment_item4).findViewById(R.id.item_left);
            TextView pmContent4 = (TextView) view.findViewById(R.id.history_payment_item4).findViewById(R.id.item_right);
            TextView pmTitle5 = (TextView) view.findViewById(R.id.history_payment_item5).findViewById(R.id.item_left);
            TextView pmContent5 = (TextView) view.findViewById(R.id.history_payment_item5).findViewById(R.id.item_right);
            TextView pmTitle6 = (TextView) view.findViewById(R.id.history_payment_item6).findViewById(R.id.item_left);
            TextView pmContent6 = (TextView) view.findViewById(R.id.history_payment_item6).findViewById(R.id.item_right);
            TextView pmTitle7 = (TextView) view.findViewById(R.id.history_payment_item7).findViewById(R.id.item_left);
            TextView pmContent7 = (TextView) view.findViewById(R.id.history_payment_item7).findViewById(R.id.item_right);

            History.Payment payment = mHistory.getPaymentInfo();
            // This formatter is created but never read; the due dates below are cut from the raw
            // strings.
            SimpleDateFormat form = new SimpleDateFormat("dd/MM/yyyy");

            // Methods are matched by exact string. Each branch sets the visibility of all seven
            // title and content rows, so a new branch must do the same; a method that matches no
            // branch leaves the rows with whatever text and visibility the layout gives them.
            if (payment.method != null && payment.method.equals("cash_on_delivery")) {

                pmTitle1.setText(R.string.history_payment_method);
                // Removes that literal price note from the localized cash on delivery label; if a
                // translation lacks the exact substring, the label is shown unchanged.
                pmContent1.setText(getString(R.string.shopping_cart_check_cash_on_delivery).replace("(NT$30)", ""));

                pmTitle1.setVisibility(View.VISIBLE);
                pmTitle2.setVisibility(View.GONE);
                pmTitle3.setVisibility(View.GONE);
                pmTitle4.setVisibility(View.GONE);
                pmTitle5.setVisibility(View.GONE);
                pmTitle6.setVisibility(View.GONE);
                pmTitle7.setVisibility(View.GONE);

                pmContent1.setVisibility(View.VISIBLE);
                pmContent2.setVisibility(View.GONE);
                pmContent3.setVisibility(View.GONE);
                pmContent4.setVisibility(View.GONE);
                pmContent5.setVisibility(View.GONE);
                pmContent6.setVisibility(View.GONE);
                pmContent7.setVisibility(View.GONE);

            } else if (payment.method != null && payment.method.equals("neweb/atm")) {
                payhelp.setClickable(true);

                payhelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("lgg", "clcking neweb/atm");
                        // Passes the method key so the listener can decide which help to show; the
                        // trailing " > " added to the row text marks it as tappable.
                        mListener.showPaymentHelp("neweb/atm");
                    }
                });

                pmTitle1.setText(R.string.history_payment_method);
                pmContent1.setText(getString(R.string.shopping_cart_check_atm) + " > ");
                pmTitle2.setText(R.string.history_payment_bank);

                // The id "007" maps to a bank name string resource, and any other id is shown raw.
                // The bank code row below always shows the raw id, so for "007" the user sees both
                // the name and the code.
                if (payment.bank_id.equals("007")) {

                    pmContent2.setText(R.string.history_payment_bank_name);
                } else {
                    pmContent2.setText(payment.bank_id);
                }
                pmTitle3.setText(R.string.history_payment_bank_code);
                pmContent3.setText(payment.bank_id);
                pmTitle4.setText(R.string.history_payment_bank_acc);
                pmContent4.setText(payment.payment_id);
                pmTitle5.setText(R.string.history_payment_due);
                // Due date is the first ten characters of expired_at, with the same length rule as
                // the creation date, but here a failure falls into the catch above.
                pmContent5.setText(payment.expired_at.subSequence(0, 10));

                pmTitle1.setVisibility(View.VISIBLE);
                pmTitle2.setVisibility(View.VISIBLE);
                pmTitle3.setVisibility(View.VISIBLE);
                pmTitle4.setVisibility(View.VISIBLE);
                pmTitle5.setVisibility(View.VISIBLE);
                pmTitle6.setVisibility(View.GONE);
                pmTitle7.setVisibility(View.GONE);

                pmContent1.setVisibility(View.VISIBLE);
                pmContent2.setVisibility(View.VISIBLE);
                pmContent3.setVisibility(View.VISIBLE);
                pmContent4.setVisibility(View.VISIBLE);
                pmContent5.setVisibility(View.VISIBLE);
                pmContent6.setVisibility(View.GONE);
                pmContent7.setVisibility(View.GONE);

            } else if (payment.method != null && payment.method.equals("neweb/mmk")) {
                payhelp.setClickable(true);

                payhelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("lgg", "clcking neweb/mmk");
                        mListener.showPaymentHelp("neweb/mmk");
                    }
                });

                pmTitle1.setText(R.string.history_payment_method);
                pmContent1.setText(getString(R.string.shopping_cart_check_mmk) + " > ");
                pmTitle2.setText(R.string.history_payment_mmk_no);
                pmContent2.setText(payment.payment_id);
                pmTitle3.setText(R.string.history_payment_due);
                // MMK shows only three rows: the method, the payment number from payment_id and
                // the due date; rows four to seven are hidden.
                pmContent3.setText(payment.expired_at.subSequence(0, 10));

                pmTitle1.setVisibility(View.VISIBLE);
                pmTitle2.setVisibility(View.VISIBLE);
                pmTitle3.setVisibility(View.VISIBLE);
                pmTitle4.setVisibility(View.GONE);
                pmTitle5.setVisibility(View.GONE);
                pmTitle6.setVisibility(View.GONE);
                pmTitle7.setVisibility(View.GONE);

                pmContent1.setVisibility(View.VISIBLE);
                pmContent2.setVisibility(View.VISIBLE);
                pmContent3.setVisibility(View.VISIBLE);
                pmContent4.setVisibility(View.GONE);
                pmContent5.setVisibility(View.GONE);
                pmContent6.setVisibility(View.GONE);
                pmContent7.setVisibility(View.GONE);

            } else if (payment.method != null && payment.method.equals("stripe")) {
                // This branch and the following online methods show just a single method row,
                // differing only in the string resource used for the label.
                pmTitle1.setText(R.string.history_payment_method);
                pmContent1.setText(R.string.shopping_cart_check_caption);

                pmTitle1.setVisibility(View.VISIBLE);
                pmTitle2.setVisibility(View.GONE);
                pmTitle3.setVisibility(View.GONE);
                pmTitle4.setVisibility(View.GONE);
                pmTitle5.setVisibility(View.GONE);
                pmTitle6.setVisibility(View.GONE);
                pmTitle7.setVisibility(View.GONE);

                pmContent1.setVisibility(View.VISIBLE);
                pmContent2.setVisibility(View.GONE);
                pmContent3.setVisibility(View.GONE);
                pmContent4.setVisibility(View.GONE);
                pmContent5.setVisibility(View.GONE);
                pmContent6.setVisibility(View.GONE);
                pmContent7.setVisibility(View.GONE);

            } else if (payment.method != null && payment.method.equals("neweb/alipay")) {
                pmTitle1.setText(R.string.history_payment_method);
                pmContent1.setText(R.string.shopping_cart_check_ali_pay);

                pmTitle1.setVisibility(View.VISIBLE);
                pmTitle2.setVisibility(View.GONE);
                pmTitle3.setVisibility(View.GONE);
                pmTitle4.setVisibility(View.GONE);
                pmTitle5.setVisibility(View.GONE);
                pmTitle6.setVisibility(View.GONE);
                pmTitle7.setVisibility(View.GONE);

                pmContent1.setVisibility(View.VISIBLE);
                pmContent2.setVisibility(View.GONE);
                pmContent3.setVisibility(View.GONE);
                pmContent4.setVisibility(View.GONE);
                pmContent5.setVisibility(View.GONE);
                pmContent6.setVisibility(View.GONE);
                pmContent7.setVisibility(View.GONE);
            } else if (payment.method != null && payment.method.equals("paypal")) {
                pmTitle1.setText(R.string.history_payment_method);
                pmContent1.setText(R.string.shopping_cart_check_paypal_caption);

                pmTitle1.setVisibility(View.VISIBLE);
                pmTitle2.setVisibility(View.GONE);
                pmTitle3.setVisibility(View.GONE);
                pmTitle4.setVisibility(View.GONE);
                pmTitle5.setVisibility(View.GONE);
                pmTitle6.setVisibility(View.GONE);
                pmTitle7.setVisibility(View.GONE);

                pmContent1.setVisibility(View.VISIBLE);
                pmContent2.setVisibility(View.GONE);
                pmContent3.setVisibility(View.GONE);
                pmContent4.setVisibility(View.GONE);
                pmContent5.setVisibility(View.GONE);
                pmContent6.setVisibility(View.GONE);
                pmContent7.setVisibility(View.GONE);
            } else if (payment.method != null && payment.method.equals("pingpp_alipay") ) {
                pmTitle1.setText(R.string.history_payment_method);
                pmContent1.setText(R.string.shopping_cart_check_pingpp_alipay);

                pmTitle1.setVisibility(View.VISIBLE);
                pmTitle2.setVisibility(View.GONE);
                pmTitle3.setVisibility(View.GONE);
                pmTitle4.setVisibility(View.GONE);
                pmTitle5.setVisibility(View.GONE);
                pmTitle6.setVisibility(View.GONE);
                pmTitle7.setVisibility(View.GONE);

                pmContent1.setVisibility(View.VISIBLE);
                pmContent2.setVisibility(View.GONE);
                pmContent3.setVisibility(View.GONE);
                pmContent4.setVisibility(View.GONE);
                pmContent5.setVisibility(View.GONE);
                pmContent6.setVisibility(View.GONE);
                pmContent7.setVisibility(View.GONE);
            } else if (payment.method != null && payment.method.equals("pingpp_wx")) {
                pmTitle1.setText(R.string.history_payment_method);
                pmContent1.setText(R.string.shopping_cart_check_pingpp_wx);

                pmTitle1.setVisibility(View.VISIBLE);
                pmTitle2.setVisibility(View.GONE);
                pmTitle3.setVisibility(View.GONE);
                pmTitle4.setVisibility(View.GONE);
                pmTitle5.setVisibility(View.GONE);
                pmTitle6.setVisibility(View.GONE);
                pmTitle7.setVisibility(View.GONE);

                pmContent1.setVisibility(View.VISIBLE);
                pmContent2.setVisibility(View.GONE);
                pmContent3.setVisibility(View.GONE);
                pmContent4.setVisibility(View.GONE);
                pmContent5.setVisibility(View.GONE);
                pmContent6.setVisibility(View.GONE);
                pmContent7.setVisibility(View.GONE);
            } else if (payment.method != null && payment.method.equals("pingpp_upacp")) {
                pmTitle1.setText(R.string.history_payment_method);
                pmContent1.setText(R.string.shopping_cart_check_pingpp_upacp);

                pmTitle1.setVisibility(View.VISIBLE);
                pmTitle2.setVisibility(View.GONE);
                pmTitle3.setVisibility(View.GONE);
                pmTitle4.setVisibility(View.GONE);
                pmTitle5.setVisibility(View.GONE);
                pmTitle6.setVisibility(View.GONE);
                pmTitle7.setVisibility(View.GONE);

                pmContent1.setVisibility(View.VISIBLE);
                pmContent2.setVisibility(View.GONE);
                pmContent3.setVisibility(View.GONE);
                pmContent4.setVisibility(View.GONE);
                pmContent5.setVisibility(View.GONE);
                pmContent6.setVisibility(View.GONE);
                pmContent7.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // getShippingInfo must be non-null here, since both this log line and addAddressView
        // dereference it outside the try block.
        Log.d("rec", "hdfrag---" + mHistory.getShippingInfo().getAddress());
        mLinearLayoutShipping = (LinearLayout) view.findViewById(R.id.content_shipping);
        // Shipping and billing use the same helper, each appending one inflated address row to its
        // own container.
        addAddressView(mLinearLayoutShipping, mHistory.getShippingInfo());

        mLinearLayoutBilling = (LinearLayout) view.findViewById(R.id.content_billing);
        addAddressView(mLinearLayoutBilling, mHistory.getBillingInfo());

        //setting shipping contents
        if (mHistory.getShippingFee() == 0) {
            // A zero fee picks the first shipping text; otherwise cash on delivery orders reuse
            // the cash on delivery label and all others get the second shipping text. The equals
            // call is on the literal, so a null method just falls to the second text.
            orderShippingM.setText(R.string.shopping_cart_pay_shipping_1);
        } else {
            if ("cash_on_delivery".equals(mHistory.getPaymentInfo().method)) {
                orderShippingM.setText(R.string.shopping_cart_check_cash_on_delivery);
            } else {
                orderShippingM.setText(R.string.shopping_cart_pay_shipping_2);
            }
        }
        contactUsTv = (TextView) view.findViewById(R.id.contactUsTv);
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.track_order));
        // The underline spans the whole string, from 0 to its length, so the entire label reads as
        // a link.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        contactUsTv.setText(spannableString);
        // The click handler uses closeWvBtn and detailWv, which are assigned further down; this
        // works because a click can only arrive after onCreateView has returned and both fields
        // are set.
        contactUsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailWv.setVisibility(View.VISIBLE);
                closeWvBtn.setVisibility(View.VISIBLE);
            }
        });
        // The tracking link is shown only when the country code equals "cn", ignoring case; for
        // every other code it is hidden but the web view is still configured and loaded below.
        if (Talneno.COUNTRY_CODE.equalsIgnoreCase("cn")) {
            contactUsTv.setVisibility(View.VISIBLE);
        } else {
            contactUsTv.setVisibility(View.GONE);
        }

        closeWvBtn = (Button) view.findViewById(R.id.closeWvBtn);
        closeWvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailWv.setVisibility(View.GONE);
                closeWvBtn.setVisibility(View.GONE);
            }
        });
        detailWv = (WebView) view.findViewById(R.id.detailWv);
        String Url = "https://v1.live800.com/live800/chatClient/chatbox.jsp?companyID=COMPANY_ID&configID=CONFIG_ID&jid=JID";
        WebSettings websettings = detailWv.getSettings();
        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(true);
        // JavaScript is enabled because the page loaded below runs as a script driven chat page
        // inside the web view.
        websettings.setJavaScriptEnabled(true);
        detailWv.setWebChromeClient(new WebChromeClient());

        // A text zoom of 100 keeps the page text at its own size regardless of the system font
        // scale setting.
        websettings.setTextZoom(100);

        detailWv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any SSL certificate error the load is cancelled rather than continued, so the
                // page stays blank instead of showing unverified content.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default WebViewClient returns false here, so links keep loading inside this
                // web view instead of opening another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The page starts loading as soon as the view is created, before the user taps the link,
        // so showing the web view later displays an already loaded page.
        detailWv.loadUrl(Url);
        return view;
    }

    private void addOrderItemIntoContentLayout() {
        // Appends one inflated row per order item to mContentLayout, in list order; an empty list
        // adds no rows, and repeated calls would add the rows twice.
        for (Order orderItem : mHistory.getOrderItems()) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_history_detail_child_1, null);
            ImageView iconImg = (ImageView) view.findViewById(R.id.icon);
            // A non-null thumbImageUrl is treated as a local file path; otherwise the image comes
            // from order_image parsed as a Uri.
            if(orderItem.thumbImageUrl != null) {
                File f = new File(orderItem.thumbImageUrl);
                Picasso.with(getActivity())
                        .load(f)
                        .placeholder(null)
                        .into(iconImg);
            } else {
                Picasso.with(getActivity())
                        .load(Uri.parse(orderItem.order_image))
                        .placeholder(null)
                        .into(iconImg);
            }

            TextView procutionNameText = (TextView) view.findViewById(R.id.production_name);
            // The row name is the work name followed by " *" and the quantity, for example "Mug
            // *2".
            procutionNameText.setText(orderItem.work_name + " *" + orderItem.quantity);

            TextView productionTypeText = (TextView) view.findViewById(R.id.production_type);
            // Index 2 of the spec array for the item's model is shown as the product type, so
            // every model must be a key in the mapping and its array needs at least three entries;
            // otherwise this throws.
            productionTypeText.setText(ModelPreviewSettingsCache.PRODUCT_MODEL_SPEC_MAPPING.get(orderItem.model)[2]);

            TextView priceText = (TextView) view.findViewById(R.id.price_text);
            // Line total is unit price times quantity, for example 12.5 * 3 = 37.5, narrowed to
            // float for the formatter.
            double price = orderItem.work_price * orderItem.quantity;
            priceText.setText(Talneno.getFormatPrice(mHistory.getCurrency(), (float) price));
            mContentLayout.addView(view);
        }

    }
    /**
     * Builds one read-only address card from the address book row layout and appends it to v. The
     * descriptive part is hidden and the name and email parts are forced visible, whatever the
     * layout defaults are.
     */
    private void addAddressView( ViewGroup v, Address info ) {
        //load uesr's infomation layout
        LayoutInflater factory = LayoutInflater.from(getActivity());
        View addressItem = factory.inflate(R.layout.item_addressbook_list,null);
        View desc = addressItem.findViewById( R.id.abl_layout_desc );
        desc.setVisibility(View.GONE);

        TextView abl_tv_address = (TextView) addressItem.findViewById(R.id.abl_tv_address);
        TextView abl_tv_phone = (TextView) addressItem.findViewById(R.id.abl_tv_phone);
        TextView abl_tv_name = (TextView) addressItem.findViewById(R.id.abl_tv_name);
        TextView abl_tv_email = (TextView) addressItem.findViewById(R.id.abl_tv_email);
        View abl_layout_email = addressItem.findViewById(R.id.abl_layout_email);
        View abl_layout_name = addressItem.findViewById(R.id.abl_layout_name);
        abl_layout_email.setVisibility(View.VISIBLE);
        abl_layout_name.setVisibility(View.VISIBLE);

        // Address, city and country are joined with single spaces; a null part is shown as the
        // text "null" by string concatenation.
        abl_tv_address.setText( info.getAddress() + " " + info.getCity() + " " + info.getCountry());
        abl_tv_phone.setText(info.getPhone());
        abl_tv_name.setText(info.getName());
        abl_tv_email.setText(info.getEmail());
        v.addView(addressItem);
    }
}
