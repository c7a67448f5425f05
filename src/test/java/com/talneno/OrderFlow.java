package com.talneno;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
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
import com.talneno.fragment.HomeFragment;
import com.talneno.fragment.PreviewFragment;
import com.talneno.manager.DBManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.talneno.reactnative.RNBridgeModule;
import com.talneno.utility.ProductDataUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The user's steps that the order tests share: a design in the cart, signing in, the checkout, an order. */
final class OrderFlow {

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

    /** The native module that the React Native screens call. */
    static RNBridgeModule bridge() {
        return MainActivity.mReactInstanceManager.getCurrentReactContext().getNativeModule(RNBridgeModule.class);
    }

    /** A request to the backend as the React Native screens make it (a form body for POST). */
    static JSONObject call(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppSupport.backend().host() + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return new JSONObject(body.toString("UTF-8"));
    }

    /** The visible view under root that shows the text, or null. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the text shown under root (its nearest clickable parent takes the tap). */
    static void tap(View root, String text) throws InterruptedException {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppSupport.idle();
    }

    /** The text of a row's value (item_right) in a fragment's view. */
    static String row(Fragment fragment, int rowId) {
        return ((TextView) fragment.getView().findViewById(rowId).findViewById(R.id.item_right)).getText().toString();
    }

    /** Opens the side menu (as the swipe from the edge does) and taps one of its items. */
    static void menu(MainActivity main, int itemId) throws InterruptedException {
        ((DrawerLayout) main.findViewById(R.id.main_drawer)).openDrawer(main.findViewById(R.id.main_menu), false);
        AppSupport.idle();
        tap(main.findViewById(R.id.main_menu), main.getString(itemId));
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

    /** Taps the positive button of the dialog on top, if one shows. */
    static void confirm() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppSupport.idle();
        }
    }

    /** Design tab, the EasyCard, a background colour layer, Next, preview, add to cart. */
    static void designInCart(MainActivity main) throws Exception {
        main.findViewById(R.id.main_tab_design).performClick();
        HomeFragment home = AppSupport.shown(main, HomeFragment.class);
        CoverFlow flow = first(home.getView(), CoverFlow.class);
        int position = flow.getSelectedItemPosition() + Arrays.asList(ProductDataUtil.getProductCategoryKeys()).indexOf("smartcard");
        flow.performItemClick(flow.getSelectedView(), position, position);
        EditorFragment editor = AppSupport.shown(main, EditorFragment.class);
        editor.getView().findViewById(R.id.btn_edit_addlayer).performClick();
        tap(editor.getView(), main.getString(R.string.choose_function_background_color));
        // The frame the user sees before tapping Next: the editor measures its layers as drawn.
        View decor = main.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        editor.getView().findViewById(R.id.next).performClick();
        AppSupport.shown(main, PreviewFragment.class).getView().findViewById(R.id.add_to_cart).performClick();
        AppSupport.shown(main, CartFragment.class);
    }

    /** The first view of the type under view, or null. */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A public work of the shop put in the cart, as the React Native shop does with what /works sent it. */
    static void shopWorkInCart(MainActivity main, String modelKey, int count) throws Exception {
        JSONObject work = call("GET", "/works?page=1&model_key=" + modelKey, null).getJSONArray("works").getJSONObject(0);
        bridge().addItemsToCart(work.toString(), count, "shop", "");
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

    /** On the login screen that the app just opened: a new account (made on the backend) signs in. */
    static void signIn(MainActivity main) throws Exception {
        String email = "buyer-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        call("POST", "/sign_up", "email=" + email + "&password=secret123&password_confirmation=secret123");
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
        bridge().listAddress(args -> result[0] = args[1]);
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
        bridge().createAddress(address(name, "TW"));
        WritableMap chosen = asMap(listAddresses().getJSONObject(0));
        quote(checkout, () -> bridge().chooseAddress(chosen));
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

    /** A shop work in the cart, checked out to a new address and ordered with the payment method. */
    static void order(MainActivity main, int count, int methodId) throws Exception {
        shopWorkInCart(main, "iphone_6_cases", count);
        CheckoutFragment checkout = checkout(main);
        shipTo(main, checkout, "Lin Mei");
        pay(checkout, methodId);
    }

    /** Picks the payment method and taps the pay button, going on past the wifi and deadline notes. */
    static void pay(CheckoutFragment checkout, int methodId) throws InterruptedException {
        checkout.getView().findViewById(methodId).performClick();
        checkout.getView().findViewById(R.id.tv_confirm_pay).performClick();
        AppSupport.idle();
        confirm();
        confirm();
    }
}
