/*
 * Plays eight 3-byte samples through AudioRenderer, spaced 23220 apart in time with the last
 * marked end of stream, then prints every push record of the engine's first native renderer and
 * the final h(). It asserts nothing; the output is for reading.
 */
package com.apple.android.music.playback.render;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import com.a.a.a.j_2;
import com.apple.android.music.renderer.javanative.SVOpenSLESEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's part: one AAC stream through AudioRenderer to the native renderer stand-in.
 * Run: mvn -B -q test -Dtest=AudioRendererExample
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRendererExample {
    @Test
    public void playOneStream() throws Exception {
        SVOpenSLESEngine engine = new SVOpenSLESEngine();
        Samples samples = new Samples(Samples.AAC);
        for (int i = 0; i < 7; i++) {
            samples.add(Samples.sample(i * 23220L));
        }
        samples.add(Samples.sample(7 * 23220L).andThen(buffer -> buffer.endOfStream = true));

        AudioRenderer renderer = new AudioRenderer(null, null, new SVOpenSLESEngine.SVOpenSLESEnginePtr(engine));
        renderer.enable(0, new j_2[] {Samples.AAC}, samples, 0, false, 0);
        renderer.start();
        // Capped at 100 rounds in case f() never turns true; each round passes h() and the elapsed
        // time times 1000 to a(), then idles the main looper so posted callbacks run and busy
        // slots come back.
        for (int i = 0; i < 100 && !renderer.f(); i++) {
            renderer.a(renderer.h(), SystemClock.elapsedRealtime() * 1000);
            shadowOf(getMainLooper()).idle();
        }

        for (String call : engine.renderers.get(0).calls) {
            if (call.startsWith("push")) {
                System.out.println(call);
            }
        }
        System.out.println("final position: " + renderer.h() + " us");
    }
}
