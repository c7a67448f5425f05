package com.talneno.me;

import android.util.Log;

/**
 * API error log. The remote log service cannot be reached from here, so entries go to the
 * Android log under the tag "Logentries".
 */
public class Logentries {

    private static final String TAG = "Logentries";

    public static void sendApiLog(String apiName, String params, int httpStatus, String responseBody) {
        Log.e(TAG, apiName + " status:" + httpStatus + " params:" + params + " response:" + responseBody);
    }
}
