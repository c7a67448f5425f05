/*
 * Builds the app's side menu as a scrolling column of MenuItemView rows and keeps its
 * login-dependent rows in step with the stored user. The hosting context must implement
 * CallbackListener, and most rows just pass a fragment number to it; the design row opens a
 * category-choosing dialog fragment instead. initView fills the column in a fixed order, then
 * calls updateLoginUI, which decides from the stored user name whether to show the user row and
 * whether the last row logs in or out. A confirmed logout clears stored profile data and the local
 * database and ends QQ, Twitter and Facebook sessions. It then calls updateLoginUI again so the
 * menu flips to its logged-out form.
 */
package com.talneno.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talneno.dao.Banner;
import com.talneno.fragment.products.ChoosingCategoryFragment;
import com.talneno.manager.DBManager;
import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.Talneno;
import com.talneno.me.R;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.squareup.picasso.Picasso;
import com.tencent.tauth.Tencent;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Fabric;

/**
 * A ScrollView holds one direct child, so every row lives in linearLayout inside the inflated
 * layout, and that layout is added as the single child.
 */
public class MenuView extends ScrollView {

    /**
     * Column the rows are appended to, in the order initView adds them, which is the order they
     * appear on screen.
     */
    private LinearLayout linearLayout;
    /**
     * Kept as fields because updateLoginUI changes them after construction: userView is shown or
     * hidden, and logoutView is retitled and rewired between its login and logout forms.
     */
    private MenuItemView userView, logoutView;
    /**
     * The host context cast to the callback type; each row that changes screen goes through it.
     */
    private CallbackListener mListener;
    Context mContext;
    /**
     * Only assigned during a confirmed logout, to end a QQ session.
     */
    Tencent mTencent;
    /**
     * Public and set from outside this class; the logout confirmation writes the default account
     * picture into it without a null check, so the owner must assign it before a user can log out.
     */
    public ImageView accountImg;

    /**
     * All three constructors store the context and build the rows the same way, so inflation from
     * XML and creation in code give the same menu.
     */
    public MenuView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        // Throws ClassCastException unless the context implements CallbackListener; the design row
        // below also casts it to FragmentActivity, so the host must be both.
        mListener = (CallbackListener) context;

        // Inflated without a parent; it becomes this view's child only at the addView call after
        // all rows are built.
        View view = LayoutInflater.from(context).inflate(R.layout.view_menu, null);
        linearLayout = (LinearLayout) view.findViewById(R.id.menu_layout);

        userView = new MenuItemView(context);
        // updateLoginUI sets the title again after a login.
        userView.setTitle(PrefManager.getUserName(context));
        // Added first so it sits at the top; updateLoginUI hides it when nobody is logged in.
        linearLayout.addView(userView);
        Log.d("mv", " initView 1");
        MenuItemView designView = new MenuItemView(context);
        designView.setIcon(R.drawable.icon_sidemenu_design);
        designView.setTitle(context.getResources().getString(R.string.menu_item_design));
        // Unlike the other rows, this one does not go through switchFragment; it shows a
        // category-choosing dialog fragment on the host's support fragment manager with its filter
        // turned off.
        designView.setAction(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChoosingCategoryFragment chooseCateFrag= new ChoosingCategoryFragment();
                chooseCateFrag.setFilter(false);
                FragmentManager fm = ((FragmentActivity)mListener).getSupportFragmentManager();
                chooseCateFrag.show(fm, "category");
            }
        });
        linearLayout.addView(designView);
        MenuItemView shopView = new MenuItemView(context);
        shopView.setIcon(R.drawable.icon_sidemenu_shop);
        shopView.setTitle(context.getResources().getString(R.string.menu_item_shop));
        shopView.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row passes a fixed number to switchFragment: shop 6, gallery 1, cart 2,
                // history 3, settings 4, help 5, and a promotion row 7; the host maps them to
                // screens.
                mListener.switchFragment(6);
            }
        });
        linearLayout.addView(shopView);
        MenuItemView galleryView = new MenuItemView(context);
        galleryView.setIcon(R.drawable.icon_sidemenu_gallery);
        galleryView.setTitle(context.getResources().getString(R.string.menu_item_gallery));
        galleryView.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.switchFragment(1);
            }
        });
        linearLayout.addView(galleryView);

        MenuItemView shoppingView = new MenuItemView(context);
        shoppingView.setIcon(R.drawable.icon_sidemenu_shopping);
        shoppingView.setTitle(context.getResources().getString(R.string.menu_item_shopping_cart));
        shoppingView.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.switchFragment(2);
            }
        });
        linearLayout.addView(shoppingView);

        MenuItemView historyView = new MenuItemView(context);
        historyView.setIcon(R.drawable.icon_sidemenu_history);
        historyView.setTitle(context.getResources().getString(R.string.menu_item_history));
        historyView.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.switchFragment(3);
            }
        });
        linearLayout.addView(historyView);
        MenuItemView settingView = new MenuItemView(context);
        settingView.setIcon(R.drawable.icon_sidemenu_settings);
        settingView.setTitle(context.getResources().getString(R.string.menu_item_setting));
        settingView.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.switchFragment(4);
            }
        });
        linearLayout.addView(settingView);
        MenuItemView helpView = new MenuItemView(context);
        helpView.setIcon(R.drawable.icon_sidemenu_help);
        helpView.setTitle(context.getResources().getString(R.string.menu_item_help));
        helpView.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.switchFragment(5);
            }
        });
        // A long press on help shows the "registration_id" value from default shared preferences
        // in a cancelable dialog; if none is stored, the message is null.
        helpView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(getContext());
                String mGcmRegid = prefs.getString("registration_id", null);
                builder.setTitle("Debug! , click outside to remove");
                builder.setMessage(mGcmRegid);
                builder.setCancelable(true);
                builder.create().show();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
        linearLayout.addView(helpView);

        // The banner section appears only when Talneno.BANNER is non-null and longer than three
        // characters; otherwise neither the header row nor any promotion row is added. The header
        // row itself has no action.
        if (Talneno.BANNER != null && Talneno.BANNER.length() > 3) {
            MenuItemView bannerView = new MenuItemView(context);
            bannerView.setIcon(R.drawable.icon_sidemenu_buy);
            bannerView.setTitle(context.getResources().getString(R.string.menu_item_banner));
            linearLayout.addView(bannerView);

            // One indented row per entry in Talneno.BANNERS, each given a margin of 50 through
            // setMargin.
            for (int i = 0; i < Talneno.BANNERS.size(); i++) {
                // Final so the click listener below can capture this entry for its own row.
                final Banner banner = Talneno.BANNERS.get(i);
                MenuItemView promoteView = new MenuItemView(context);
                promoteView.setIcon(R.drawable.icon_sidemenu_promo);
                promoteView.setTitle(banner.getName());
                promoteView.setMargin(50);
                promoteView.setAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writes the chosen banner's image URL and deep link into shared static
                        // fields before switching, so the screen opened by number 7 can read them;
                        // after a click, BANNER holds that URL until something changes it.
                        Talneno.BANNER = banner.getImageUrl();
                        Talneno.DEEP_LINK = banner.getDeeplink();
                        mListener.switchFragment(7);
                    }
                });
                linearLayout.addView(promoteView);
            }

        }

        logoutView = new MenuItemView(context);
        logoutView.setIcon(R.drawable.icon_sidemenu_logout);
        logoutView.setTitle(context.getResources().getString(R.string.menu_item_logout));
        // This first action ends only the Facebook login; updateLoginUI at the end of initView
        // replaces it in either branch with the login or logout action.
        logoutView.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection, a non-cancelable dialog whose OK button does nothing is
                // shown and the action stops there.
                if (!NetworkManager.isNetworkConnectionAvailable()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(mContext.getResources().getString(R.string.no_internet))
                            .setCancelable(false)
                            .setPositiveButton(mContext.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }
                LoginManager.getInstance().logOut();
            }
        });
        linearLayout.addView(logoutView);

        // Attaches the inflated layout as this ScrollView's single child, then applies the current
        // login state to the user row and the last row.
        addView(view);
        updateLoginUI();
    }

    /**
     * Chooses between the logged-in and logged-out forms from the stored user name and rewires the
     * last row to match. It runs at the end of initView and again after a confirmed logout; being
     * public, it can also be called from outside to refresh the menu.
     */
    public void updateLoginUI() {
        Log.d("mv", " updateUI 1");
        // Guards calls made before initView has created the last row.
        if(logoutView == null){
            Log.d("mv", " updateUI 2");
            return;
        }
        // Logged in means the stored name is neither "guest" in any letter case nor blank after
        // trimming; for example "Guest" or "  " both give the logged-out form. The name is
        // dereferenced directly, so PrefManager must return a non-null string.
        if (!PrefManager.getUserName(getContext()).equalsIgnoreCase("guest") && !TextUtils.isEmpty(PrefManager.getUserName(getContext()).trim())) {
            userView.setVisibility(View.VISIBLE);
            userView.setTitle(PrefManager.getUserName(getContext()));
            String avatar_path = PrefManager.getUserAvatar(getContext());
            // The avatar is loaded only for a non-empty path; otherwise the user row keeps
            // whatever icon it had. The default user icon shows while loading and if loading
            // fails.
            if (avatar_path != null && !avatar_path.equals("")) {

                Picasso.with(getContext())
                        .load(avatar_path)
                        .transform(new RoundedTransformation(150, 4))
                        .placeholder(R.drawable.icon_sidemenu_userdefault)
                        .error(R.drawable.icon_sidemenu_userdefault)
                        .into(userView.getIcon());
            }
            Log.d("mv", " updateUI 4");
            logoutView.setIcon(R.drawable.icon_sidemenu_logout);
            logoutView.setTitle(getContext().getResources().getString(R.string.menu_item_logout));
            // Logged-in action: offline, it only shows the no-internet notice; online, it asks for
            // confirmation before logging out.
            logoutView.setAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkManager.isNetworkConnectionAvailable()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(getContext().getResources().getString(R.string.no_internet))
                                .setCancelable(false)
                                .setPositiveButton(getContext().getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(R.string.logout_warning);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.menu_item_logout, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Blanking the stored user fields makes the final updateLoginUI
                                // call see an empty name, so the menu switches to the logged-out
                                // form.
                                PrefManager.setUserFBUserId(getContext(), "");
                                PrefManager.setUserName(getContext(), "");
                                PrefManager.setUserFirstName(getContext(), "");
                                PrefManager.setUserLastName(getContext(), "");
                                PrefManager.setUserEmail(getContext(), "");
                                PrefManager.setUserFbAccessToken(getContext(), "");
                                PrefManager.setUserFBExpirationTimestamp(getContext(), "");
                                PrefManager.setUserAvatar(getContext(), "");
                                // Clears the local database along with the stored profile.
                                DBManager.clearAll(getContext());
                                // Ends the Facebook login when Talneno.hasFB reports one.
                                if (Talneno.hasFB()) {
                                    LoginManager.getInstance().logOut();
                                }
                               /*
                                QQ logout
                                */
                                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
                                // A QQ logout is sent only when the newly created instance reports
                                // a valid session.
                                if (mTencent.isSessionValid()) {

                                    mTencent.logout(mContext);
                                    Log.d("mv", "QQ logout");

                                }
                               /*
                                Twitter logout
                                */
                                CookieSyncManager.createInstance(mContext);
                                CookieManager cookieManager = CookieManager.getInstance();
                                cookieManager.removeSessionCookie();
                                String TWITTER_KEY;
                                // Debug mode selects a separate key and secret pair for the
                                // Twitter configuration.
                                if(Talneno.DEBUG_MODE)
                                    TWITTER_KEY = "YOUR_DEBUG_TWITTER_KEY";
                                else
                                    TWITTER_KEY = "YOUR_TWITTER_KEY";
                                String twitterSecret;
                                if(Talneno.DEBUG_MODE)
                                    twitterSecret="YOUR_DEBUG_TWITTER_SECRET";
                                else
                                    twitterSecret = "YOUR_TWITTER_SECRET";
                                TwitterAuthConfig authConfig =  new TwitterAuthConfig(TWITTER_KEY, twitterSecret);
                                // Fabric is initialized with the Twitter kit here so that
                                // Twitter.getSessionManager can be called on the next line.
                                Fabric.with(getContext(), new Twitter(authConfig));
                                SessionManager<TwitterSession> mTwitterSession = Twitter.getSessionManager();
                                // The active Twitter session is cleared and Twitter is logged out
                                // only when a session manager is returned.
                                if(mTwitterSession!=null) {
                                    mTwitterSession.clearActiveSession();
                                    Twitter.logOut();
                                }
                             /*
                                Facebook logout
                                */
                                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                // Logs out of Facebook only when an access token is current.
                                if (accessToken != null){
                                    LoginManager.getInstance().logOut();
                                }
                                // The host clears its history, the account image goes back to the
                                // default picture, and the menu is refreshed into its logged-out
                                // form.
                                mListener.cleanHistory();
                                accountImg.setImageDrawable(getContext().getResources().getDrawable(R.drawable.img_main_new_account_default));
                                updateLoginUI();
                            }
                        });
                        // Cancel closes the dialog and leaves all stored data untouched.
                        builder.setNegativeButton(R.string.work_list_delete_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    }

                }
            });
        } else {
            // Logged-out form: the user row is hidden, and the last row becomes a login row with
            // the default user icon.
            userView.setVisibility(View.GONE);
            Log.d("mv", " updateUI 3");
            logoutView.setIcon(R.drawable.icon_sidemenu_userdefault);
            logoutView.setTitle(getContext().getResources().getString(R.string.menu_item_login));
            logoutView.setAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkManager.isNetworkConnectionAvailable()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(getContext().getResources().getString(R.string.no_internet))
                                .setCancelable(false)
                                .setPositiveButton(getContext().getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // Online, the host is asked to open its login screen with type 1.
                        mListener.goLoginFragment(1);
                    }
                }
            });
        }

    }

    /**
     * Implemented by the context the menu is created with. switchFragment and goLoginFragment
     * receive the numbers the rows pass, and cleanHistory runs after a confirmed logout.
     */
    public interface CallbackListener {
        void switchFragment(int type);

        void showSelectCategoryFragment();

        void goLoginFragment(int type);

        void cleanHistory();
    }

}
