/*
 * Checks the repay screen that the React Native order page opens through the app's bridge to pay
 * an existing order another way. Each test places an order with OrderFlow and waits for the order
 * detail. It then reads the order back from the backend, passes it as JSON to the bridge and
 * drives RepayFragment's radio buttons and confirm button. Each outcome is checked on the screen
 * that follows and in the payment_method the backend now stores for the order. The country given
 * to OrderFlow.start, null or "CN", decides which payment choices the screen offers.
 */
package com.talneno;

import android.widget.TextView;

import com.talneno.activity.MainActivity;
import com.talneno.fragment.CreditCardFragment;
import com.talneno.fragment.HistoryDetailFragment;
import com.talneno.fragment.RepayFragment;
import com.talneno.manager.PrefManager;
import com.talneno.me.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RepayTest {

    /** The user's newest order, as the React Native order page has it from the backend. */
    private static JSONObject newestOrder(MainActivity main) throws Exception {
        // Reads the orders with the stored access token and keeps element 0 of the "orders" array,
        // wrapped under an "order" key in the shape that repayOrder is given here.
        JSONObject orders = new JSONObject(AppSupport.call("GET", "/my/orders?access_token=" + PrefManager.getUserAccessToken(main), null));
        return new JSONObject().put("order", orders.getJSONArray("orders").getJSONObject(0));
    }

    /** The React Native order page asks to pay the order another way. */
    private static RepayFragment repay(MainActivity main, JSONObject order) throws Exception {
        AppSupport.bridge().repayOrder(order.toString());
        // repayOrder receives only the JSON string; the fragment is then looked up as the one
        // shown in main.
        return AppSupport.shown(main, RepayFragment.class);
    }

    @Test
    public void anUnpaidOrderIsPaidByCardInstead() throws Exception {
        MainActivity main = OrderFlow.start(null);
        OrderFlow.order(main, 1, R.id.cart_check_pay_method_atm);
        AppSupport.shown(main, HistoryDetailFragment.class);
        RepayFragment repay = repay(main, newestOrder(main));
        // The asterisk is how OrderFlow.choices marks one entry; for this order, placed by ATM,
        // the card choice carries it.
        assertEquals(Arrays.asList("Credit card*", "Convenience store payment", "ATM transfer", "WeChat Pay"),
                OrderFlow.choices(repay.getView()));

        repay.getView().findViewById(R.id.repayConfirmBtn).performClick();
        CreditCardFragment card = AppSupport.shown(main, CreditCardFragment.class);
        // The submit button joins the pay-now string with the order total, so one item gives
        // "NT$590".
        assertEquals(main.getString(R.string.credit_card_pay_now) + "NT$590",
                ((TextView) card.getView().findViewById(R.id.bt_card_submit)).getText().toString());
        // No card has been submitted, yet the backend already stores the card method once the card
        // form is shown.
        assertEquals("stripe", newestOrder(main).getJSONObject("order").getString("payment_method"));
    }

    @Test
    public void outsideChinaAnOrderIsRepaidWithWeChat() throws Exception {
        MainActivity main = OrderFlow.start(null);
        OrderFlow.order(main, 1, R.id.cart_check_pay_method_atm);
        AppSupport.shown(main, HistoryDetailFragment.class);
        RepayFragment repay = repay(main, newestOrder(main));
        repay.getView().findViewById(R.id.repay_payment_pingpp_wxRb).performClick();
        repay.getView().findViewById(R.id.repayConfirmBtn).performClick();
        // The repay counts as done once RepayFragment no longer fills main_content; the stored
        // method is checked after that.
        AppSupport.waitFor(() -> !(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof RepayFragment));
        assertEquals("pingpp_wx", newestOrder(main).getJSONObject("order").getString("payment_method"));
    }

    @Test
    public void inChinaAnOrderIsRepaidWithWeChatOrAlipay() throws Exception {
        MainActivity main = OrderFlow.start("CN");
        OrderFlow.order(main, 1, R.id.cart_check_pay_method_pingpp_wx);
        AppSupport.shown(main, HistoryDetailFragment.class);
        RepayFragment repay = repay(main, newestOrder(main));
        // With "CN" only these two choices appear, and the one the order was placed with is
        // marked.
        assertEquals(Arrays.asList("WeChat Pay*", "Alipay"), OrderFlow.choices(repay.getView()));

        repay.getView().findViewById(R.id.repay_payment_pingpp_alipayRb).performClick();
        repay.getView().findViewById(R.id.repayConfirmBtn).performClick();
        HistoryDetailFragment detail = AppSupport.shown(main, HistoryDetailFragment.class);
        // After the switch, the detail's payment row shows the label of the new method.
        assertEquals(main.getString(R.string.shopping_cart_check_pingpp_alipay), OrderFlow.row(detail, R.id.history_payment_item1));
        assertEquals("pingpp_alipay", newestOrder(main).getJSONObject("order").getString("payment_method"));
    }

    @Test
    public void aRepayTheBackendRefusesIsExplainedAndTheScreenCloses() throws Exception {
        MainActivity main = OrderFlow.start(null);
        OrderFlow.order(main, 1, R.id.cart_check_pay_method_atm);
        AppSupport.shown(main, HistoryDetailFragment.class);
        // Kept and passed again further down, so the second repay works from a copy taken before
        // the store repay changed the order.
        JSONObject order = newestOrder(main);
        // Store payment: the user is told the deadline, five days from today, and goes on.
        RepayFragment repay = repay(main, order);
        repay.getView().findViewById(R.id.repay_payment_storeRb).performClick();
        repay.getView().findViewById(R.id.repayConfirmBtn).performClick();
        Calendar due = Calendar.getInstance();
        // The due date is computed from Robolectric's clock rather than the real one, so it
        // matches the app's date; adding five calendar days may roll into the next month.
        due.setTimeInMillis(ShadowSystem.currentTimeMillis());
        due.add(Calendar.DATE, 5);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains(new SimpleDateFormat("dd/MM/yyyy").format(due.getTime())));
        AppSupport.answer(true);
        AppSupport.shown(main, HistoryDetailFragment.class);

        // The page still has the order as it was; its price has changed since, and the backend says so.
        repay = repay(main, order);
        // Confirming the stale copy is expected to be refused. The wait needs both a showing
        // dialog and this exact message, since the latest dialog could still be the earlier one.
        repay.getView().findViewById(R.id.repayConfirmBtn).performClick();
        AppSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Order price has changed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AppSupport.answer(true);
        AppSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HistoryDetailFragment);
        // The refused repay leaves the method from the store repay in place.
        assertEquals("neweb/mmk", newestOrder(main).getJSONObject("order").getString("payment_method"));
    }
}
