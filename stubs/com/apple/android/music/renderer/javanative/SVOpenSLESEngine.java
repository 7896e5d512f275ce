// Stand-in for the AAC player SDK's native OpenSLES engine and its pointer wrapper: the engine
// keeps the renderers built on it, so the player's host can see what they were given.
package com.apple.android.music.renderer.javanative;

import com.apple.android.music.renderer.OpenSLESAudioRenderer;

import java.util.ArrayList;
import java.util.List;

public class SVOpenSLESEngine {
    public final List<OpenSLESAudioRenderer> renderers = new ArrayList<>();

    public static class SVOpenSLESEnginePtr {
        private final SVOpenSLESEngine engine;

        public SVOpenSLESEnginePtr(SVOpenSLESEngine engine) {
            this.engine = engine;
        }

        public SVOpenSLESEngine get() {
            return engine;
        }
    }
}
