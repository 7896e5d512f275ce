/*
 * Declares the calls AudioRenderer makes on its native renderer: setup from codec data with
 * encoder delay and padding, a later format change at an offset, volume, seeking, play, pause,
 * stop, crypto keys and indexed buffer pushes. Setup, seek, play and pause report through a
 * returned SVError; everything after the call comes back through the listener given to
 * setListener.
 */
package com.apple.android.music.playback.render;

import com.apple.android.music.renderer.javanative.SVError;

import java.nio.ByteBuffer;

/**
 * The native renderer AudioRenderer feeds; RendererFactory builds one on an OpenSLES engine. Codec
 * data is the bytes before the buffer's position; pushed data likewise.
 */
public interface NativeRenderer {
    void setListener(NativeRendererListener listener);

    int getFileReaderVersion();

    SVError initialize(ByteBuffer codecData, int encoderDelay, int encoderPadding);

    void setFormat(ByteBuffer codecData, int encoderDelay, int encoderPadding, long offsetUs);

    void setVolume(float volume);

    SVError seekTo(long positionUs);

    SVError play();

    SVError pause();

    void stop();

    boolean hasDataEnqueued();

    void setCryptoInfo(int protectionType, byte[] key, byte[] iv);

    /** Returns 0 when the buffer was taken; onBufferReleased(bufferIdx) follows once it is done. */
    int pushBuffer(int bufferIdx, long timeUs, long seqNum, ByteBuffer data, boolean endOfStream);
}
