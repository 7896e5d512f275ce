// Stand-in for the AAC player SDK's media clock (obfuscated com.a.a.a.k.e): position h() in µs and
// playback parameters.
package com.a.a.a.k;

import com.a.a.a.q;

public interface e {
    long h();

    q i();

    q a(q playbackParameters);
}
