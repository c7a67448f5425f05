// Stand-in for the QQ SDK's Tencent (sign-in service, not reachable here): there is never a valid
// QQ session, so logout has nothing to end.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return false;
    }

    public void logout(Context context) {
    }
}
