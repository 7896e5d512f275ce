/*
 * Connects the React Native JS side to native code for radio playback. Methods called from JS pass
 * their maps and flags straight into the matching init methods of LIRContext's shared instance.
 * Native callers use the public methods, which build a small map and emit it to JS as a device
 * event. One static instance is created lazily by getInstance(context), and getInstance() with no
 * arguments returns null until that call has run. Play, wake-up and transport commands all share
 * the event kEventPlayRadio and differ only in their keys: radioId, wakeUp or command.
 */
package com.beltetia.radio;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.beltetia.LIRContext;

import javax.annotation.Nullable;

public class RadioModule extends ReactContextBaseJavaModule {

    private static final String TAG = "RadioModule";
    private static final String CLASS = "RadioModule";
    /**
     * Shared instance, set only by getInstance(context) and read by native callers through
     * getInstance().
     */
    private static RadioModule module;

    public static RadioModule getInstance() {
        return module;
    }
    /**
     * The first context passed is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static RadioModule getInstance(ReactApplicationContext context) {
        if (module == null) {
            module = new RadioModule(context);
        }
        return module;
    }

    @Override
    public String getName() {
        // Name under which JS looks up this module.
        return CLASS;
    }

    @ReactMethod
    public void setRadios(final ReadableMap radios) {
        LIRContext.getInstance().initRadios(radios);
    }

    @ReactMethod
    public void setCurrentRadio(final ReadableMap radio) {
        LIRContext.getInstance().initCurrentRadio(radio);
    }

    @ReactMethod
    public void setMetadata(final ReadableMap metadata) {
        Log.d(TAG, "setMetadata");
        LIRContext.getInstance().initMetadata(metadata);
    }

    @ReactMethod
    public void setFavoriteRadios(final ReadableMap radios) {
        LIRContext.getInstance().initFavoriteRadios(radios);
    }

    @ReactMethod
    public void setGeolocRadios(final ReadableMap radios) {
        LIRContext.getInstance().initGeolocRadios(radios);
    }

    @ReactMethod
    public void setLastRadios(final ReadableMap radios) {
        LIRContext.getInstance().initLastRadios(radios);
    }

    @ReactMethod
    public void setIsPlaying(final Boolean isPlaying) {
        LIRContext.getInstance().initIsPlaying(isPlaying);
    }

    @ReactMethod
    public void setAutoTitles(final ReadableMap autoTitles) {
        LIRContext.getInstance().initAutoTitles(autoTitles);
    }

    @ReactMethod
    public void getShortcutType(final Promise promise) {
        promise.resolve("");
    }

    @ReactMethod
    public void resetShortcutType() {

    }

    // Public methods for accessing from native

    private static void sendEvent(final ReactApplicationContext reactContext, final String eventName, @Nullable final WritableMap params) {
        // Emits through the JS device event emitter; params may be null, as in updateAutoTitles.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    private final ReactApplicationContext context;

    private RadioModule(final ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    public void playRadio(final String radio) {
        WritableMap params;
        params = Arguments.createMap();
        // JS receives kEventPlayRadio with only a radioId, for example {radioId: "42"}.
        params.putString("radioId", radio);
        sendEvent(context, "kEventPlayRadio", params);
    }

    public void wakeUp(final String radio) {
        WritableMap params;
        params = Arguments.createMap();
        params.putString("radioId", radio);
        // Same event and radioId as playRadio; the extra wakeUp flag is what tells the two cases
        // apart in JS.
        params.putBoolean("wakeUp", true);
        sendEvent(context, "kEventPlayRadio", params);
    }

    public void play() {
        WritableMap params;
        params = Arguments.createMap();
        // Command-only payload with no radioId; play, previous, next and stop differ only in this
        // string.
        params.putString("command", "play");
        sendEvent(context, "kEventPlayRadio", params);
    }

    public void playPrevious() {
        WritableMap params;
        params = Arguments.createMap();
        params.putString("command", "previous");
        sendEvent(context, "kEventPlayRadio", params);
    }

    public void playNext() {
        WritableMap params;
        params = Arguments.createMap();
        params.putString("command", "next");
        sendEvent(context, "kEventPlayRadio", params);
    }

    public void playStop() {
        WritableMap params;
        params = Arguments.createMap();
        params.putString("command", "stop");
        sendEvent(context, "kEventPlayRadio", params);
    }

    public void updateFavorite(final String radio) {
        WritableMap params;
        params = Arguments.createMap();
        params.putString("radioId", radio);
        // Carries the radio whose favorite state JS should update, on its own event name.
        sendEvent(context, "kEventUpdateFavorite", params);
    }

    public void updateAutoTitles() {
        // Sends no payload, so the JS listener receives null params.
        sendEvent(context, "kEventUpdateAutoTitles", null);
    }
}
