// Stand-in for React Native's WritableArray: a JS array built on the native side.
package com.facebook.react.bridge;

public class WritableArray extends ReadableArray {

    public void pushString(String value) {
        values.add(value);
    }

    public void pushMap(ReadableMap value) {
        values.add(value);
    }
}
