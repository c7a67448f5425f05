/*
 * Starts the app and checks that it gets past the splash into the home tab showing "Home", and
 * that the country code the backend reports, TW here, ends up in Talneno.COUNTRY_CODE.
 */
package com.talneno;

import com.talneno.activity.MainActivity;
import com.talneno.fragment.react.MainFragment;
import com.talneno.me.Talneno;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startsPastTheSplashIntoTheHomeTab() throws Exception {
        MainActivity main = AppSupport.startApp();
        AppSupport.shown(main, MainFragment.class);
        assertTrue(AppSupport.texts(main.getWindow().getDecorView()).contains("Home"));
        // The country that the backend reports is kept for the next starts.
        assertEquals("TW", Talneno.COUNTRY_CODE);
    }
}
