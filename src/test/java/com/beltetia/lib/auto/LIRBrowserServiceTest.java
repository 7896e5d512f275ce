/*
 * Binds the browser service through Car while a JsHost plays the JS side. Radio lists, metadata
 * and play state set on RadioModule must reach the menus, session metadata and playback state. Car
 * controls must come back to JS as kEventPlayRadio or kEventUpdateFavorite events. Most tests seed
 * the module before bind, so the service reads that data when created. await polls the main looper
 * for work done on other threads.
 */
package com.beltetia.lib.auto;

import static com.beltetia.JsHost.array;
import static com.beltetia.JsHost.map;
import static com.beltetia.JsHost.radios;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.beltetia.JsHost;
import com.beltetia.R;
import com.beltetia.radio.RadioModule;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LIRBrowserServiceTest {

    /**
     * The base URL expected in image URIs when bind(null) leaves the app's setting in place.
     */
    private static final String HOST = "http://localhost:8080";

    private final JsHost js = new JsHost();
    /**
     * Taken from the same JsHost, so its setters reach the service bound later.
     */
    private final RadioModule radio = js.module("RadioModule");
    private Car car;
    private LIRBrowserService service;
    private MediaSession.Callback controls;

    private void bind(String host) {
        car = new Car(host);
        service = car.service;
        controls = car.controls;
    }

    /**
     * Reads the session's private playback state by reflection; renaming either field breaks every
     * test that uses it.
     */
    private PlaybackState state() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mSession"), "mPlaybackState");
    }

    /**
     * Up to 200 rounds, each advancing the looper 50 ms and sleeping 10 ms of real time (about 2 s
     * real, 10 s looper time). The final assertTrue fails the test if the condition never holds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Waits for any kEventPlayRadio payload whose key equals value, then clears the payload
     * history and lastEvent. Clearing stops a later wait from matching an older event, as with the
     * two "stop" commands in controlsAskJsToPlay.
     */
    private void awaitEvent(String key, String value) throws InterruptedException {
        await(() -> js.payloads.getOrDefault("kEventPlayRadio", List.of()).stream().anyMatch(data -> value.equals(data.getString(key))));
        js.payloads.clear();
        js.lastEvent.clear();
    }

    @Test
    public void rootListsTheFiveMenusAndAsksJsForTitles() throws Exception {
        bind(null);
        assertEquals("ROOT", car.browser.getRoot());
        // Each entry reads "id title browsable hasIcon": the five menus are all browsable and all
        // have a bitmap.
        assertEquals(List.of("TOP Top du moment true true", "RANDOM Tous les titres true true",
                "RECENTS 10 dernières radios écoutées true true", "AUTOUR Autour de moi true true",
                "FAVORIS Radios favorites true true"), car.children("ROOT"));
        // Asking JS for the title lists happens after the root is served, so it is polled for.
        await(() -> js.events.contains("kEventUpdateAutoTitles"));
    }

    @Test
    public void radioMenusListTheRadiosJsSent() {
        radio.setFavoriteRadios(radios("1"));
        radio.setGeolocRadios(radios("2"));
        radio.setLastRadios(radios("3"));
        bind(null);
        // Playable radio items point at the image service with version=6 and the radio's logoId as
        // iid.
        assertEquals(List.of("ID_PREFIX_RADIO_1 Radio 1 false " + HOST + "/services/image?version=6&iid=L1"), car.children("FAVORIS"));
        assertEquals("ID_PREFIX_RADIO_2 Radio 2 false " + HOST + "/services/image?version=6&iid=L2", car.children("AUTOUR").get(0));
        assertEquals("ID_PREFIX_RADIO_3 Radio 3 false " + HOST + "/services/image?version=6&iid=L3", car.children("RECENTS").get(0));
    }

    @Test
    public void titleMenusListTitlesWhoseRadioIsKnown() {
        radio.setRadios(radios("1"));
        bind(null);
        // Before JS sends titles, the title menus are empty.
        assertEquals(List.of(), car.children("RANDOM"));
        final Object known = map("radioId", "1", "coverId", "C1", "title", "Song", "artist", "Singer");
        final Object unknown = map("radioId", "9", "coverId", "C9", "title", "Other", "artist", "Band");
        // The title with radioId 9 is dropped because only radio 1 is known. The kept one shows
        // "title - artist" with a version=1 cover URL built from coverId.
        radio.setAutoTitles(map("random", array(unknown, known), "top", array(known)));
        assertEquals(List.of("ID_PREFIX_RADIO_1 Song - Singer false " + HOST + "/services/image?version=1&iid=C1"), car.children("RANDOM"));
        assertEquals(1, car.children("TOP").size());
    }

    @Test
    public void bindStopsPhonePlaybackAndUnbindLeavesTheBus() {
        radio.setCurrentRadio(map("id", "1", "nom", "Radio 1", "logoId", "L1"));
        bind(null);
        // Binding tells JS to stop, taking playback away from the phone.
        assertEquals("stop", js.lastEvent.get("kEventPlayRadio").getString("command"));
        service.onUnbind(new Intent());
        // After unbind, the service no longer follows the module, so current media stays null.
        radio.setMetadata(map("title", "Song", "artist", "Singer"));
        assertNull(service.getCurrentMedia());
    }

    @Test
    public void sessionFollowsTheBus() {
        radio.setFavoriteRadios(radios("2"));
        bind(null);
        final List<String> favorites = car.children("FAVORIS");
        // The list returned earlier grows to two, which shows the service notifies the open
        // subscription.
        radio.setFavoriteRadios(radios("1", "2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, favorites.size());

        radio.setCurrentRadio(map("id", "1", "nom", "Radio 1", "logoId", "L1"));
        radio.setMetadata(map("title", "Song", "artist", "Singer"));
        assertEquals("Song - Singer", service.getCurrentMedia().getTitle());
        assertEquals("Radio 1", service.getCurrentMedia().getArtist());
        // The first custom action's icon shows whether the current radio is a favorite: on while
        // radio 1 is in favorites, off once only radio 2 is.
        assertEquals(R.drawable.auto_favori_on, state().getCustomActions().get(0).getIcon());
        radio.setMetadata(map("title", "Song"));
        // Metadata without an artist gives the placeholder title instead of "Song - ".
        assertEquals("La musique revient...", service.getCurrentMedia().getTitle());

        radio.setIsPlaying(true);
        assertEquals(PlaybackState.STATE_PLAYING, state().getState());
        // Masking checks that all four transport actions are enabled, whatever other bits are set.
        final long transport = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackState.ACTION_PLAY_FROM_SEARCH;
        assertEquals(transport, state().getActions() & transport);
        radio.setIsPlaying(false);
        radio.setFavoriteRadios(radios("2"));
        assertEquals(PlaybackState.STATE_PAUSED, state().getState());
        assertEquals(R.drawable.auto_favori_off, state().getCustomActions().get(0).getIcon());
    }

    @Test
    public void controlsAskJsToPlay() throws Exception {
        radio.setRadios(radios("1", "2"));
        radio.setCurrentRadio(map("id", "1", "nom", "Radio 1", "logoId", "L1"));
        bind(null);
        // A media id is the ID_PREFIX_RADIO prefix followed by the radio id.
        controls.onPlayFromMediaId("ID_PREFIX_RADIO_2", null);
        awaitEvent("radioId", "2");
        controls.onPlay();
        awaitEvent("command", "play");
        controls.onPause();
        awaitEvent("command", "stop");
        controls.onSkipToPrevious();
        awaitEvent("command", "previous");
        controls.onSkipToNext();
        awaitEvent("command", "next");
        controls.onStop();
        awaitEvent("command", "stop");
        // The favorite action sends the current radio's id (1) without waiting on the looper.
        controls.onCustomAction("ACTION_FAVORI", null);
        assertEquals("1", js.lastEvent.get("kEventUpdateFavorite").getString("radioId"));
    }

    @Test
    public void playPauseButtonTogglesByState() throws Exception {
        radio.setCurrentRadio(map("id", "1", "nom", "Radio 1", "logoId", "L1"));
        bind(null);
        radio.setMetadata(map("title", "Song", "artist", "Singer"));
        final Intent down = new Intent().putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        final Intent up = new Intent().putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        js.lastEvent.clear();
        // Key-down is ignored. Only key-up toggles by state: while paused it sends "play", and
        // while playing it sends "stop".
        controls.onMediaButtonEvent(down);
        assertTrue(js.lastEvent.isEmpty());
        controls.onMediaButtonEvent(up);
        awaitEvent("command", "play");
        radio.setIsPlaying(true);
        controls.onMediaButtonEvent(up);
        awaitEvent("command", "stop");
    }

    @Test
    public void searchPlaysTheFirstMatchingRadioElseTheCurrentOne() throws Exception {
        radio.setRadios(map("radios", array(map("id", "5", "nom", "Rock FM", "logoId", "L5"), map("id", "6", "nom", "Rock 2", "logoId", "L6"))));
        radio.setCurrentRadio(map("id", "6", "nom", "Rock 2", "logoId", "L6"));
        bind(null);
        // " rock " matches both radios, yet radio 5, first in the list, is played despite the
        // padding and lower case.
        controls.onPlayFromSearch(" rock ", new Bundle());
        awaitEvent("radioId", "5");
        assertEquals("Rock FM", service.getCurrentMedia().getArtist());
        // With no current media, an unmatched search plays and falls back to the module's current
        // radio, 6.
        service.setCurrentMedia(null);
        controls.onPlayFromSearch("jazz", new Bundle());
        awaitEvent("command", "play");
        assertEquals("Rock 2", service.getCurrentMedia().getArtist());
    }

    @Test
    public void backgroundImageBecomesTheCover() throws Exception {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port; the handler serves a 4×4 PNG at the logo path.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/staticfiles/AndroidAutoLogo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            radio.setCurrentRadio(map("id", "1", "nom", "Radio 1", "logoId", "L1"));
            bind("http://localhost:" + server.getAddress().getPort());
            radio.setMetadata(map("title", "Song", "artist", "Singer"));
            // The cover is fetched from the given host on another thread, hence the polling.
            await(() -> service.getCurrentMedia().getCover() != null);
        } finally {
            // Stopped in finally so the port is freed even when the await fails.
            server.stop(0);
        }
    }
}
