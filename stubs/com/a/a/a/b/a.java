// Stand-in for the AAC player SDK's crypto info (obfuscated com.a.a.a.b.a): key a, iv b and
// protection mode c, compared by value.
package com.a.a.a.b;

import java.util.Arrays;

public class a {
    public byte[] a;
    public byte[] b;
    public int c;

    public a() {
    }

    public a(a other) {
        a = other.a;
        b = other.b;
        c = other.c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof a && c == ((a) o).c && Arrays.equals(a, ((a) o).a) && Arrays.equals(b, ((a) o).b);
    }

    @Override
    public int hashCode() {
        return 31 * c + Arrays.hashCode(a);
    }
}
