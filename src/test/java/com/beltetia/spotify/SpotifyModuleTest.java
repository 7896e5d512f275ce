/*
 * Tests SpotifyModule against a JsHost and the Spotify SDK stubs. Covered are sign-in through the
 * auth activity, token exchange that JS performs on request, the session kept in "streaming"
 * preferences, and playback. The tests call refreshTokenReceived, accessTokenReceived and
 * accessTokenFailed directly to stand for JS replies. Player calls are checked through the
 * messages logged under "SpotifyPlayer".
 */
package com.beltetia.spotify;

import static com.beltetia.JsHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.beltetia.JsHost;
import com.beltetia.LIRContext;
import com.beltetia.MainActivity;
import com.facebook.react.bridge.ReadableMap;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;
import com.spotify.sdk.android.player.Spotify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SpotifyModuleTest {

    private final JsHost js = new JsHost();
    private final SpotifyModule spotify = js.module("SpotifyModule");

    /**
     * expires_in is in seconds; 0 and 299 give sessions already expired.
     */
    private static ReadableMap tokens(double expiresIn) {
        return map("access_token", "A", "refresh_token", "R", "expires_in", expiresIn);
    }

    private static List<String> playerLog() {
        // Player actions are checked through these log messages, in order.
        return ShadowLog.getLogsForTag("SpotifyPlayer").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void signInWithoutTokensOpensTheActivityAndJsSwapsTheCode() throws Exception {
        // connect without stored tokens starts the auth activity for a result, so a launched
        // activity is needed.
        final ShadowActivity activity = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        final JsHost.Result connect = new JsHost.Result();
        spotify.connect(connect);

        final ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(62500, started.requestCode);
        final AuthenticationRequest request = (AuthenticationRequest) started.intent.getSerializableExtra(AuthenticationClient.EXTRA_REQUEST);
        assertEquals(AuthenticationResponse.Type.CODE, request.responseType);
        assertEquals(6, request.scopes.length);
        // An OK result with code C1 makes the module ask JS to swap the code. connect stays
        // pending, with a null value, until the tokens come back.
        activity.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(AuthenticationClient.EXTRA_CODE, "C1"));
        assertEquals("C1", js.lastEvent.get("kEventSpotifyRefreshToken").getString("token"));
        assertEquals("spotify", js.lastEvent.get("kEventSpotifyRefreshToken").getString("provider"));
        assertNull(connect.value);

        // The arriving tokens resolve the pending connect and persist the refresh token under the
        // versioned key.
        spotify.refreshTokenReceived(tokens(3600));
        assertEquals(true, connect.value);
        assertEquals("R", RuntimeEnvironment.getApplication().getSharedPreferences("streaming", Context.MODE_PRIVATE)
                .getString("spotify_token_REFRESH_v9", null));
    }

    @Test
    public void failedSignInOrTokenRejectsTheLoginAndDropsTheParkedTrack() throws Exception {
        final ShadowActivity activity = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        final JsHost.Result cancelled = new JsHost.Result();
        spotify.connect(cancelled);
        // A cancelled sign-in rejects with code "SpotifyContext".
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("SpotifyContext", cancelled.code);

        // An expired session makes connect wait for an access token and parks the track.
        // accessTokenFailed rejects the connect and drops that track, so a later token plays
        // nothing.
        spotify.refreshTokenReceived(tokens(0));
        final JsHost.Result connect = new JsHost.Result();
        spotify.connect(connect);
        spotify.playTrack("t3", false, new JsHost.Result());
        spotify.accessTokenFailed(null);
        assertEquals("SpotifyContext", connect.code);
        spotify.accessTokenReceived(map("access_token", "A2", "expires_in", 3600));
        assertTrue(playerLog().isEmpty());
    }

    @Test
    public void expiredStoredTokensAskJsForAnAccessToken() throws Exception {
        // Under the 300 s margin, the session is stored already expired.
        spotify.refreshTokenReceived(tokens(299));
        new LIRContext(RuntimeEnvironment.getApplication());
        final JsHost.Result logged = new JsHost.Result();
        spotify.isLogged(logged);
        assertEquals(false, logged.value);

        final JsHost.Result connect = new JsHost.Result();
        spotify.connect(connect);
        // With the session expired, connect sends the stored refresh token R to JS to get a new
        // access token.
        assertEquals("R", js.lastEvent.get("kEventSpotifyAccessToken").getString("token"));
        spotify.accessTokenReceived(map("access_token", "A2", "expires_in", 3600));
        assertEquals(true, connect.value);

        final JsHost.Result again = new JsHost.Result();
        js.events.clear();
        // With a valid access token, connect resolves at once and sends no event.
        spotify.connect(again);
        assertEquals(true, again.value);
        assertTrue(js.events.isEmpty());
    }

    @Test
    public void sessionNeedsBothTokensAndLogoutForgetsThem() {
        final JsHost.Result partial = new JsHost.Result();
        // An access token alone is no session, so getSession rejects with code "SpotifyModule".
        spotify.accessTokenReceived(map("access_token", "A", "expires_in", 3600));
        spotify.getSession(partial);
        assertEquals("SpotifyModule", partial.code);

        spotify.refreshTokenReceived(tokens(3600));
        final JsHost.Result session = new JsHost.Result();
        spotify.getSession(session);
        assertEquals("R", ((ReadableMap) session.value).getString("refreshToken"));

        // After logout, a context built afresh still reports not logged and no session, so the
        // stored tokens are gone too.
        spotify.logout(new JsHost.Result());
        new LIRContext(RuntimeEnvironment.getApplication());
        final JsHost.Result logged = new JsHost.Result();
        final JsHost.Result none = new JsHost.Result();
        spotify.isLogged(logged);
        spotify.getSession(none);
        assertEquals(false, logged.value);
        assertEquals("SpotifyModule", none.code);
    }

    @Test
    public void playbackFollowsJsAndAsksForTheNextTrack() throws Exception {
        spotify.refreshTokenReceived(tokens(3600));
        spotify.playTrack("t1", false, new JsHost.Result());
        spotify.playTrack("t2", false, new JsHost.Result());
        spotify.pauseTrack(new JsHost.Result());
        spotify.resumeTrack(new JsHost.Result());
        // move takes a fraction of this duration: 0.25 × 200000 = 50000 ms, as the last log line
        // shows.
        Spotify.setTrackDuration(200000);
        spotify.move(0.25, new JsHost.Result());
        // A new track logs "from 0 ms", while a resume logs "at" the paused position on the same
        // track.
        assertEquals(List.of("playing spotify:track:t1 from 0 ms", "playing spotify:track:t2 from 0 ms",
                "paused spotify:track:t2 at 0 ms", "playing spotify:track:t2 at 0 ms", "at 50000 ms of spotify:track:t2"), playerLog());

        // When a track's audio ends, JS is asked for the next one with the current id t2 and
        // single true.
        Spotify.audioDeliveryDone();
        assertEquals("t2", js.lastEvent.get("kEventReplayNext").getString("id"));
        assertEquals(true, js.lastEvent.get("kEventReplayNext").getBoolean("single"));

        final JsHost.Result state = new JsHost.Result();
        spotify.getPlayerState(state);
        // The player state resolves to an empty map.
        assertEquals("{}", state.value.toString());

        spotify.stopTrack(new JsHost.Result());
        js.lastEvent.clear();
        // After stopTrack, the end of audio no longer asks JS for a next track.
        Spotify.audioDeliveryDone();
        assertTrue(js.lastEvent.isEmpty());
    }

    @Test
    public void playAfterATemporaryErrorStartsOnANewPlayer() throws Exception {
        spotify.refreshTokenReceived(tokens(3600));
        spotify.playTrack("t1", false, new JsHost.Result());
        // A temporary error must not block later playback: t2 still reaches the player.
        Spotify.temporaryError();
        spotify.playTrack("t2", false, new JsHost.Result());
        assertEquals(List.of("playing spotify:track:t1 from 0 ms", "playing spotify:track:t2 from 0 ms"), playerLog());
    }

    @Test
    public void trackWaitsForAnAccessTokenWhenTheSessionExpired() throws Exception {
        spotify.refreshTokenReceived(tokens(0));
        // An expired session parks the track; it plays from 0 once an access token arrives.
        spotify.playTrack("t3", false, new JsHost.Result());
        assertTrue(playerLog().isEmpty());
        spotify.accessTokenReceived(map("access_token", "A2", "expires_in", 3600));
        assertEquals(List.of("playing spotify:track:t3 from 0 ms"), playerLog());
    }
}
