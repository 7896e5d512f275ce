// Stand-in for React Native's NativeModule: a module the JS host calls by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
