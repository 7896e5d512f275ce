/*
 * Exposes Deezer account, playlist and playback actions to JavaScript under the name
 * "DeezerModule". Each call is forwarded to the DeezerContext held by the LIRContext singleton.
 * Calls that hand their promise on leave it to DeezerContext to settle it. logout and the pause,
 * resume, stop and move controls resolve the promise themselves once the forward returns. One
 * instance lives in a static field, and playNext uses that instance's context to emit an event
 * back to JavaScript.
 */
package com.beltetia.deezer;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.beltetia.LIRContext;

import javax.annotation.Nullable;

public class DeezerModule extends ReactContextBaseJavaModule {

  private static final String CLASS = "DeezerModule";
  private static final String TAG = "DeezerModule";

  private final ReactApplicationContext context;
  /**
   * getInstance() with no arguments returns null until the overload that takes a context has run
   * once.
   */
  private static DeezerModule module;
  private String playlistId = null;
  private final String PLAYLIST_NAME = "Les Indés Radios";

  /**
   * The constructor is private, so instances come only through getInstance(context).
   */
  private DeezerModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.context = reactContext;
  }

  public static DeezerModule getInstance() {
    return module;
  }

  /**
   * The first call creates the instance, and later calls return that same instance and ignore the
   * context they pass.
   */
  public static DeezerModule getInstance(final ReactApplicationContext context) {
    if (module == null) {
      module = new DeezerModule(context);
    }
    return module;
  }

  @Override
  public String getName() {
    return CLASS;
  }

  @ReactMethod
  public void connect(final Promise promise) {
    LIRContext.getInstance().getDeezerContext().connect(promise, context);
  }

  @ReactMethod
  public void logout(final Promise promise) {
    LIRContext.getInstance().getDeezerContext().logout(context);
    // The promise resolves to true once the flag is cleared, because DeezerContext.logout has no
    // failure path to report.
    promise.resolve(true);
  }

  @ReactMethod
  public void isLogged(final Promise promise) {
    promise.resolve(LIRContext.getInstance().getDeezerContext().isSessionValid());
  }

  @ReactMethod
  public void fetchTracks(Promise promise) throws InterruptedException {
    LIRContext.getInstance().getDeezerContext().fetchTracks(promise);
  }

  @ReactMethod
  public void addToPlaylist(String id, final Promise promise) throws InterruptedException {
    LIRContext.getInstance().getDeezerContext().addTrack(id, promise);
  }

  @ReactMethod
  public void removeFromPlaylist(String id, int n, Promise promise) throws InterruptedException {
    LIRContext.getInstance().getDeezerContext().removeTrack(id, promise);
  }

  @ReactMethod
  public void fetchTracksFromIds(ReadableArray entries, final Promise promise) throws InterruptedException {
    LIRContext.getInstance().getDeezerContext().fetchTracksFromIds(entries, promise);
  }

  @ReactMethod
  public void playTrack(String id, boolean isPodcast, Promise promise) {
    LIRContext.getInstance().getDeezerContext().play(id, promise);
  }

  @ReactMethod
  public void pauseTrack(Promise promise) {
    LIRContext.getInstance().getDeezerContext().pause();
    promise.resolve(null);
  }

  @ReactMethod
  public void resumeTrack(Promise promise) {
    LIRContext.getInstance().getDeezerContext().resume();
    promise.resolve(null);
  }

  @ReactMethod
  public void stopTrack(Promise promise) {
    LIRContext.getInstance().getDeezerContext().stop();
    promise.resolve(null);
  }

  @ReactMethod
  public void move(double position, Promise promise) {
    LIRContext.getInstance().getDeezerContext().move(position);
    promise.resolve(null);
  }

  @ReactMethod
  public void getPlayerState(Promise promise) {
  }

  /**
   * The event goes out through the RCTDeviceEventEmitter JS module, so JavaScript listeners
   * subscribed to eventName receive params, which may be null.
   */
  private static void sendEvent(ReactApplicationContext reactContext,
      String eventName,
      @Nullable WritableMap params) {
    reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
  }

  /**
   * Sends kEventReplayNext with "single" set to true and the given id, using the context stored
   * when this instance was built.
   */
  void playNext(String id) {
    WritableMap eventData = Arguments.createMap();
    eventData.putBoolean("single", true);
    eventData.putString("id", id);
    sendEvent(context, "kEventReplayNext", eventData);
  }

}
