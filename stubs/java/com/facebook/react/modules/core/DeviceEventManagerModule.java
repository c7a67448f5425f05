// Stand-in for React Native's DeviceEventManagerModule (the engine; no JavaScript runs here): only
// its event emitter type.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
