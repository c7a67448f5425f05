/*
 * Checks the order history screens by placing orders through OrderFlow and then reading the list
 * rows and detail fields they produce. Each test starts the app, places one or more orders, and
 * waits with AppSupport.shown for the detail screen an order ends on before it reads the history
 * list. The detail checks cover the amount rows, the payment rows that differ by pay method, the
 * addresses and the ordered items. One test rebuilds the activity from saved state, and a
 * signed-in user with no orders gets a dialog that closes the history.
 */
package com.talneno;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talneno.activity.MainActivity;
import com.talneno.fragment.CheckoutFragment;
import com.talneno.fragment.HistoryDetailFragment;
import com.talneno.fragment.HistoryFragment;
import com.talneno.me.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    /**
     * Reads the text of a child of a row by id; the id must name a TextView inside that row, or
     * the cast or the null lookup throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theHistoryListsTheOrdersNewestFirst() throws Exception {
        MainActivity main = OrderFlow.start(null);
        OrderFlow.order(main, 1, R.id.cart_check_pay_method_atm);
        // Waiting for the detail screen after each order lets the first order finish before the
        // second one is placed.
        AppSupport.shown(main, HistoryDetailFragment.class);
        OrderFlow.order(main, 1, R.id.cart_check_pay_method_store);
        AppSupport.shown(main, HistoryDetailFragment.class);

        ViewGroup rows = OrderFlow.historyRows(main);
        assertEquals(2, rows.getChildCount());
        // The row date is compared with today's date in UTC, not in the device zone.
        String today = LocalDate.now(ZoneOffset.UTC).toString();
        for (View row : Arrays.asList(rows.getChildAt(0), rows.getChildAt(1))) {
            assertTrue(text(row, R.id.history_id).matches("TN\\d{12}"));
            assertEquals(today, text(row, R.id.history_date));
            assertEquals("pending", text(row, R.id.history_price));
        }
        // Every number has the same "TN" prefix and exactly twelve digits, so string order matches
        // numeric order; the first row comparing greater shows that the newest order is listed
        // first.
        assertTrue(text(rows.getChildAt(0), R.id.history_id).compareTo(text(rows.getChildAt(1), R.id.history_id)) > 0);
    }

    @Test
    public void anOrderShowsItsStatusAmountsAtmPaymentAddressesAndItems() throws Exception {
        MainActivity main = OrderFlow.start(null);
        OrderFlow.order(main, 2, R.id.cart_check_pay_method_atm);
        AppSupport.shown(main, HistoryDetailFragment.class);
        ViewGroup rows = OrderFlow.historyRows(main);
        String orderNo = text(rows.getChildAt(0), R.id.history_id);
        // Tapping the newest row opens its detail screen.
        rows.getChildAt(0).performClick();

        HistoryDetailFragment detail = AppSupport.shown(main, HistoryDetailFragment.class);
        View view = detail.getView();
        assertEquals(orderNo, text(view.findViewById(R.id.history_detail_item1), R.id.item_title));
        assertEquals("pending", text(view.findViewById(R.id.history_detail_item1), R.id.item_subtext));
        // Two items at NT$590 give NT$1180 in the first and last amount rows, and both middle rows
        // are NT$0, so the total equals the subtotal.
        assertEquals(Arrays.asList("NT$1180", "NT$0", "NT$0", "NT$1180"), Arrays.asList(OrderFlow.row(detail, R.id.history_detail_item3),
                OrderFlow.row(detail, R.id.history_detail_item4), OrderFlow.row(detail, R.id.history_detail_item5),
                OrderFlow.row(detail, R.id.history_detail_item6)));
        assertEquals(main.getString(R.string.history_payment_bank_name), OrderFlow.row(detail, R.id.history_payment_item2));
        assertEquals("007", OrderFlow.row(detail, R.id.history_payment_item3));
        // The fourteen-digit account number changes from order to order, so only its shape is
        // checked.
        assertTrue(OrderFlow.row(detail, R.id.history_payment_item4).matches("\\d{14}"));
        // The payment deadline is five days after today in the default zone.
        assertEquals(LocalDate.now().plusDays(5).toString(), OrderFlow.row(detail, R.id.history_payment_item5));
        List<String> shipping = AppSupport.texts(view.findViewById(R.id.content_shipping));
        // containsAll ignores extra labels and their order; the list's string form is the failure
        // message.
        assertTrue(shipping.toString(), shipping.containsAll(Arrays.asList("Lin Mei", "1 Main Road Taipei Taiwan", "0912345678")));
        // Billing must list the same texts in the same order as shipping.
        assertEquals(shipping, AppSupport.texts(view.findViewById(R.id.content_billing)));
        assertEquals(Arrays.asList("Red Sun *2", "iPhone 6 Case", "NT$1180"),
                AppSupport.texts(view.findViewById(R.id.content_layout_order_item)));

        // The system restores the screen from its saved state.
        Bundle state = new Bundle();
        // The state goes into a fresh Bundle, and a new MainActivity is built from the same intent
        // and that Bundle; the detail fragment must come back with the same order number.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        detail = AppSupport.shown(restored, HistoryDetailFragment.class);
        assertEquals(orderNo, text(detail.getView().findViewById(R.id.history_detail_item1), R.id.item_title));
    }

    @Test
    public void aStorePaymentShowsItsCodeAndDueDateAndTheCouponAsDiscount() throws Exception {
        MainActivity main = OrderFlow.start(null);
        CheckoutFragment checkout = OrderFlow.checkoutToNewAddress(main, 1);
        // The coupon is entered inside OrderFlow.quote, and payment starts only after that call
        // returns.
        OrderFlow.quote(checkout, () -> OrderFlow.enterCoupon(checkout, "WELCOME100"));
        OrderFlow.pay(checkout, R.id.cart_check_pay_method_store);
        AppSupport.shown(main, HistoryDetailFragment.class);
        OrderFlow.historyRows(main).getChildAt(0).performClick();

        HistoryDetailFragment detail = AppSupport.shown(main, HistoryDetailFragment.class);
        // A store payment puts its rows in a different order from ATM: the method in item1, the
        // payment code in item2 and the due date in item3, where ATM uses item2 to item5 for bank,
        // code, account and date.
        assertEquals(main.getString(R.string.shopping_cart_check_mmk) + " > ", OrderFlow.row(detail, R.id.history_payment_item1));
        assertTrue(OrderFlow.row(detail, R.id.history_payment_item2).matches("MMK\\d{11}"));
        assertEquals(LocalDate.now().plusDays(5).toString(), OrderFlow.row(detail, R.id.history_payment_item3));
        // The discount is what the total lacks of subtotal and shipping.
        assertEquals("NT$590", OrderFlow.row(detail, R.id.history_detail_item3));
        assertEquals("NT$-100", OrderFlow.row(detail, R.id.history_detail_item5));
        assertEquals("NT$490", OrderFlow.row(detail, R.id.history_detail_item6));
    }

    @Test
    public void withoutOrdersTheHistorySaysSoAndCloses() throws Exception {
        MainActivity main = OrderFlow.start(null);
        // Signing in from the side menu gives an account that has no orders yet.
        Taps.menu(main, main.getString(R.string.menu_item_login));
        OrderFlow.signIn(main);
        // idle lets the sign-in finish before the history menu item is tapped.
        AppSupport.idle();
        Taps.menu(main, main.getString(R.string.menu_item_history));
        AppSupport.shown(main, HistoryFragment.class);
        // The dialog arrives asynchronously, so waitFor polls until the latest alert dialog exists
        // and shows the no-order message.
        AppSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && main.getString(R.string.no_order_history).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // After a positive answer, the fragment in main_content must be anything but
        // HistoryFragment; its string form is the failure message.
        AppSupport.answer(true);
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(String.valueOf(top), !(top instanceof HistoryFragment));
    }
}
