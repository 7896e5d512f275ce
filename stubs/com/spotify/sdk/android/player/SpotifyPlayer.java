// Stand-in for the streaming SDK's player: plays no audio; logs in with its Config's token and keeps uri, paused flag and position.
package com.spotify.sdk.android.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Every callback runs on the calling thread, before the call returns. */
public class SpotifyPlayer implements Player {
    private static final String TAG = "SpotifyPlayer";

    private final String accessToken;
    private final List<ConnectionStateCallback> connectionStateCallbacks = new ArrayList<>();
    private final List<NotificationCallback> notificationCallbacks = new ArrayList<>();
    private boolean loggedIn;
    private String uri;
    private boolean paused;
    /**
     * Only playUri and seekToPosition move this, so it does not advance during play as the SDK
     * player's position does.
     */
    private int positionMs;
    /** Set by the streaming service's side through Spotify.setTrackDuration; 0 until then. */
    long durationMs;

    SpotifyPlayer(final Config config) {
        this.accessToken = config.accessToken;
    }

    /** Logs in now (an access token is all it takes) and reports the outcome to the callback. */
    public void addConnectionStateCallback(final ConnectionStateCallback callback) {
        this.connectionStateCallbacks.add(callback);
        // Adding a callback logs in here, even after connectionLost or destroy, where the SDK's
        // player only registers the callback.
        this.loggedIn = this.accessToken != null;
        if (this.loggedIn) {
            callback.onLoggedIn();
        } else {
            callback.onLoginFailed(Error.NO_ACCESS_TOKEN);
        }
    }

    public void addNotificationCallback(final NotificationCallback callback) {
        this.notificationCallbacks.add(callback);
    }

    @Override
    public void playUri(final OperationCallback callback, final String uri, final int index, final int positionMs) {
        if (this.fails(callback, false)) {
            return;
        }
        this.uri = uri;
        this.paused = false;
        this.positionMs = positionMs;
        this.durationMs = 0;
        Log.d(TAG, "playing " + uri + " from " + positionMs + " ms");
        callback.onSuccess();
    }

    @Override
    public void pause(final OperationCallback callback) {
        this.setPaused(callback, true);
    }

    @Override
    public void resume(final OperationCallback callback) {
        this.setPaused(callback, false);
    }

    @Override
    public void seekToPosition(final OperationCallback callback, final int positionMs) {
        if (this.fails(callback, true)) {
            return;
        }
        this.positionMs = positionMs;
        Log.d(TAG, "at " + positionMs + " ms of " + this.uri);
        callback.onSuccess();
    }

    @Override
    public Metadata getMetadata() {
        return new Metadata(this.uri == null ? null : new Metadata.Track(this.durationMs));
    }

    /** Logged out with no callbacks left, as after Spotify.destroyPlayer. */
    void destroy() {
        this.loggedIn = false;
        this.connectionStateCallbacks.clear();
        this.notificationCallbacks.clear();
    }

    /** Logged out; each connection callback hears of a temporary error. */
    void connectionLost() {
        this.loggedIn = false;
        for (final ConnectionStateCallback callback : new ArrayList<>(this.connectionStateCallbacks)) {
            callback.onTemporaryError();
        }
    }

    /** Fires the event to every notification callback. */
    void notifyPlaybackEvent(final PlayerEvent event) {
        for (final NotificationCallback callback : new ArrayList<>(this.notificationCallbacks)) {
            callback.onPlaybackEvent(event);
        }
    }

    private void setPaused(final OperationCallback callback, final boolean paused) {
        if (this.fails(callback, true)) {
            return;
        }
        this.paused = paused;
        Log.d(TAG, (paused ? "paused " : "playing ") + this.uri + " at " + this.positionMs + " ms");
        callback.onSuccess();
    }

    /** Reports an error to the callback when not logged in, or when a current track is needed and there is none. */
    private boolean fails(final OperationCallback callback, final boolean needsTrack) {
        final Error error = !this.loggedIn ? Error.NOT_LOGGED_IN : needsTrack && this.uri == null ? Error.NO_TRACK : null;
        if (error != null) {
            callback.onError(error);
        }
        return error != null;
    }

    public static class Builder {
        final Config config;

        public Builder(final Config config) {
            this.config = config;
        }
    }

    public interface InitializationObserver {
        void onInitialized(SpotifyPlayer player);

        void onError(Throwable error);
    }
}
