// Stand-in for the AAC player SDK's native OpenSLES renderer: plays nothing; logs each call with
// what it was given (format, crypto, pushes); releases each pushed buffer back through the
// listener and moves the position to its time; an end-of-stream push reports output complete.
// Every call succeeds, but initialize returns initializeResult: success unless the device's
// part sets another result (or none).
package com.apple.android.music.renderer;

import com.apple.android.music.playback.render.NativeRenderer;
import com.apple.android.music.playback.render.NativeRendererListener;
import com.apple.android.music.renderer.javanative.SVError;
import com.apple.android.music.renderer.javanative.SVOpenSLESEngine;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OpenSLESAudioRenderer implements NativeRenderer {
    private static final SVError SUCCESS = new SVError(0, "success");

    public final List<String> calls = new ArrayList<>();
    public int fileReaderVersion;
    public SVError initializeResult = SUCCESS;
    private NativeRendererListener listener;

    public OpenSLESAudioRenderer(SVOpenSLESEngine.SVOpenSLESEnginePtr engine) {
        engine.get().renderers.add(this);
    }

    private SVError log(String call) {
        calls.add(call);
        return SUCCESS;
    }

    // The bytes before the buffer's position
    private static String bytes(ByteBuffer data) {
        byte[] bytes = new byte[data.position()];
        data.duplicate().rewind().get(bytes);
        return Arrays.toString(bytes);
    }

    @Override
    public void setListener(NativeRendererListener listener) {
        this.listener = listener;
    }

    @Override
    public int getFileReaderVersion() {
        return fileReaderVersion;
    }

    @Override
    public SVError initialize(ByteBuffer codecData, int encoderDelay, int encoderPadding) {
        log("initialize codec " + bytes(codecData) + " delay " + encoderDelay + " padding " + encoderPadding);
        return initializeResult;
    }

    @Override
    public void setFormat(ByteBuffer codecData, int encoderDelay, int encoderPadding, long offsetUs) {
        log("setFormat codec " + bytes(codecData) + " delay " + encoderDelay + " padding " + encoderPadding
                + " offset " + offsetUs);
    }

    @Override
    public void setVolume(float volume) {
        log("volume " + volume);
    }

    @Override
    public SVError seekTo(long positionUs) {
        return log("seekTo " + positionUs);
    }

    @Override
    public SVError play() {
        return log("play");
    }

    @Override
    public SVError pause() {
        return log("pause");
    }

    @Override
    public void stop() {
        log("stop");
    }

    // Nothing stays queued: each buffer is released as it is pushed.
    @Override
    public boolean hasDataEnqueued() {
        return false;
    }

    @Override
    public void setCryptoInfo(int protectionType, byte[] key, byte[] iv) {
        log("crypto " + protectionType + " key " + Arrays.toString(key) + " iv " + Arrays.toString(iv));
    }

    @Override
    public int pushBuffer(int bufferIdx, long timeUs, long seqNum, ByteBuffer data, boolean endOfStream) {
        log("push slot " + bufferIdx + " seq " + seqNum + " time " + timeUs + " size " + data.position()
                + (endOfStream ? " eos" : ""));
        listener.onBufferReleased(bufferIdx);
        listener.updatePlaybackPosition(timeUs);
        if (endOfStream) {
            listener.onOutputComplete();
        }
        return 0;
    }
}
