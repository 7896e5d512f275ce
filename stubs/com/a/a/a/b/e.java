// Stand-in for the AAC player SDK's decoder counters (obfuscated com.a.a.a.b.e): AudioRenderer
// counts its sequence numbers in c.
package com.a.a.a.b;

public class e {
    public int c;
}
