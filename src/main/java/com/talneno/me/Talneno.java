/*
 * Holds app-wide static state and helpers: configuration, screen metrics, drawable and font lists,
 * caches, price formatting, bitmap utilities, analytics and mail sending. init runs only once. It
 * picks staging or production settings from the signing certificate or the DEEPLINK_DEBUG
 * override, then measures the screen, starts font loading on a background thread, sorts drawable
 * ids by name prefix, builds the Volley image loader on the application's queue, sizes a bitmap
 * LruCache and restores the access token. Most other helpers read shared statics such as
 * COUNTRY_CODE, PRODUCT_MODEL_CONFIG and mContext. The cache, loader and context-based helpers
 * depend on init having run first with an Activity context.
 */
package com.talneno.me;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BitmapLruCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.talneno.dao.Banner;
import com.talneno.dao.Fee;
import com.talneno.dao.Layer;
import com.talneno.dao.PriceCurrencyInfo;
import com.talneno.dao.Product;
import com.talneno.dao.ProductModelAPI;
import com.talneno.dao.Work;
import com.talneno.manager.FileManager;
import com.talneno.manager.NetworkManager;
import com.talneno.manager.PrefManager;
import com.talneno.utility.ModelPreviewSettingsCache;
import com.talneno.utility.ProductDataUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.security.auth.x500.X500Principal;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * All members used from outside are static; the only instance created is in sendMail, as the outer
 * object the inner SendMailTask needs.
 */
public class Talneno {
    // framework config
    private static Context mContext;
    // system config
    public static boolean DEBUG = true;
    /**
     * Overwritten with the package versionCode by both isDebugMode and initEnvironment.
     */
    public static int APP_VERSION = 0;
    public static boolean isSplashActivityRunning = false;
    public static boolean isMainActivityRunning = false;
    public static int ORDER_WORK_MIN_COUNT = 1;
    public static int ORDER_WORK_MAX_COUNT = 50;
    /**
     * Null until initEnvironment reads the staging or production string resource.
     */
    public static String API_KEY_STRIPE = null;
    /**
     * Empty until initEnvironment chooses the staging or production model file name.
     */
    public static String FILE_PRODUCT_MODEL = "";
    public static String FILE_PRODUCTS = "products_prd.json";
    /**
     * The one-argument getFormatPrice overloads switch on this, and getFee matches currency codes
     * against it.
     */
    public static String COUNTRY_CODE = "CN";
    /**
     * Chosen by initEnvironment: from the certificate check when DEEPLINK_DEBUG is null, otherwise
     * copied from DEEPLINK_DEBUG.
     */
    public static boolean DEBUG_MODE = false;
    /**
     * Three states: null lets the signing certificate decide debug mode, while true or false
     * forces that mode in initEnvironment and isDebugMode.
     */
    public static Boolean DEEPLINK_DEBUG = null;

    /**
     * Guards init. initResource appends to the drawable lists, so a second run would add every id
     * twice. The flag is set before any work, so an exception partway through init also keeps init
     * from running again.
     */
    private static boolean mInitialed = false;
    /**
     * Searched linearly, with case-insensitive key matching, by getModelDesc and getPriceInfo; the
     * first match wins.
     */
    public static ArrayList<ProductModelAPI> PRODUCT_MODEL_CONFIG = new ArrayList<ProductModelAPI>();
    /**
     * clearPublicWorks drops each entry's image references before emptying the list.
     */
    public static ArrayList<Work> publicWorkInfos = new ArrayList<Work>();

    public static void init(Context context){
        if (!mInitialed){
            mInitialed = true;
            // Must be assigned before the init calls below, because they read mContext rather than
            // their argument.
            mContext = context;
            initEnvironment(context);
            initDeviceSize(context);
            initTypefaceMapThread(context);
            initResource();
            initVolley();
            initLruCache();
            Access_Token = PrefManager.getUserAccessToken(context);
        }
    }

    /**
     * Sizes the cache in kilobytes so that sizeOf can return kilobytes too. For example, a 256 MB
     * heap limit gives maxMemory 262144 KB and cacheSize 32768 KB. A bitmap of 1000x1000 ARGB_8888
     * (4000000 bytes) then counts as 3906 units.
     */
    private static void initLruCache() {
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory()/1024);
        final int cacheSize = maxMemory/8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount()/1024;
            }
        };
    }

    /**
     * Null until init, so add and get before init throw NullPointerException.
     */
    static LruCache<String, Bitmap> mMemoryCache;
    /**
     * Keeps the first bitmap stored under a key. A later bitmap with the same key is not stored,
     * and the old one is not replaced. The lookup also counts as an access and moves an existing
     * entry to the most-recently-used end.
     */
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap){
        if (getBitmapFromMemCache(key)==null){
            mMemoryCache.put(key, bitmap);
            Log.d("lru","adding "+ key);
        }
        else{
            Log.d("lru","already in, skip adding  "+ key);
        }

    }

    /**
     * Both the log line and the return call get, so each call counts as two accesses. A null
     * result means the key is absent or was evicted.
     */
    public static Bitmap getBitmapFromMemCache(String key){
        Log.d("lru", key + " is exist : " + mMemoryCache.get(key));
        return mMemoryCache.get(key);
    }


    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    /**
     * Builds a second, separate bitmap cache for the Volley ImageLoader, distinct from
     * mMemoryCache. The queue is shared with the application rather than created here.
     */
    private static void initVolley() {
        // One queue for the whole app: the one TalnenoApplication made.
        mRequestQueue = TalnenoApplication.mRequestQueue;
        // Memory class is the per-app heap limit in megabytes, so the cache size below is in
        // bytes. For example, 64 gives 1024*1024*64/8 = 8388608 bytes.
        int memClass = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Use 1/8th of the available memory for this memory cache.
        int cacheSize = 1024 * 1024 * memClass / 8;
        // Requests made through this loader go onto the application's queue and are cached in
        // their own BitmapLruCache.
        mImageLoader = new ImageLoader(mRequestQueue,
                new  BitmapLruCache(cacheSize));
    }

    /**
     * Throws if init has not run, or if the application's queue was still null when init copied
     * it.
     */
    public static RequestQueue getVolleyRequestQueue() {
        if (mRequestQueue == null)
            throw new IllegalStateException("RequestQueue not initialized");

        return mRequestQueue;
    }

    /**
     * Throws until initVolley has built the loader.
     */
    public static ImageLoader getVolleyImageLoader() {
        if (mImageLoader == null)
            throw new IllegalStateException("ImageLoader not initialized");

        return mImageLoader;
    }

    public static int BODER_XY[];
    /**
     * Set to deviceWidth by initDeviceSize.
     */
    public static int EditorViewSize = 0;
    /**
     * Pixel sizes from Display.getSize, set by initDeviceSize.
     */
    public static int deviceHeight;
    public static int deviceWidth;
    public static int contentViewHeight;
    /**
     * Computed as 160 times the display density, for example 480 at density 3.0. getCurrentDip
     * divides by it.
     */
    public static int deviceDpi;
    /**
     * 86% of the display width in pixels, set by initDeviceSize.
     */
    public static int modelWidth;
    public static int appVersionCode;

    public static final int DEVICE_TYPE_ALPHA = 0;
    public static final int DEVICE_TYPE_COVER = 1;
    public static final int DEVICE_TYPE_COER_SINGLE = 2;
    public static final int DEVICE_MODEL_BG = 3;
    public final static String TAG = "Talneno";

    /**
     * Sender address, and also the SMTP login that createSessionObject's Authenticator supplies
     * along with the password below.
     */
    private static final String SERVICE_MAIL_ACCOUNT = "service@mail.example";
    protected static final String SERVICE_MAIL_PASSWORD = "<MAIL_PASSWORD>";
    public static final String HTML_HELP_BANK = "file:///android_asset/help_payment_bank.html";
    public static final String HTML_HELP_MMK_FAMI = "file:///android_asset/help_payment_mmk_fami.html";
    public static final String HTML_HELP_MMK_7 = "file:///android_asset/help_payment_mmk_7.html";
    public static final String HTML_HELP_MMK_OK = "file:///android_asset/help_payment_mmk_ok.html";
    public static final String HTML_HELP_MMK_HI = "file:///android_asset/help_payment_mmk_hi.html";
    /**
     * Height and top offset of the model area in pixels, set by initDeviceSize.
     */
    public static int modelHeight;
    public static float modelMarginTop;
    public static float modelRatio;
    public static Uri destination;
    public static Bitmap chooseViewBg;
    public static Bitmap chooseEditBg;
    public static Bitmap snapshotBitmap;
    public static Bitmap finishEditBitmap;
    public static String CAMPAIGN_IMAGE;
    public static String BANNER = null;
    public static String DEEP_LINK = null;
    public static String HTTP_URL = null;
    public static ArrayList<Banner> BANNERS = new ArrayList<Banner>();
    /**
     * Palette of "#rrggbb" strings in a form Color.parseColor accepts.
     */
    public static final String[] Colors = {"#000000", "#ffffff",
        "#e1222d", "#ee5930", "#f59231", "#faaf4c", "#fef035",
        "#0f673a", "#199346", "#3eb24f", "#8dc449", "#d7dd3a",
        "#62c0a1", "#18a09d", "#262460", "#293b8f", "#1a76b9",
        "#1dafec", "#70cff4", "#65308f", "#9d2263", "#ea297d",
        "#f18db9", "#522f0c", "#754c2b", "#d8a06e", "#3d3f3f",
        "#4c5154", "#575a5e", "#777b7d", "#97999d", "#bbc2c6",
        "#d8dcdf" };

    /**
     * Filled by initResource. Each O_ list holds drawables whose names start with cp_<kind>, and
     * the matching list without O_ holds those starting with s_cp_<kind>.
     */
    public static final ArrayList<Integer> O_Shapes = new ArrayList<Integer>();
    public static final ArrayList<Integer> Shapes = new ArrayList<Integer>();
    public static final ArrayList<Integer> O_Crops = new ArrayList<Integer>();
    public static final ArrayList<Integer> Crops = new ArrayList<Integer>();
    public static final ArrayList<Integer> O_Lines = new ArrayList<Integer>();
    public static final ArrayList<Integer> Lines = new ArrayList<Integer>();
    public static final ArrayList<Integer> O_Stickers = new ArrayList<Integer>();
    public static final ArrayList<Integer> Stickers = new ArrayList<Integer>();
    public static final ArrayList<Integer> O_Textures = new ArrayList<Integer>();
    public static final ArrayList<Integer> Textures = new ArrayList<Integer>();
    public static final ArrayList<Integer> O_Typographys = new ArrayList<Integer>();
    public static final ArrayList<Integer> Typographys = new ArrayList<Integer>();
    public static final ArrayList<Integer> O_Frames = new ArrayList<Integer>();
    public static final ArrayList<Integer> Frames = new ArrayList<Integer>();
    public static final ArrayList<Integer> O_ColorStickers = new ArrayList<Integer>();
    public static final ArrayList<Integer> ColorStickers = new ArrayList<Integer>();
    public final static String requiredVersion = "15";
    /**
     * Display name to Typeface. It is filled on a background thread started by init, so code
     * reading it right after init may find it only partly filled.
     */
    public static final LinkedHashMap<String, Typeface> FONT_MAP = new LinkedHashMap<String, Typeface>();
    public static final HashMap<Layer, Integer> ISSUE_LAYERS = new HashMap<Layer, Integer>();
    public static ArrayList<Bitmap> previewBitmaps;
    public static int latest_batch_id = 0;
    /**
     * Uuid of the order being created; reused on a retry so the server sees the same order.
     */
    public static String order_uuid;
    /**
     * In-memory access token, set with the stored copy and read from it again by init();
     * PrefManager.getUserAccessToken prefers it to the stored copy.
     */
    public static String Access_Token = "";
    /**
     * Push ids of this device (GCM registration id, Getui client id); "" until known.
     */
    public static String GCM_Id = "";
    public static String GetUiId = "";

    /**
     * Walks the R.drawable fields by reflection, reads each resource id, looks up its entry name,
     * and appends the id to the list that the name prefix selects. For example, s_cp_frames_03
     * goes to Frames and cp_frames_03 goes to O_Frames. A cp_ prefix never matches an s_cp_ name,
     * so the branches cannot overlap. Java does not specify the order of getDeclaredFields, so the
     * lists carry no guaranteed order.
     */
    private static void initResource() {
        // Used only as the target for getInt. The R.drawable fields are static, so Field.getInt
        // ignores this object.
        R.drawable drawableResources = new R.drawable();
        Class res = R.drawable.class;

        Field[] fields = res.getDeclaredFields();
        int count = fields.length;
        for (int i = 0; i < count; i++) {
            Field field = fields[i];

            int drawableId = 0;
            try {
                drawableId = field.getInt(drawableResources);
                String resourceName = mContext.getResources()
                        .getResourceEntryName(drawableId);

                // Any name containing background_color is left out of every list, even when it has
                // one of the prefixes.
                if (!resourceName.contains("background_color")) {
                    if (resourceName.startsWith("cp_shapes")) {
                        O_Shapes.add(drawableId);
                    } else if (resourceName.startsWith("s_cp_shapes")) {
                        Shapes.add(drawableId);
                    } else if (resourceName.startsWith("cp_crops")) {
                        O_Crops.add(drawableId);
                    } else if (resourceName.startsWith("s_cp_crops")) {
                        Crops.add(drawableId);
                    } else if (resourceName.startsWith("cp_lines")) {
                        O_Lines.add(drawableId);
                    } else if (resourceName.startsWith("s_cp_lines")) {
                        Lines.add(drawableId);
                    } else if (resourceName.startsWith("cp_stickers")) {
                        O_Stickers.add(drawableId);
                    } else if (resourceName.startsWith("s_cp_stickers")) {
                        Stickers.add(drawableId);
                    } else if (resourceName.startsWith("cp_textures")) {
                        O_Textures.add(drawableId);
                    } else if (resourceName.startsWith("s_cp_textures")) {
                        Textures.add(drawableId);
                    } else if (resourceName.startsWith("cp_typography")) {
                        O_Typographys.add(drawableId);
                    } else if (resourceName.startsWith("s_cp_typography")) {
                        Typographys.add(drawableId);
                    } else if (resourceName.startsWith("cp_frames")) {
                        O_Frames.add(drawableId);
                    } else if (resourceName.startsWith("s_cp_frames")) {
                        Frames.add(drawableId);
                    } else if (resourceName.startsWith("cp_colorstickers")) {
                        O_ColorStickers.add(drawableId);
                    } else if (resourceName.startsWith("s_cp_colorstickers")) {
                        ColorStickers.add(drawableId);
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps a display name to a file under assets/fonts/. LinkedHashMap keeps this insertion order
     * for the loader thread.
     */
    private static LinkedHashMap<String, String> FONTS = new LinkedHashMap<String, String>();

    static {
        FONTS.put("Abel", "Abel-Regular.ttf");
        FONTS.put("Akbar", "akbar.ttf");
        FONTS.put("Amatic", "Amatic-Bold.ttf");
        FONTS.put("Bangers", "Bangers.ttf");
        FONTS.put("Billy", "billy.ttf");
        FONTS.put("Bite Bullet", "Bite _ Bullet.ttf");
        FONTS.put("Changa One", "ChangaOne-Italic.ttf");
        FONTS.put("Cinzel", "Cinzel-Regular.otf");
        FONTS.put("Close", "Close.otf");
        FONTS.put("Fabu", "Fabu-Regular.ttf");
        FONTS.put("Fredoka One", "FredokaOne-Regular.ttf");
        FONTS.put("Lobster 1.4", "Lobster 1.4.otf");
        FONTS.put("Megrim", "Megrim.ttf");
        FONTS.put("RalewayDots-Regular", "RalewayDots-Regular.ttf");
        FONTS.put("Snickles", "Snickles.ttf");
        FONTS.put("SUNN", "SUNN.otf");
        FONTS.put("Uglyhandwriting", "uglyhandwriting.ttf");
        FONTS.put("Wire One", "WireOne.ttf");
    }
    private static int CONFIG_BASE_SIZE = 640;

    /**
     * Accepts either a country code or a currency code. It throws NullPointerException on a null
     * code, since a switch on a null String does that. For example, ("USD", 12.5f) gives "$12.50".
     * ("TWD", 12.5f) gives "NT$12", because DecimalFormat "0" rounds half-even. An unknown code
     * falls to "USD$" with a whole number.
     */
    public static String getFormatPrice(String currCode, float price) {

        String priceTxt = "";
        DecimalFormat df = new DecimalFormat("0");
        switch (currCode){
        case "USD":
        case "US":
            df = new DecimalFormat("0.00");
            priceTxt = "$" + df.format(price);
            break;
        case "JP":
        case "JPY":
            priceTxt = Currency.getInstance(Locale.JAPAN).getSymbol()
                    + df.format(price);
            break;
        case "CN":
        case "CNY":
            // This branch appends the raw float text without DecimalFormat, so 12f prints as
            // "12.0". The "CN" prefix is added only when the app's country is not CN.
            if (Talneno.COUNTRY_CODE.equals("CN")) {
                priceTxt = "\uffe5" + price;
            } else {
                priceTxt = "CN\uffe5" + price;
            }
            break;
        case "TW":
        case "TWD":
            priceTxt = "NT$" + df.format(price);
            break;
        case "HK":
        case "HKD":
            priceTxt = "HK$" + df.format(price);
            break;
            default:
            priceTxt = "USD$" + df.format(price);
                break;
        }
        return priceTxt;
    }
    /**
     * Formats by COUNTRY_CODE instead of an argument. Unlike the other overloads, the default here
     * is "$" with two decimals, so 3.456f gives "$3.46". The JP and CN symbols come from
     * Currency.getSymbol, which depends on the device's default locale.
     */
    public static String getFormatPrice(float price) {

        String priceTxt = "";
        DecimalFormat df = new DecimalFormat("0");
        switch (COUNTRY_CODE){
        case "US":
            df = new DecimalFormat("0.00");
            priceTxt = "$" + df.format(price);
            break;
        case "JP":
            priceTxt = Currency.getInstance(Locale.JAPAN).getSymbol()
                    + df.format(price);
            break;
        case "CN":
            priceTxt = Currency.getInstance(Locale.CHINA).getSymbol() + price;
            break;
        case "TW":
            priceTxt = "NT$" + df.format(price);
            break;
        case "HK":
            priceTxt = "HK$" + df.format(price);
            break;
            default:
                df = new DecimalFormat("0.00");
                priceTxt = "$" + df.format(price);
                break;
        }
        return priceTxt;

    }

    /**
     * Has the same branches as the float overload, but its default is "USD$" with a whole number.
     * The CN branch appends BigDecimal.toString, so the scale is kept: 12.50 prints as "12.50".
     */
    public static String getFormatPrice(BigDecimal price) {

        String priceTxt = "";
        DecimalFormat df = new DecimalFormat("0");
        switch (COUNTRY_CODE){
            case "US":
                df = new DecimalFormat("0.00");
                priceTxt = "$" + df.format(price);
                break;
            case "JP":
                priceTxt = Currency.getInstance(Locale.JAPAN).getSymbol()
                        + df.format(price);
                break;
            case "CN":
                priceTxt = Currency.getInstance(Locale.CHINA).getSymbol() + price;
                break;
            case "TW":
                priceTxt = "NT$" + df.format(price);
                break;
            case "HK":
                priceTxt = "HK$" + df.format(price);
                break;
            default:
                priceTxt = "USD$" + df.format(price);
                break;
        }
        return priceTxt;

    }
    public static void dumpModels(String TAG){
        for (ProductModelAPI pm: PRODUCT_MODEL_CONFIG){
        }
    }

    /**
     * Matches keys case-insensitively and returns the first match. A null or unknown key returns
     * null, because equalsIgnoreCase(null) is false.
     */
    public static ProductModelAPI getModelDesc(String modelKey) {
        for (ProductModelAPI p : PRODUCT_MODEL_CONFIG){
            if (p.mKey.equalsIgnoreCase(modelKey)){
                return p;
            }
        }
        return null;
    }

    /**
     * Unlike getModelDesc, this returns a new empty PriceCurrencyInfo when no model matches, so
     * callers get an object rather than null.
     */
    public static PriceCurrencyInfo getPriceInfo(String workModel) {
        for (ProductModelAPI p : PRODUCT_MODEL_CONFIG){
            if (p.mKey.equalsIgnoreCase(workModel)){
                return p.getPriceInfo();
            }
        }
        return new PriceCurrencyInfo();
    }

    /**
     * The context must be an Activity because of the cast. The model area gets 92% of the height
     * left after a 43 dp band, the status bar and 60 dp at the bottom. A 4% gap sits above it. For
     * example, height 1920, density 3 and a 72 px status bar leave 1539 px, so modelHeight is 1415
     * and modelMarginTop is 262.56.
     */
    public static void initDeviceSize(Context ctx){
        Display display = ((Activity) ctx).getWindowManager()
                .getDefaultDisplay();
        Point sizePoint = new Point();
        display.getSize(sizePoint);
        deviceWidth = sizePoint.x;
        deviceHeight = sizePoint.y;
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        deviceDpi = (int) (160 * metrics.density);
        float density = metrics.density;
        // Reads through mContext; init has already set it to the same context before calling this.
        Resources resources = mContext.getResources();
        // If the status_bar_height dimen is not found, the id is 0 and getDimensionPixelSize
        // throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                "android");
        int staH = resources.getDimensionPixelSize(resourceId);
        modelHeight = (int) ((deviceHeight - 43 * density - staH - 60 * density) * 0.92f);
        modelMarginTop = 43 * density
                + staH + (deviceHeight - 43 * density - staH - 60 * density)
                * 0.04f;
        modelWidth = (int) (sizePoint.x * 0.86f);
        EditorViewSize = deviceWidth;
    }
    /**
     * Checks only the first signing certificate, against the subject DN of the default Android
     * debug keystore. When DEEPLINK_DEBUG is set, its value replaces the check. If the package or
     * certificate cannot be read, it logs the error and returns false, and APP_VERSION is then
     * left unchanged.
     */
    public static boolean isDebugMode(Context ctx) {
        boolean debug = false;
        PackageManager cm = ctx.getPackageManager();
        X500Principal DEBUG_DN = new X500Principal(
                "CN=Android Debug,O=Android,C=US");
        try {
            PackageInfo pinfo = cm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature sig = pinfo.signatures[0];
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf
                    .generateCertificate(new ByteArrayInputStream(sig
                            .toByteArray()));
            if (DEEPLINK_DEBUG==null)
                 debug = cert.getSubjectX500Principal().equals(DEBUG_DN);
            else{
                debug = DEEPLINK_DEBUG;
            }

            APP_VERSION = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return debug;
    }
    /**
     * Selects the staging or production Stripe key resource and product file names. Only the
     * production branch sets NetworkManager.HOST, taken from the talneno.host system property with
     * a built-in default, so staging keeps whatever HOST already holds. A non-null DEEPLINK_DEBUG
     * skips the certificate check and also turns DEBUG off.
     */
    public static void initEnvironment(Context ctx){
        try {
            if (DEEPLINK_DEBUG==null)
                DEBUG_MODE = isDebugMode(ctx);
            else{
                DEBUG_MODE = DEEPLINK_DEBUG;
                DEBUG = false;
            }
            if (DEBUG_MODE) {
                Log.d("init","stg");
                API_KEY_STRIPE = mContext.getResources().getString(R.string.api_key_stripe_stg);
                FILE_PRODUCT_MODEL = "product_models_stg.json";
                FILE_PRODUCTS = "products_stg.json";

            }
            else{
                Log.d("init","prd");
                API_KEY_STRIPE = mContext.getResources().getString(R.string.api_key_stripe_prod);
                FILE_PRODUCT_MODEL = "product_models_prd.json";
                FILE_PRODUCTS = "products_prd.json";
                NetworkManager.HOST = System.getProperty("talneno.host", "https://api.service.example/api");
            }
            APP_VERSION = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts pixels to dp by dividing by deviceDpi/160, which is the display density, and
     * truncates the result. For example, 300 px at deviceDpi 480 gives 100. Before initDeviceSize,
     * deviceDpi is 0, the division gives Infinity for positive px, and the cast returns
     * Integer.MAX_VALUE.
     */
    public static int getCurrentDip(double px) {
        double dp = px / ((float) deviceDpi / 160);
        return (int) dp;
    }

    /**
     * Nulls each Work's image references before clearing, so any other holder of the same Work
     * objects also loses those references.
     */
    public static void clearPublicWorks() {
        for (int i = 0; i < publicWorkInfos.size(); i++) {
            publicWorkInfos.get(i).orderImg = null;
            publicWorkInfos.get(i).coverImg = null;
        }
        publicWorkInfos.clear();
    }

    /**
     * Every call returns the same temp.jpg in the app directory, so a new capture overwrites the
     * previous one. A failed createNewFile is ignored, and the URI is returned anyway.
     */
    public static Uri getTempFileUri() {
        File file = new File(FileManager.getTalneNoDirAllApiLevels().getAbsolutePath(), "temp.jpg");
        try {
            file.createNewFile();
        } catch (IOException e) {
        }
        return Uri.fromFile(file);
    }

    /**
     * Decodes at one eighth of each dimension; for example, 4000x3000 becomes 500x375. The first
     * pass reads only bounds and consumes the stream, so the stream is reopened for the real
     * decode. It returns null on IOException or when the data cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromURI(Context ctx, Uri uri,
                                                    int reqWidth, int reqHeight) {
        Bitmap bm = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream in = ctx.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            if (in != null) in.close();
            // Use a fixed inSampleSize
            opts.inSampleSize = 8;
            // Decode bitmap with inSampleSize set
            opts.inJustDecodeBounds = false;
            in = ctx.getContentResolver().openInputStream(uri);
            bm = BitmapFactory.decodeStream(in, null, opts);
            if (in != null) in.close();
        } catch (IOException e) {
        }
        return bm;
    }

    /**
     * The height comes before the width in the parameters. It returns null for a recycled bitmap.
     * Otherwise it scales each axis independently without filtering; for example, 1000x500 to
     * width 500 and height 250 uses scale 0.5 on both axes.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        if (bm.isRecycled()) {
            return null;
        } else {
            Log.e("w", "newWidth:" + newWidth);
            Log.e("w", "newHeigh+t" + newHeight);
            int width = bm.getWidth();
            int height = bm.getHeight();
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                    matrix, false);

            return resizedBitmap;
        }
    }

    /**
     * The result has bitmap1's size and config. bitmap2 is drawn over it from the top-left corner,
     * and any part outside bitmap1's bounds is cut off.
     */
    public static Bitmap combine2Bitmaps(Bitmap bitmap1, Bitmap bitmap2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bitmap1.getWidth(),
                bitmap1.getHeight(), bitmap1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bitmap1, new Matrix(), null);
        canvas.drawBitmap(bitmap2, (float) 0, (float) 0, null);
        return bmOverlay;
    }

    public static void recyleSnapshotBitmap() {
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT inserts line breaks,
     * and based64StringStringToBitMap decodes with the same flag.
     */
    public static String bitmapToBased64String(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    /**
     * Returns null on malformed Base64, because the exception is caught. It also returns null when
     * the bytes are not an image, since decodeByteArray gives null then.
     */
    public static Bitmap based64StringStringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
                    encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private static PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Fits the product's aspect ratio inside the view, first by height. If that is wider than the
     * view (tracingX below 0), it fits by width instead. It crops the centred rectangle and scales
     * it by 1/scale back to the product's raw size. For example, a 1080x1500 view with raw 400x800
     * gives scale 1.875, a 750x1500 crop at x 165, and a 400x800 result. It returns null when no
     * product image is cached for the model.
     */
    public static Bitmap getBitmapFromView(View view, String deviceModel) {
        // Crop the product area out of the view's drawing cache
        if (ModelPreviewSettingsCache.PRODUCT_IMAGES.get(deviceModel)==null) {
            return null;
        }
        float[] Spec = ProductDataUtil.getProductWidthHeight(deviceModel);
        float rawW = Spec[0];
        float rawH = Spec[1];
        float scaleByH = 0;
        float scaleByW = 0;
        scaleByH = (float) view.getHeight()/rawH;
        scaleByW = (float) view.getWidth()/rawW;

        float scale = scaleByH;
        int tracingW = (int) (rawW * scale);
        int tracingH = (int) (rawH * scale);
        int tracingX = view.getWidth() / 2 - (tracingW) / 2;
        int tracingY = view.getHeight() / 2 - tracingH / 2;
        Log.d("tmp","scaleByH:"+scaleByH);
        Log.d("tmp", "tracingX:" + tracingX);
        Log.d("tmp", "tracingY:" + tracingY);
        if (tracingX<0){
            scale = scaleByW;
            tracingW = (int) (rawW * scale);
            tracingH = (int) (rawH * scale);
            tracingX = view.getWidth() / 2 - (tracingW) / 2;
            tracingY = view.getHeight() / 2 - tracingH / 2;
            Log.d("tmp","scaleByW:"+scaleByW);
            Log.d("tmp", "tracingX:" + tracingX);
            Log.d("tmp", "tracingY:" + tracingY);
        }
        view.setDrawingCacheEnabled(true);
        Bitmap snapshot = view.getDrawingCache();
        Matrix matrix = new Matrix();
        matrix.postScale(1/scale, 1/scale);
        Bitmap bitmap = Bitmap.createBitmap(snapshot,
                tracingX, tracingY, tracingW, tracingH, matrix, false);
        Canvas canvas = new Canvas(bitmap);
        // DST_OVER paints white only beneath existing pixels, so transparent areas of the crop
        // become white.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);

        snapshot.recycle();
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Paints a circle centred on the bitmap with a radius of half the width. For example, a
     * 200x300 bitmap gets radius 100 at (100,150), leaving 50 px at the top and bottom
     * transparent. ARGB_4444 stores 4 bits per channel.
     */
    public static Bitmap getCircleBitmap(Bitmap oldBitmap) {
        Bitmap circleBitmap = Bitmap.createBitmap(oldBitmap.getWidth(),
                oldBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        BitmapShader shader = new BitmapShader(oldBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        Canvas c = new Canvas(circleBitmap);
        c.drawCircle(oldBitmap.getWidth() / 2, oldBitmap.getHeight() / 2,
                oldBitmap.getWidth() / 2, paint);
        return circleBitmap;
    }

    /**
     * The context must be an Activity. Nothing happens when no view has focus.
     */
    public static void hideSoftkeyboard(Context ctx) {
        InputMethodManager inputManager = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = ((Activity) ctx).getCurrentFocus();
        if (v == null)
            return;
        inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Loads each FONTS entry from assets/fonts/ into FONT_MAP on a new thread. The two fixed
     * entries are put on every pass. LinkedHashMap keeps a key's first position when it is put
     * again, so those two keys stay first, followed by FONTS in order. A missing asset throws
     * inside the thread and leaves the fonts after it unloaded.
     */
    public static void initTypefaceMapThread(final Context ctx) {
        new Thread() {
            public void run() {
                Iterator it = FONTS.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    FONT_MAP.put("力黑体", Typeface.createFromAsset(ctx.getAssets(),
                            "fonts/" + "MFLiHei_Noncommercial-Regular.otf"));
                    FONT_MAP.put("黑體", Typeface.defaultFromStyle(Typeface.BOLD));
                    FONT_MAP.put((String) pair.getKey(), Typeface
                            .createFromAsset(ctx.getAssets(), "fonts/"
                                    + (String) pair.getValue()));
                }
            };
        }.start();
    }

    /**
     * Divides by density and truncates. For example, 100 px at density 2.75 gives 36.
     */
    public static int dpFromPx(Context ctx, float px) {
        return (int) (px / ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * Multiplies by density and truncates. For example, 10 dp at density 2.75 gives 27.
     */
    public static int pxFromDp(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * With no scheme, it returns only the last path segment. For content URIs, it reads the first
     * MediaStore DATA value. For file URIs, it returns the path. Any other scheme, a null URI, or
     * an empty cursor gives null.
     */
    public static String getRealFilepathname(Context ctx, Uri fileUri) {
        String filePathName = null;
        if (fileUri != null) {
            String scheme = fileUri.getScheme();
            if (scheme == null)
                filePathName = fileUri.getLastPathSegment();
            else if (fileUri.getScheme().toString().compareTo("content") == 0) {
                Cursor cursor = ctx.getContentResolver()
                        .query(fileUri,
                                new String[] { MediaStore.Images.ImageColumns.DATA },
                                null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    String sTemp = cursor.getString(0);
                    if (sTemp != null) {
                        filePathName = Uri.parse(sTemp).getPath();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else if (fileUri.getScheme().compareTo("file") == 0) {
                filePathName = fileUri.getPath();
            }
        }
        return filePathName;
    }

    /**
     * Finds the fee method by case-insensitive name, then the first currency whose upper-cased
     * code contains COUNTRY_CODE as a substring, so "USD" matches US and "CNY" matches CN. It
     * returns 0 when nothing matches.
     */
    public static float getFee(String m) {
        Fee[] methods = Product.getFees();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equalsIgnoreCase(m)) {
                for (int j = 0; j < methods[i].getCurrencies().size(); j++) {
                    if (methods[i].getCurrencies().get(j).code.toUpperCase()
                            .contains(COUNTRY_CODE)) {
                        return (float) methods[i].getCurrencies().get(j).price;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Matches the whole Locale.toString value exactly, so a value with a script suffix, such as
     * zh_TW_#Hant, does not match and falls to "en".
     */
    public static String getLocale() {
        String locale = java.util.Locale.getDefault().toString();
        switch (locale) {
        case "zh_CN":
            locale = "zh-CN";
            break;
        case "zh_TW":
            locale = "zh-TW";
            break;
        case "ja_JP":
            locale = "ja";
            break;

        default:
            locale = "en";
            break;
        }
        return locale.replace("_", "-");
    }

    /**
     * Returns null before init. Otherwise it turns on advertising-id collection on the shared app
     * tracker each time it is called.
     */
    public static Tracker getTracker() {
        if (mContext!=null) {
            TalnenoApplication application = (TalnenoApplication) mContext.getApplicationContext();
            Tracker tracker = application.getTracker(TalnenoApplication.TrackerName.APP_TRACKER);
            tracker.enableAdvertisingIdCollection(true);
            return tracker;
        }
        return null;
    }

    /**
     * Uses the given context, so it works before init, but it does not enable advertising-id
     * collection.
     */
    public static Tracker getTracker(Context ctx) {
        TalnenoApplication application = (TalnenoApplication) ctx.getApplicationContext();
        return application.getTracker(TalnenoApplication.TrackerName.APP_TRACKER);
    }

    /**
     * The context is ignored; the event goes through getTracker(), which relies on mContext.
     */
    public static void ga(Context ctx, String cat, String act, String label) {
        ga(cat, act, label);
    }

    /**
     * Reads the stored preference only; it does not change COUNTRY_CODE.
     */
    public static String getCountryCode(Context ctx) {
        return PrefManager.getCountryCode(ctx);
    }

    /**
     * The negative button is left out when its text is empty. Either button closes the dialog.
     */
    public static void showAlertDialog(Context ctx, String title, String msg, String positive, String negative) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positive, null);
        // A null negative text throws NullPointerException here, so callers pass "" to leave the
        // button out.
        if (negative.length() > 0) {
            builder.setNegativeButton(negative, null);
        }
        builder.show();
    }

    /**
     * Calls send on getTracker() directly, so calling this before init throws
     * NullPointerException.
     */
    public static void ga(String cat, String act,String label){
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(cat)
                .setAction(act)
                .setLabel(label)
                .build());
    }
    public static boolean hasFB() {
        // True when the stored Facebook token is non-empty. It needs mContext, so init must have
        // run.
        return !PrefManager.getUserFbAccessToken(mContext).equals("");
    }

    /**
     * Keeps the RGB of color and replaces its alpha with a value from 0 to 255. For example,
     * Color.RED with 128 gives half-transparent red.
     */
    public static int adjustAlpha(int color, int alpha) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * For a BitmapDrawable, it returns the drawable's own bitmap, so recycling the result affects
     * the drawable. Other drawables are drawn onto a new ARGB_8888 bitmap of their intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        // Fall back to 1 pixel for drawables without an intrinsic size
        int width = drawable.getIntrinsicWidth();
        if (width <= 0) {
            width = 1;
        }
        int height = drawable.getIntrinsicHeight();
        if (height <= 0) {
            height = 1;
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Builds the message on the calling thread and sends it on an AsyncTask, so it returns before
     * delivery. Address or encoding errors while building are logged, and nothing is sent.
     */
    public static void sendMail(String[] to, String subject, String messageBody,
            String filename) {
        Session session = createSessionObject();

        try {
            Message message = createMessage(to, subject, messageBody, session,
                    filename);
            // SendMailTask is a non-static inner class, so it needs a Talneno instance.
            // AsyncTask.execute has to be called from the main thread.
            new Talneno().new SendMailTask().execute(message);
            Log.d("email", "send to " + to + "\nsubject:" + subject
                    + "\ntext: \n" + messageBody);
        } catch (AddressException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures SMTP with authentication and STARTTLS on port 587. The Authenticator supplies the
     * service account login when Transport connects.
     */
    private static Session createSessionObject() {
        final Properties properties = new Properties();
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.starttls.enable", "true");
        properties.put("mail.smtp.host", "smtp.gmail.com");
        properties.put("mail.smtp.port", "587");
        return Session.getInstance(properties, new Authenticator() {
            // override the getPasswordAuthentication method
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(SERVICE_MAIL_ACCOUNT,
                        SERVICE_MAIL_PASSWORD);
            }
        });
    }

    /**
     * The From display name is a fixed warning text, and each recipient's address is also used as
     * its display name. With a filename, the body is plain text plus a signature line, with the
     * file attached under the name as passed. Without one, the body is sent as HTML with no
     * signature.
     */
    private static MimeMessage createMessage(String[] emails, String subject,
            String messageBody, Session session, String filename)
            throws MessagingException, UnsupportedEncodingException {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(SERVICE_MAIL_ACCOUNT,
                "[Warning] talneno Android Client Image Position Warning"));
        for (String email : emails) {
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(
                    email, email));
        }
        message.setSubject(subject);

        String mSign = "This email is sent by Android app , to prevent please check above work(s) before start printing";
        if (filename != null) {
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(messageBody + "\n" + mSign);
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);

            messageBodyPart = new MimeBodyPart();
            DataSource source = new FileDataSource(filename);
            messageBodyPart.setDataHandler(new DataHandler(source));
            messageBodyPart.setFileName(filename);
            multipart.addBodyPart(messageBodyPart);

            message.setContent(multipart);
        } else {
            message.setText(messageBody, "utf-8", "html");
        }

        return message;
    }

    /**
     * Sends only the first message passed to execute. A failure is logged on the background
     * thread, and onPostExecute still runs.
     */
    private class SendMailTask extends AsyncTask<Message, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d("email", "SendMailTask complete");
        }

        @Override
        protected Void doInBackground(Message... messages) {
            try {
                Log.i("email", "SendMailTask doInBackground");
                Transport.send(messages[0]);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Reads the whole response body into memory through BufferedHttpEntity before decoding. The
     * status code is not checked, so an error page decodes to null. An IOException also gives
     * null, and the connection manager is shut down in every case.
     */
    public static class GetBitmapFromURLTask extends
            AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            DefaultHttpClient httpclient = new DefaultHttpClient();
            try {
                HttpGet httpRequest = new HttpGet(params[0]);
                HttpResponse response = (HttpResponse) httpclient
                        .execute(httpRequest);
                HttpEntity entity = response.getEntity();
                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
                        entity);
                InputStream instream = bufHttpEntity.getContent();
                bitmap = BitmapFactory.decodeStream(instream);
                httpRequest.abort();
            } catch (IOException e) {
                bitmap = null;
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            return bitmap;
        }
    }

    /**
     * Percent-encodes only the last path segment, and URLEncoder turns spaces into "+". For
     * example, a path ending in my photo.jpg ends in my+photo.jpg. Uri returns the segment
     * decoded, so an already-encoded a%20b.jpg is not found in the raw string and the input comes
     * back unchanged. A URL with no path gives a null segment, and lastIndexOf then throws
     * NullPointerException.
     */
    public static String escapeString(String orgin) {
        try {
            String url = orgin;
            Uri uri = Uri.parse(url);
            String token = uri.getLastPathSegment();
            int idx = url.lastIndexOf(token);
            if (idx >= 0){
                orgin = url.substring(0, idx)
                        +URLEncoder.encode(token, "UTF-8")
                        +url.substring(idx + token.length());
            }
            else{
                orgin = url;
            }
        } catch (UnsupportedEncodingException e) {
        }
        return  orgin;
    }
}
