/*
 * Exposes Spotify login, session queries and playback to JS by forwarding each call to the
 * SpotifyContext held by LIRContext. Token answers from JS are turned into bus events posted on
 * LIRContext's events bus, where SpotifyContext's subscribers pick them up. In the other
 * direction, package methods called by SpotifyContext emit device events that ask JS to exchange
 * an authorization code, renew an access token or play the next track. One instance is created
 * lazily by getInstance(context).
 */
package com.beltetia.spotify;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.beltetia.LIRContext;
import com.beltetia.lib.utils.AccessTokenFailedEvent;
import com.beltetia.lib.utils.AccessTokenReceivedEvent;
import com.beltetia.lib.utils.RefreshTokenFailedEvent;
import com.beltetia.lib.utils.RefreshTokenReceivedEvent;

import javax.annotation.Nullable;

public class SpotifyModule extends ReactContextBaseJavaModule {

    private static final String TAG = "SpotifyModule";
    private static final String CLASS = "SpotifyModule";

    private final ReactApplicationContext context;

    /**
     * Set by getInstance(context); SpotifyContext reaches it through getInstance() and relies on
     * it having been set.
     */
    private static SpotifyModule module;

    public static SpotifyModule getInstance() {
        return module;
    }

    public static SpotifyModule getInstance(ReactApplicationContext context) {
        if (module == null) {
            module = new SpotifyModule(context);
        }
        return module;
    }

    @Override
    public String getName() {
        return CLASS;
    }

    @ReactMethod
    public void connect(final Promise promise) throws InterruptedException {
        LIRContext.getInstance().getSpotifyContext().connect(promise);
    }

    @ReactMethod
    public void refreshTokenReceived(final ReadableMap tokenInfo) {
        final String accessToken = tokenInfo.getString("access_token");
        final String refreshToken = tokenInfo.getString("refresh_token");
        // expires_in is in seconds, less a 300 s margin, then turned into milliseconds from now:
        // expires_in 3600 gives now + 3,300,000.
        final long expiresWhen = System.currentTimeMillis() + ((long)tokenInfo.getDouble("expires_in") - 300) * 1000;
        // onRefreshTokenReceivedEvent stores both tokens and settles the connect promise.
        LIRContext.getInstance().events.post(new RefreshTokenReceivedEvent(accessToken, refreshToken, expiresWhen));
    }

    @ReactMethod
    public void refreshTokenFailed() {
        LIRContext.getInstance().events.post(new RefreshTokenFailedEvent());
    }

    @ReactMethod
    public void accessTokenReceived(final ReadableMap tokenInfo) {
        final String accessToken = tokenInfo.getString("access_token");
        final long expiresWhen = System.currentTimeMillis() + ((long)tokenInfo.getDouble("expires_in") - 300) * 1000;
        // Only the access token and expiry are sent; SpotifyContext keeps its existing refresh
        // token.
        LIRContext.getInstance().events.post(new AccessTokenReceivedEvent(accessToken, expiresWhen));
    }

    @ReactMethod
    public void accessTokenFailed(final ReadableMap error) {
        // onAccessTokenFailedEvent rejects a pending login and drops the parked track.
        LIRContext.getInstance().events.post(new AccessTokenFailedEvent());
    }

    @ReactMethod
    public void logout(final Promise promise) {
        LIRContext.getInstance().getSpotifyContext().logout();
        // Resolves true once logout returns, with no further check.
        promise.resolve(true);
    }

    @ReactMethod
    public void isLogged(final Promise promise) {
        // True only while an access token exists and the current time is before its expiry.
        promise.resolve(LIRContext.getInstance().getSpotifyContext().isSessionValid());
    }

    @ReactMethod
    public void getSession(final Promise promise) {
        final String accessToken = LIRContext.getInstance().getSpotifyContext().getAccessToken();
        final String refreshToken = LIRContext.getInstance().getSpotifyContext().getRefreshToken();
        // Both tokens are required; if either is missing the promise is rejected with TAG as the
        // code.
        if (accessToken == null || refreshToken == null) {
            promise.reject(TAG, "No session");
            return;
        }
        final WritableMap result = Arguments.createMap();
        result.putString("accessToken", accessToken);
        result.putString("refreshToken", refreshToken);
        promise.resolve(result);
    }

    @ReactMethod
    public void playTrack(final String id, final Boolean isPodcast, final Promise promise) throws InterruptedException {
        // play may block on the player login latch before this line runs; the promise resolves
        // null even when the track was parked or no player started.
        LIRContext.getInstance().getSpotifyContext().play(id);
        promise.resolve(null);
    }

    @ReactMethod
    public void getPlayerState(final Promise promise) {
        final WritableMap result = Arguments.createMap();
        promise.resolve(result);
    }

    @ReactMethod
    public void pauseTrack(final Promise promise) {
        LIRContext.getInstance().getSpotifyContext().pause();
        promise.resolve(null);
    }

    @ReactMethod
    public void resumeTrack(final Promise promise) {
        LIRContext.getInstance().getSpotifyContext().resume();
        promise.resolve(null);
    }

    @ReactMethod
    public void stopTrack(final Promise promise) {
        LIRContext.getInstance().getSpotifyContext().stop();
        promise.resolve(null);
    }

    @ReactMethod
    public void move(final double ratio, final Promise promise) {
        // ratio is a fraction of the current track's duration, as used by SpotifyContext.move.
        LIRContext.getInstance().getSpotifyContext().move(ratio);
        promise.resolve(null);
    }

    private static void sendEvent(final ReactApplicationContext reactContext, final String eventName, @Nullable final WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    private SpotifyModule(final ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    void getRefreshToken(final String tempoCode) {
        // A null code emits nothing, so the connect promise stays pending.
        if (tempoCode == null) {
            return;
        }
        WritableMap params;
        params = Arguments.createMap();
        params.putString("token", tempoCode);
        params.putString("provider", "spotify");
        // JS answers through refreshTokenReceived or refreshTokenFailed.
        sendEvent(context, "kEventSpotifyRefreshToken", params);
    }

    void getAccessToken(final String refreshToken) {
        if (refreshToken == null) {
            // A null refresh token emits nothing, so no token event follows.
            return;
        }
        WritableMap params;
        params = Arguments.createMap();
        params.putString("token", refreshToken);
        params.putString("provider", "spotify");
        // JS answers through accessTokenReceived or accessTokenFailed.
        sendEvent(context, "kEventSpotifyAccessToken", params);
    }

    void playNext(final String trackId) {
        WritableMap params;
        params = Arguments.createMap();
        // Sent when a track's audio delivery ends, with the id of the track that just finished.
        params.putBoolean("single", true);
        params.putString("id", trackId);
        sendEvent(context, "kEventReplayNext", params);
    }
}
