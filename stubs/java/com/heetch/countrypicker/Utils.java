// Replacement for the heetch country picker's Utils: looks up a mipmap resource of the app by name
// (0 when there is none).
package com.heetch.countrypicker;

import android.content.Context;

public class Utils {

    public static int getMipmapResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
