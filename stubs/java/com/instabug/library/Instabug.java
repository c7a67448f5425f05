// Stand-in for Instabug (a bug-report service not reachable here): logs and reported exceptions
// are written to android.util.Log instead.
package com.instabug.library;

import android.util.Log;

public class Instabug {

    private static final String TAG = "Instabug";
    private static final Instabug INSTANCE = new Instabug();

    public static Instabug getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void reportException(Throwable throwable) {
        Log.e(TAG, "reported exception", throwable);
    }
}
