// Stand-in for React Native's ReadableType (the engine; no JavaScript runs here): the kind of a
// value in a ReadableMap.
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
