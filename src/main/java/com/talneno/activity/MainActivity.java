/*
 * Hosts every screen of the app in one content container. showTabFragment empties the fragment
 * back stack and puts a tab's root fragment in the container, while pushFragment hides the current
 * fragment and adds a new one on the back stack; a back-stack listener refocuses the top screen
 * and shows the tab bar only while the stack is empty. The many fragment and view callbacks end in
 * these two methods or in the editor. Network replies arrive as messages on mHandler and go to
 * handleResponse, which drives the checkout upload (work created, its layers uploaded one by one,
 * works finished when the static layer count reaches zero) and then moves created and paid orders
 * to the payment and history screens.
 */
package com.talneno.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talneno.dao.AddressItem;
import com.talneno.dao.Banner;
import com.talneno.dao.EditorElement;
import com.talneno.dao.History;
import com.talneno.dao.Layer;
import com.talneno.dao.TextInfo;
import com.talneno.dao.Work;
import com.talneno.fragment.AddressBookFragment;
import com.talneno.fragment.CartFragment;
import com.talneno.fragment.CheckoutFragment;
import com.talneno.fragment.ChooseCategoryFragment;
import com.talneno.fragment.ChooseModelFragment;
import com.talneno.fragment.CreditCardFragment;
import com.talneno.fragment.EditProfileFragment;
import com.talneno.fragment.EditorFragment;
import com.talneno.fragment.FilterFragment;
import com.talneno.fragment.GalleryFragment;
import com.talneno.fragment.HelpAboutAppFragment;
import com.talneno.fragment.HelpFAQFragment;
import com.talneno.fragment.HelpFragment;
import com.talneno.fragment.HelpPrivacyPolicyFragment;
import com.talneno.fragment.HelpShareAppFragment;
import com.talneno.fragment.HelpTermsOfServiceFragment;
import com.talneno.fragment.HistoryDetailFragment;
import com.talneno.fragment.HistoryFragment;
import com.talneno.fragment.HomeFragment;
import com.talneno.fragment.PreviewFragment;
import com.talneno.fragment.RepayFragment;
import com.talneno.fragment.SettingFragment;
import com.talneno.fragment.ShopFragment;
import com.talneno.fragment.WebViewFragment;
import com.talneno.fragment.react.MainFragment;
import com.talneno.fragment.react.MyAccountFragment;
import com.talneno.fragment.react.RnComponentController;
import com.talneno.fragment.react.ShopRnFragment;
import com.talneno.manager.DBManager;
import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.BuildConfig;
import com.talneno.me.R;
import com.talneno.me.Talneno;
import com.talneno.network.retrofit.ApiWork;
import com.talneno.utility.ProductDataUtil;
import com.talneno.reactnative.RNBridgeModule;
import com.talneno.view.ChooseEditFuctionView;
import com.talneno.view.MenuView;
import com.talneno.view.PopupTextWindow;
import com.talneno.view.RoundedTransformation;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.LifecycleState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.instabug.library.Instabug;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's main screen, opened by SplashActivity with a "deeplinkid" extra. It holds the bottom
 * tab bar (0 home, 1 shop, 2 design, 3 cart, 4 my account), the side menu, and every other screen
 * as a fragment stacked over the current tab. Network replies reach it through getHandler().
 */
public class MainActivity extends BaseActivity implements HomeFragment.CallbackListener,
        CartFragment.CallbackListener, CheckoutFragment.CallbackListener,
        ChooseCategoryFragment.CallbackListener, ChooseModelFragment.CallbackListener,
        HistoryFragment.CallbackListener, HistoryDetailFragment.CallbackListener,
        WebViewFragment.CallbackListener, EditorFragment.CallbackListener,
        PreviewFragment.CallbackListener, GalleryFragment.CallbackListener,
        ShopFragment.CallbackListener, HelpFragment.CallbackListener,
        SettingFragment.CallbackListener, MenuView.CallbackListener,
        ChooseEditFuctionView.CallbackListener, PopupTextWindow.CallbackListener,
        DBManager.OrderItemLisener {

    private static final String TAG = "MainActivity";
    /**
     * Request codes for the camera and the photo picker; onActivityResult treats every other
     * request code as a return from LoginActivity, so any new request code needs its own branch
     * before that final else.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_PHOTO = 101;
    /** goLoginFragment's flag for a login asked for by the cart's checkout button. */
    private static final int LOGIN_FOR_CHECKOUT = 8;

    /**
     * Used by handleResponse to report the JSON errors it catches.
     */
    public static Instabug instabug = Instabug.getInstance();
    /**
     * Built once by createReactInstanceManager and shared through this static field; onDestroy
     * calls onHostDestroy on it but keeps the reference, so a later MainActivity reuses the same
     * manager.
     */
    public static ReactInstanceManager mReactInstanceManager;
    /**
     * Where the cart's back key goes: "cartTab" to the home tab, "shop" to the shop tab, anything
     * else back to the screen under the cart.
     */
    public static String cartEntryPoint = "cartTab";
    /**
     * Layer counters for the checkout upload: ACTION_SHOW_WORK counts mLayersRemains down and
     * measures progress against mLayersCreated.
     */
    public static int mLayersRemains;
    public static int mLayersCreated;

    /**
     * Set when checkout is pushed by switchFragment(8) and cleared when the back-stack listener
     * finds it detached or when an order is paid; while it is null, handleResponse ignores the
     * upload messages.
     */
    public CheckoutFragment mCheckoutFragment;
    /**
     * Set whenever a preview is pushed and cleared by onLeavePreview.
     */
    public PreviewFragment mPreviewFragment;
    public String current_tab_string = "";

    /**
     * The most recently pushed editor; the reference stays after the editor leaves the stack,
     * which is why isEditorOpening also checks isAdded.
     */
    private EditorFragment mEditorFragment;
    private RnComponentController mRnController;
    /** "ship" or "bill": which checkout address the address book was opened for. */
    private String mAddressMode;
    /** Works whose layers are being uploaded for the checkout. */
    private ArrayList<String> mUploadedWorks = new ArrayList<String>();

    private DrawerLayout mDrawer;
    private View mContentView;
    private View mTabBar;
    /**
     * Indexed by tab number 0 to 4, the same numbers used by showTabFragment and switchRbBg.
     */
    private TextView[] mTabTexts;
    private TextView mCartBadge;
    private ImageView mAccountImg;
    private MenuView mMenuView;

    /**
     * Created with the activity on the main thread, so handleMessage runs on the UI thread; the
     * handler is passed to NetworkManager and ApiWork calls, whose replies carry action, status
     * and content in the message's data Bundle.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleResponse(msg.getData());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app-wide managers are set up with this activity before any view or fragment uses
        // them.
        Talneno.init(this);
        DBManager.init(this);
        NetworkManager.setContext(this);
        // Cart changes in the database call back onOrderItemChanged, which refreshes the badge.
        DBManager.setOrderItemLisener(this);
        // The product list the splash fed in, as the design tab and the category lists read it.
        ProductDataUtil.initProductData(this);
        ProductDataUtil.initShopProductData(this);
        setContentView(R.layout.activity_main);

        mDrawer = (DrawerLayout) findViewById(R.id.main_drawer);
        mContentView = findViewById(R.id.main_content);
        mTabBar = findViewById(R.id.main_tab_bar);
        mCartBadge = (TextView) findViewById(R.id.main_cart_badge);
        mAccountImg = (ImageView) findViewById(R.id.main_account_img);
        mMenuView = (MenuView) findViewById(R.id.main_menu);
        // The side menu gets the same account image view, so both show the same avatar.
        mMenuView.accountImg = mAccountImg;
        mTabTexts = new TextView[] {
                (TextView) findViewById(R.id.main_tab_home),
                (TextView) findViewById(R.id.main_tab_shop),
                (TextView) findViewById(R.id.main_tab_design),
                (TextView) findViewById(R.id.main_tab_cart),
                (TextView) findViewById(R.id.main_tab_account_text)
        };
        // The click targets are the cart's layout and the account view rather than their text
        // views; the position in this array is the tab number passed to showTabFragment.
        int[] tabs = {R.id.main_tab_home, R.id.main_tab_shop, R.id.main_tab_design, R.id.main_tab_cart_layout, R.id.main_tab_account};
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of the index for the anonymous listener to capture.
            final int tab = i;
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    showTabFragment(tab);
                }
            });
        }

        // The preview images are sized from the height the content gets on this screen.
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass, so the stored height follows later layout changes
                // too; it measures android.R.id.content, not mContentView.
                Talneno.contentViewHeight = findViewById(android.R.id.content).getHeight();
            }
        });

        final FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The screen that comes back to the top takes the key events again. The tab bar
                // shows only on the tabs themselves.
                Fragment top = fm.findFragmentById(R.id.main_content);
                // After a pop, the fragment now on top gets focus back, so its key handling works
                // again.
                if (top != null && top.getView() != null) {
                    top.getView().requestFocus();
                }
                if (top instanceof GalleryFragment) {
                    ((GalleryFragment) top).onFragmentResume();
                }
                // A popped checkout is no longer added; dropping the reference makes
                // handleResponse ignore its later upload messages.
                if (mCheckoutFragment != null && !mCheckoutFragment.isAdded()) {
                    mCheckoutFragment = null;
                }
                // An empty back stack means a tab's root fragment is on top, the only case with
                // the tab bar shown.
                showTab(fm.getBackStackEntryCount() == 0);
            }
        });

        // The avatar and the cart badge are filled in once at start; later changes come through
        // onActivityResult and onOrderItemChanged.
        updateAccountImage();
        onOrderItemChanged();
        // "home" or the link the app was opened with; either way the app starts on the home tab.
        Log.d(TAG, "deeplinkid: " + getIntent().getStringExtra("deeplinkid"));
        // After a recreation the fragment manager restores the fragments, so a tab is opened only
        // on first creation.
        if (savedInstanceState == null) {
            showTabFragment(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // True from onStart to onStop, so only while this screen is started.
        Talneno.isMainActivityRunning = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        Talneno.isMainActivityRunning = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy();
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    /*------------------------ tabs and stacked screens ----------------------*/

    /**
     * Drops every stacked screen and shows the given tab.
     */
    private void showTabFragment(int tab) {
        // A new fragment is made on every call, even for the tab already shown, and any number
        // outside 0 to 3 (negative ones too) opens the account tab. The whole back stack is popped
        // before the replace, so no stacked screen survives a tab switch.
        Fragment fragment;
        String tag;
        switch (tab) {
        case 0:
            fragment = new MainFragment();
            tag = MainFragment.TAG;
            break;
        case 1:
            fragment = new ShopRnFragment();
            tag = ShopRnFragment.TAG;
            break;
        case 2:
            fragment = new HomeFragment();
            tag = HomeFragment.TAG;
            break;
        case 3:
            fragment = new CartFragment();
            tag = CartFragment.TAG;
            break;
        default:
            fragment = new MyAccountFragment();
            tag = MyAccountFragment.TAG;
            break;
        }
        // A cart reached from here is the cart tab, so its back key goes to the home tab.
        cartEntryPoint = "cartTab";
        mDrawer.closeDrawers();
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commitAllowingStateLoss lets a tab switch run even after the state has been saved, at
        // the cost that the switch is lost if that saved state is restored.
        fm.beginTransaction().replace(R.id.main_content, fragment, tag).commitAllowingStateLoss();
        // Highlights by the given number, so only 0 to 4 light up a tab; the account tab, opened
        // by the default case, lights up only for 4.
        switchRbBg(tab);
        showTab(true);
    }

    /**
     * Shows a screen over the current one; back returns to it.
     */
    private void pushFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // Pending transactions are run first so findFragmentById sees a fragment added by an
        // earlier, not yet executed commit, such as showTabFragment's replace.
        fm.executePendingTransactions();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment current = fm.findFragmentById(R.id.main_content);
        if (current != null) {
            // Hiding instead of replacing keeps the covered screen's view and state; popping this
            // entry undoes both the hide and the add.
            ft.hide(current);
        }
        ft.add(R.id.main_content, fragment, tag);
        // The back-stack entry is named by the fragment's tag.
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
        mDrawer.closeDrawers();
        showTab(false);
    }

    public void switchRbBg(int tab) {
        for (int i = 0; i < mTabTexts.length; i++) {
            // The chosen tab's label turns common_green and every other label turns dark grey.
            mTabTexts[i].setTextColor(i == tab ? getResources().getColor(R.color.common_green) : Color.DKGRAY);
        }
    }

    public void showTab(boolean visible) {
        mTabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 0 leaves the editor for the design tab, 1 gallery, 2 cart, 3 order history, 4 settings,
     * 5 help, 6 shop, 7 the promotion of the chosen banner, 8 checkout, 9 home.
     */
    @Override
    public void switchFragment(int mode) {
        // Modes 0, 2, 6 and 9 clear the stack through showTabFragment, the rest stack a screen,
        // and any other number does nothing.
        switch (mode) {
        case 0:
            showTabFragment(2);
            break;
        case 1:
            pushFragment(new GalleryFragment(), GalleryFragment.TAG);
            break;
        case 2:
            showTabFragment(3);
            break;
        case 3:
            pushFragment(new HistoryFragment(), HistoryFragment.TAG);
            break;
        case 4:
            pushFragment(new SettingFragment(), SettingFragment.TAG);
            break;
        case 5:
            pushFragment(new HelpFragment(), HelpFragment.TAG);
            break;
        case 6:
            showTabFragment(1);
            break;
        case 7:
            showPromotion();
            break;
        case 8:
            mCheckoutFragment = new CheckoutFragment();
            // Works recorded by an earlier checkout are dropped, so finishing at the end covers
            // only this upload.
            mUploadedWorks.clear();
            pushFragment(mCheckoutFragment, CheckoutFragment.TAG);
            // The cart starts the upload right after this, and its messages drive this screen.
            getSupportFragmentManager().executePendingTransactions();
            break;
        case 9:
            showTabFragment(0);
            break;
        }
    }

    /**
     * The public works of the banner that the side menu put in Talneno.BANNER and DEEP_LINK, for the
     * model_key of its link (talneno://shop?model_key=...).
     */
    private void showPromotion() {
        // The shop is pushed and its transaction executed before its reset calls, so the fragment
        // is attached when they run.
        ShopFragment shop = new ShopFragment();
        pushFragment(shop, ShopFragment.TAG);
        getSupportFragmentManager().executePendingTransactions();
        String title = "";
        for (Banner banner : Talneno.BANNERS) {
            // When several banners match Talneno.BANNER the last one's name wins; with none the
            // title stays "".
            if (banner.getImageUrl() != null && banner.getImageUrl().equals(Talneno.BANNER)) {
                title = banner.getName();
            }
        }
        shop.resetShopUrl();
        shop.resetProduct4Campaign(title);
        shop.currentProductId = Talneno.DEEP_LINK == null ? "" : Uri.parse(Talneno.DEEP_LINK).getQueryParameter("model_key");
        loadShopWorks(shop);
    }

    private void loadShopWorks(ShopFragment shop) {
        // Each load takes the request queue's next sequence number as its batch id, stores it as
        // Talneno.latest_batch_id and sends it with the request for the shop's current product.
        int batchId = Talneno.getVolleyRequestQueue().getSequenceNumber();
        Talneno.latest_batch_id = batchId;
        NetworkManager.showPublicWorkByModelId(1, shop.currentProductId, true, shop, batchId);
    }

    @Override
    public void displayWorkFragment() {
        // The same shop screen as the promotion, loaded without resetting its product or URL.
        ShopFragment shop = new ShopFragment();
        pushFragment(shop, ShopFragment.TAG);
        getSupportFragmentManager().executePendingTransactions();
        loadShopWorks(shop);
    }

    @Override
    public void goLoginFragment(int flag) {
        mDrawer.closeDrawers();
        // The flag becomes the request code, so it reaches the final branch of onActivityResult.
        startActivityForResult(new Intent(this, LoginActivity.class), flag);
    }

    @Override
    public void cleanHistory() {
        // The stored history is cleared first, then the list on screen if the history screen is
        // present.
        DBManager.clearHistory(this);
        HistoryFragment history = (HistoryFragment) getSupportFragmentManager().findFragmentByTag(HistoryFragment.TAG);
        if (history != null) {
            history.clearUI();
        }
    }

    private void updateAccountImage() {
        String avatar = PrefManager.getUserAvatar(this);
        // The avatar is loaded only when one is stored; otherwise the account image keeps whatever
        // it already shows.
        if (avatar != null && !avatar.equals("")) {
            Picasso.with(this).load(avatar).transform(new RoundedTransformation(150, 4))
                    .placeholder(R.drawable.img_main_new_account_default).into(mAccountImg);
        }
    }

    @Override
    public void onOrderItemChanged() {
        // The cart also changes on worker threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = DBManager.getAllShoppingCartOrders(MainActivity.this).size();
                mCartBadge.setText(String.valueOf(count));
                // The badge shows the number of cart orders and hides itself at zero.
                mCartBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /*------------------------ React Native ----------------------*/

    public void createReactInstanceManager(RelativeLayout progressLayout) {
        // Built only while the static field is null, so later calls, even from another
        // MainActivity, reuse the first manager; the progress view is hidden either way.
        if (mReactInstanceManager == null) {
            mReactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(getApplication())
                    .setBundleAssetName("index.android.bundle")
                    .setJSMainModulePath("index.android")
                    .addPackage(new ReactPackage() {
                        @Override
                        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                            List<NativeModule> modules = new ArrayList<NativeModule>();
                            // RNBridgeModule is the only native module this package adds to the
                            // React context.
                            modules.add(new RNBridgeModule(reactContext));
                            return modules;
                        }
                    })
                    .setUseDeveloperSupport(BuildConfig.DEBUG)
                    .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                    .build();
        }
        // The bundle ships with the app, so nothing is left to wait for.
        progressLayout.setVisibility(View.GONE);
    }

    public void setRnController(ArrayList<View> viewsArray, RelativeLayout mainLayout) {
        // The controller takes mReactInstanceManager as it is at this call.
        mRnController = new RnComponentController(viewsArray, mReactInstanceManager, mainLayout, this);
    }

    public void pushComponent(ReadableMap readableMap) {
        // Pushes and pops are ignored until setRnController has run.
        if (mRnController != null) {
            mRnController.pushComponent(readableMap);
        }
    }

    public void popComponent() {
        if (mRnController != null) {
            mRnController.popComponent();
        }
    }

    /*------------------------ products and the editor ----------------------*/

    @Override
    public void showSelectCategoryFragment(int mode) {
        // Shown as a dialog through show(), not pushed, so it adds no entry to the back stack that
        // pushFragment uses.
        ChooseCategoryFragment category = new ChooseCategoryFragment();
        category.setMode(mode);
        category.show(getSupportFragmentManager(), ChooseCategoryFragment.TAG);
    }

    @Override
    public void showSelectCategoryFragment() {
        // Mode 1 travels through doneSelectCategory and ChooseModelFragment to doneSelectProduct,
        // where any non-zero mode opens the editor.
        showSelectCategoryFragment(1);
    }

    @Override
    public void doneSelectCategory(String key, int mode) {
        ChooseModelFragment.newInstance(key, mode).show(getSupportFragmentManager(), ChooseModelFragment.TAG);
    }

    /**
     * Mode 0 filters the shop list by the model, any other mode designs it.
     */
    @Override
    public void doneSelectProduct(String key, int mode) {
        // Mode 0 with no shop screen present does nothing.
        if (mode != 0) {
            showEditFragment(key);
            return;
        }
        ShopFragment shop = (ShopFragment) getSupportFragmentManager().findFragmentByTag(ShopFragment.TAG);
        if (shop != null) {
            shop.resetShopUrl();
            // The model key is passed for both arguments.
            shop.resetProduct(key, key);
            loadShopWorks(shop);
        }
    }

    @Override
    public void showEditFragment(String modelKey) {
        // A new design: only its model key and the untitled name are set, and it starts with no
        // saved layers.
        Work work = new Work();
        work.model = modelKey;
        work.name = getString(R.string.untitled_design);
        showEditor(work, null);
    }

    @Override
    public void showEditFragment(final Work work) {
        // The preview asks for the editor before it finishes its own pending pop.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The layers are read from the database by the work's uuid when the posted task
                // runs, not when it is posted.
                showEditor(work, DBManager.getLayerFromWork(MainActivity.this, work.uuid));
            }
        });
    }

    private void showEditor(Work work, ArrayList<Layer> layers) {
        // Each call replaces mEditorFragment with a fresh editor for the given work and layers.
        mEditorFragment = new EditorFragment();
        mEditorFragment.setWorkDetailInfo(work);
        mEditorFragment.setLayers(layers);
        pushFragment(mEditorFragment, EditorFragment.TAG);
    }

    @Override
    public boolean isEditorOpening() {
        return mEditorFragment != null && mEditorFragment.isAdded();
    }

    /**
     * The add-layer chooser shows the editor as it was when the user last touched it.
     */
    @Override
    public void onUserInteraction() {
        // Runs on every touch and key. The snapshot is taken only while the editor is shown, the
        // chooser is closed and the content has been laid out. The bitmap is reused while the size
        // stays the same: a 1080 x 1600 content area keeps one ARGB_8888 bitmap of 1080 * 1600 * 4
        // = 6 912 000 bytes, erased and redrawn on each touch.
        super.onUserInteraction();
        int width = mContentView.getWidth();
        int height = mContentView.getHeight();
        if (isEditorOpening() && mEditorFragment.isVisible() && !mEditorFragment.isChooseEditFuctionViewShowing()
                && width > 0 && height > 0) {
            if (Talneno.chooseEditBg == null || Talneno.chooseEditBg.getWidth() != width
                    || Talneno.chooseEditBg.getHeight() != height) {
                Talneno.chooseEditBg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            // Erased first, since drawing onto the reused bitmap would otherwise mix with the
            // previous snapshot.
            Talneno.chooseEditBg.eraseColor(Color.TRANSPARENT);
            mContentView.draw(new Canvas(Talneno.chooseEditBg));
        }
    }

    private void addEditorElement(TextInfo textInfo, Bitmap bitmap, int type, String materialName) {
        // Elements that arrive while no editor is added are dropped.
        if (isEditorOpening()) {
            mEditorFragment.addNewEditorElement(textInfo, bitmap, type, materialName);
        }
    }

    /**
     * Stickers, shapes and the like are named after their drawable.
     */
    private void addDrawableElement(int resId, int type) {
        // The material name is the drawable's entry name, so a resource named sticker_01 is stored
        // as "sticker_01".
        addEditorElement(null, BitmapFactory.decodeResource(getResources(), resId), type,
                getResources().getResourceEntryName(resId));
    }

    public void removeEditorElement(int position) {
        mEditorFragment.removePhotoLayer(position);
    }

    public void showFilterFragment(int position) {
        FilterFragment filter = new FilterFragment();
        // The filter screen gets the editor and the position of the layer it works on, and is
        // stacked over the editor.
        filter.setEditor(mEditorFragment, position);
        pushFragment(filter, FilterFragment.TAG);
    }

    @Override
    public void showCameraActivity() {
        // The picture comes back through onActivityResult's REQUEST_CAMERA branch.
        startActivityForResult(new Intent(this, CameraActivity.class), REQUEST_CAMERA);
    }

    @Override
    public void showSelectPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    /**
     * A white layer the size of the product, coloured afterwards from the layer's edit bar.
     */
    @Override
    public void selectBackgroundColor() {
        // The layer has the product's pixel size, for example 1000 x 2000 at 4 bytes a pixel,
        // which is 8 000 000 bytes.
        Bitmap background = Bitmap.createBitmap(Talneno.modelWidth, Talneno.modelHeight, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.WHITE);
        addEditorElement(null, background, EditorElement.BackgroundColor, "");
    }

    @Override
    public void selectShapes(int resId) {
        addDrawableElement(resId, EditorElement.Shapes);
    }

    @Override
    public void selectCrops(int resId) {
        addDrawableElement(resId, EditorElement.Crops);
    }

    @Override
    public void selectLines(int resId) {
        addDrawableElement(resId, EditorElement.Lines);
    }

    @Override
    public void selectStickers(int resId) {
        addDrawableElement(resId, EditorElement.Stickers);
    }

    @Override
    public void selectColorStickers(int resId) {
        addDrawableElement(resId, EditorElement.ColorStickers);
    }

    @Override
    public void selectTypographys(int resId) {
        addDrawableElement(resId, EditorElement.Typography);
    }

    @Override
    public void selectFrames(int resId) {
        addDrawableElement(resId, EditorElement.Frames);
    }

    @Override
    public void selectTextures(int resId) {
        addDrawableElement(resId, EditorElement.Textures);
    }

    @Override
    public void selectText(TextInfo oldTextInfo, TextInfo newTextInfo, boolean isNewLayout) {
        // A new layout adds a text layer; otherwise the old text element is replaced, and only
        // while an editor is added.
        if (isNewLayout) {
            addEditorElement(newTextInfo, newTextInfo.bitmap, EditorElement.Text, "");
        } else if (isEditorOpening()) {
            mEditorFragment.replaceTextElement(oldTextInfo, newTextInfo, newTextInfo.bitmap, EditorElement.Text, "");
        }
    }

    @Override
    public void showPreviewFragment(Work work, ArrayList<EditorElement> editorElements, String actionId) {
        PreviewFragment preview = new PreviewFragment();
        // The caller's action id goes to the preview unchanged, and these previews also get the
        // editor's current elements.
        preview.setWork(work, actionId);
        preview.setEditorElements(editorElements);
        mPreviewFragment = preview;
        pushFragment(preview, PreviewFragment.TAG);
    }

    /**
     * A design from the gallery or a public work from the shop; its layers stay as saved.
     */
    @Override
    public void showPreviewFragment(Work work) {
        PreviewFragment preview = new PreviewFragment();
        // Public works open with action id "shop", all others with "create".
        preview.setWork(work, work.isPublicWork ? "shop" : "create");
        mPreviewFragment = preview;
        pushFragment(preview, PreviewFragment.TAG);
    }

    @Override
    public void onLeavePreview() {
        mPreviewFragment = null;
        // The editor, if still added, is told that it is on top again.
        if (isEditorOpening()) {
            mEditorFragment.onEditorEneter();
        }
    }

    /*------------------------ cart, checkout and payment ----------------------*/

    @Override
    public void showShoppingCartFragment() {
        // Pushed over the current screen; the empty cartEntryPoint makes the cart's back key
        // return to the screen underneath.
        pushFragment(new CartFragment(), CartFragment.TAG);
        cartEntryPoint = "";
    }

    @Override
    public void skipPreUploadLayers() {
        if (mCheckoutFragment != null) {
            mCheckoutFragment.fakeUploadOrder();
        }
    }

    @Override
    public void showAddressBookFragment(String mode) {
        // Remembered until selectAddress; any mode other than "bill" fills the shipping address.
        mAddressMode = mode;
        pushFragment(new AddressBookFragment(), AddressBookFragment.TAG);
    }

    /**
     * The address chosen in the address book, for the side of the checkout it was opened for.
     */
    public void selectAddress(AddressItem address) {
        if (mCheckoutFragment != null) {
            if ("bill".equals(mAddressMode)) {
                mCheckoutFragment.setBillToAddress(address);
            } else {
                mCheckoutFragment.setShipToAddress(address);
            }
        }
        // The address book is popped whether or not a checkout exists.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void resetCheckoutPayment() {
        if (mCheckoutFragment != null) {
            mCheckoutFragment.enablePayButton();
        }
    }

    /**
     * order is the JSON of {"order": ...} whose payment method is to be changed.
     */
    public void showRepayFragment(String order) {
        RepayFragment repay = new RepayFragment();
        Bundle args = new Bundle();
        args.putString("repayOrder", order);
        repay.setArguments(args);
        // The literal tag matters less than the class: ACTION_ORDER_CREATED checks whether a
        // RepayFragment is on top.
        pushFragment(repay, "RepayFragment");
    }

    /**
     * The step after an order is created: the card form, the payment page, or the order itself
     * with what is left to pay.
     */
    private void startPayment(History order, String content) throws JSONException {
        // A null or unknown payment method falls through to the order detail, because the equals
        // calls are made on the string constants.
        String method = order.getPayment();
        if ("stripe".equals(method)) {
            CreditCardFragment card = new CreditCardFragment();
            Bundle args = new Bundle();
            args.putSerializable("OrderHistory", order);
            card.setArguments(args);
            pushFragment(card, CreditCardFragment.TAG);
        } else if ("neweb/alipay".equals(method)) {
            // The Alipay page URL comes from order.payment_info.url of the raw reply; a missing
            // key throws JSONException, which handleResponse catches.
            String url = new JSONObject(content).getJSONObject("order").getJSONObject("payment_info").getString("url");
            pushFragment(WebViewFragment.createAliPayPage(url, getString(R.string.shopping_cart_check_ali_pay), order), WebViewFragment.TAG);
        } else {
            showHistoryDetailFragment(order);
        }
    }

    /*------------------------ history ----------------------*/

    @Override
    public void showHistoryDetailFragment(History history) {
        HistoryDetailFragment detail = new HistoryDetailFragment();
        detail.setHistoryDetailInfo(history);
        pushFragment(detail, HistoryDetailFragment.TAG);
    }

    @Override
    public void showPaymentHelp(String key) {
        // "neweb/atm" opens the bank help page, and any other key opens a list of four store
        // pages.
        if (key.equals("neweb/atm")) {
            pushFragment(WebViewFragment.createSimplePage(Talneno.HTML_HELP_BANK, getString(R.string.shopping_cart_check_atm)), WebViewFragment.TAG);
        } else {
            final String[] pages = {Talneno.HTML_HELP_MMK_FAMI, Talneno.HTML_HELP_MMK_7, Talneno.HTML_HELP_MMK_OK, Talneno.HTML_HELP_MMK_HI};
            new AlertDialog.Builder(this).setItems(R.array.payment_help_mmk_stores, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The tapped position indexes pages, so the payment_help_mmk_stores array must
                    // list the same four stores in this order.
                    pushFragment(WebViewFragment.createSimplePage(pages[which], getString(R.string.shopping_cart_check_mmk)), WebViewFragment.TAG);
                }
            }).show();
        }
    }

    /*------------------------ gallery, profile and help ----------------------*/

    @Override
    public void showEditProfileFragment() {
        pushFragment(new EditProfileFragment(), EditProfileFragment.TAG);
    }

    @Override
    public void showAboutApp() {
        pushFragment(new HelpAboutAppFragment(), HelpAboutAppFragment.TAG);
    }

    @Override
    public void showShareApp() {
        pushFragment(new HelpShareAppFragment(), HelpShareAppFragment.TAG);
    }

    @Override
    public void showRateApp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    @Override
    public void showFAQWebView() {
        pushFragment(new HelpFAQFragment(), HelpFAQFragment.TAG);
    }

    @Override
    public void showPrivacyPolicy() {
        pushFragment(new HelpPrivacyPolicyFragment(), HelpPrivacyPolicyFragment.TAG);
    }

    @Override
    public void showTermsOfService() {
        pushFragment(new HelpTermsOfServiceFragment(), HelpTermsOfServiceFragment.TAG);
    }

    /*------------------------ results ----------------------*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and photo results add a layer only on RESULT_OK; a picked photo is decoded
        // downsampled for the product's width and height.
        if (requestCode == REQUEST_CAMERA) {
            // CameraView leaves the picture in Talneno.snapshotBitmap.
            if (resultCode == RESULT_OK) {
                addEditorElement(null, Talneno.snapshotBitmap, EditorElement.Camera, "");
            }
        } else if (requestCode == REQUEST_PHOTO) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                addEditorElement(null, Talneno.decodeSampledBitmapFromURI(this, data.getData(),
                        Talneno.modelWidth, Talneno.modelHeight), EditorElement.Photo, "");
            }
        } else {
            // Back from LoginActivity.
            mMenuView.updateLoginUI();
            // This branch runs for every other request code and any result, so the menu and avatar
            // refresh even after a cancelled login.
            updateAccountImage();
            // Only a successful login asked for by checkout continues: the cart is looked up
            // before switchFragment(8) hides it under the checkout, and checkout already exists
            // when the upload starts, since that mode runs its transaction at once.
            if (requestCode == LOGIN_FOR_CHECKOUT && resultCode == RESULT_OK) {
                CartFragment cart = (CartFragment) getSupportFragmentManager().findFragmentByTag(CartFragment.TAG);
                switchFragment(8);
                if (cart != null) {
                    cart.preUploadLayers();
                }
            }
        }
    }

    /**
     * @return the order of a {"order": ...} reply, or null when there is none.
     */
    private History parseOrder(String content) {
        try {
            // Gson maps the "order" object onto History; a body that isn't JSON, or one without an
            // "order" object, gives null.
            return new Gson().fromJson(new JSONObject(content).getJSONObject("order").toString(), History.class);
        } catch (JSONException e) {
            return null;
        }
    }

    private void handleResponse(Bundle data) {
        // Missing keys read as 0 and null. Only 2xx statuses count as success, so 201 succeeds
        // while 0, 302 or 422 fail.
        int action = data.getInt(NetworkManager.RES_ACTION);
        int status = data.getInt(NetworkManager.RES_STATUS_CODE);
        String content = data.getString(NetworkManager.RES_CONTENT);
        boolean success = status >= 200 && status < 300;
        Log.d(TAG, "action " + action + ", status " + status);
        try {
            switch (action) {
            case NetworkManager.ACTION_OPEN_LOADING_PROGRESS:
                // The cart started uploading a work.
                if (mCheckoutFragment != null) {
                    mCheckoutFragment.setPayButton(getString(R.string.custom_product_uploading));
                }
                break;
            case NetworkManager.ACTION_CREATE_LAYERS:
                // A work is uploaded: its layers follow, one message each.
                if (mCheckoutFragment == null) {
                    break;
                }
                if (success) {
                    String workUuid = new JSONObject(content).getJSONObject("work").getString("uuid");
                    // The work is recorded so that it is finished once every layer is in; its
                    // layers are read from the local database by the uuid in the reply.
                    mUploadedWorks.add(workUuid);
                    for (Layer layer : DBManager.getLayerFromWork(this, workUuid)) {
                        NetworkManager.doAddLayerToWork(mHandler, layer);
                    }
                } else {
                    // A failed work upload leaves both layer counters unchanged.
                    mCheckoutFragment.uploadImageFailed();
                }
                break;
            case NetworkManager.ACTION_SHOW_WORK:
                // One layer is uploaded. The cart set mLayersCreated and mLayersRemains to the
                // number of layers of all its works.
                if (mCheckoutFragment == null) {
                    break;
                }
                if (success) {
                    mLayersRemains--;
                    // Integer progress: with 8 layers created and 6 left after the decrement, (8 -
                    // 6) * 100 / 8 = 25.
                    mCheckoutFragment.setCheckoutProgressBar((mLayersCreated - mLayersRemains) * 100 / mLayersCreated);
                    // At zero every recorded work is finished, the list is cleared, and checkout
                    // is told that the upload is done and payment can start.
                    if (mLayersRemains == 0) {
                        for (String workUuid : mUploadedWorks) {
                            ApiWork.doFinishWork(mHandler, workUuid);
                        }
                        mUploadedWorks.clear();
                        mCheckoutFragment.uploadCustomImageFinish();
                        mCheckoutFragment.enablePayButton();
                    }
                } else {
                    mCheckoutFragment.uploadImageFailed();
                }
                break;
            case NetworkManager.ACTION_SHOW_WORK_RESULT:
                // A public work with its layers: shown like a work picked in the shop.
                if (success) {
                    Work work = new Work(new JSONObject(content).getJSONObject("work"));
                    work.isPublicWork = true;
                    // The cover is fetched at its normal size by the shop's task, with this
                    // activity passed in twice.
                    new ShopFragment.GetWorkBitmapFromURLTask(this, work, this).execute(work.coverImageURL[Work.COVER_IMG_NORMAL]);
                }
                break;
            case NetworkManager.ACTION_GET_ALL_ORDERS:
                HistoryFragment historyFragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag(HistoryFragment.TAG);
                // The list is updated only when the history screen is present.
                if (success && historyFragment != null) {
                    ArrayList<History> histories = new Gson().fromJson(new JSONObject(content).getJSONArray("orders").toString(),
                            new TypeToken<ArrayList<History>>() {}.getType());
                    historyFragment.updateUI(histories);
                }
                break;
            case NetworkManager.ACTION_GET_ORDER:
                if (success) {
                    showHistoryDetailFragment(parseOrder(content));
                }
                break;
            case NetworkManager.ACTION_ORDER_CREATED:
                History order = parseOrder(content);
                if (!success || order == null) {
                    break;
                }
                // A new order takes the cart's items; a repaid one already has its own.
                if (!(getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof RepayFragment)) {
                    // The stored copy is deleted before it is written, so an order uuid already
                    // stored is replaced rather than added twice; the badge is refreshed after.
                    DBManager.deleteHistory(this, order.getUuid());
                    DBManager.createHistory(this, order, order.getPayment());
                    onOrderItemChanged();
                }
                // A JSONException from startPayment falls to the catch below.
                startPayment(order, content);
                break;
            case NetworkManager.ACTION_ORDER_PAID:
            case NetworkManager.ACTION_PINGPP_ORDER_PAID:
                if (!success) {
                    break;
                }
                History paid = parseOrder(content);
                if (paid == null) {
                    // Without an order in the reply, the History that the message carries under
                    // "history" is used.
                    paid = (History) data.getSerializable("history");
                }
                DBManager.updateHistory(paid.getUuid(), paid.getStatus());
                // The next checkout makes a new order.
                Talneno.order_uuid = null;
                mCheckoutFragment = null;
                // The whole stack is popped, and the order detail is then stacked over the current
                // tab's root screen.
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showHistoryDetailFragment(paid);
                break;
            }
        } catch (JSONException e) {
            // A JSON failure in any case skips the rest of that case and is logged and reported to
            // Instabug.
            e.printStackTrace();
            instabug.reportException(e);
        }
    }
}
