// Stand-in for the AAC player SDK's assertions (obfuscated com.a.a.a.k.a): b() checks a state.
package com.a.a.a.k;

public final class a {
    public static void b(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
