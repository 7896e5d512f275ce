// Stand-in for the AAC player SDK's input buffer (obfuscated com.a.a.a.b.f): one sample's data c,
// time d in µs, crypto info b and the flags the sample stream sets.
package com.a.a.a.b;

import java.nio.ByteBuffer;

public class f {
    public final a b = new a();
    public final ByteBuffer c;
    public long d;
    public boolean endOfStream;
    public boolean decodeOnly;

    public f(int capacity) {
        c = ByteBuffer.allocateDirect(capacity);
    }

    public void a() {
        c.clear();
        endOfStream = false;
        decodeOnly = false;
    }

    public boolean c() {
        return endOfStream;
    }

    public boolean b_() {
        return decodeOnly;
    }
}
