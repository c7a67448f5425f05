package com.talneno.me;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.talneno.lib.LeakUploadService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.leakcanary.AndroidExcludedRefs;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.util.HashMap;

/**
 * Holds what the whole app shares: the Volley request queue, the leak watcher and the analytics
 * trackers.
 */
public class TalnenoApplication extends Application {

    /**
     * Analytics property the trackers report to (the analytics library here sends nothing).
     */
    private static final String PROPERTY_ID = "UA-00000000-1";

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Created in onCreate; Talneno.init uses it too.
     */
    public static RequestQueue mRequestQueue;

    private RefWatcher mRefWatcher;
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        mRequestQueue = Volley.newRequestQueue(this);
        mRefWatcher = LeakCanary.install(this, LeakUploadService.class,
                AndroidExcludedRefs.createAppDefaults().build());
    }

    public static RequestQueue getVolleyRequestQueue() {
        return mRequestQueue;
    }

    public static RefWatcher getRefWatcher(Context context) {
        TalnenoApplication application = (TalnenoApplication) context.getApplicationContext();
        return application.mRefWatcher;
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }
}
