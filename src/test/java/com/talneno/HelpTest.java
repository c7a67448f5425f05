package com.talneno;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talneno.activity.MainActivity;
import com.talneno.fragment.HelpFAQFragment;
import com.talneno.fragment.HelpFragment;
import com.talneno.fragment.HelpPrivacyPolicyFragment;
import com.talneno.fragment.HelpTermsOfServiceFragment;
import com.talneno.manager.PrefManager;
import com.talneno.me.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: help, its FAQ, privacy and terms pages from the backend, rating and contact. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private MainActivity main;

    @Before
    public void freshInstall() {
        PrefManager.clearAll(RuntimeEnvironment.getApplication());
    }

    private HelpFragment help() throws Exception {
        Taps.menu(main, "Help");
        return AppSupport.shown(main, HelpFragment.class);
    }

    private static ViewGroup rows(HelpFragment help) {
        return (ViewGroup) help.getView().findViewById(R.id.item_layout);
    }

    /** Taps a row of help and returns the page that its web view loads, checking that the backend serves it. */
    private String page(String row, Class<? extends Fragment> type, String heading) throws Exception {
        Taps.child(rows(help()), row);
        Fragment page = AppSupport.shown(main, type);
        String url = shadowOf((WebView) page.getView().findViewById(R.id.webView_tos)).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<h1>" + heading + "</h1>"));
        }
        main.getSupportFragmentManager().popBackStackImmediate();
        return url;
    }

    @Test
    public void faqShowsTheBackendsFaqPage() throws Exception {
        main = AppSupport.startApp();
        assertEquals(List.of("FAQ", "Privacy policy", "Terms of service", "Rate this app", "Contact us"),
                AppSupport.texts(rows(help())));
        String url = page("FAQ", HelpFAQFragment.class, "FAQ");
        assertEquals(AppSupport.backend().host().replace("/api", "/faq.html"), url);
    }

    @Test
    public void privacyPolicyAndTermsShowTheBackendsPages() throws Exception {
        main = AppSupport.startApp();
        assertTrue(page("Privacy policy", HelpPrivacyPolicyFragment.class, "Privacy policy").endsWith("/talneno.com/privacy.html"));
        assertTrue(page("Terms of service", HelpTermsOfServiceFragment.class, "Terms of service").endsWith("/talneno.com/terms.html"));
    }

    @Test
    public void rateOpensTheStoreAndContactShowsTheChat() throws Exception {
        main = AppSupport.startApp();
        HelpFragment help = help();
        Taps.child(rows(help), "Rate this app");
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.talneno.me", store.getDataString());

        WebView chat = (WebView) help.getView().findViewById(R.id.contactUsWv);
        assertTrue(shadowOf(chat).getLastLoadedUrl().contains("live800"));
        Taps.child(rows(help), "Contact us");
        assertTrue(chat.isShown());
    }

    @Test
    public void chinaHasNoRatingAndReadsTheChineseSitesPages() throws Exception {
        PrefManager.setCountryCode(RuntimeEnvironment.getApplication(), "CN");
        main = AppSupport.startApp();
        assertEquals(List.of("FAQ", "Privacy policy", "Terms of service", "Contact us"),
                AppSupport.texts(rows(help())));
        assertTrue(page("FAQ", HelpFAQFragment.class, "FAQ").endsWith("/talneno.com.cn/faq.html"));
    }
}
