/*
 * Shows the shopping cart. It reads the saved orders from the local database, builds one row per
 * order with thumbnail, author, product type, quantity and price, and adds them up into a
 * subtotal. resetUI runs the read, the rows and the subtotal in that order; onStart posts it and a
 * quantity change calls it again. Checkout checks the network, the work behind each order and the
 * user's role, then uploads each non-public work through updateWork and reports progress and
 * results to MainActivity's Handler in one shared Bundle. Navigation and login are handed to the
 * hosting activity through CallbackListener.
 */
package com.talneno.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talneno.activity.MainActivity;
import com.talneno.dao.Order;
import com.talneno.dao.Work;
import com.talneno.manager.DBManager;
import com.talneno.manager.FileManager;
import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.TalnenoApplication;
import com.talneno.me.R;
import com.talneno.network.retrofit.ApiManager;
import com.talneno.network.retrofit.ApiWork;
import com.talneno.reactnative.RNBridgeModule;
import com.talneno.utility.CurrencyUtil;
import com.talneno.utility.ModelPreviewSettingsCache;
import com.talneno.utility.ProductDataUtil;
import com.talneno.view.ShoppingCartFragmentTopView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.io.Files;
import com.instabug.library.Instabug;
import com.squareup.leakcanary.RefWatcher;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import numberpicker.NumberPicker;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedString;

public class CartFragment extends BasicFragment {
    /**
     * Also used as the analytics screen name in onStart and as the log tag.
     */
    public static final String TAG = "CartFragment";
    /**
     * Application context set in onCreateView, so it stays valid after the activity goes.
     * updateWork uses it to read the stored tokens.
     */
    private Context mContext;

    /**
     * Starts empty, so getOrderedWorkCount and the size checks in onCreateView work before the
     * first database read. Each load afterwards replaces it with the list that
     * DBManager.getAllShoppingCartOrders returns.
     */
    private ArrayList<Order> mOrderDetailInfos = new ArrayList<Order>();

    /**
     * Rebuilt from zero on each updateSubTotal call. BigDecimal keeps the running sum exact, so
     * adding 0.1 and 0.2 gives 0.3 and not a binary rounding of it.
     */
    private BigDecimal mSubTotal;
    /**
     * This and the bound fields below are null until ButterKnife.bind runs in onCreateView. They
     * have no access modifier so the view binder in this package can write them.
     */
    @Bind(R.id.topView)
    ShoppingCartFragmentTopView mTopView;
    @Bind(R.id.image_line)
    ImageView imageLine;
    @Bind(R.id.line_layout)
    RelativeLayout mRlDecoLine;
    @Bind(R.id.item_title_text_1)
    TextView itemTitleText1;
    @Bind(R.id.item_title_text_3)
    TextView itemTitleText3;
    @Bind(R.id.item_title_text_2)
    TextView itemTitleText2;
    @Bind(R.id.item_title_layout)
    RelativeLayout itemTitleLayout;
    @Bind(R.id.content_layout)
    LinearLayout mLlContentLayout;
    @Bind(R.id.subtotal_text)
    TextView mTvSubtotalText;
    @Bind(R.id.price_note)
    TextView priceNote;
    @Bind(R.id.price_text)
    TextView mTvPriceText;
    @Bind(R.id.price_layout)
    RelativeLayout mRlPriceLayout;
    @Bind(R.id.cart_checkout)
    TextView mTvCheckout;
    @Bind(R.id.tv_continue_shopping)
    TextView mTvContinueText;

    /**
     * The host activity, stored in onActivityCreated. Other code also casts it to MainActivity for
     * database calls and its Handler, so the host must be both.
     */
    private CallbackListener mListener;
    /**
     * Created on first use and shared by every Message sent to MainActivity's Handler. Each
     * message carries this same Bundle instance.
     */
    private Bundle msgBundle;
    /**
     * Overwritten at the start of each updateWork call, so after checkout it holds the last
     * non-public order that was sent.
     */
    private Order orderInfo;

    /**
     * Implemented by the host activity. The int passed to switchFragment and goLoginFragment picks
     * the destination; this class passes 6, 8 and 9.
     */
    public interface CallbackListener {
        void switchFragment(int which);

        void goLoginFragment(int which);

        /**
         * Called one second after preUploadLayers finds that every order is a public work, because
         * then nothing is uploaded.
         */
        void skipPreUploadLayers();
    }

    /**
     * Returns 0 instead of throwing if the list is null; the database result is assigned without a
     * null check.
     */
    public int getOrderedWorkCount() {
        return mOrderDetailInfos == null ? 0 : mOrderDetailInfos.size();
    }

    /**
     * The cast throws ClassCastException unless the activity implements CallbackListener.
     * mListener stays null until this runs, and the key and click handlers depend on it.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListener = (CallbackListener) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back key returns to the screen the cart was opened from
        getView().setFocusableInTouchMode(true);
        // The root view must be focusable in touch mode and hold focus, or its OnKeyListener never
        // receives the back key.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up event acts, so one press switches once; the down event returns
                // false and goes on to other handlers. Returning true consumes the press, so the
                // activity does not also handle it.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ){
                    // cartEntryPoint is compared without regard to case and must not be null. Any
                    // value other than the two named ones pops the back stack.
                    if (MainActivity.cartEntryPoint.equalsIgnoreCase("cartTab")){
                        mListener.switchFragment(9);
                    }else if (MainActivity.cartEntryPoint.equalsIgnoreCase("shop")){
                        mListener.switchFragment(6);
                    }else{
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The old rows are removed before the list is read again, so no row from the previous list
     * survives. The checkout button's state then follows the new list: disabled and at half
     * opacity when the cart is empty.
     */
    public void resetUI() {
        mLlContentLayout.removeAllViews();
        loadOrderInfoFromLocalDatabase();
        if (mOrderDetailInfos.size() == 0) {
            mTvCheckout.setEnabled(false);
            mTvCheckout.setAlpha((float) 0.5);
        } else {
            mTvCheckout.setEnabled(true);
            mTvCheckout.setAlpha(1);
        }
        // Appends one row per order into the layout cleared above; without that removeAllViews the
        // rows would appear twice.
        addItemIntoContentLayout();
        updateSubTotal();
    }

    public void onStart() {
        // Runs each time the fragment becomes visible, so the cart is read from the database again
        // on every return to this screen.
        super.onStart();
        ((MainActivity) getActivity()).switchRbBg(3);

        Tracker t = Talneno.getTracker(getContext());
        // The screen view hit is sent only when a Tracker is available.
        if(t != null) {
            t.setScreenName(TAG);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // This Handler belongs to the main thread, so resetUI runs on that thread after onStart
        // has returned rather than inside it.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                resetUI();
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        RefWatcher refWatcher = TalnenoApplication.getRefWatcher(getActivity());
        // LeakCanary reports the fragment if it can still be reached after being destroyed.
        refWatcher.watch(this);
    }

    /**
     * Sizes the fixed parts of the layout from the screen size and wires the checkout and continue
     * buttons. The order rows are added later by resetUI.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();

        // Inflating without a parent means the root's layout_ attributes are not applied.
        View view = inflater.inflate(R.layout.fragment_shopping_cart, null);

        ButterKnife.setDebug(true);
        // Must run before any bound field is used below.
        ButterKnife.bind(this, view);
        mTopView.setEntryPoint(this);

        LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) mRlDecoLine.getLayoutParams();
        // Heights scale with the screen height. On a 1920 pixel tall screen the line strip is 1920
        // * 0.04375 = 84 pixels and the price bar is 1920 * 0.119791667 = 230 pixels after the int
        // cast.
        param1.height = (int) (Talneno.deviceHeight * 0.04375);
        mRlDecoLine.setLayoutParams(param1);
        param1 = (LinearLayout.LayoutParams) mRlPriceLayout.getLayoutParams();
        param1.height = (int) (Talneno.deviceHeight * 0.119791667);
        mRlPriceLayout.setLayoutParams(param1);
        // Padding scales with the screen width: 1080 * 0.00462962963 = 5.0000000004, which the
        // cast makes 5 pixels above and below each price text.
        mTvSubtotalText.setPadding(0, (int) (Talneno.deviceWidth * 0.00462962963), 0, (int) (Talneno.deviceWidth * 0.00462962963));
        mTvPriceText.setPadding(0, (int) (Talneno.deviceWidth * 0.00462962963), 0, (int) (Talneno.deviceWidth * 0.00462962963));
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) mTvPriceText.getLayoutParams();
        param2.rightMargin = (int) (Talneno.deviceWidth * 0.05);
        mTvPriceText.setLayoutParams(param2);

        final LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mTvCheckout.getLayoutParams();
        // On a 1920 pixel tall screen, 1920 / 9.14285714 gives a 210 pixel checkout bar.
        param.height = (int) (Talneno.deviceHeight / 9.14285714);
        mTvCheckout.setLayoutParams(param);
        mTvCheckout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The checks run in order: empty cart, then connectivity, then a database look-up
                // for each order, then the user's role. The first check that fails shows a message
                // and ends the click without changing screens.
                if (mOrderDetailInfos.size() == 0) {
                    Toast.makeText(getActivity(), R.string.shopping_cart_at_least_one_product, Toast.LENGTH_LONG).show();
                } else if (!NetworkManager.isNetworkConnectionAvailable()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getActivity().getResources().getString(R.string.no_internet))
                            .setCancelable(false)
                            .setPositiveButton(getActivity().getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // OK only closes the dialog, which cannot be dismissed any
                                    // other way.
                                    return;
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Talneno.ga(getContext(), "cart", "checkout", mOrderDetailInfos.size() + "");
                    boolean whereIsYourWork = false;
                    // The loop goes on past a bad order. One missing work, or one non-public work
                    // with no layers, is enough to block checkout.
                    for (Order orderInfo : mOrderDetailInfos) {
                        int numLayers = DBManager.getLayerFromWork(getActivity(), orderInfo.work_uuid).size();
                        Work w = DBManager.getWorkInfoOnly(getActivity(), orderInfo.work_uuid);
                        // Public works may have zero layers; non-public works need at least one.
                        if (w == null || (numLayers == 0 && !w.isPublicWork)) {
                            whereIsYourWork = true;
                            continue;
                        }
                    }
                    if (whereIsYourWork) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.at_least_one_layer_for_work), Toast.LENGTH_LONG).show();
                    } else {
                        // Guests are sent to login with 8. The upload starts only for signed-in
                        // users.
                        if (PrefManager.getUserRole(getContext()).equalsIgnoreCase("guest")){
                            mListener.goLoginFragment(8);
                        }else {
                            mListener.switchFragment(8);
                            // The upload starts after the switch request and reports through
                            // MainActivity's Handler, not through this fragment's views.
                            preUploadLayers();
                        }
                    }
                }
            }
        });
        // Disables checkout early, based on the list from the last load or the empty initial list.
        // resetUI sets the final state once the orders are read.
        if (mOrderDetailInfos.size() == 0) {
            mTvCheckout.setEnabled(false);
            mTvCheckout.setAlpha((float) 0.5);
        }
        final LinearLayout.LayoutParams param4 = (LinearLayout.LayoutParams) mTvContinueText.getLayoutParams();
        // On a 1920 pixel tall screen the button is 1920 * 0.09375 = 180 pixels high, with a top
        // margin of 1920 * 0.00260416667 = 5 pixels.
        param4.height = (int) (Talneno.deviceHeight * 0.09375);
        param4.topMargin = (int) (Talneno.deviceHeight * 0.00260416667);
        mTvContinueText.setLayoutParams(param4);

        mTvContinueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Talneno.ga(getContext(), "cart", "continue", mOrderDetailInfos.size() + "");

                mListener.switchFragment(6);
                RNBridgeModule.sendRnBack();
            }
        });

        ((MainActivity) getActivity()).onOrderItemChanged();
        return view;
    }

    public void switchFragmentToHome() {
        mListener.switchFragment(9);
    }

    public void switchFragmentToShop() {
        mListener.switchFragment(6);
    }

    /**
     * Works in two passes. The first adds up the layers of all orders and stops, showing a message
     * and popping the back stack, if any non-public work has none, so nothing uploads for a partly
     * valid cart. The second uploads each non-public work and counts the public ones. Example:
     * three orders with 2, 3 and 0 layers, where the last is public, give totalLayers 5 and
     * publicCount 1, so two uploads start and no skip is posted.
     */
    public void preUploadLayers() {
        Log.d(TAG, "pre-Upload Start");
        int totalLayers = 0;
        int publicCount = 0;
        for (Order orderInfo : mOrderDetailInfos) {
            int numLayers = DBManager.getLayerFromWork(getActivity(), orderInfo.work_uuid).size();
            totalLayers += numLayers;
            Work w = DBManager.getWorkInfoOnly(getActivity(), orderInfo.work_uuid);
            if (numLayers == 0 && !w.isPublicWork) {
                Toast.makeText(getActivity(), getResources().getString(R.string.at_least_one_layer_for_work), Toast.LENGTH_LONG).show();
                getFragmentManager().popBackStack();
                return;
            }
        }

        // Both static counters are set to the total before any upload is started.
        MainActivity.mLayersRemains = totalLayers;
        MainActivity.mLayersCreated = totalLayers;

        for (final Order orderInfo : mOrderDetailInfos) {
            Log.d(TAG, "orderInfo: [" + orderInfo.model + "] \n  work_uuid : [" + orderInfo.work_uuid + "]");
            // Looks each work up in the database again rather than reusing the first pass, with
            // the listener cast to MainActivity as the context.
            final Work work = DBManager.getWork((MainActivity) mListener, orderInfo.work_uuid);
            if (!work.isPublicWork) {
                updateWork(orderInfo);
            } else {
                //only public works
                ++publicCount;
            }
        }

        // The skip callback is posted only when every order is public, which also holds for an
        // empty list since 0 equals 0. Otherwise nothing is posted here.
        if(publicCount == mOrderDetailInfos.size()){
            Handler handler = new Handler();
            // Posted to run one second later on the main thread, not called at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("kayle","CartFragment skipPreUploadLayers");

                    mListener.skipPreUploadLayers();
                }
            }, 1000);
        }
    }

    /**
     * The fileName overrides below read the order parameter rather than the orderInfo field,
     * because the multipart body is written later.
     */
    private void updateWork(final Order order) {
        // The shared field is set first. The synchronous part of this method reads orderInfo,
        // which equals order until the next call.
        orderInfo = order;
        RestAdapter restAdapter = ApiManager.providesRestAdapter(NetworkManager.HOST, ApiManager.requestInterceptorV3);
        ApiWork.ApiWorkService service = restAdapter.create(ApiWork.ApiWorkService.class);

        String auth_token = PrefManager.getUserAuthToken(mContext);
        // Element 0 of the model's spec mapping is the spec_id sent to the server. The model must
        // be present in PRODUCT_MODEL_SPEC_MAPPING.
        String spec_id = ModelPreviewSettingsCache.PRODUCT_MODEL_SPEC_MAPPING.get(orderInfo.model)[0];
        byte[] buff = null;
        byte[] buff2 = null;
        // Both images are read fully into memory before the request. If either file cannot be
        // read, a 500 result goes to the Handler and no request is made.
        try {
            buff = Files.toByteArray(new File(orderInfo.getOrderImgPath()));
            buff2 = Files.toByteArray(new File(orderInfo.getCoverImgPath()));
        } catch (IOException e) {
            e.printStackTrace();
            if (MainActivity.instabug != null) {
                Instabug.getInstance().log("CartFragment updateWork , convert file to buff");
                MainActivity.instabug.reportException(e);
            }
            sendMessageToHandler(e.toString(), 500);
            return;
        }

        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart("auth_token", new TypedString(auth_token));
        multipartTypedOutput.addPart("name", new TypedString(orderInfo.work_name));
        multipartTypedOutput.addPart("spec_id", new TypedString(spec_id));
        multipartTypedOutput.addPart("model", new TypedString(orderInfo.model));
        multipartTypedOutput.addPart("order_image", new TypedByteArray("image/*", buff) {
            @Override
            public String fileName() {
                return order.work_name + "_order_image.png";
            }
        });
        multipartTypedOutput.addPart("cover_image", new TypedByteArray("image/*", buff2) {
            @Override
            public String fileName() {
                return order.work_name + "_cover_image.png";
            }
        });

        if (Talneno.DEBUG_MODE) {
            Log.i("updateWork", "name : " + orderInfo.work_name);
            Log.i("updateWork", "spec_id : " + spec_id);
            Log.i("updateWork", "model : " + orderInfo.model);
            Log.i("updateWork", "order_image" + orderInfo.work_name + "_order_image.png");
            Log.i("updateWork", "cover_image" + orderInfo.work_name + "_cover_image.png");
        }
        // Before the request is queued, a status-200 message with ACTION_OPEN_LOADING_PROGRESS
        // goes to MainActivity's Handler.
        if (msgBundle == null) msgBundle = new Bundle();
        msgBundle.putInt(NetworkManager.RES_STATUS_CODE, 200);
        msgBundle.putString(NetworkManager.RES_CONTENT, "start upload");
        msgBundle.putInt(NetworkManager.RES_ACTION, NetworkManager.ACTION_OPEN_LOADING_PROGRESS);
        Message msg = new Message();
        msg.setData(msgBundle);
        ((MainActivity) mListener).getHandler().sendMessage(msg);

        // The request runs asynchronously. Both outcomes end in sendMessageToHandler: success
        // passes the server's body and status, failure passes the error message with 500.
        service.doCreateWork(orderInfo.work_uuid, PrefManager.getUserAccessToken(mContext), multipartTypedOutput, new Callback<String>() {
            @Override
            public void success(String responseStr, Response response) {
                if (Talneno.DEBUG_MODE) {
                    Log.i("kayle", "update work success :" + responseStr);
                }
                if (Talneno.DEBUG_MODE) {
                    Log.i("kayle", "response status : " + response.getStatus());
                }
                sendMessageToHandler(responseStr, response.getStatus());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                //fail
                if (Talneno.DEBUG_MODE) {
                    Log.i("kayle", "update work fail :" + retrofitError.getMessage());
                }
                sendMessageToHandler(retrofitError.getMessage().toString(), 500);
            }
        });
    }

    /**
     * Sends a result with ACTION_CREATE_LAYERS, reusing the shared Bundle. The file-read error and
     * both request outcomes all come through here.
     */
    private void sendMessageToHandler(String response, int responseCode) {
        if (msgBundle == null) msgBundle = new Bundle();
        msgBundle.putInt(NetworkManager.RES_STATUS_CODE, responseCode);
        msgBundle.putString(NetworkManager.RES_CONTENT, response);
        msgBundle.putInt(NetworkManager.RES_ACTION, NetworkManager.ACTION_CREATE_LAYERS);
        Message msg = new Message();
        msg.setData(msgBundle);
        ((MainActivity) mListener).getHandler().sendMessage(msg);
    }

    /**
     * Builds one row per order, in list order. If an order's work or author is missing, its sizes
     * are set and its thumbnail is scheduled, but the row is never added, so it does not appear.
     */
    private void addItemIntoContentLayout() {
        for (final Order orderInfo : mOrderDetailInfos) {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_shopping_cart, null);

            RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
            // Each row matches the price bar's height: 230 pixels on a 1920 pixel tall screen.
            int i = (int) (Talneno.deviceHeight * 0.119791667);
            RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, i);
            // The row's root may lack this id, so the size is applied only when the view is found.
            if (itemLayout != null) {
                itemLayout.setLayoutParams(lparam);
            }

            final ImageView iconImg = (ImageView) view.findViewById(R.id.icon);
            RelativeLayout.LayoutParams lparam2 = (RelativeLayout.LayoutParams) iconImg.getLayoutParams();
            // The icon is square. On a 1080 pixel wide screen, 1080 * 0.148148148 = 159.99999984,
            // which the cast cuts to 159 pixels, and the left margin is 1080 * 0.05 = 54 pixels.
            lparam2.width = (int) (Talneno.deviceWidth * 0.148148148);
            lparam2.height = (int) (Talneno.deviceWidth * 0.148148148);
            lparam2.leftMargin = (int) (Talneno.deviceWidth * 0.05);
            iconImg.setLayoutParams(lparam2);

            Handler updateImage = new Handler();
            // Runs 300 ms later on the main thread.
            updateImage.postDelayed(new Runnable() {
                public void run() {
                    // The row's context: the cart may be left before the delay is over.
                    Bitmap orderBitmap = FileManager.getWorkPhoto(orderInfo.thumbImageUrl);
                    // There are three cases. A local file that decodes is loaded from disk.
                    // Otherwise a non-empty string is loaded as a URL, with a gray placeholder
                    // while loading and on error. Otherwise loading null shows the launcher icon
                    // as the placeholder.
                    if (orderBitmap != null) {
                        Picasso.with(iconImg.getContext()).load(new File(orderInfo.thumbImageUrl)).into(iconImg);
                    } else if (orderInfo.thumbImageUrl != null && orderInfo.thumbImageUrl.length() > 0) {
                        Picasso.with(iconImg.getContext())
                                .load(orderInfo.thumbImageUrl)
                                .placeholder(R.drawable.gray_placeholder)
                                .error(R.drawable.gray_placeholder)
                                .centerCrop()
                                .fit()
                                .into(iconImg);
                    } else {
                        Picasso.with(iconImg.getContext())
                                .load((String) null)
                                .placeholder(R.drawable.ic_launcher)
                                .into(iconImg);
                    }
                }
            }, 300);

            LinearLayout introductionLayout = (LinearLayout) view.findViewById(R.id.l_introduction_layout);
            // On a 1080 pixel wide screen the text block gets 1080 * 0.0185 = 19.98, cast to 19
            // pixels of left padding, and is 432 pixels wide.
            int i2 = (int) (Talneno.deviceWidth * 0.0185);
            introductionLayout.setPadding(i2, 0, 0, 0);
            RelativeLayout.LayoutParams lparam3 = (RelativeLayout.LayoutParams) introductionLayout.getLayoutParams();
            lparam3.width = (int) (Talneno.deviceWidth * 0.4);
            introductionLayout.setLayoutParams(lparam3);

            TextView usernameText = (TextView) view.findViewById(R.id.username);
            final Work work = DBManager.getWorkInfoOnly((MainActivity) mListener, orderInfo.work_uuid);

            // continue skips the rest of this row, including adding it to the layout.
            if (work == null || work.author == null) continue;
            Log.d("newWork", "cart-" + "work.author--" + work.author);
            String author;
            // An empty author, "NA" or "guest" shows the saved user name instead, or the guest
            // string if no name is saved.
            if (work.author.equals("") || work.author.equals("NA") || work.author.equals("guest")) {
                String savedUser = PrefManager.getUserName(getActivity());
                if (savedUser.equalsIgnoreCase("")) author = getString(R.string.guest);
                else author = savedUser;
            } else {
                author = work.author;
            }
            Log.d("newWork", "cart-" + "author--" +author);
            usernameText.setText( author);
            Log.d("name", "work.author2:" + work.author);

            TextView procutionNameText = (TextView) view.findViewById(R.id.production_name);
            procutionNameText.setText(orderInfo.work_name);
            TextView productionTypeText = (TextView) view.findViewById(R.id.production_type);
            // Element 2 of the spec mapping is the product type text. If the model has no mapping
            // or fewer than three entries, the layout's own text stays.
            if (ModelPreviewSettingsCache.PRODUCT_MODEL_SPEC_MAPPING != null && ModelPreviewSettingsCache.PRODUCT_MODEL_SPEC_MAPPING.get(orderInfo.model) != null && ModelPreviewSettingsCache.PRODUCT_MODEL_SPEC_MAPPING.get(orderInfo.model).length > 2) {
                productionTypeText.setText(ModelPreviewSettingsCache.PRODUCT_MODEL_SPEC_MAPPING.get(orderInfo.model)[2]);
            }

            RelativeLayout countLayout = (RelativeLayout) view.findViewById(R.id.count_number_layout);
            final TextView countText = (TextView) view.findViewById(R.id.singleproduct_number);
            final TextView priceText = (TextView) view.findViewById(R.id.price_text);
            final TextView specialPricetext = (TextView) view.findViewById(R.id.special_price_text);
            // Public works are priced from the order's own work_price and special_price; other
            // works from ProductDataUtil by model. In both, a special price equal to "null" means
            // there is none. Otherwise the full price is shown smaller and struck through, with
            // the special price beside it. Example: quantity 2, work_price 10 and special_price
            // "8" show 20 struck through and 16.
            if (work.isPublicWork) {
                if ("null".equalsIgnoreCase(orderInfo.special_price)) {
                    priceText.setText(Talneno.getFormatPrice((float) (orderInfo.quantity * orderInfo.work_price)));
                    priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dim_14sp));
                    // setFlags(0) clears every paint flag, the strike-through included.
                    priceText.getPaint().setFlags(0);
                    specialPricetext.setVisibility(View.GONE);
                } else {
                    priceText.setText(Talneno.getFormatPrice((float) (orderInfo.quantity * orderInfo.work_price)));
                    priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dim_11sp));
                    Paint paint = priceText.getPaint();
                    paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    paint.setAntiAlias(true);

                    specialPricetext.setVisibility(View.VISIBLE);
                    // Any special_price other than "null" must parse as a double.
                    specialPricetext.setText(Talneno.getFormatPrice((float) (orderInfo.quantity * Double.parseDouble(orderInfo.special_price))));
                    Log.d(TAG, "=========devon check orderInfo.work_price = " + orderInfo.work_price);
                    Log.d(TAG, "===========devon check orderInfo.special_price = " + Double.parseDouble(orderInfo.special_price));
                }
            } else {
                if ("null".equals(ProductDataUtil.getSpecialPriceByModelKey(orderInfo.model, true))) {
                    priceText.setText(Talneno.getFormatPrice((float) orderInfo.quantity * (float) ProductDataUtil.getPriceByModelKey(orderInfo.model, true)));
                    priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dim_14sp));
                    specialPricetext.setVisibility(View.GONE);
                } else {
                    priceText.setText(Talneno.getFormatPrice((float) orderInfo.quantity * (float) ProductDataUtil.getPriceByModelKey(orderInfo.model, true)));
                    priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dim_11sp));
                    Paint paint = priceText.getPaint();
                    paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    paint.setAntiAlias(true);
                    specialPricetext.setVisibility(View.VISIBLE);
                    try {
                        // The special price for a non-public work is a JSON object keyed by
                        // currency code; the current currency's value is used. If parsing fails,
                        // the special text is still made visible but keeps the layout's text.
                        JSONObject special_price_object = new JSONObject(ProductDataUtil.getSpecialPriceByModelKey(orderInfo.model, true));
                        specialPricetext.setText(Talneno.getFormatPrice((float) orderInfo.quantity * (float) special_price_object.getDouble(CurrencyUtil.getCurrencyCode())));
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (MainActivity.instabug != null) {
                            Instabug.getInstance().log("CartFragment parse special_price_object");
                            MainActivity.instabug.reportException(e);
                        }
                    }
                }
            }
            countText.setText(String.valueOf(orderInfo.quantity));
            // Tapping the count area opens the quantity picker for this row's order.
            countLayout.setOnClickListener(new RelativeLayout.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCountPickerDialog(orderInfo, countText, priceText);
                }
            });
            RelativeLayout drag = (RelativeLayout) view.findViewById(R.id.cart_drag);
            // A long press on the drag area asks whether to delete the row. Returning false marks
            // the long click as not consumed.
            drag.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(orderInfo, view);
                    return false;
                }
            });
            mLlContentLayout.addView(view);
        }
    }

    /**
     * On confirm, the order is removed from the database, the list and the layout, the list is
     * read again, the subtotal is refreshed and the activity is notified. Cancel changes nothing.
     */
    private void showDeleteDialog(final Order orderInfo, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.cart_delete_confirm);
        // Back and outside taps do not close the dialog; the user must pick one of the two
        // buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.work_list_delete,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DBManager.deleteOrder(getActivity(), orderInfo.order_id);
                        mOrderDetailInfos.remove(orderInfo);
                        mLlContentLayout.removeView(view);
                        mLlContentLayout.invalidate();

                        int rs = DBManager.deleteOrder(getActivity(), orderInfo.order_id);
                        Log.d(TAG, " local order [" + orderInfo.order_id + "] delete with [" + rs + "] rows");

                        // The reload replaces the list with a fresh database read. The rows are
                        // not rebuilt, because removing the one view above is enough for the
                        // screen.
                        loadOrderInfoFromLocalDatabase();
                        updateSubTotal();
                        ((MainActivity) getActivity()).onOrderItemChanged();
                    }
                });
        builder.setNegativeButton(R.string.work_list_delete_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The quantity is limited to ORDER_WORK_MIN_COUNT..ORDER_WORK_MAX_COUNT and starts at the
     * order's current quantity. OK saves it to the database and builds the rows and the subtotal
     * again. Cancel only dismisses.
     */
    private void showCountPickerDialog(final Order orderInfo, final TextView showCountText, final TextView showPriceText) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_numberpicker, null);
        final NumberPicker np = (NumberPicker) view.findViewById(R.id.numberPicker);
        np.setMinValue(Talneno.ORDER_WORK_MIN_COUNT);
        np.setMaxValue(Talneno.ORDER_WORK_MAX_COUNT);
        np.setFocusable(true);
        np.setFocusableInTouchMode(true);
        np.setValue(orderInfo.quantity);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(getActivity().getResources().getString(R.string.ask_user_choose_count_note));
        dialog.setView(view);
        dialog.setNegativeButton(getActivity().getResources().getString(R.string.ask_user_edit_cancel), null);
        dialog.setPositiveButton(getActivity().getResources().getString(R.string.ask_user_edit_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int count = np.getValue();
                orderInfo.quantity = count;
                showCountText.setText(String.valueOf(count));
                // Saved before rebuilding, because resetUI reads the orders from the database
                // again, not from this object.
                DBManager.updateOrder(getActivity(), orderInfo);
                // The rows are built again, so the row's price follows its new quantity too.
                resetUI();
                ((MainActivity) getActivity()).onOrderItemChanged();
            }
        });
        dialog.show();
    }

    /**
     * Adds quantity times unit price for each order whose work exists, using the same price rules
     * as the rows. Example: quantities 2 and 1 at 10.00 and 5.50 give 25.50. An order with no
     * work, or whose special-price JSON fails to parse, adds nothing to the total.
     */
    public void updateSubTotal() {
        mSubTotal = new BigDecimal("0.00");
        int totalCount = 0;
        for (Order orderInfo : mOrderDetailInfos) {
            Work work = DBManager.getWork((MainActivity) mListener, orderInfo.work_uuid);

            if (work != null) {
                if (work.isPublicWork) {
                    if ("null".equalsIgnoreCase(orderInfo.special_price)) {
                        // BigDecimal.valueOf goes through the double's string form, so 10.1 stays
                        // 10.1 instead of its binary expansion.
                        mSubTotal = mSubTotal.add(BigDecimal.valueOf(orderInfo.work_price).multiply(new BigDecimal(orderInfo.quantity)));
                    } else {
                        mSubTotal = mSubTotal.add(BigDecimal.valueOf(Double.parseDouble(orderInfo.special_price)).multiply(new BigDecimal(orderInfo.quantity)));
                    }
                    totalCount += orderInfo.quantity;
                } else {
                    if ("null".equals(ProductDataUtil.getSpecialPriceByModelKey(orderInfo.model, true))) {
                        double price = ProductDataUtil.getPriceByModelKey(orderInfo.model, true);
                        mSubTotal = mSubTotal.add(BigDecimal.valueOf(price).multiply(new BigDecimal(orderInfo.quantity)));
                        totalCount += orderInfo.quantity;
                    } else {
                        try {
                            JSONObject special_price_object = new JSONObject(ProductDataUtil.getSpecialPriceByModelKey(orderInfo.model, true));
                            double price = special_price_object.getDouble(CurrencyUtil.getCurrencyCode());
                            mSubTotal = mSubTotal.add(BigDecimal.valueOf(price).multiply(new BigDecimal(orderInfo.quantity)));
                            totalCount += orderInfo.quantity;

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (MainActivity.instabug != null) {
                                Instabug.getInstance().log("CartFragment updateSubTotal parse special_price_object");
                                MainActivity.instabug.reportException(e);
                            }
                        }
                    }
                }
            }
        }
        // With an empty list or no priced orders, the formatted total is zero.
        mTvPriceText.setText(Talneno.getFormatPrice(mSubTotal));
    }

    private void loadOrderInfoFromLocalDatabase() {
        // Replaces the list with a fresh read of all cart orders. Callers rebuild the rows or the
        // subtotal afterwards as they need.
        mOrderDetailInfos = DBManager.getAllShoppingCartOrders(getActivity());
    }
}
