// Stand-in for the WeChat SDK's WXAPIFactory. No WeChat app is installed here: the API it makes
// reports WeChat missing, registers nothing, sends nothing, and finds no WeChat data in intents.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean isWXAppInstalled() {
                return false;
            }

            public boolean registerApp(String appId) {
                return false;
            }

            public boolean sendReq(BaseReq req) {
                return false;
            }

            public void unregisterApp() {
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
