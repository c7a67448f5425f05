/*
 * Robolectric tests of the cart tab as the React Native shop fills it. addToCart calls the same
 * bridge method the shop's JavaScript calls, then waits until the cart fragment's list of rows
 * grows by one. Rows are found by the text they show, and prices, the subtotal and the tab badge
 * are compared as the strings on screen. Works come in two forms: published ones fetched from the
 * backend's /works list, and editor designs built as JSON whose prices are zero, so what the cart
 * shows for them comes from their model. Each test starts the app itself and stores it in main,
 * which every helper reads.
 */
package com.talneno;

import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talneno.activity.MainActivity;
import com.talneno.fragment.CartFragment;
import com.talneno.fragment.react.MainFragment;
import com.talneno.fragment.react.ShopRnFragment;
import com.talneno.me.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.talneno.DesignSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Set at the start of each test, before any helper runs, since rows(), subtotal() and
     * addToCart all read it.
     */
    private MainActivity main;

    /** A published work as the shop's JavaScript gets it from the backend. */
    private static String publishedWork(String name) throws Exception {
        // Scans the backend's list by name and returns the matching entry as JSON text; an unknown
        // name fails the test with that name as the message.
        JSONArray works = new JSONObject(AppSupport.call("GET", "/works", null)).getJSONArray("works");
        for (int i = 0; i < works.length(); i++) {
            if (works.getJSONObject(i).getString("name").equals(name)) {
                return works.getJSONObject(i).toString();
            }
        }
        throw new AssertionError(name);
    }

    /** A design made in the React Native editor: the app's own prices for its model. */
    private static String editedWork(String name, String model) throws Exception {
        // Both price objects hold TWD 0, yet the test later expects NT$250 and NT$290 for these
        // works, so the shown prices cannot come from this JSON.
        JSONObject prices = new JSONObject().put("TWD", 0);
        return new JSONObject().put("name", name).put("isPublicWork", false).put("editable", true)
                .put("original_prices", prices).put("prices", prices)
                .put("category", new JSONObject().put("key", "sticker").put("model", new JSONObject().put("key", model)))
                .put("preview_images", new JSONArray().put("http://127.0.0.1/" + model + ".png"))
                .put("user", new JSONObject().put("username", "guest")).toString();
    }

    /** What the JavaScript calls to put a work and its picture in the cart; the cart shows. */
    private CartFragment addToCart(String work, int count) throws Exception {
        // Counted before the bridge call, as 0 while the cart fragment or its view does not exist
        // yet, so the wait below looks for exactly one new row.
        int before = rows() == null ? 0 : rows().getChildCount();
        AppSupport.bridge().addItemsToCart(work, count, "shop", main.getCacheDir() + "/edited.png");
        // Blocks until the new row is laid out, so callers can look it up by name straight away.
        AppSupport.waitFor(() -> rows() != null && rows().getChildCount() == before + 1);
        return AppSupport.shown(main, CartFragment.class);
    }

    private ViewGroup rows() {
        CartFragment cart = (CartFragment) main.getSupportFragmentManager().findFragmentByTag(CartFragment.TAG);
        // Null while the fragment is not added or has no view yet; the wait in addToCart polls
        // through that state.
        return cart == null || cart.getView() == null ? null : (ViewGroup) cart.getView().findViewById(R.id.content_layout);
    }

    private String subtotal() {
        // The subtotal lives in the activity's price layout rather than in a row, though it uses
        // the same price_text id that rows use for the regular price.
        return in(main.findViewById(R.id.price_layout), R.id.price_text).getText().toString();
    }

    /** The cart's row of the work. */
    private View row(String name) {
        return Taps.childShowing(rows(), name);
    }

    private static TextView in(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    @Test
    public void aWorkFromReactNativeShowsInTheCart() throws Exception {
        main = start();
        addToCart(publishedWork("Red Sun"), 2);
        View row = row("Red Sun");
        List<String> shown = AppSupport.texts(row);
        // The row's texts must include all three, in any order; the whole list goes into the
        // failure message.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("lin_design", "Red Sun", "2")));
        // 2 x 690, struck through, and 2 x 590 beside it.
        assertEquals("NT$1380", in(row, R.id.price_text).getText().toString());
        // A nonzero bitwise AND means the strike-through flag is set on the regular price.
        assertTrue((in(row, R.id.price_text).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("NT$1180", in(row, R.id.special_price_text).getText().toString());
        // The subtotal takes the special price, 1180, not the struck 1380, and the badge shows 1
        // for one row even though the quantity is 2.
        assertEquals("NT$1180", subtotal());
        assertEquals("1", ((TextView) main.findViewById(R.id.main_cart_badge)).getText().toString());
    }

    @Test
    public void subtotalAddsSpecialOrRegularPricesOfPublishedAndOwnWorks() throws Exception {
        main = start();
        addToCart(publishedWork("Red Sun"), 2);
        addToCart(publishedWork("Blue Square"), 1);
        addToCart(editedWork("Round", "sticker_circle_9cm"), 3);
        addToCart(editedWork("Pointy", "sticker_triangle_9cm"), 1);
        assertEquals("NT$690", in(row("Blue Square"), R.id.price_text).getText().toString());
        // Blue Square has no special price, so that field is hidden and its regular 690 counts
        // towards the subtotal.
        assertEquals(View.GONE, in(row("Blue Square"), R.id.special_price_text).getVisibility());
        // Round at quantity 3 shows 3 x 250 = 750 as its special price.
        assertEquals("NT$750", in(row("Round"), R.id.special_price_text).getText().toString());
        assertEquals("NT$290", in(row("Pointy"), R.id.price_text).getText().toString());
        assertEquals(View.GONE, in(row("Pointy"), R.id.special_price_text).getVisibility());
        // 2 x 590 + 690 + 3 x 250 + 290
        assertEquals("NT$2910", subtotal());
    }

    @Test
    public void quantityAndDeleteUpdateTheCart() throws Exception {
        main = start();
        addToCart(publishedWork("Red Sun"), 1);
        addToCart(publishedWork("Blue Square"), 1);
        // pickQuantity sets the picker to 3 and confirms it.
        pickQuantity(row("Blue Square"), 3);
        View row = row("Blue Square");
        assertEquals("3", in(row, R.id.singleproduct_number).getText().toString());
        // 3 x 690 = 2070, and the subtotal adds Red Sun's 590 at quantity 1: 2070 + 590 = 2660.
        assertEquals("NT$2070", in(row, R.id.price_text).getText().toString());
        assertEquals("NT$2660", subtotal());

        // A long press on the drag handle asks for confirmation; answering no keeps both rows.
        row("Red Sun").findViewById(R.id.cart_drag).performLongClick();
        AppSupport.answer(false);
        assertEquals(2, rows().getChildCount());
        row("Red Sun").findViewById(R.id.cart_drag).performLongClick();
        // Answering yes removes Red Sun, which leaves Blue Square's 2070 as the subtotal and 1 on
        // the badge.
        AppSupport.answer(true);
        assertEquals(1, rows().getChildCount());
        assertTrue(AppSupport.texts(rows()).contains("Blue Square"));
        assertEquals("NT$2070", subtotal());
        assertEquals("1", ((TextView) main.findViewById(R.id.main_cart_badge)).getText().toString());

        // Deleting the last row disables checkout, shown at half opacity, and hides the badge; the
        // cart tab is opened again to read them.
        rows().getChildAt(0).findViewById(R.id.cart_drag).performLongClick();
        AppSupport.answer(true);
        main.findViewById(R.id.main_tab_cart_layout).performClick();
        AppSupport.idle();
        CartFragment cart = AppSupport.shown(main, CartFragment.class);
        View checkout = cart.getView().findViewById(R.id.cart_checkout);
        assertFalse(checkout.isEnabled());
        assertEquals(0.5f, checkout.getAlpha(), 0.001);
        assertEquals(View.GONE, main.findViewById(R.id.main_cart_badge).getVisibility());
    }

    @Test
    public void continueShoppingAndBackLeaveTheCartTab() throws Exception {
        main = start();
        main.findViewById(R.id.main_tab_cart_layout).performClick();
        CartFragment cart = AppSupport.shown(main, CartFragment.class);
        AppSupport.idle();
        // Continue shopping goes to the shop fragment.
        cart.getView().findViewById(R.id.tv_continue_shopping).performClick();
        AppSupport.shown(main, ShopRnFragment.class);

        main.findViewById(R.id.main_tab_cart_layout).performClick();
        cart = AppSupport.shown(main, CartFragment.class);
        AppSupport.idle();
        // Only an ACTION_UP event is sent, so the cart has to act on the key's release for
        // MainFragment to show.
        cart.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppSupport.shown(main, MainFragment.class);
    }
}
