/*
 * Tests SplashActivity: the six-page onboarding pager on a first start, the logo and backend
 * bootstrap on later starts, country handling, deep links and banner filtering. Before each test
 * every pref store and the static banner list are cleared and AppSupport.install runs, so a test
 * sees a fresh install unless it marks the onboarding as shown. Tests that close the splash check
 * through closed that MainActivity is the activity it starts next. The values the splash leaves in
 * the Talneno statics and in NetworkManager.HOST are then checked.
 */
package com.talneno;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talneno.activity.MainActivity;
import com.talneno.activity.SplashActivity;
import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.me.R;
import com.talneno.me.Talneno;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash, its onboarding pager on the first start, and the country/product bootstrap. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() throws Exception {
        PrefManager.clearAll(app);
        // The default preferences hold registration_id, which the push checks read, so they are
        // cleared too.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // BANNERS is a static list and would otherwise carry banners from one test to the next.
        Talneno.BANNERS.clear();
        AppSupport.install();
    }

    private SplashActivity launch() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** The activity that the splash opens, once it closes by itself. */
    private Intent closed(SplashActivity splash) throws InterruptedException {
        Intent next = AppSupport.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private String logo(SplashActivity splash) {
        return ((TextView) splash.findViewById(R.id.startLogoMsg)).getText().toString();
    }

    @Test
    public void firstStartShowsTheOnboardingPagerUntilItsCloseButton() throws Exception {
        SplashActivity splash = launch();
        ViewPager pager = (ViewPager) splash.findViewById(R.id.pager);
        View close = splash.findViewById(R.id.iv_closeme);
        // On a first start the logo layout is hidden and only the pager shows.
        assertEquals(View.GONE, splash.findViewById(R.id.start_img_layout).getVisibility());
        assertEquals(6, pager.getAdapter().getCount());
        // The close button is hidden on page 0 and appears from page 1 on.
        assertEquals(View.GONE, close.getVisibility());

        pager.setCurrentItem(1);
        AppSupport.idle();
        assertEquals(View.VISIBLE, close.getVisibility());
        // The backend's replies don't close the pager on the first start.
        AppSupport.waitFor(() -> !Talneno.BANNERS.isEmpty());
        for (int i = 0; i < 4; i++) {
            AppSupport.idle();
        }
        assertNull(shadowOf(splash).getNextStartedActivity());

        close.performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The close tap opens MainActivity on "home" and records the onboarding as shown, so that
        // later starts skip it.
        assertEquals("home", main.getStringExtra("deeplinkid"));
        assertTrue(splash.isFinishing());
        assertTrue(PrefManager.hasShowenSplashView(app));
    }

    @Test
    public void swipingToTheLastPageCloses() throws Exception {
        SplashActivity splash = launch();
        ViewPager pager = (ViewPager) splash.findViewById(R.id.pager);
        View close = splash.findViewById(R.id.iv_closeme);
        // Visits pages 1 to 4 without reaching page 5, the last of six.
        for (int page = 1; page < 5; page++) {
            pager.setCurrentItem(page);
            AppSupport.idle();
        }
        pager.setCurrentItem(0);
        AppSupport.idle();
        // Back on page 0 after being shown, the close button is INVISIBLE, not GONE as on the
        // first start.
        assertEquals(View.INVISIBLE, close.getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Reaching page 5 closes the splash without a tap.
        pager.setCurrentItem(5);
        assertEquals("home", closed(splash).getStringExtra("deeplinkid"));
        assertTrue(PrefManager.hasShowenSplashView(app));
    }

    @Test
    public void laterStartShowsTheCountrysLogoAndRegistersForPush() throws Exception {
        PrefManager.setShowenSplashView(app);
        SplashActivity splash = launch();
        closed(splash);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.start_img_layout).getVisibility());
        assertEquals("我印", logo(splash));
        // The backend answers with "TW", which the splash stores and which picks the logo, while
        // HOST stays on this backend.
        assertEquals("TW", PrefManager.getCountryCode(app));
        assertEquals(AppSupport.backend().host(), NetworkManager.HOST);
        assertTrue(Talneno.CAMPAIGN_IMAGE, Talneno.CAMPAIGN_IMAGE.endsWith("/images/template_shop_1x.png"));
        // Outside China the device registers for push messages.
        AppSupport.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getString("registration_id", "").isEmpty());
    }

    @Test
    public void chinaSwitchesToTheChineseHostAndSkipsPushRegistration() throws Exception {
        // The property is set only around BackendServer.start, so this one server answers as "CN"
        // and later servers don't.
        System.setProperty("talneno.country", "CN");
        // Port 0 lets the server take a free port, which china.port() reports.
        BackendServer china = BackendServer.start(0);
        System.clearProperty("talneno.country");
        try {
            NetworkManager.HOST = china.host();
            PrefManager.setShowenSplashView(app);
            SplashActivity splash = launch();
            closed(splash);
            assertEquals("\u5657\u5370", logo(splash));
            assertEquals("CN", PrefManager.getCountryCode(app));
            // The splash switches HOST to the /talneno.com.cn/api path on the same server.
            assertEquals("http://127.0.0.1:" + china.port() + "/talneno.com.cn/api", NetworkManager.HOST);
            assertEquals(2, Talneno.BANNERS.size());
            // registration_id stays "" because the "CN" start skips push registration.
            assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("registration_id", ""));
        } finally {
            china.stop();
        }
    }

    @Test
    public void storedCountryWinsAndCarriesAStartWithoutBackend() throws Exception {
        // Each pair is a stored country code and the logo text expected for it.
        String[][] cases = {{"JP", "コマプリ"}, {"US", "talneno"}};
        for (String[] c : cases) {
            PrefManager.setCountryCode(app, c[0]);
            PrefManager.setShowenSplashView(app);
            SplashActivity splash = launch();
            closed(splash);
            assertEquals(c[1], logo(splash));
            // The stored code is copied into COUNTRY_CODE.
            assertEquals(c[0], Talneno.COUNTRY_CODE);
        }

        // No backend: the stored country is used and the app still opens.
        int port;
        // Binding port 0 and then closing the socket yields a port that nothing listens on, so
        // requests to it fail.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        NetworkManager.HOST = "http://127.0.0.1:" + port + "/talneno.com/api";
        PrefManager.setCountryCode(app, "JP");
        // COUNTRY_CODE is set to another value first, so the assert proves that the stored "JP"
        // replaced it.
        Talneno.COUNTRY_CODE = "TW";
        closed(launch());
        assertEquals("JP", Talneno.COUNTRY_CODE);
    }

    @Test
    public void deepLinkWithALonePercentSignOpensHome() throws Exception {
        // "100%" is no valid escape; the splash still closes and opens the home screen.
        Intent main = AppSupport.passSplash(new Intent(Intent.ACTION_VIEW, Uri.parse("talneno://shop?promo=100%")));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("home", main.getStringExtra("deeplinkid"));
    }

    @Test
    public void onlyBannersForAndroidAreKept() throws Exception {
        PrefManager.setShowenSplashView(app);
        SplashActivity splash = launch();
        closed(splash);
        // Of the three banners only A lists Android: B is iOS-only and C has no platforms key. So
        // one banner is kept, and its image and deep link fill BANNER and DEEP_LINK.
        splash.onResponse(new JSONObject("{\"banners\": ["
                + "{\"name\": \"A\", \"image_url\": \"http://x/a.png\", \"deeplink\": \"talneno://a\", \"platforms\": [\"Android\"]},"
                + "{\"name\": \"B\", \"image_url\": \"http://x/b.png\", \"deeplink\": \"talneno://b\", \"platforms\": [\"iOS\"]},"
                + "{\"name\": \"C\", \"image_url\": \"http://x/c.png\", \"deeplink\": \"talneno://c\"}]}"));
        assertEquals(1, Talneno.BANNERS.size());
        assertEquals("A", Talneno.BANNERS.get(0).getName());
        assertEquals("http://x/a.png", Talneno.BANNER);
        assertEquals("talneno://a", Talneno.DEEP_LINK);

        // A reply with no Android banner empties BANNERS and resets BANNER and DEEP_LINK to "".
        splash.onResponse(new JSONObject("{\"banners\": [{\"name\": \"B\", \"image_url\": \"http://x/b.png\", \"platforms\": [\"iOS\"]}]}"));
        assertTrue(Talneno.BANNERS.isEmpty());
        assertEquals("", Talneno.BANNER);
        assertEquals("", Talneno.DEEP_LINK);
    }
}
