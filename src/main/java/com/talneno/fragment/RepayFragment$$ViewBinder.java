/*
 * Connects RepayFragment's annotated fields to the views of an inflated layout and routes the
 * confirm button's clicks to confirmPay. bind looks up each id in source, casts the view to the
 * field's type and stores it on the target. unbind clears the same twelve fields. bind must run
 * after the layout exists, because every lookup is required.
 */
package com.talneno.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talneno.me.R;
import com.talneno.view.FragmentTopView;

public class RepayFragment$$ViewBinder<T extends RepayFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the field in the quoted description when the id
    // is absent, so a layout missing any of these views stops binding at that lookup.
    view = finder.findRequiredView(source, R.id.repay_tp, "field 'repay_tp'");
    target.repay_tp = finder.castView(view, R.id.repay_tp, "field 'repay_tp'");
    view = finder.findRequiredView(source, R.id.repay_paymentTitle, "field 'repay_paymentTitle'");
    // The title is kept as a plain View, so no cast is made for it.
    target.repay_paymentTitle = view;
    view = finder.findRequiredView(source, R.id.repay_payment_stripeRb, "field 'repay_payment_stripeRb'");
    target.repay_payment_stripeRb = finder.castView(view, R.id.repay_payment_stripeRb, "field 'repay_payment_stripeRb'");
    view = finder.findRequiredView(source, R.id.repay_payment_codRb, "field 'repay_payment_codRb'");
    target.repay_payment_codRb = finder.castView(view, R.id.repay_payment_codRb, "field 'repay_payment_codRb'");
    view = finder.findRequiredView(source, R.id.repay_payment_storeRb, "field 'repay_payment_storeRb'");
    target.repay_payment_storeRb = finder.castView(view, R.id.repay_payment_storeRb, "field 'repay_payment_storeRb'");
    view = finder.findRequiredView(source, R.id.repay_payment_atmRb, "field 'repay_payment_atmRb'");
    target.repay_payment_atmRb = finder.castView(view, R.id.repay_payment_atmRb, "field 'repay_payment_atmRb'");
    view = finder.findRequiredView(source, R.id.repay_payment_aliRb, "field 'repay_payment_aliRb'");
    target.repay_payment_aliRb = finder.castView(view, R.id.repay_payment_aliRb, "field 'repay_payment_aliRb'");
    view = finder.findRequiredView(source, R.id.repay_payment_paypalRb, "field 'repay_payment_paypalRb'");
    target.repay_payment_paypalRb = finder.castView(view, R.id.repay_payment_paypalRb, "field 'repay_payment_paypalRb'");
    view = finder.findRequiredView(source, R.id.repay_payment_pingpp_wxRb, "field 'repay_payment_pingpp_wxRb'");
    target.repay_payment_pingpp_wxRb = finder.castView(view, R.id.repay_payment_pingpp_wxRb, "field 'repay_payment_pingpp_wxRb'");
    view = finder.findRequiredView(source, R.id.repay_payment_pingpp_alipayRb, "field 'repay_payment_pingpp_alipayRb'");
    target.repay_payment_pingpp_alipayRb = finder.castView(view, R.id.repay_payment_pingpp_alipayRb, "field 'repay_payment_pingpp_alipayRb'");
    view = finder.findRequiredView(source, R.id.repay_payment_pingpp_upacpRb, "field 'repay_payment_pingpp_upacpRb'");
    target.repay_payment_pingpp_upacpRb = finder.castView(view, R.id.repay_payment_pingpp_upacpRb, "field 'repay_payment_pingpp_upacpRb'");
    // The description names both the field and the click method because this one view serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.repayConfirmBtn, "field 'repayConfirmBtn' and method 'confirmPay'");
    target.repayConfirmBtn = finder.castView(view, R.id.repayConfirmBtn, "field 'repayConfirmBtn'");
    // The debouncing listener ignores further clicks until the main thread has run once more, so a
    // burst of rapid taps reaches confirmPay once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.confirmPay(p0);
      }
    });
  }

  /**
   * Nulling each field lets the fragment outlive its views without holding them; the click
   * listener set in bind stays on the button.
   */
  @Override public void unbind(T target) {
    target.repay_tp = null;
    target.repay_paymentTitle = null;
    target.repay_payment_stripeRb = null;
    target.repay_payment_codRb = null;
    target.repay_payment_storeRb = null;
    target.repay_payment_atmRb = null;
    target.repay_payment_aliRb = null;
    target.repay_payment_paypalRb = null;
    target.repay_payment_pingpp_wxRb = null;
    target.repay_payment_pingpp_alipayRb = null;
    target.repay_payment_pingpp_upacpRb = null;
    target.repayConfirmBtn = null;
  }
}
