package com.talneno;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.talneno.activity.LoginActivity;
import com.talneno.activity.MainActivity;
import com.talneno.coverflow.CoverFlow;
import com.talneno.fragment.AddressBookFragment;
import com.talneno.fragment.CartFragment;
import com.talneno.fragment.CheckoutFragment;
import com.talneno.fragment.EditorFragment;
import com.talneno.fragment.HistoryFragment;
import com.talneno.fragment.HomeFragment;
import com.talneno.fragment.PreviewFragment;
import com.talneno.manager.DBManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.talneno.utility.ProductDataUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's steps that the order tests share: a design in the cart, signing in, the checkout, an order. */
public final class OrderFlow {

    private OrderFlow() {
    }

    /**
     * Starts the app as on a new install, after it was first started in the given country (null:
     * the backend's). Each test gets a new app; the process-wide state the last test left (the
     * database and preferences the app holds open, the order uuid) is dropped as a new process would.
     */
    static MainActivity start(String country) throws Exception {
        for (Field cache : new Field[] {DBManager.class.getDeclaredField("sqlHelper"),
                PrefManager.class.getDeclaredField("preferences")}) {
            cache.setAccessible(true);
            cache.set(null, null);
        }
        Talneno.order_uuid = null;
        if (country != null) {
            PrefManager.setCountryCode(RuntimeEnvironment.getApplication(), country);
        }
        return AppSupport.startApp();
    }

    /** The text of a row's value (item_right) in a fragment's view. */
    static String row(Fragment fragment, int rowId) {
        return rowText(fragment, rowId, R.id.item_right);
    }

    /** The text of one of a row's texts in a fragment's view. */
    static String rowText(Fragment fragment, int rowId, int textId) {
        return ((TextView) fragment.getView().findViewById(rowId).findViewById(textId)).getText().toString();
    }

    /** Side menu → order history, once the backend's list has come in: its rows. */
    static ViewGroup historyRows(MainActivity main) throws InterruptedException {
        Taps.menu(main, main.getString(R.string.menu_item_history));
        HistoryFragment history = AppSupport.shown(main, HistoryFragment.class);
        ViewGroup rows = (ViewGroup) history.getView().findViewById(R.id.content_layout);
        AppSupport.waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    /** The choices the user sees under root, the checked one marked with "*". */
    static List<String> choices(View root) {
        List<String> shown = new ArrayList<String>();
        if (root instanceof RadioButton && root.getVisibility() == View.VISIBLE) {
            shown.add(((RadioButton) root).getText() + (((RadioButton) root).isChecked() ? "*" : ""));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            shown.addAll(choices(((ViewGroup) root).getChildAt(i)));
        }
        return shown;
    }

    /** The back arrow of the screen's title bar. */
    static void back(Fragment fragment) throws InterruptedException {
        ViewGroup bar = (ViewGroup) fragment.getView().findViewById(R.id.topView);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        AppSupport.idle();
    }

    /** Design tab, the EasyCard, a background colour layer, Next, preview, add to cart. */
    static void designInCart(MainActivity main) throws Exception {
        main.findViewById(R.id.main_tab_design).performClick();
        HomeFragment home = AppSupport.shown(main, HomeFragment.class);
        CoverFlow flow = AppSupport.first(home.getView(), CoverFlow.class);
        int position = flow.getSelectedItemPosition() + Arrays.asList(ProductDataUtil.getProductCategoryKeys()).indexOf("smartcard");
        flow.performItemClick(flow.getSelectedView(), position, position);
        EditorFragment editor = AppSupport.shown(main, EditorFragment.class);
        DesignSupport.choose(editor, main.getString(R.string.choose_function_background_color));
        // The frame the user sees before tapping Next: the editor measures its layers as drawn.
        DesignSupport.draw(main);
        editor.getView().findViewById(R.id.next).performClick();
        AppSupport.shown(main, PreviewFragment.class).getView().findViewById(R.id.add_to_cart).performClick();
        AppSupport.shown(main, CartFragment.class);
    }

    /** A public work of the shop put in the cart, as the React Native shop does with what /works sent it. */
    static void shopWorkInCart(MainActivity main, String modelKey, int count) throws Exception {
        JSONObject work = new JSONObject(AppSupport.call("GET", "/works?page=1&model_key=" + modelKey, null))
                .getJSONArray("works").getJSONObject(0);
        AppSupport.bridge().addItemsToCart(work.toString(), count, "shop", "");
        AppSupport.shown(main, CartFragment.class);
        AppSupport.idle();
    }

    /** The cart's checkout button; a guest is asked to sign in first. */
    static CheckoutFragment checkout(MainActivity main) throws Exception {
        main.findViewById(R.id.cart_checkout).performClick();
        if (PrefManager.getUserRole(main).equals("guest")) {
            signIn(main);
        }
        CheckoutFragment checkout = AppSupport.shown(main, CheckoutFragment.class);
        AppSupport.waitFor(() -> checkout.mIsWorkUploaded);
        return checkout;
    }

    /**
     * A design in the cart, checked out by the user who signed in already, with no login screen
     * between, shipped, paid with the method and then listed in the order history.
     */
    public static void designOrderedWhenSignedIn(MainActivity main, int methodId) throws Exception {
        designInCart(main);
        main.findViewById(R.id.cart_checkout).performClick();
        AppSupport.idle();
        assertNull("asked to sign in again", shadowOf(main).getNextStartedActivity());
        CheckoutFragment checkout = AppSupport.shown(main, CheckoutFragment.class);
        String failed = main.getString(R.string.custom_product_uploading_fail);
        TextView upload = (TextView) checkout.getView().findViewById(R.id.upload_text);
        AppSupport.waitFor(() -> checkout.mIsWorkUploaded || upload.getText().toString().equals(failed));
        assertTrue(failed, checkout.mIsWorkUploaded);
        shipTo(main, checkout, "Lin Mei");
        pay(checkout, methodId);
        assertEquals(1, historyRows(main).getChildCount());
    }

    /** On the login screen that the app just opened: a new account (made on the backend) signs in. */
    static void signIn(MainActivity main) throws Exception {
        String email = "buyer-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        AppSupport.call("POST", "/sign_up", "email=" + email + "&password=secret123&password_confirmation=secret123");
        Intent login = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.login_account)).setText(email);
        ((EditText) screen.findViewById(R.id.login_password)).setText("secret123");
        screen.findViewById(R.id.login_button).performClick();
        AppSupport.waitFor(screen::isFinishing);
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
    }

    /** An address as the React Native address form sends it. */
    static WritableMap address(String name, String countryCode) {
        WritableMap map = Arguments.createMap();
        map.putString("name", name);
        map.putString("phone", "0912345678");
        map.putString("email", "ship@example.com");
        map.putString("address", "1 Main Road");
        map.putString("city", "Taipei");
        map.putString("country", countryCode.equals("TW") ? "Taiwan" : countryCode);
        map.putString("country_code", countryCode);
        map.putString("zip_code", "100");
        return map;
    }

    /** The addresses of the address book, newest first, as the React Native list gets them. */
    static JSONArray listAddresses() {
        Object[] result = new Object[1];
        AppSupport.bridge().listAddress(args -> result[0] = args[1]);
        try {
            return new JSONArray((String) result[0]);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The listed address as a map again, as the React Native list hands it back when tapped. */
    static WritableMap asMap(JSONObject listed) throws Exception {
        WritableMap map = Arguments.createMap();
        for (Iterator<String> keys = listed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.putString(key, listed.getString(key));
        }
        return map;
    }

    /** Ship to → the address book → a new address saved and tapped there → back in the checkout. */
    static void shipTo(MainActivity main, CheckoutFragment checkout, String name) throws Exception {
        checkout.getView().findViewById(R.id.cart_check_ship_info_shipto).performClick();
        AppSupport.shown(main, AddressBookFragment.class);
        AppSupport.bridge().createAddress(address(name, "TW"));
        WritableMap chosen = asMap(listAddresses().getJSONObject(0));
        quote(checkout, () -> AppSupport.bridge().chooseAddress(chosen));
        AppSupport.shown(main, CheckoutFragment.class);
    }

    interface Step {
        void run() throws Exception;
    }

    /** Takes a step that asks the backend for a price and waits until its quote has come in. */
    static void quote(CheckoutFragment checkout, Step step) throws Exception {
        Field valid = CheckoutFragment.class.getDeclaredField("priceIsValid");
        valid.setAccessible(true);
        valid.setBoolean(checkout, false);
        step.run();
        AppSupport.waitFor(() -> {
            try {
                return valid.getBoolean(checkout);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The coupon dialog of the checkout, the code typed and OK. */
    static void enterCoupon(CheckoutFragment checkout, String code) throws InterruptedException {
        checkout.getView().findViewById(R.id.cc_coupon_dialog).performClick();
        AppSupport.answerWithText(code);
    }

    /** A shop work (count of it) in the cart, at the checkout, shipped to a new address. */
    static CheckoutFragment checkoutToNewAddress(MainActivity main, int count) throws Exception {
        shopWorkInCart(main, "iphone_6_cases", count);
        CheckoutFragment checkout = checkout(main);
        shipTo(main, checkout, "Lin Mei");
        return checkout;
    }

    /** A shop work in the cart, checked out to a new address and ordered with the payment method. */
    static void order(MainActivity main, int count, int methodId) throws Exception {
        pay(checkoutToNewAddress(main, count), methodId);
    }

    /** Picks the payment method and taps the pay button, going on past the wifi and deadline notes. */
    static void pay(CheckoutFragment checkout, int methodId) throws InterruptedException {
        checkout.getView().findViewById(methodId).performClick();
        checkout.getView().findViewById(R.id.tv_confirm_pay).performClick();
        AppSupport.idle();
        AppSupport.confirmIfShown();
        AppSupport.confirmIfShown();
    }
}
