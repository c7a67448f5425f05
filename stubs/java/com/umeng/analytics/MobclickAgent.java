// Stand-in for Umeng analytics (an analytics service not reachable here): session reports go
// nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
