/*
 * Checks card, ATM and store payments, starting from the point where an order is placed. A card
 * payment goes through Stripe.tokenIssuer, a static hook that the test sets to decide whether the
 * card service accepts a card. submitCard fills the card form and presses submit, and the outcome
 * shows up either as a toast or as the order detail screen. The help-page test taps the first
 * payment row of an order detail and follows it to the web view screen, where it reads the loaded
 * URL.
 */
package com.talneno;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.stripe.android.Stripe;
import com.stripe.android.model.Token;
import com.talneno.activity.MainActivity;
import com.talneno.fragment.CreditCardFragment;
import com.talneno.fragment.HistoryDetailFragment;
import com.talneno.fragment.WebViewFragment;
import com.talneno.me.R;
import com.talneno.me.Talneno;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @After
    public void cardServiceAnswersUnpaidAgain() {
        // Clearing the static issuer after each test makes the card service answer unpaid again,
        // which is the state every test expects at its start.
        Stripe.tokenIssuer = null;
    }

    @Test
    public void aCardPaymentIsRefusedUntilTheServiceAcceptsTheCard() throws Exception {
        MainActivity main = OrderFlow.start(null);
        // Two items at NT$590 each give the NT$1180 that the detail screen shows once the card is
        // accepted.
        OrderFlow.order(main, 2, R.id.cart_check_pay_method_stripe);
        CreditCardFragment card = AppSupport.shown(main, CreditCardFragment.class);
        // The card service answers unpaid: the user is told so and stays on the card form.
        submitCard(card, "4242424242424242", "12", "2030", "123");
        assertTrue(ShadowToast.showedToast("Card payments are not available."));
        // After the refusal the card form stays on top, so the same fragment can be filled and
        // submitted again.
        AppSupport.shown(main, CreditCardFragment.class);

        // Once the service accepts the card, the backend marks the order paid and its detail shows it.
        Stripe.tokenIssuer = c -> new Token("tok_visa_4242");
        // The same card is sent again, now answered with a token, so the existing order is paid
        // without placing a new one.
        submitCard(card, "4242424242424242", "12", "2030", "123");
        HistoryDetailFragment detail = AppSupport.shown(main, HistoryDetailFragment.class);
        assertEquals("paid", OrderFlow.rowText(detail, R.id.history_detail_item1, R.id.item_subtext));
        assertEquals("NT$1180", OrderFlow.row(detail, R.id.history_detail_item6));
        // The first payment row now names the card method.
        assertEquals(main.getString(R.string.shopping_cart_check_caption), OrderFlow.row(detail, R.id.history_payment_item1));

        // The order history, read from the backend, has it paid too.
        ViewGroup rows = OrderFlow.historyRows(main);
        // The history row is rebuilt from the backend and shows "paid" in its status view, the one
        // with the history_price id.
        assertEquals("paid", ((TextView) rows.getChildAt(0).findViewById(R.id.history_price)).getText().toString());
    }

    @Test
    public void theCardFormChecksTheCardBeforeSendingIt() throws Exception {
        MainActivity main = OrderFlow.start(null);
        OrderFlow.order(main, 1, R.id.cart_check_pay_method_stripe);
        CreditCardFragment card = AppSupport.shown(main, CreditCardFragment.class);
        // Each case holds the card number, month, year, CVC and expected toast. The three cases
        // are an empty CVC, the valid test number with its last digit changed from 2 to 1, and a
        // number the form turns away by its card brand.
        String[][] cases = {
                {"4242424242424242", "12", "2030", "", main.getString(R.string.credit_card_missing_field)},
                {"4242424242424241", "12", "2030", "123", main.getString(R.string.credit_card_invalid_cardnum)},
                {"3530111333300000", "12", "2030", "123", main.getString(R.string.credit_card_reject_jcb)}};
        for (String[] c : cases) {
            // Resetting before each case means showedToast sees only this case's toasts, not the
            // message from the previous case.
            ShadowToast.reset();
            submitCard(card, c[0], c[1], c[2], c[3]);
            assertTrue(c[4], ShadowToast.showedToast(c[4]));
        }
    }

    @Test
    public void atmAndStorePaymentsOpenTheirHelpPages() throws Exception {
        MainActivity main = OrderFlow.start(null);
        OrderFlow.order(main, 1, R.id.cart_check_pay_method_atm);
        // An ATM order ends on its detail screen, and the first payment row there opens the bank
        // help page.
        HistoryDetailFragment atm = AppSupport.shown(main, HistoryDetailFragment.class);
        atm.getView().findViewById(R.id.history_payment_item1).performClick();
        assertEquals(Talneno.HTML_HELP_BANK, loadedPage(main, main.getString(R.string.shopping_cart_check_atm)));

        // A store payment: the user picks the store chain first.
        OrderFlow.order(main, 1, R.id.cart_check_pay_method_store);
        HistoryDetailFragment store = AppSupport.shown(main, HistoryDetailFragment.class);
        store.getView().findViewById(R.id.history_payment_item1).performClick();
        // A store payment first shows a list dialog, and item 1 is the chain whose help page is
        // expected.
        ShadowAlertDialog stores = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("7-ELEVEN", stores.getItems()[1].toString());
        stores.clickOnItem(1);
        assertEquals(Talneno.HTML_HELP_MMK_7, loadedPage(main, main.getString(R.string.shopping_cart_check_mmk)));
    }

    /** The page that the web view screen on top loaded, after checking its title. */
    private static String loadedPage(MainActivity main, String title) throws InterruptedException {
        // Waits for the web view screen, checks its title against the first TextView in the top
        // bar, and returns the last URL loaded, so a page that was loaded and then replaced would
        // not pass.
        WebViewFragment page = AppSupport.shown(main, WebViewFragment.class);
        assertEquals(title, AppSupport.first(page.getView().findViewById(R.id.topView), TextView.class).getText().toString());
        return shadowOf((WebView) page.getView().findViewById(R.id.webView_tos)).getLastLoadedUrl();
    }

    private static void submitCard(CreditCardFragment card, String number, String month, String year, String cvc)
            throws InterruptedException {
        // The number is cut into four groups of four characters, so it must be at least sixteen
        // characters long; "4242424242424242" puts "4242" into each of et_card_number0 to
        // et_card_number3.
        int[] groups = {R.id.et_card_number0, R.id.et_card_number1, R.id.et_card_number2, R.id.et_card_number3};
        for (int i = 0; i < 4; i++) {
            ((EditText) card.getView().findViewById(groups[i])).setText(number.substring(4 * i, 4 * i + 4));
        }
        ((EditText) card.getView().findViewById(R.id.et_exp_month)).setText(month);
        ((EditText) card.getView().findViewById(R.id.et_exp_year)).setText(year);
        ((EditText) card.getView().findViewById(R.id.et_cvc)).setText(cvc);
        // idle runs the queued work, so the toast or the next screen is in place when the caller
        // asserts.
        card.getView().findViewById(R.id.bt_card_submit).performClick();
        AppSupport.idle();
    }
}
