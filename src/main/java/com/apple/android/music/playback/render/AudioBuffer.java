/*
 * Holds one f, built from the size given, with an in-use flag. The flag changes only through
 * setInUse and reset, and reset also calls the f's a().
 */
package com.apple.android.music.playback.render;

/** One input slot of AudioRenderer: an input buffer of the given size, in use while the native side holds it. */
public class AudioBuffer {
    private final com.a.a.a.b.f inputBuffer;
    private boolean inUse;

    public AudioBuffer(int size) {
        inputBuffer = new com.a.a.a.b.f(size);
    }

    public com.a.a.a.b.f getInputBuffer() {
        return inputBuffer;
    }

    public boolean isInUse() {
        return inUse;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public void reset() {
        inUse = false;
        inputBuffer.a();
    }
}
