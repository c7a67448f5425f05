/*
 * Tests the side menu of MainActivity: its titles for a logged-out and a logged-in user, opening
 * the shop, and the last entry, which reads "Log in" or "Log out". Before each test the prefs are
 * cleared and Robolectric's record of dialogs is reset, so dialog() returns only a dialog shown by
 * the current test. The login entry is tried with and without a network. Logout is tried cancelled
 * and confirmed, and checked through the user prefs and the private works DBManager keeps.
 */
package com.talneno;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talneno.activity.LoginActivity;
import com.talneno.activity.MainActivity;
import com.talneno.dao.Work;
import com.talneno.fragment.react.ShopRnFragment;
import com.talneno.manager.DBManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu, its promotions, and the login entry that turns into logout. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() {
        PrefManager.clearAll(app);
        // Without the reset, getLatestAlertDialog could return a dialog left by an earlier test.
        ShadowAlertDialog.reset();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void menuListsItsItemsAndPromotions() throws Exception {
        MainActivity main = AppSupport.startApp();
        assertEquals(List.of("Design", "Shop", "Gallery", "Shopping cart", "Order history", "Settings", "Help",
                "Promotions", "New cases", "Mugs", "Log in"), Taps.menuTitles(main));

        Taps.menu(main, "Shop");
        AppSupport.shown(main, ShopRnFragment.class);
    }

    @Test
    public void loginEntryOpensTheLoginOnlyOnline() throws Exception {
        MainActivity main = AppSupport.startApp();
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The current network info is saved first; a null active network makes the app offline.
        shadowOf(network).setActiveNetworkInfo(null);
        Taps.menu(main, "Log in");
        assertEquals(main.getString(R.string.no_internet), shadowOf(dialog()).getMessage().toString());
        // Offline, the entry only shows the no-internet dialog and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        AppSupport.answer(true);

        shadowOf(network).setActiveNetworkInfo(online);
        Taps.menu(main, "Log in");
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Online, LoginActivity is started for a result with request code 1.
        assertEquals(1, login.requestCode);
    }

    @Test
    public void logoutAfterConfirmingClearsTheUser() throws Exception {
        // A stored name and email start the app logged in, so the menu shows the name first and
        // "Log out" last.
        PrefManager.setUserName(app, "Lin");
        PrefManager.setUserEmail(app, "lin@talneno.com");
        Work work = new Work();
        work.uuid = "0f9e8d7c-1111-2222-3333-444455556666";
        work.name = "My mug";
        work.type = "0";
        work.author = "Lin";
        work.model = "mugs";
        // One private work is stored so the test can see the logout delete it.
        DBManager.createWork(app, work);
        MainActivity main = AppSupport.startApp();
        List<String> titles = Taps.menuTitles(main);
        assertEquals("Lin", titles.get(0));
        assertEquals("Log out", titles.get(titles.size() - 1));

        Taps.menu(main, "Log out");
        assertEquals("Log out now?", shadowOf(dialog()).getMessage().toString());
        // Cancelling keeps the name and the stored work.
        AppSupport.answer(false);
        assertEquals("Lin", PrefManager.getUserName(app));
        assertEquals(1, DBManager.getPrivateWorks(app).size());

        Taps.menu(main, "Log out");
        AppSupport.answer(true);
        // Confirming sets the name and email to "" and deletes the private works; the rebuilt menu
        // ends with "Log in" again.
        assertEquals("", PrefManager.getUserName(app));
        assertEquals("", PrefManager.getUserEmail(app));
        assertTrue(DBManager.getPrivateWorks(app).isEmpty());
        titles = Taps.menuTitles(main);
        assertFalse(titles.contains("Lin"));
        assertEquals("Log in", titles.get(titles.size() - 1));
    }
}
