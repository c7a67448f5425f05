// Stand-in for React Native's NativeModule (the engine; no JavaScript runs here).
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
