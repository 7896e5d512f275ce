/*
 * Drives the Deezer module through a JsHost. Each operation that needs a Deezer context rejects
 * with code "DeezerContext", isLogged resolves false and logout resolves true. playNext sends
 * kEventReplayNext to JS carrying the given id and single set to true.
 */
package com.beltetia.deezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltetia.JsHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeezerModuleTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own JsHost and event record.
     */
    private final JsHost js = new JsHost();

    @Test
    public void rejectsEveryOperationAndAsksForTheNextTrack() throws Exception {
        final DeezerModule deezer = js.module("DeezerModule");
        final JsHost.Result connect = new JsHost.Result();
        final JsHost.Result play = new JsHost.Result();
        final JsHost.Result logged = new JsHost.Result();
        final JsHost.Result logout = new JsHost.Result();
        deezer.connect(connect);
        deezer.playTrack("5", false, play);
        deezer.isLogged(logged);
        deezer.logout(logout);
        assertEquals("DeezerContext", connect.code);
        assertEquals("DeezerContext", play.code);
        assertEquals(false, logged.value);
        assertEquals(true, logout.value);

        // lastEvent keeps the latest payload for each event name, so this reads what playNext
        // sent.
        deezer.playNext("5");
        assertEquals("5", js.lastEvent.get("kEventReplayNext").getString("id"));
        assertTrue(js.lastEvent.get("kEventReplayNext").getBoolean("single"));
    }
}
