// Stand-in for the WeChat SDK's IWXAPI (talks to the WeChat app, which is not installed here).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    void unregisterApp();

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
