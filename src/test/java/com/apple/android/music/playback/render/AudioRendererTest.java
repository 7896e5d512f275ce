/*
 * Checks AudioRenderer by reading the call records kept by the first native renderer of the engine
 * it was built on. Samples feeds it, enable() sets the AAC format and render() calls a(0, 0) once;
 * idling the main looper between renders is what lets posted callbacks run and free busy slots.
 */
package com.apple.android.music.playback.render;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.a.a.a.d_2;
import com.a.a.a.j_2;
import com.apple.android.music.playback.model.PlaybackDrmException;
import com.apple.android.music.playback.model.PlaybackRendererException;
import com.apple.android.music.renderer.javanative.SVOpenSLESEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioRendererTest {
    private final SVOpenSLESEngine engine = new SVOpenSLESEngine();
    /**
     * JUnit builds a new test object for each test, so every test starts with a fresh engine,
     * renderer and sample queue.
     */
    private final AudioRenderer renderer = new AudioRenderer(null, null, new SVOpenSLESEngine.SVOpenSLESEnginePtr(engine));
    private final Samples samples = new Samples(Samples.AAC);

    private void enable() throws d_2 {
        renderer.enable(0, new j_2[] {Samples.AAC}, samples, 0, false, 0);
    }

    private void render() {
        renderer.a(0, 0);
    }

    private void addSamples(int count) {
        for (int i = 0; i < count; i++) {
            // Sample i sits at time i * 1000, so the expected push times are 0, 1000, 2000 and so
            // on.
            samples.add(Samples.sample(i * 1000));
        }
    }

    private List<String> calls(String kind) {
        List<String> seen = new ArrayList<>();
        for (String call : engine.renderers.get(0).calls) {
            if (call.startsWith(kind)) {
                seen.add(call);
            }
        }
        return seen;
    }

    /**
     * Size is always 3 because every Samples sample writes three bytes.
     */
    private static String push(int slot, int seq, long timeUs) {
        return "push slot " + slot + " seq " + seq + " time " + timeUs + " size 3";
    }

    @Test
    public void supportsAacOnly() {
        assertEquals(4, renderer.a(Samples.AAC));
        assertEquals(0, renderer.a(new j_2("2", "mp3", "audio/mpeg", "audio/mpeg", 0, new ArrayList<>(), 0, 0)));
    }

    @Test
    public void enableInitializesNativeRendererAndNewReaderGetsSetFormat() throws d_2 {
        enable();
        engine.renderers.get(0).fileReaderVersion = 1;
        // With file reader version 1 set, a(formats, 500) yields setFormat at offset 500, after
        // the initialize and seekTo 0 records that enable left.
        renderer.a(new j_2[] {Samples.AAC}, 500);
        assertEquals(Arrays.asList("initialize codec [1, 2, 3, 4, 5] delay 1 padding 2", "seekTo 0",
                "setFormat codec [1, 2, 3, 4, 5] delay 1 padding 2 offset 500"), calls(""));
    }

    @Test
    public void renderPushesSlotsInTurnAndWaitsForBusySlot() throws d_2 {
        addSamples(7);
        enable();
        render();
        render();
        // Seven samples but five pushes: without idling, the first five slots stay busy and the
        // second render adds nothing.
        assertEquals(5, calls("push").size());
        shadowOf(getMainLooper()).idle();
        render();
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // After the idle, the third render reuses slots 0 and 1, so for sample i the slot is i
            // % 5, the seq is i + 1 and the time i * 1000.
            expected.add(push(i % 5, i + 1, i * 1000));
        }
        assertEquals(expected, calls("push"));
        assertEquals(6000, renderer.h());
    }

    @Test
    public void decodeOnlyBufferIsFreedWithoutPush() throws d_2 {
        samples.add(Samples.sample(0));
        samples.add(Samples.sample(1000).andThen(buffer -> buffer.decodeOnly = true));
        samples.add(Samples.sample(2000));
        enable();
        render();
        // The decode-only sample at 1000 is never pushed and its slot frees at once: the sample at
        // 2000 takes slot 1 with seq 2, not slot 2 with seq 3.
        assertEquals(Arrays.asList(push(0, 1, 0), push(1, 2, 2000)), calls("push"));
    }

    @Test
    public void cryptoInfoGoesOnceByProtectionType() throws d_2 {
        // Types 3, 3, 2, 6, 5, 7 give five crypto records because the repeated 3 is sent once; iv
        // [8] shows only for type 3, an empty iv for 2 and 6, and null for 5 and 7.
        for (int type : new int[] {3, 3, 2, 6, 5, 7}) {
            samples.add(Samples.sample(0).andThen(buffer -> {
                buffer.b.c = type;
                buffer.b.a = new byte[] {7};
                buffer.b.b = new byte[] {8};
            }));
        }
        enable();
        render();
        // Six samples need more than five slots, so the idle frees them before the second render.
        shadowOf(getMainLooper()).idle();
        render();
        assertEquals(Arrays.asList("crypto 3 key [7] iv [8]", "crypto 2 key [7] iv []", "crypto 6 key [7] iv []",
                "crypto 5 key [7] iv null", "crypto 7 key [7] iv null"), calls("crypto"));
    }

    @Test
    public void startVolumeSeekAndStopReachNativeRenderer() throws d_2 {
        enable();
        renderer.start();
        renderer.a(2, 0.5f);
        renderer.a(3000L, false);
        renderer.stop();
        // subList(2, 6) skips the initialize and seekTo 0 records that enable() leaves first.
        assertEquals(Arrays.asList("play", "volume 0.5", "seekTo 3000", "pause"), calls("").subList(2, 6));
        assertEquals(3000, renderer.h());
    }

    @Test
    public void endsOnlyAfterOutputCompleteAndThenHoldsPosition() throws d_2 {
        samples.add(Samples.sample(1000).andThen(buffer -> buffer.endOfStream = true));
        enable();
        // Output complete alone is not enough: f() turns true only after a render has taken the
        // end-of-stream sample.
        renderer.onOutputComplete();
        assertFalse(renderer.f());
        render();
        assertTrue(renderer.f());
        renderer.updatePlaybackPosition(5);
        // Once ended, updatePlaybackPosition(5) leaves h() at 1000, the end-of-stream sample's
        // time.
        assertEquals(1000, renderer.h());
    }

    @Test
    public void nativeErrorSurfacesOnceOnNextCall() throws d_2 {
        enable();
        renderer.onError(-20, "no key", 7);
        // The error reaches the renderer through the main looper, so the idle comes before the
        // check; it is thrown once, since the render right after passes.
        shadowOf(getMainLooper()).idle();
        assertTrue(assertThrows(d_2.class, this::render).getCause() instanceof PlaybackDrmException);
        render();
        renderer.disable();
        enable();
        renderer.onError(-29, "decoder", 0);
        shadowOf(getMainLooper()).idle();
        // After disable and enable, a new error is thrown by whichever call comes next, here
        // a(format) rather than render.
        assertTrue(assertThrows(d_2.class, () -> renderer.a(Samples.AAC)).getCause() instanceof PlaybackRendererException);
        renderer.disable();
        engine.renderers.get(0).initializeResult = null;
        // A null result from the native initialize makes enable throw d_2.
        assertThrows(d_2.class, this::enable);
    }

    @Test
    public void disableFreesSlotsAndRestartsSequence() throws d_2 {
        addSamples(6);
        enable();
        render();
        renderer.disable();
        enable();
        render();
        // Five of six samples go out before disable; after enabling again, the sixth, at 5000,
        // takes slot 0 with seq 1.
        assertEquals(push(0, 1, 5000), calls("push").get(5));
    }
}
