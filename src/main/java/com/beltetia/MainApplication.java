/*
 * Starts the app: gives the React Native host its packages and builds the shared LIRContext when
 * the process starts.
 */
package com.beltetia;

import android.app.Application;

import com.beltetia.generated.BasePackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public List<ReactPackage> getPackages() {
            // Each call builds new package objects: the app's LIRPackage first, then the
            // unimodules adapter over the generated package list.
            return Arrays.<ReactPackage>asList(
                    new LIRPackage(),
                    new ModuleRegistryAdapter(new ReactModuleRegistryProvider(new BasePackageList().getPackageList(), null)));
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Not kept in a field; the constructor stores itself as LIRContext's instance.
        new LIRContext(getApplicationContext());
    }
}
