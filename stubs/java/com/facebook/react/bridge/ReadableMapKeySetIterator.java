// Stand-in for React Native's ReadableMapKeySetIterator (the engine; no JavaScript runs here).
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {

    boolean hasNextKey();

    String nextKey();
}
