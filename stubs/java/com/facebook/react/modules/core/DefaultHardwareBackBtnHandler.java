// Stand-in for React Native's DefaultHardwareBackBtnHandler (the engine; no JavaScript runs here):
// the native back handling used when JavaScript does not take a back press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
