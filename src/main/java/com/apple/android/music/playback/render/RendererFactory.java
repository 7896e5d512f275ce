/*
 * Creates the native renderer used by AudioRenderer: an OpenSLESAudioRenderer bound to the given
 * engine pointer.
 */
package com.apple.android.music.playback.render;

import com.apple.android.music.renderer.OpenSLESAudioRenderer;
import com.apple.android.music.renderer.javanative.SVOpenSLESEngine;

public class RendererFactory {

    public static NativeRenderer create(SVOpenSLESEngine.SVOpenSLESEnginePtr engine) {
         return new OpenSLESAudioRenderer(engine);
    }
}
