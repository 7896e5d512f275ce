// Stand-in for React Native's ReactApplicationContext (the JS host is not on this machine): an
// Android context whose JS modules are the host's listener.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactApplicationContext extends ContextWrapper {

    private DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventListener;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /** The host's hook: device events emitted through getJSModule reach this listener. */
    public void setDeviceEventListener(DeviceEventManagerModule.RCTDeviceEventEmitter listener) {
        this.deviceEventListener = listener;
    }

    public <T> T getJSModule(Class<T> moduleInterface) {
        // Returns the listener cast to any interface asked for, or null before
        // setDeviceEventListener, where React Native returns a proxy for the named JS module.
        return moduleInterface.cast(deviceEventListener);
    }
}
