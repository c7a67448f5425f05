/*
 * Copies each view from the cart layout into the matching field of a CartFragment, and clears
 * those fields again later. For each id, bind looks the view up in the source through the Finder
 * and casts it to the field's type. The Finder throws if a view is missing, and its message names
 * the field quoted here. unbind sets the same fourteen fields back to null. bind must run before
 * the fragment touches any of these fields, and after unbind they are null again.
 */
package com.talneno.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.talneno.me.R;

/**
 * The type parameter lets one binder fill CartFragment or any subclass of it. The fields are
 * written straight through the target reference, so they must be reachable from this package.
 */
public class CartFragment$$ViewBinder<T extends CartFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds one view in source and assigns it to one field. No pair depends on
   * another, so their order does not change the result. The quoted string only appears in the
   * error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when R.id.topView is not in source, so a layout that lacks any of
    // these ids stops binding at that pair.
    view = finder.findRequiredView(source, R.id.topView, "field 'mTopView'");
    target.mTopView = finder.castView(view, R.id.topView, "field 'mTopView'");
    view = finder.findRequiredView(source, R.id.image_line, "field 'imageLine'");
    target.imageLine = finder.castView(view, R.id.image_line, "field 'imageLine'");
    view = finder.findRequiredView(source, R.id.line_layout, "field 'mRlDecoLine'");
    target.mRlDecoLine = finder.castView(view, R.id.line_layout, "field 'mRlDecoLine'");
    view = finder.findRequiredView(source, R.id.item_title_text_1, "field 'itemTitleText1'");
    target.itemTitleText1 = finder.castView(view, R.id.item_title_text_1, "field 'itemTitleText1'");
    view = finder.findRequiredView(source, R.id.item_title_text_3, "field 'itemTitleText3'");
    target.itemTitleText3 = finder.castView(view, R.id.item_title_text_3, "field 'itemTitleText3'");
    view = finder.findRequiredView(source, R.id.item_title_text_2, "field 'itemTitleText2'");
    target.itemTitleText2 = finder.castView(view, R.id.item_title_text_2, "field 'itemTitleText2'");
    view = finder.findRequiredView(source, R.id.item_title_layout, "field 'itemTitleLayout'");
    target.itemTitleLayout = finder.castView(view, R.id.item_title_layout, "field 'itemTitleLayout'");
    view = finder.findRequiredView(source, R.id.content_layout, "field 'mLlContentLayout'");
    target.mLlContentLayout = finder.castView(view, R.id.content_layout, "field 'mLlContentLayout'");
    view = finder.findRequiredView(source, R.id.subtotal_text, "field 'mTvSubtotalText'");
    target.mTvSubtotalText = finder.castView(view, R.id.subtotal_text, "field 'mTvSubtotalText'");
    view = finder.findRequiredView(source, R.id.price_note, "field 'priceNote'");
    target.priceNote = finder.castView(view, R.id.price_note, "field 'priceNote'");
    view = finder.findRequiredView(source, R.id.price_text, "field 'mTvPriceText'");
    target.mTvPriceText = finder.castView(view, R.id.price_text, "field 'mTvPriceText'");
    view = finder.findRequiredView(source, R.id.price_layout, "field 'mRlPriceLayout'");
    target.mRlPriceLayout = finder.castView(view, R.id.price_layout, "field 'mRlPriceLayout'");
    view = finder.findRequiredView(source, R.id.cart_checkout, "field 'mTvCheckout'");
    target.mTvCheckout = finder.castView(view, R.id.cart_checkout, "field 'mTvCheckout'");
    view = finder.findRequiredView(source, R.id.tv_continue_shopping, "field 'mTvContinueText'");
    target.mTvContinueText = finder.castView(view, R.id.tv_continue_shopping, "field 'mTvContinueText'");
  }

  /**
   * Drops the fragment's references to the views and does nothing to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mTopView = null;
    target.imageLine = null;
    target.mRlDecoLine = null;
    target.itemTitleText1 = null;
    target.itemTitleText3 = null;
    target.itemTitleText2 = null;
    target.itemTitleLayout = null;
    target.mLlContentLayout = null;
    target.mTvSubtotalText = null;
    target.priceNote = null;
    target.mTvPriceText = null;
    target.mRlPriceLayout = null;
    target.mTvCheckout = null;
    target.mTvContinueText = null;
  }
}
