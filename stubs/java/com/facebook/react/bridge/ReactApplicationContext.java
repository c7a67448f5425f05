// Stand-in for React Native's ReactApplicationContext (the engine; no JavaScript runs here). It
// holds the native modules and the current activity that ReactInstanceManager gives it; the
// JavaScript event emitter it hands out drops events, since no JavaScript listens.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {

    private static final DeviceEventManagerModule.RCTDeviceEventEmitter EMITTER =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                public void emit(String eventName, Object data) {
                }
            };

    private final List<NativeModule> nativeModules = new ArrayList<>();
    private Activity currentActivity;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(EMITTER);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : nativeModules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Called by ReactInstanceManager. */
    public void addNativeModules(List<NativeModule> modules) {
        nativeModules.addAll(modules);
    }

    /** Called by ReactInstanceManager. */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
