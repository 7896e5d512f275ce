/*
 * Holds one Spotify login session and at most one SDK player. The constructor registers the object
 * on LIRContext's event bus, so token results arrive as events. SpotifyModule posts those events
 * after JS answers its token requests, and each result is persisted in the "streaming"
 * SharedPreferences. connect settles the caller's promise at once when the token is still valid;
 * otherwise it asks JS for a new access token or opens the Spotify login activity, whose code is
 * handed to JS for exchange. play makes sure a token exists, builds and logs in the player lazily
 * while blocking on a latch, then plays the track URI. shutdownPlayer drops the player on errors,
 * logout or stop, so the next play builds a fresh one.
 */
package com.beltetia.spotify;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.beltetia.LIRContext;
import com.beltetia.MainActivity;
import com.beltetia.R;
import com.beltetia.lib.utils.AccessTokenFailedEvent;
import com.beltetia.lib.utils.AccessTokenReceivedEvent;
import com.beltetia.lib.utils.RefreshTokenFailedEvent;
import com.beltetia.lib.utils.RefreshTokenReceivedEvent;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Error;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;
import com.squareup.otto.Subscribe;

import java.util.concurrent.CountDownLatch;

public class SpotifyContext {
    private static final String TAG = "SpotifyContext";
    /**
     * Matched in onActivityResultEvent to pick out the result of the login activity opened by
     * connect.
     */
    private static final int REQUEST_CODE = 62500;

    private static final String TOKEN_PREF_ACCESS = "spotify_token_ACCESS_v9";
    private static final String TOKEN_PREF_REFRESH = "spotify_token_REFRESH_v9";
    private static final String TOKEN_PREF_EXPIRE = "spotify_token_EXPIRE_v9";
    private static final String REDIRECT_URL = "beltetia://spotify/callback";

    /**
     * Incremented by each shutdownPlayer; play captures it so the init error log shows
     * "captured/current", and a log such as "Player 2/3" means a shutdown happened after that play
     * began.
     */
    private int PLAY_INDEX = 0;

    private String accessToken;
    private String refreshToken;
    /**
     * Epoch milliseconds after which isSessionValid treats the access token as expired;
     * SpotifyModule sets it 300 s before the real expiry.
     */
    private Long expiresToken;
    private String clientId;

    /**
     * Track parked while an access token is requested; onAccessTokenReceivedEvent plays it and
     * clears it.
     */
    private String trackId;
    /**
     * Last track handed to the player, sent with playNext when its audio delivery ends.
     */
    private String playingTrackId;
    /**
     * Promise from connect; every path that settles it sets it back to null, so it is settled at
     * most once.
     */
    private Promise loginPromise;

    /**
     * Set by play and cleared by shutdownPlayer; while false, playback notifications are ignored.
     */
    private Boolean audioSession = false;
    private SpotifyPlayer player;
    private SharedPreferences preferences;

    public SpotifyContext(final Context context) {
        this.clientId = context.getResources().getString(R.string.spotify_app_id);
        this.preferences = context.getSharedPreferences("streaming", Context.MODE_PRIVATE);
        // The access token and expiry are restored only when a refresh token is stored; otherwise
        // they stay null and connect opens the login activity.
        this.refreshToken = this.preferences.getString(TOKEN_PREF_REFRESH, null);
        if (this.refreshToken != null) {
            this.accessToken = this.preferences.getString(TOKEN_PREF_ACCESS, null);
            // A missing expiry reads as 0, which isSessionValid treats as expired, so a refresh is
            // requested.
            this.expiresToken = this.preferences.getLong(TOKEN_PREF_EXPIRE, 0);
        }
        // Without this registration the @Subscribe handlers below would receive no activity
        // results or token events.
        LIRContext.getInstance().events.register(this);
    }

    void connect(final Promise promise) throws InterruptedException {
        this.loginPromise = promise;
        if (this.isSessionValid()) {
            this.loginPromise.resolve(true);
            this.loginPromise = null;
        } else if (this.accessToken != null && this.refreshToken != null) {
            this.requestNewAccessToken();
        } else {
            // No stored tokens: starts the authorization-code flow, and the code comes back
            // through onActivityResultEvent.
            final String[] scopes = { "playlist-modify-public", "user-read-private", "streaming", "app-remote-control", "user-library-modify", "playlist-modify-private" };
            final AuthenticationRequest request = new AuthenticationRequest.Builder(this.clientId, AuthenticationResponse.Type.CODE, REDIRECT_URL)
                    .setScopes(scopes)
                    .build();
            AuthenticationClient.openLoginActivity(MainActivity.getInstance(), REQUEST_CODE, request);
        }
    }

    /**
     * Clears the stored and in-memory tokens and shuts down the player; loginPromise and trackId
     * are left as they are.
     */
    void logout() {
        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove(TOKEN_PREF_REFRESH);
        editor.remove(TOKEN_PREF_ACCESS);
        editor.remove(TOKEN_PREF_EXPIRE);
        editor.apply();
        this.refreshToken = null;
        this.accessToken = null;
        this.expiresToken = null;
        this.shutdownPlayer();
    }

    Boolean isSessionValid() {
        // For example, expiresToken = now + 3,300,000 gives true for about 55 minutes and false
        // afterwards.
        return this.accessToken != null && this.expiresToken != null && this.expiresToken > System.currentTimeMillis();
    }

    String getAccessToken() { return this.accessToken; }

    String getRefreshToken() { return this.refreshToken; }

    @Subscribe
    public void onActivityResultEvent(final MainActivity.OnActivityResultEvent event) {
        if (event.getRequestCode() == REQUEST_CODE) {
            final AuthenticationResponse response = AuthenticationClient.getResponse(event.getResultCode(), event.getData());
            // Any response type other than CODE (cancelled or failed) rejects the login.
            if (response.getType() == AuthenticationResponse.Type.CODE) {
                // Sends the authorization code to JS as kEventSpotifyRefreshToken; the answer
                // returns as a RefreshTokenReceivedEvent or a RefreshTokenFailedEvent.
                SpotifyModule.getInstance().getRefreshToken(response.getCode());
            } else {
                this.loginFailed();
            }
        }
    }

    @Subscribe
    public void onRefreshTokenReceivedEvent(final RefreshTokenReceivedEvent event) {
        this.accessToken = event.getAccessToken();
        this.refreshToken = event.getRefreshToken();
        this.expiresToken = event.getExpiresWhen();
        // Persists both tokens and settles the pending connect promise from them.
        this.saveSession();
    }

    @Subscribe
    public void onRefreshTokenFailedEvent(final RefreshTokenFailedEvent event) {
        Log.d(TAG, "Spotify refresh token failed");
        this.loginFailed();
    }

    @Subscribe
    public void onAccessTokenReceivedEvent(final AccessTokenReceivedEvent event) throws InterruptedException {
        // The refresh token is kept; only the access token and its expiry are replaced.
        this.accessToken = event.getAccessToken();
        this.expiresToken = event.getExpiresWhen();
        this.saveSession();
        if (this.loginPromise != null) {
            this.loginPromise.resolve(true);
            this.loginPromise = null;
        }
        // A track parked by play while it waited for this token starts now; play may throw
        // InterruptedException through this handler.
        if (this.trackId != null) {
            this.play(this.trackId);
            this.trackId = null;
        }
    }

    @Subscribe
    public void onAccessTokenFailedEvent(final AccessTokenFailedEvent event) {
        Log.d(TAG, "Spotify access token failed");
        this.loginFailed();
    }

    /**
     * No token is coming: the pending login is rejected and the track parked for the token is
     * dropped, so a later token does not start it.
     */
    private void loginFailed() {
        if (this.loginPromise != null) {
            this.loginPromise.reject(TAG, "Unable to login to Spotify");
            this.loginPromise = null;
        }
        this.trackId = null;
    }

    /**
     * Shared by pause, resume and playUri; it only logs the outcome.
     */
    private static final Player.OperationCallback DONTCARE_OPERATION_CALLBACK = new Player.OperationCallback() {

        @Override
        public void onSuccess() {
            Log.e(TAG, "Callback Success");
        }

        @Override
        public void onError(final Error error) {
            Log.e(TAG, "Callback Error: " + error.toString());
        }
    };

    private void saveSession() {
        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(TOKEN_PREF_REFRESH, this.refreshToken);
        editor.putString(TOKEN_PREF_ACCESS, this.accessToken);
        editor.putLong(TOKEN_PREF_EXPIRE, this.expiresToken);
        editor.apply();
        // Resolves connect only when both tokens are present, and rejects it otherwise.
        if (this.loginPromise != null) {
            if (this.accessToken != null && this.refreshToken != null) {
                this.loginPromise.resolve(true);
            } else {
                this.loginPromise.reject(TAG, "Unable to login to Spotify");
            }
            this.loginPromise = null;
        }
    }

    /**
     * Returns true when a token request was sent to JS, with the result arriving later as an
     * event, and false when the current token is still valid; in the false case it also resolves
     * any pending connect promise.
     */
    private Boolean requestNewAccessToken() {
        if (this.isSessionValid()) {
            if (this.loginPromise != null) {
                this.loginPromise.resolve(true);
                this.loginPromise = null;
            }
            return false;
        } else {
            SpotifyModule.getInstance().getAccessToken(this.refreshToken);
            return true;
        }
    }

    void play(final String trackId) throws InterruptedException {
        final int playIdx = this.PLAY_INDEX;
        this.audioSession = true;
        // Each play asks JS for a fresh access token, whether or not a player exists; the answer
        // comes back as an AccessTokenReceivedEvent.
        SpotifyModule.getInstance().getAccessToken(this.refreshToken);
        if (this.player == null) {
            // If a request went out, the track waits in trackId for the token event; otherwise the
            // still-valid token builds a player right away.
            if (this.requestNewAccessToken()) {
                this.trackId = trackId;
                return;
            } else {
                // Counted down once by login, logout, login failure, temporary error or init
                // error, which releases the await below.
                final CountDownLatch cdl = new CountDownLatch(1);
                final Config playerConfig = new Config(MainActivity.getInstance(), this.accessToken, this.clientId);
                final SpotifyPlayer.Builder builder = new SpotifyPlayer.Builder(playerConfig);
                Spotify.getPlayer(builder, MainActivity.getInstance(), new SpotifyPlayer.InitializationObserver() {
                    @Override
                    public void onInitialized(final SpotifyPlayer spotifyPlayer) {
                        SpotifyContext.this.player = spotifyPlayer;
                        // Every failure callback shuts down the player before releasing the latch,
                        // so the check after await sees null.
                        spotifyPlayer.addConnectionStateCallback(new ConnectionStateCallback() {
                            @Override
                            public void onLoggedIn() {
                                Log.d(TAG, "LoggedIn");
                                cdl.countDown();
                            }

                            @Override
                            public void onLoggedOut() {
                                Log.d(TAG, "LoggedOut");
                                SpotifyContext.this.shutdownPlayer();
                                cdl.countDown();
                            }

                            @Override
                            public void onLoginFailed(final Error error) {
                                Log.e(TAG, "LoginFailed : " + error.toString());
                                SpotifyContext.this.shutdownPlayer();
                                cdl.countDown();
                            }

                            @Override
                            public void onTemporaryError() {
                                Log.e(TAG,"TemporaryError");
                                SpotifyContext.this.shutdownPlayer();
                                cdl.countDown();
                            }

                            @Override
                            public void onConnectionMessage(final String message) {
                                Log.d(TAG, "ConnectionMessage : " + message);
                            }
                        });
                        spotifyPlayer.addNotificationCallback(new Player.NotificationCallback() {
                            @Override
                            public void onPlaybackEvent(final PlayerEvent playerEvent) {
                                // Notifications that arrive after shutdownPlayer, before the next
                                // play sets audioSession, are dropped here.
                                if (!SpotifyContext.this.audioSession) {
                                    return;
                                }
                                Log.d(TAG, "PlaybackEvent : " + playerEvent.name());
                                // Audio delivery done marks the end of the track; JS is asked to
                                // play whatever follows the track that was playing.
                                if (playerEvent == PlayerEvent.kSpPlaybackNotifyAudioDeliveryDone) {
                                    SpotifyModule.getInstance().playNext(SpotifyContext.this.playingTrackId);
                                    Log.d(TAG, "End of track ?. Starting next.");
                                }
                            }

                            @Override
                            public void onPlaybackError(final Error error) {
                                Log.e(TAG, "PlaybackError : " + error.toString());
                                SpotifyContext.this.shutdownPlayer();
                            }
                        });
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        Log.e(TAG, "Player " + playIdx + "/" + SpotifyContext.this.PLAY_INDEX + " : Unable to initialize player", throwable);
                        SpotifyContext.this.shutdownPlayer();
                        cdl.countDown();
                    }
                });
                // Blocks the calling thread until a callback releases the latch, with no timeout.
                cdl.await();
            }
        }
        // Null when initialization or login failed: shutdownPlayer has dropped the player.
        if (this.player == null) {
            Log.e(TAG, "Unable to start a new Player");
        } else {
            this.playingTrackId = trackId;
            // For example, trackId "abc" becomes "spotify:track:abc", played from index 0 and
            // position 0.
            final String uri = "spotify:track:" + trackId;
            Log.d(TAG, "Starting track : " + uri);
            this.player.playUri(DONTCARE_OPERATION_CALLBACK, uri, 0, 0);
        }
    }

    void pause() {
        if (this.player != null) {
            this.player.pause(DONTCARE_OPERATION_CALLBACK);
        }
    }

    void resume() {
        if (this.player != null) {
            this.player.resume(DONTCARE_OPERATION_CALLBACK);
        }
    }

    void stop() {
        if (this.player != null) {
            // Pauses first, then destroys the player, so the next play must build and log in a new
            // one.
            this.player.pause(DONTCARE_OPERATION_CALLBACK);
            this.shutdownPlayer();
        }
    }

    void move(final double progress) {
        if (this.player != null) {
            final long duration = this.player.getMetadata().currentTrack.durationMs;
            // progress is a fraction of the current track; a duration of 200000 ms and progress
            // 0.25 give a seek to 50000 ms.
            final long position = (long)(duration * progress);
            this.player.seekToPosition(new Player.OperationCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "Seek success");
                }

                @Override
                public void onError(Error error) {
                    Log.e(TAG, "Seek error ! : " + error.toString());
                }
            }, (int)position);
        }
    }

    void seek(final int position) {
        if (this.player != null) {
            this.player.seekToPosition(new Player.OperationCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "Seek success");
                }

                @Override
                public void onError(Error error) {
                    Log.e(TAG, "Seek error ! : " + error.toString());
                }
            }, position * 1000);
        }
    }

    /**
     * Bumps PLAY_INDEX, clears audioSession and destroys the player, so the next play builds and
     * logs in a new one.
     */
    private void shutdownPlayer() {
        Log.d(TAG, "Shutting down player <=" + this.PLAY_INDEX);
        ++this.PLAY_INDEX;
        this.audioSession = false;
        if (this.player != null) {
            // The SDK player is destroyed through the activity, then the reference is cleared so
            // play's null check rebuilds it.
            Spotify.destroyPlayer(MainActivity.getInstance());
            this.player = null;
        }
    }
}
