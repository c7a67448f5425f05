/*
 * Checks, through the React Native bridge calls the address book screen makes, that saved
 * addresses are listed newest first and that choosing one fills the checkout's bill-to and ship-to
 * rows. Each test starts the app with a one-item cart, creates addresses through the bridge, reads
 * the list back with OrderFlow.listAddresses and compares it with the subtext shown on the
 * checkout rows.
 */
package com.talneno;

import com.facebook.react.bridge.WritableMap;
import com.talneno.activity.MainActivity;
import com.talneno.fragment.AddressBookFragment;
import com.talneno.fragment.CheckoutFragment;
import com.talneno.me.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    /**
     * The subtext line of a checkout row, which shows the chosen address's name, or a prompt note
     * while none is chosen.
     */
    private static String shown(CheckoutFragment checkout, int rowId) {
        return OrderFlow.rowText(checkout, rowId, R.id.item_subtext);
    }

    /** In the address book (opened from a checkout row), the user taps one of the listed addresses. */
    private static void choose(MainActivity main, CheckoutFragment checkout, int rowId, JSONObject listed) throws Exception {
        // The helper waits for the address book to show before choosing, and for the checkout to
        // show again afterwards, so callers can read the rows straight away.
        checkout.getView().findViewById(rowId).performClick();
        AppSupport.shown(main, AddressBookFragment.class);
        // The listed JSON entry is turned into the map form that the bridge's chooseAddress takes.
        WritableMap chosen = OrderFlow.asMap(listed);
        OrderFlow.quote(checkout, () -> AppSupport.bridge().chooseAddress(chosen));
        AppSupport.shown(main, CheckoutFragment.class);
    }

    @Test
    public void addressesSavedInTheAddressBookAreChosenForTheCheckout() throws Exception {
        MainActivity main = OrderFlow.start(null);
        OrderFlow.shopWorkInCart(main, "iphone_6_cases", 1);
        CheckoutFragment checkout = OrderFlow.checkout(main);
        // With no address saved yet, the ship-to row shows its prompt note rather than a name.
        assertEquals(main.getString(R.string.shopping_cart_check_shipping_info_1_note), shown(checkout, R.id.cart_check_ship_info_shipto));

        // Two addresses saved from the address form; the list shows the newest first.
        checkout.getView().findViewById(R.id.cart_check_ship_info_billto).performClick();
        // The bill-to row is tapped here only to reach the address book, where the addresses are
        // then created.
        AppSupport.shown(main, AddressBookFragment.class);
        AppSupport.bridge().createAddress(OrderFlow.address("Lin Mei", "TW"));
        AppSupport.bridge().createAddress(OrderFlow.address("Chen Wei", "TW"));
        JSONArray listed = OrderFlow.listAddresses();
        assertEquals("Chen Wei", listed.getJSONObject(0).getString("name"));
        assertEquals("Lin Mei", listed.getJSONObject(1).getString("name"));

        // The first one chosen serves both sides; the other side can then be chosen apart.
        WritableMap older = OrderFlow.asMap(listed.getJSONObject(1));
        OrderFlow.quote(checkout, () -> AppSupport.bridge().chooseAddress(older));
        AppSupport.shown(main, CheckoutFragment.class);
        assertEquals("Lin Mei", shown(checkout, R.id.cart_check_ship_info_billto));
        assertEquals("Lin Mei", shown(checkout, R.id.cart_check_ship_info_shipto));
        // Index 0 is Chen Wei, the newer of the two addresses.
        choose(main, checkout, R.id.cart_check_ship_info_shipto, listed.getJSONObject(0));
        assertEquals("Chen Wei", shown(checkout, R.id.cart_check_ship_info_shipto));
        assertEquals("Lin Mei", shown(checkout, R.id.cart_check_ship_info_billto));
    }

    @Test
    public void editedAndDeletedAddressesAreListedSoAndTheNewestIsTheDefault() throws Exception {
        MainActivity main = OrderFlow.start(null);
        OrderFlow.shopWorkInCart(main, "iphone_6_cases", 1);
        AppSupport.bridge().createAddress(OrderFlow.address("Lin Mei", "TW"));
        AppSupport.bridge().createAddress(OrderFlow.address("Chen Wei", "TW"));
        AppSupport.bridge().createAddress(OrderFlow.address("Wang Fang", "TW"));
        // Listed newest first: index 0 is Wang Fang, 1 Chen Wei, 2 Lin Mei.
        JSONArray listed = OrderFlow.listAddresses();
        // The update sends a whole address, built afresh with only the city changed, for the entry
        // at index 1.
        WritableMap moved = OrderFlow.address("Chen Wei", "TW");
        moved.putString("city", "Tainan");
        AppSupport.bridge().updateAddress(listed.getJSONObject(1).getString("id"), moved);
        // Deleting index 0 removes Wang Fang; after the edit, Chen Wei is expected first in the
        // list.
        AppSupport.bridge().deleteAddress(listed.getJSONObject(0).getString("id"));

        listed = OrderFlow.listAddresses();
        assertEquals(2, listed.length());
        assertEquals("Chen Wei", listed.getJSONObject(0).getString("name"));
        assertEquals("Tainan", listed.getJSONObject(0).getString("city"));
        // The untouched Lin Mei keeps the city that OrderFlow.address sets, Taipei.
        assertEquals("Taipei", listed.getJSONObject(1).getString("city"));

        // The checkout opened after the changes starts with the first listed address, Chen Wei, on
        // both rows.
        CheckoutFragment checkout = OrderFlow.checkout(main);
        assertEquals("Chen Wei", shown(checkout, R.id.cart_check_ship_info_shipto));
        assertEquals("Chen Wei", shown(checkout, R.id.cart_check_ship_info_billto));
    }
}
