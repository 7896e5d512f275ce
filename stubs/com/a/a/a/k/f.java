// Stand-in for the AAC player SDK's mime type helper (obfuscated com.a.a.a.k.f): a() tells audio
// types.
package com.a.a.a.k;

public final class f {
    public static boolean a(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }
}
