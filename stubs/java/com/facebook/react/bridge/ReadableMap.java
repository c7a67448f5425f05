// Stand-in for React Native's ReadableMap (the engine; no JavaScript runs here): a map handed
// between JavaScript and native code. Arguments.createMap makes the only implementation.
package com.facebook.react.bridge;

public interface ReadableMap {

    boolean hasKey(String name);

    boolean isNull(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();
}
