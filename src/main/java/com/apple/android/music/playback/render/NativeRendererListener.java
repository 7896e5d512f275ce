/*
 * The native renderer calls these on AudioRenderer to free a buffer slot, end output, move the
 * position or report an error.
 */
package com.apple.android.music.playback.render;

/** What the native renderer reports back, from any thread. */
public interface NativeRendererListener {
    void onBufferReleased(int bufferId);

    void onOutputComplete();

    void updatePlaybackPosition(long playbackPositionUs);

    void onError(int error, String errorDescription, int osError);
}
