// Stand-in for the AAC player SDK's playback parameters (obfuscated com.a.a.a.q): AudioRenderer
// only hands back the default, q.a.
package com.a.a.a;

public final class q {
    public static final q a = new q();
}
