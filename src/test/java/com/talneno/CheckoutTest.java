/*
 * Robolectric tests of checkout from the cart: uploading the design to the backend before payment,
 * the price rows, coupons, payment methods per country, and tapping pay twice. The app is driven
 * through OrderFlow's helpers, and the results are checked both on screen and on the backend
 * through AppSupport.call. Each test starts its own app, with a country code or null, and keeps no
 * fields, so the tests share no state of their own.
 */
package com.talneno;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.talneno.activity.LoginActivity;
import com.talneno.activity.MainActivity;
import com.talneno.fragment.CartFragment;
import com.talneno.fragment.CheckoutFragment;
import com.talneno.fragment.CreditCardFragment;
import com.talneno.fragment.HistoryDetailFragment;
import com.talneno.manager.DBManager;
import com.talneno.me.R;
import com.talneno.me.Talneno;
import com.talneno.me.wxapi.SocialLoginTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Test
    public void checkoutUploadsTheDesignPricesItAndCreatesTheOrder() throws Exception {
        // The order matters: a design in the cart, then the checkout screen, whose upload is
        // checked below.
        MainActivity main = OrderFlow.start(null);
        OrderFlow.designInCart(main);
        CheckoutFragment checkout = OrderFlow.checkout(main);

        // The design and its layer are on the backend before the order can be paid.
        assertEquals(main.getString(R.string.custom_product_uploading_success),
                ((TextView) checkout.getView().findViewById(R.id.upload_text)).getText().toString());
        // The uuid comes from the local cart table, and the backend must hold exactly one layer
        // for it, a background colour.
        String workUuid = DBManager.getAllShoppingCartOrders(main).get(0).work_uuid;
        JSONArray layers = new JSONObject(AppSupport.call("GET", "/works/" + workUuid + "/layers", null)).getJSONArray("layers");
        assertEquals(1, layers.length());
        assertEquals("background_color", layers.getJSONObject(0).getString("layer_type"));

        OrderFlow.shipTo(main, checkout, "Lin Mei");
        assertEquals("Lin Mei", OrderFlow.rowText(checkout, R.id.cart_check_ship_info_shipto, R.id.item_subtext));
        // Subtotal 390 with no shipping fee and no discount gives a final total of 390.
        assertEquals("NT$390", OrderFlow.row(checkout, R.id.cart_check_total_subtotal));
        assertEquals("NT$0", OrderFlow.row(checkout, R.id.cart_check_total_shipfee));
        assertEquals("NT$0", OrderFlow.row(checkout, R.id.cart_check_total_discount));
        assertEquals("NT$390", OrderFlow.row(checkout, R.id.cart_check_total_final));

        // Choosing Stripe leads to the card form, whose button shows the same 390 total.
        OrderFlow.pay(checkout, R.id.cart_check_pay_method_stripe);
        CreditCardFragment card = AppSupport.shown(main, CreditCardFragment.class);
        assertEquals(main.getString(R.string.credit_card_pay_now) + "NT$390",
                ((TextView) card.getView().findViewById(R.id.bt_card_submit)).getText().toString());
        // Its last layer up, the work was marked finished.
        assertTrue(new JSONObject(AppSupport.call("GET", "/works/" + workUuid + "/layers", null)).getJSONObject("work").getBoolean("finished"));
    }

    @Test
    public void aWeChatUserChecksOutWithoutSigningInAgain() throws Exception {
        MainActivity main = OrderFlow.start(null);
        LoginActivity login = AccountSupport.openLogin(main);
        // The test's WeChat answer signs the user in before any design exists, so the whole path
        // to an order runs without a second login.
        SocialLoginTest.weChatAnswers("union-tw");
        AccountSupport.returnResult(main, login);
        OrderFlow.designOrderedWhenSignedIn(main, R.id.cart_check_pay_method_stripe);
    }

    @Test
    public void losingTheConnectionDuringTheUploadStopsTheCheckout() throws Exception {
        MainActivity main = OrderFlow.start(null);
        OrderFlow.shopWorkInCart(main, "iphone_6_cases", 1);
        main.findViewById(R.id.cart_checkout).performClick();
        OrderFlow.signIn(main);
        CheckoutFragment checkout = AppSupport.shown(main, CheckoutFragment.class);
        // The network is removed only once the checkout screen is shown, so the upload it started
        // fails: the upload flag stays false and the customer service view appears.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        View view = checkout.getView();
        TextView upload = (TextView) view.findViewById(R.id.upload_text);
        AppSupport.waitFor(() -> upload.getText().toString().equals(main.getString(R.string.custom_product_uploading_fail)));
        assertFalse(checkout.mIsWorkUploaded);
        assertEquals(View.VISIBLE, view.findViewById(R.id.customer_service).getVisibility());
        // Retry leads back to the cart.
        view.findViewById(R.id.retry).performClick();
        AppSupport.shown(main, CartFragment.class);
    }

    @Test
    public void couponsAreCheckedAndPricedByTheBackend() throws Exception {
        MainActivity main = OrderFlow.start(null);
        // The checkout is for one iPhone 6 case at 590.
        CheckoutFragment percentage = OrderFlow.checkoutToNewAddress(main, 1);
        // 10% off the iPhone 6 cases; the coupon can't be changed afterwards.
        OrderFlow.quote(percentage, () -> OrderFlow.enterCoupon(percentage, "CASE10"));
        // 10% of 590 is 59, and 590 - 59 = 531.
        assertEquals("NT$59", OrderFlow.row(percentage, R.id.cart_check_total_discount));
        assertEquals("NT$531", OrderFlow.row(percentage, R.id.cart_check_total_final));
        assertFalse(percentage.getView().findViewById(R.id.cc_coupon_dialog).isEnabled());

        // An expired one: the pay button tells why instead of ordering.
        OrderFlow.back(percentage);
        CheckoutFragment expired = OrderFlow.checkout(main);
        OrderFlow.enterCoupon(expired, "SUMMER2015");
        TextView coupon = (TextView) expired.getView().findViewById(R.id.cc_tv_coupon);
        // Waits until the coupon field ends with the code before tapping pay; the toast appears in
        // place of an order, and the checkout stays shown.
        AppSupport.waitFor(() -> coupon.getText().toString().endsWith("SUMMER2015"));
        expired.getView().findViewById(R.id.tv_confirm_pay).performClick();
        assertTrue(ShadowToast.showedToast("Coupon expired"));
        AppSupport.shown(main, CheckoutFragment.class);
    }

    @Test
    public void paymentMethodsFollowTheCountry() throws Exception {
        // Each row holds a country code followed by the payment labels expected, in order, in the
        // radio group.
        String[][] countries = {
                {"CN", "WeChat Pay*", "Alipay"},
                {"TW", "Credit card*", "Convenience store payment", "ATM transfer", "PayPal"},
                {"US", "Credit card*", "PayPal"}};
        for (String[] country : countries) {
            MainActivity main = OrderFlow.start(country[0]);
            OrderFlow.shopWorkInCart(main, "iphone_6_cases", 1);
            CheckoutFragment checkout = OrderFlow.checkout(main);
            // subList(1, length) drops the country code, leaving only the labels.
            assertEquals(Arrays.asList(country).subList(1, country.length),
                    OrderFlow.choices(checkout.getView().findViewById(R.id.cart_check_rbgroup1)));
            // Express shipping is for China only; its fee comes with the backend's quote.
            View express = checkout.getView().findViewById(R.id.cart_check_ship_method_rb2);
            // The express option must be visible for CN and hidden for TW and US.
            assertEquals(country[0].equals("CN"), express.getVisibility() == View.VISIBLE);
            if (express.getVisibility() == View.VISIBLE) {
                // The fee and total are read only after the backend's quote for express has
                // arrived.
                OrderFlow.quote(checkout, express::performClick);
                assertEquals(Talneno.getFormatPrice(20f), OrderFlow.row(checkout, R.id.cart_check_total_shipfee));
                assertEquals(Talneno.getFormatPrice(new BigDecimal("105.00")), OrderFlow.row(checkout, R.id.cart_check_total_final));
                // The method checked at first is the one the order is made with.
                OrderFlow.shipTo(main, checkout, "Wang Fang");
                // Paying with WeChat Pay leads straight to the order's detail, whose payment row
                // names it.
                OrderFlow.pay(checkout, R.id.cart_check_pay_method_pingpp_wx);
                HistoryDetailFragment detail = AppSupport.shown(main, HistoryDetailFragment.class);
                assertEquals(main.getString(R.string.shopping_cart_check_pingpp_wx), OrderFlow.row(detail, R.id.history_payment_item1));
            }
        }
    }

    @Test
    public void anOrderSentAgainStaysOneOrder() throws Exception {
        MainActivity main = OrderFlow.start(null);
        CheckoutFragment checkout = OrderFlow.checkoutToNewAddress(main, 1);
        // The first pay creates the order and opens the card form; going back and paying again
        // must not add a second one.
        OrderFlow.pay(checkout, R.id.cart_check_pay_method_stripe);
        // Back from the card form to the checkout, and the pay button once more.
        OrderFlow.back(AppSupport.shown(main, CreditCardFragment.class));
        AppSupport.shown(main, CheckoutFragment.class);
        OrderFlow.pay(checkout, R.id.cart_check_pay_method_stripe);
        AppSupport.shown(main, CreditCardFragment.class);

        // One history row after two pay taps.
        assertEquals(1, OrderFlow.historyRows(main).getChildCount());
    }
}
