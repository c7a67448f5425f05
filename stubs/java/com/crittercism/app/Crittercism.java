// Stand-in for Crittercism (a crash-report service not reachable here): initialize starts no
// reporting.
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

    public static void initialize(Context context, String appId, CrittercismConfig config) {
    }
}
