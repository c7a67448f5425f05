/*
 * Robolectric tests that start the app through AppSupport and check the React Native tabs: the
 * home tab's language dialog, the shop and my-account tabs with their tab highlighting,
 * sub-screens pushed and popped through the bridge module, and two image downloads run at once.
 * freshInstall runs before each test and clears the preferences and the recorded alert dialogs, so
 * every test starts as a new install. The helpers collect the ReactRootView module names in a
 * fragment's views, tap a tab and wait for its fragment, read a tab text's colour, and read the
 * latest dialog's message.
 */
package com.talneno;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.talneno.activity.MainActivity;
import com.talneno.fragment.react.MainFragment;
import com.talneno.fragment.react.MyAccountFragment;
import com.talneno.fragment.react.ShopRnFragment;
import com.talneno.manager.PrefManager;
import com.talneno.me.R;
import com.talneno.reactnative.RNBridgeModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab bar's React Native tabs (home with its language notice, shop, my account). */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * Compared exactly with the shown dialog's message, so any change in its wording fails the
     * notice tests.
     */
    private static final String CHINESE_NOTICE = "To provide better service locally, all campaigns in talneno are now in Chinese.";
    private static final String JAPANESE_NOTICE = "To provide better service locally, all campaigns in talneno are now in Japanese.";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() {
        // Clears what an earlier test stored, such as the country set in the language cases, which
        // would otherwise change which notice this test sees.
        PrefManager.clearAll(app);
        // Without this, getLatestAlertDialog could return a dialog that an earlier test raised.
        ShadowAlertDialog.reset();
    }

    /** The React Native components that a fragment's view runs. */
    private static List<String> components(View view) {
        // Depth-first in child order, so a pushed screen's root follows the one it was pushed
        // over; a ReactRootView's own children are not searched, and a null or plain view gives an
        // empty list.
        List<String> names = new ArrayList<String>();
        if (view instanceof ReactRootView) {
            names.add(((ReactRootView) view).getJSModuleName());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                names.addAll(components(((ViewGroup) view).getChildAt(i)));
            }
        }
        return names;
    }

    private static <T extends Fragment> T tap(MainActivity main, int tab, Class<T> type) throws InterruptedException {
        // AppSupport.shown is taken to return the fragment of that type once it is on screen.
        main.findViewById(tab).performClick();
        return AppSupport.shown(main, type);
    }

    private static int colour(MainActivity main, int tabText) {
        // The cast needs a TextView id, which is why the account test passes main_tab_account_text
        // rather than main_tab_account.
        return ((TextView) main.findViewById(tabText)).getCurrentTextColor();
    }

    private static String notice() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as no notice, so after the user has answered, this returns
        // null.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void homeTabShowsTheLanguageNoticeOnce() throws Exception {
        MainActivity main = AppSupport.startApp();
        MainFragment home = AppSupport.shown(main, MainFragment.class);
        assertEquals(List.of("talnenoRN"), components(home.getView()));
        // Kept so its showing state can be checked after it is answered.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(CHINESE_NOTICE, notice());
        // Not cancelable, so back or a tap outside cannot dismiss it; only an answer closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        AppSupport.answer(true);
        assertFalse(dialog.isShowing());

        // From here notice() only sees dialogs raised by the tab switches below.
        ShadowAlertDialog.reset();
        tap(main, R.id.main_tab_design, com.talneno.fragment.HomeFragment.class);
        tap(main, R.id.main_tab_home, MainFragment.class);
        // Coming back to home after another tab raises no second notice.
        assertNull(notice());
    }

    @Test
    public void languageNoticeFollowsTheCountryAndTheDeviceLanguage() throws Exception {
        // {stored country, device language, notice}
        String[][] cases = {{"JP", "en-rUS", JAPANESE_NOTICE}, {"JP", "ja-rJP", null}, {"TW", "zh-rTW", null}};
        for (String[] c : cases) {
            PrefManager.clearAll(app);
            PrefManager.setCountryCode(app, c[0]);
            // Sets the device locale for the start below; each case sets its own, so the previous
            // case's locale does not leak.
            RuntimeEnvironment.setQualifiers(c[1]);
            ShadowAlertDialog.reset();
            AppSupport.startApp();
            // The message names the case, so "JP en-rUS" identifies which row failed; a JP country
            // on an English device gets the Japanese notice, while a device already in that
            // language (ja-rJP, zh-rTW) gets none.
            assertEquals(c[0] + " " + c[1], c[2], notice());
        }
    }

    @Test
    public void shopTabShowsTheReactNativeShop() throws Exception {
        MainActivity main = AppSupport.startApp();
        ShopRnFragment shop = tap(main, R.id.main_tab_shop, ShopRnFragment.class);
        assertEquals(List.of("Shop"), components(shop.getView()));
        assertEquals(main.getResources().getColor(R.color.common_green), colour(main, R.id.main_tab_shop));
        assertEquals(Color.DKGRAY, colour(main, R.id.main_tab_home));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_bar).getVisibility());
    }

    @Test
    public void myAccountTabShowsTheReactNativeAccount() throws Exception {
        MainActivity main = AppSupport.startApp();
        MyAccountFragment account = tap(main, R.id.main_tab_account, MyAccountFragment.class);
        assertEquals(List.of("MyAccount"), components(account.getView()));
        assertEquals(main.getResources().getColor(R.color.common_green), colour(main, R.id.main_tab_account_text));
        assertEquals(Color.DKGRAY, colour(main, R.id.main_tab_home));
    }

    @Test
    public void reactNativeScreensPushAndPopTheirSubScreens() throws Exception {
        MainActivity main = AppSupport.startApp();
        MainFragment home = AppSupport.shown(main, MainFragment.class);
        RNBridgeModule bridge = AppSupport.bridge();
        WritableMap props = Arguments.createMap();
        props.putString("uuid", "6f1c2a4e-1b7d-4c61-9a0e-2d5b8e1f0a01");
        // JavaScript numbers reach native code as doubles, so the count is sent as one.
        props.putDouble("count", 2);
        WritableMap component = Arguments.createMap();
        component.putString("component", "WorkDetail");
        component.putMap("props", props);

        bridge.pushComponent(component);
        AppSupport.idle();
        // The pushed root is added after the home root inside the same fragment view.
        assertEquals(List.of("talnenoRN", "WorkDetail"), components(home.getView()));

        bridge.popComponent();
        // Several idle rounds, so work that one round posts to the main looper runs in the next
        // before the views are checked.
        for (int i = 0; i < 3; i++) {
            AppSupport.idle();
        }
        assertEquals(List.of("talnenoRN"), components(home.getView()));
        // Popping the sub-screen leaves the home fragment itself on screen.
        assertTrue(home.isVisible());
    }

    @Test
    public void imageDownloadsStartedTogetherBothSaveTheirFiles() throws Exception {
        AppSupport.startApp();
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        // The test expects the downloads to be saved under this directory, so it is created first.
        dir.mkdirs();
        String images = AppSupport.backend().host().replace("/api", "/images/");
        // One slot per download; each callback writes only its own, and waitFor ends once both
        // have replied.
        Object[][] replies = new Object[2][];
        AppSupport.bridge().imageDownload(images + "banner_1.png", args -> replies[0] = args);
        AppSupport.bridge().imageDownload(images + "banner_2.png", args -> replies[1] = args);
        AppSupport.waitFor(() -> replies[0] != null && replies[1] != null);
        // A null first callback argument means the download reported no error.
        assertNull(replies[0][0]);
        assertNull(replies[1][0]);
        assertTrue(new File(dir, "banner_1.png").isFile());
        assertTrue(new File(dir, "banner_2.png").isFile());
    }
}
