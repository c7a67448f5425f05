/*
 * Checks the help screen's rows and where they lead: the FAQ page served by the backend, the store
 * intent for rating, and the contact web view. Preferences are cleared before each test, so each
 * app start behaves like a fresh install unless a test sets a value first, as the China test does
 * with its country code.
 */
package com.talneno;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talneno.activity.MainActivity;
import com.talneno.fragment.HelpFAQFragment;
import com.talneno.fragment.HelpFragment;
import com.talneno.manager.PrefManager;
import com.talneno.me.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help, its FAQ, privacy and terms pages from the backend, rating and contact. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private MainActivity main;

    @Before
    public void freshInstall() {
        PrefManager.clearAll(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens help from the main menu on every call; the FAQ test calls it twice.
     */
    private HelpFragment help() throws Exception {
        Taps.menu(main, "Help");
        return AppSupport.shown(main, HelpFragment.class);
    }

    private static ViewGroup rows(HelpFragment help) {
        return (ViewGroup) help.getView().findViewById(R.id.item_layout);
    }

    @Test
    public void faqShowsTheBackendsFaqPage() throws Exception {
        main = AppSupport.startApp();
        assertEquals(List.of("FAQ", "Privacy policy", "Terms of service", "Rate this app", "Contact us"),
                AppSupport.texts(rows(help())));
        Taps.child(rows(help()), "FAQ");
        HelpFAQFragment page = AppSupport.shown(main, HelpFAQFragment.class);
        // The expected FAQ address is the backend host with "/api" replaced by "/faq.html".
        assertEquals(AppSupport.backend().host().replace("/api", "/faq.html"),
                shadowOf((WebView) page.getView().findViewById(R.id.webView_tos)).getLastLoadedUrl());
    }

    @Test
    public void rateOpensTheStoreAndContactShowsTheChat() throws Exception {
        main = AppSupport.startApp();
        HelpFragment help = help();
        Taps.child(rows(help), "Rate this app");
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.talneno.me", store.getDataString());

        // The chat page is already loaded before Contact us is tapped; the tap only makes it
        // shown.
        WebView chat = (WebView) help.getView().findViewById(R.id.contactUsWv);
        assertTrue(shadowOf(chat).getLastLoadedUrl().contains("live800"));
        Taps.child(rows(help), "Contact us");
        assertTrue(chat.isShown());
    }

    @Test
    public void chinaHasNoRatingRow() throws Exception {
        // Set before startApp, so the CN code is in place when the app starts, and the rating row
        // is then left out.
        PrefManager.setCountryCode(RuntimeEnvironment.getApplication(), "CN");
        main = AppSupport.startApp();
        assertEquals(List.of("FAQ", "Privacy policy", "Terms of service", "Contact us"),
                AppSupport.texts(rows(help())));
    }
}
