// Stand-in for the AAC player SDK's playback exception (obfuscated com.a.a.a.d_2): a renderer's
// failure with its cause and the renderer's index.
package com.a.a.a;

public final class d_2 extends Exception {
    private d_2(Exception cause, int rendererIndex) {
        super("renderer " + rendererIndex + " failed", cause);
    }

    public static d_2 a(Exception cause, int rendererIndex) {
        return new d_2(cause, rendererIndex);
    }
}
