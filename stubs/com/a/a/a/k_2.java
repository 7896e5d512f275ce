// Stand-in for the AAC player SDK's format holder (obfuscated com.a.a.a.k_2): a read puts the
// format in a.
package com.a.a.a;

public final class k_2 {
    public j_2 a;
}
