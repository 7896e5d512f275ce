// Stand-in for React Native's ReactNativeHost: tells the JS host which packages the app has.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

    /**
     * The application is dropped in this stub, unlike React Native, whose host keeps it for
     * getApplication.
     */
    protected ReactNativeHost(Application application) {
    }

    public abstract List<ReactPackage> getPackages();
}
