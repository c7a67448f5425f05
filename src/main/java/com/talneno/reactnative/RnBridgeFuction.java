/*
 * Saves the work being edited and adds it to the local order cart on a background thread, then
 * goes back to the UI thread to hide the progress dialog and switch MainActivity to fragment 2.
 * The activity given to the constructor supplies resources, database access, the progress dialog
 * and the UI-thread hop. It is cast to MainActivity, so it must be one. saveWork runs before the
 * Order is built because it sets mWork.uuid, which the order then copies.
 */
package com.talneno.reactnative;

import android.app.Activity;

import com.talneno.activity.MainActivity;
import com.talneno.dao.Order;
import com.talneno.dao.Work;
import com.talneno.manager.DBManager;
import com.talneno.manager.NetworkManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.talneno.utility.CurrencyUtil;

public class RnBridgeFuction {
    private Activity activity;

    public RnBridgeFuction(Activity activity) {
        this.activity = activity;
    }

    /**
     * itemCount and type pass into the Order unchanged; photo is used only for a private work that
     * has at least one preview image.
     */
    public void addItemsToCart(final Work mWork, final int itemCount, final String type, final String photo) {
        NetworkManager.showProgressDialog(activity, activity.getResources().getString(R.string.saving) + "......");
        // Saving and order creation run off the main thread, and the progress dialog stays up
        // until the posted Runnable dismisses it.
        new Thread() {
            @Override
            public void run() {
                saveWork(mWork);
                String photoPath = "";

                // A public work always takes its first preview image, so previewImg must be
                // non-empty here; a private work with no previews keeps an empty path.
                if (mWork.isPublicWork) {
                    photoPath = mWork.previewImg.get(0);
                } else {
                    if (mWork.previewImg.size() > 0) {
                        photoPath = photo;
                    }
                }

                double price;
                String order_special_price;
                // Both branches charge customPrice; only the special-price text differs, for
                // example customPrice 590 and goodPrice 490 give price 590 and goodPrice 490 as
                // text, while equal prices give the literal string "null".
                if (mWork.customPrice == mWork.goodPrice) {
                    price = mWork.customPrice;
                    order_special_price = "null";
                } else {
                    price = mWork.customPrice;
                    order_special_price = String.valueOf(mWork.goodPrice);
                }

                Order newOrderDetailInfo = new Order(-1,
                        mWork.name,
                        mWork.model,
                        mWork.uuid,
                        itemCount,
                        price,
                        photoPath,
                        "",
                        CurrencyUtil.getCurrencyCode(),
                        type,
                        order_special_price);
                DBManager.createOrder(activity, newOrderDetailInfo);
                // Dismissing the dialog and switching fragments touch views, so they are posted to
                // the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkManager.dismissProgressDialog();
                        ((MainActivity) activity).switchFragment(2);
                    }
                });
            }
        }.start();
    }

    /**
     * Copies the shared Talneno bitmaps into the work; orderImg keeps its old value when
     * previewBitmaps is null or empty.
     */
    private void saveWork(Work mWork) {
        mWork.coverImg = Talneno.finishEditBitmap;
        if ((Talneno.previewBitmaps != null) && (Talneno.previewBitmaps.size() > 0)) {
            mWork.orderImg = Talneno.previewBitmaps.get(0);
        }
        mWork.uuid = DBManager.saveWorkAndLayer(activity, null, mWork);
    }
}
