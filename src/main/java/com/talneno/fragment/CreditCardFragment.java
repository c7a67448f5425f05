/*
 * Collects a card number in four groups, an expiry month and year, and a CVC, and moves focus
 * between these fields as they fill or empty. On submit it checks the card locally with Stripe's
 * Card checks, then asks Stripe for a token and passes the token id with the order record to
 * ApiOrder.doPayOrder. The order record must be in the fragment arguments before the view is
 * built, because the pay button label uses its price. When the fragment pauses, the checkout
 * fragment held by MainActivity gets its pay button enabled again.
 */
package com.talneno.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talneno.activity.MainActivity;
import com.talneno.dao.History;
import com.talneno.manager.NetworkManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.talneno.network.retrofit.ApiOrder;
import com.talneno.view.FragmentTopView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.exception.AuthenticationException;

import java.math.BigDecimal;

public class CreditCardFragment extends BasicFragment {

    public final static String TAG = "CreditCardFragment";
    private Button mBtSubmit;
    private EditText mEtCardNumb0;
    private EditText mEtCardNumb1;
    private EditText mEtCardNumb2;
    private EditText mEtCardNumb3;
    private EditText mEtExpMonth;
    private EditText mEtExpYear;
    private EditText mEtCvc;
    /**
     * Order read from the arguments under "OrderHistory". Its price labels the submit button, and
     * the same object is passed to doPayOrder once a token arrives.
     */
    History mOrderHistory;

    private View view;

    private FragmentTopView mTopView;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ADJUST_PAN moves the window instead of resizing it, so the focused card field stays
        // visible above the soft keyboard.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Precondition: the arguments must exist and hold a History under "OrderHistory".
        // Otherwise the cast fails or the price lookup below throws.
        mOrderHistory = (History) this.getArguments().get("OrderHistory");

        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_creditcard, null);

        mTopView = (FragmentTopView) view.findViewById(R.id.topView);
        mTopView.setTitle(getActivity().getString(R.string.credit_card_title));

        mEtCardNumb0 = (EditText) view.findViewById(R.id.et_card_number0);
        mEtCardNumb1 = (EditText) view.findViewById(R.id.et_card_number1);
        mEtCardNumb2 = (EditText) view.findViewById(R.id.et_card_number2);
        mEtCardNumb3 = (EditText) view.findViewById(R.id.et_card_number3);
        mEtExpMonth = (EditText) view.findViewById(R.id.et_exp_month);
        mEtExpYear = (EditText) view.findViewById(R.id.et_exp_year);
        mEtCvc = (EditText) view.findViewById(R.id.et_cvc);
        mBtSubmit = (Button) view.findViewById(R.id.bt_card_submit);

        // The label is the "pay now" string followed by the formatted price. The price string goes
        // through BigDecimal, so a non-numeric price throws NumberFormatException here.
        mBtSubmit.setText(getString(R.string.credit_card_pay_now)
                + Talneno.getFormatPrice(new BigDecimal(mOrderHistory.getPrice())));

        mEtCardNumb0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Once the first group reaches four characters, focus jumps to the second group.
                // This group has no backward move because nothing precedes it.
                if (editable.length() > 3) {
                    mEtCardNumb1.requestFocus();
                }
            }
        });

        mEtCardNumb1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // With four or more characters, focus moves forward. Clearing the group to empty
                // sends focus back to the previous group, so backspacing walks left through the
                // groups.
                if (editable.length() > 3) {
                    mEtCardNumb2.requestFocus();
                } else if (editable.length() < 1) {
                    mEtCardNumb0.requestFocus();
                }
            }
        });

        mEtCardNumb2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Same forward and backward rule as the second group, with the third group sitting
                // between the second and fourth.
                if (editable.length() > 3) {
                    mEtCardNumb3.requestFocus();
                } else if (editable.length() < 1) {
                    mEtCardNumb1.requestFocus();
                }
            }
        });

        mEtCardNumb3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // The empty check comes first, so clearing the last group returns focus to the
                // third group. Four characters move on to the expiry month.
                if (editable.length() < 1) {
                    mEtCardNumb2.requestFocus();
                } else if (editable.length() > 3) {
                    mEtExpMonth.requestFocus();
                }
            }
        });

        mEtExpMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // The month advances after two characters, for example "07". A single digit such
                // as "7" leaves focus in place.
                if (editable.length() > 1) {
                    mEtExpYear.requestFocus();
                }
            }
        });

        mEtExpYear.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // The year advances only after four characters, so a two-digit year such as "27"
                // keeps focus here until the user moves on.
                if (editable.length() > 3) {
                    mEtCvc.requestFocus();
                }
            }
        });

        mEtCvc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // After a third CVC character the keyboard is hidden. The isActive check skips the
                // hide call when no input connection is active.
                if (editable.length() > 2) {

                    InputMethodManager imm = (InputMethodManager) mEtCvc.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(mEtCvc.getApplicationWindowToken(), 0);
                    }

                }
            }
        });

        mBtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Records the click for the NetworkBench monitoring agent before any work is done.
                NBSEventTrace.onClickEvent(v);
                Log.d(TAG, " Credit card sent");
                NetworkManager.showProgressDialog(getActivity(), getActivity().getString(R.string.sending_credit_sending));
                // The groups are joined with no separators. For example "4242" four times gives a
                // 16-digit string.
                String cardnum = mEtCardNumb0.getText().toString() + mEtCardNumb1.getText().toString() + mEtCardNumb2.getText().toString() + mEtCardNumb3.getText().toString();

                // getInteger turns empty or non-numeric text into 0, so building the Card below
                // cannot throw a parse error. Empty fields are caught by the first check.
                int year = getInteger(mEtExpYear.getText().toString());
                int month = getInteger(mEtExpMonth.getText().toString());
                String cvc = mEtCvc.getText().toString();
                Card card = new Card(cardnum,
                        month,
                        year,
                        cvc);

                // Checks run in a fixed order and only the first failure is reported: missing
                // field, card number, CVC, the whole card (including expiry), then the "35"
                // prefix. Each failure dismisses the progress dialog shown above.
                if (cardnum.equals("") || mEtExpYear.getText().toString().equals("") ||
                        mEtExpMonth.getText().toString().equals("") || cvc.equals("")) {
                    Toast.makeText(getActivity(), R.string.credit_card_missing_field, Toast.LENGTH_LONG).show();
                    NetworkManager.dismissProgressDialog();
                } else if (!card.validateNumber()) {
                    Toast.makeText(getActivity(), R.string.credit_card_invalid_cardnum, Toast.LENGTH_LONG).show();
                    NetworkManager.dismissProgressDialog();
                } else if (!card.validateCVC()) {
                    Toast.makeText(getActivity(), R.string.credit_card_invalid_cvc, Toast.LENGTH_LONG).show();
                    NetworkManager.dismissProgressDialog();
                } else if (!card.validateCard()) {
                    Toast.makeText(getActivity(), R.string.credit_card_invalid, Toast.LENGTH_LONG).show();
                    NetworkManager.dismissProgressDialog();
                } else if (cardnum.startsWith("35")) {
                    // JCB cards are not accepted
                    Toast.makeText(getActivity(), R.string.credit_card_reject_jcb, Toast.LENGTH_LONG).show();
                    NetworkManager.dismissProgressDialog();
                } else {
                    // Kept in a final local so the Stripe callbacks can reach it. The host
                    // activity must be a MainActivity.
                    final MainActivity activity = (MainActivity) getActivity();
                    try {
                        // Building Stripe with the publishable key can raise
                        // AuthenticationException when the key is rejected. That exception is
                        // caught below.
                        Stripe stripe = new Stripe(Talneno.API_KEY_STRIPE);
                        stripe.createToken(
                                card,
                                new TokenCallback() {
                                    // The dialog is dismissed before the order is paid. Only the
                                    // token id, not the raw card data, goes on to doPayOrder,
                                    // along with the activity's handler.
                                    public void onSuccess(final Token token) {
                                        Log.d(TAG, " Credit card sent onSuccess");
                                        NetworkManager.dismissProgressDialog();
                                        ApiOrder.doPayOrder(activity, activity.getHandler(), mOrderHistory, token.getId());
                                    }

                                    // Errors from the token request are reported to Instabug when
                                    // that static client exists, and the localized message is
                                    // shown as a toast.
                                    public void onError(final Exception error) {
                                        Log.d(TAG, " Credit card sent error");
                                        // Show localized error message
                                        NetworkManager.dismissProgressDialog();
                                        if (MainActivity.instabug != null) {
                                            MainActivity.instabug.reportException(error);
                                        }
                                        Toast.makeText(activity, error.getLocalizedMessage(),
                                                Toast.LENGTH_LONG).show();

                                    }
                                });
                    } catch (AuthenticationException e) {
                        // The key error is logged and reported to Instabug when available. No
                        // toast is shown in this branch.
                        e.printStackTrace();
                        if (MainActivity.instabug != null) {
                            MainActivity.instabug.reportException(e);
                        }
                    }
                }
            }
        });

        return view;
    }



    public void switchFragmentToCheckOut() {
    }

    /**
     * Parses the text as a decimal int, returning 0 on a NumberFormatException. For example "07"
     * gives 7, while "" or "1a" gives 0. The result is boxed to Integer and unboxed again at each
     * call site.
     */
    private Integer getInteger(final String num) {
        int mNum = 0;
        try {
            mNum = Integer.parseInt(num);
        } catch (NumberFormatException e) {
        }
        return mNum;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Each time this screen pauses, such as when the user leaves it, the checkout fragment's
        // pay button is enabled again if that fragment exists. The host must be a MainActivity for
        // the cast to succeed.
        if (((MainActivity) getActivity()).mCheckoutFragment != null) {
            ((MainActivity) getActivity()).mCheckoutFragment.enablePayButton();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
