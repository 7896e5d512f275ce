// Stand-in for the AAC player SDK's media format (obfuscated com.a.a.a.j_2): the fields
// AudioRenderer reads, compared by value.
package com.a.a.a;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class j_2 {
    public final String a; // id
    public final String c; // codecs
    public final String e; // container mime type
    public final String f; // sample mime type
    public final int g; // max input size
    public final List<byte[]> h; // initialization data
    public final int u; // encoder delay
    public final int v; // encoder padding

    public j_2(String a, String c, String e, String f, int g, List<byte[]> h, int u, int v) {
        this.a = a;
        this.c = c;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.u = u;
        this.v = v;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof j_2)) {
            return false;
        }
        j_2 x = (j_2) o;
        return Objects.equals(a, x.a) && Objects.equals(c, x.c) && Objects.equals(e, x.e)
                && Objects.equals(f, x.f) && g == x.g && u == x.u && v == x.v
                && Arrays.deepEquals(h.toArray(), x.h.toArray());
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, c, e, f, g, u, v);
    }
}
