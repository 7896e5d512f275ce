/*
 * Drives the app's modules as JS would, through JsHost, and checks the resulting LIRContext state,
 * bus events, device events and stored favourites. lir is the instance MainApplication built for
 * this test's application, which Robolectric makes anew for each test, so the radio lists start
 * empty.
 */
package com.beltetia;

import static com.beltetia.JsHost.array;
import static com.beltetia.JsHost.map;
import static com.beltetia.JsHost.radios;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltetia.config.ConfigModule;
import com.beltetia.favorites.FavoritesModule;
import com.beltetia.lib.utils.MetadataChangedEvent;
import com.beltetia.radio.RadioModule;
import com.facebook.react.bridge.ReadableMap;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    private final JsHost js = new JsHost();
    private final LIRContext lir = LIRContext.getInstance();

    @Test
    @Config(qualifiers = "fr-rFR")
    public void configConstantsGiveBuildAndLocale() {
        // The fr-rFR qualifier sets the locale, which LOCALE gives as language and country joined
        // by an underscore.
        final Map<String, Object> constants = js.<ConfigModule>module("ConfigModule").getConstants();
        assertEquals("fr_FR", constants.get("LOCALE"));
        assertEquals("release", constants.get("ENV"));
        assertEquals("10.0.9", constants.get("VERSION"));
        assertEquals(10000090, constants.get("VERSION_CODE"));
        assertEquals(false, constants.get("DEBUG"));
    }

    @Test
    public void radioStateFromJsIsStoredAndSubscribersReadIt() {
        final RadioModule radio = js.module("RadioModule");
        final List<String> seen = new ArrayList<>();
        // Otto finds onMetadata by its parameter type and calls it on the posting thread, so seen
        // is filled before setMetadata returns.
        lir.events.register(new Object() {
            @Subscribe
            public void onMetadata(MetadataChangedEvent event) {
                seen.add(LIRContext.getInstance().getMetadata().getTitle());
            }
        });
        // Each setter below feeds one LIRContext field, as the asserts that follow check.
        radio.setRadios(radios("1", "2"));
        radio.setFavoriteRadios(radios("2"));
        radio.setGeolocRadios(radios("3"));
        radio.setLastRadios(radios("4"));
        radio.setCurrentRadio(map("id", "1", "nom", "Radio 1", "logoId", "L1"));
        radio.setMetadata(map("title", "Song", "artist", "Singer"));
        radio.setIsPlaying(true);
        radio.setAutoTitles(map("random", array(map("radioId", "1", "coverId", "C", "title", "T", "artist", "A")), "top", array()));

        assertEquals("Radio 2", lir.getRadio("2").getNom());
        assertEquals("L2", lir.getFavoriteRadios().get(0).getLogoId());
        assertEquals("3", lir.getGeolocRadios().get(0).getId());
        assertEquals("4", lir.getLastRadios().get(0).getId());
        assertEquals("1", lir.getCurrentRadio().getId());
        assertEquals("Singer", lir.getMetadata().getArtist());
        assertTrue(lir.getPlaying());
        assertEquals("C", lir.getAutoTitles().getRandom().get(0).getCoverId());
        assertTrue(lir.getAutoTitles().getTop().isEmpty());
        // Eight calls but one title: only setMetadata posts MetadataChangedEvent.
        assertEquals(List.of("Song"), seen);

        final JsHost.Result shortcut = new JsHost.Result();
        radio.getShortcutType(shortcut);
        // Resolves with an empty string, not null, in this fresh application.
        assertEquals("", shortcut.value);
    }

    @Test
    public void radioLookupsFollowTheListsJsSent() {
        // Empty before any setRadios call, since LIRContext starts its lists empty.
        assertTrue(lir.getRadios().isEmpty());
        js.<RadioModule>module("RadioModule").setRadios(radios("1"));
        js.<RadioModule>module("RadioModule").setFavoriteRadios(radios("1"));
        assertNull(lir.getRadio("9"));
        assertTrue(lir.isRadioFavorite("1"));
        assertFalse(lir.isRadioFavorite("9"));
        // A null id matches nothing, since the lookup calls getId().equals(null).
        assertFalse(lir.isRadioFavorite(null));
    }

    @Test
    public void radioRequestsEmitDeviceEvents() {
        final RadioModule radio = js.module("RadioModule");
        radio.wakeUp("7");
        assertEquals("7", js.lastEvent.get("kEventPlayRadio").getString("radioId"));
        assertTrue(js.lastEvent.get("kEventPlayRadio").getBoolean("wakeUp"));
        radio.playRadio("8");
        // wakeUp and playRadio share kEventPlayRadio; only wakeUp adds the wakeUp key, so the
        // later payload lacks it.
        assertFalse(js.lastEvent.get("kEventPlayRadio").hasKey("wakeUp"));
        final String[] commands = { "play", "previous", "next", "stop" };
        final Runnable[] calls = { radio::play, radio::playPrevious, radio::playNext, radio::playStop };
        // Each call replaces the kEventPlayRadio payload in lastEvent, so the command is checked
        // right after its own call.
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            assertEquals(commands[i], js.lastEvent.get("kEventPlayRadio").getString("command"));
        }
        radio.updateFavorite("8");
        assertEquals("8", js.lastEvent.get("kEventUpdateFavorite").getString("radioId"));
        radio.updateAutoTitles();
        assertTrue(js.lastEvent.containsKey("kEventUpdateAutoTitles"));
        // The key is present yet its value is null: the event was emitted with no payload.
        assertNull(js.lastEvent.get("kEventUpdateAutoTitles"));
    }

    @Test
    public void oldFavoritesSurviveARestartUntilRemoved() {
        final FavoritesModule favorites = js.module("FavoritesModule");
        // All four keys are given, since setFavorites reads every one of them.
        favorites.setFavorites(map("radios", array("r1", "r2"), "ambiances", array(), "artists", array(), "titles", array()));
        // A new LIRContext opens the same preferences file, as after a restart, and replaces the
        // instance getInstance returns.
        new LIRContext(RuntimeEnvironment.getApplication());

        final JsHost.Result result = new JsHost.Result();
        favorites.getAndroidOldFavorites(result);
        final ReadableMap old = (ReadableMap) result.value;
        assertEquals("r2", old.getArray("radios").getString(1));
        assertEquals(0, old.getArray("titles").size());
        // hasMdsp follows whether old favourites are stored: true here, false once
        // removeOldFavorites has run.
        assertTrue(old.getBoolean("hasMdsp"));

        favorites.removeOldFavorites();
        // The same Result is reused; resolve overwrites value, so the checks below see the second
        // answer.
        favorites.getAndroidOldFavorites(result);
        assertEquals(0, ((ReadableMap) result.value).getArray("radios").size());
        assertFalse(((ReadableMap) result.value).getBoolean("hasMdsp"));
    }
}
