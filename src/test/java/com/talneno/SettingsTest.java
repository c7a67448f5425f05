/*
 * Checks the news push switch of the settings screen: on for a fresh install, written to
 * PrefManager when tapped, and shown in the same state after a second app start. newsSwitch only
 * finds the switch on a SettingFragment that is already shown; callers reach it through the side
 * menu first.
 */
package com.talneno;

import android.widget.Switch;

import com.talneno.activity.MainActivity;
import com.talneno.fragment.SettingFragment;
import com.talneno.manager.PrefManager;
import com.talneno.me.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings screen and its news push switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static Switch newsSwitch(MainActivity main) throws InterruptedException {
        SettingFragment settings = AppSupport.shown(main, SettingFragment.class);
        assertTrue(AppSupport.texts(settings.getView()).contains("News and offers"));
        // switch1 is looked up inside the news_pushing_setting row, not from the fragment's root
        // view.
        return (Switch) settings.getView().findViewById(R.id.news_pushing_setting).findViewById(R.id.switch1);
    }

    @Test
    public void newsPushSwitchIsKept() throws Exception {
        // Clearing the prefs first makes the default checked state the one under test.
        PrefManager.clearAll(RuntimeEnvironment.getApplication());
        MainActivity main = AppSupport.startApp();
        Taps.menu(main, "Settings");
        Switch news = newsSwitch(main);
        assertTrue(news.isChecked());
        news.performClick();
        // The tap alone stores the new state, before the app is restarted.
        assertFalse(PrefManager.getNewsPushNotificationStatus(main));

        // The next start of the app shows the switch as the user left it.
        MainActivity again = AppSupport.startApp();
        Taps.menu(again, "Settings");
        assertFalse(newsSwitch(again).isChecked());
    }
}
