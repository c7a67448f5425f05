// Stand-in for React Native's Callback (the engine; no JavaScript runs here): a JavaScript
// callback handed to a native module.
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
