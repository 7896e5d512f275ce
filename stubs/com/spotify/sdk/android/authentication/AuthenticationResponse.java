// Stand-in for the sign-in SDK's response: the type of answer and the authorization code it holds.
package com.spotify.sdk.android.authentication;

public class AuthenticationResponse {
    /** CODE: a code came back; EMPTY: the sign-in was cancelled or answered without a code. */
    public enum Type { CODE, EMPTY }

    private final Type type;
    private final String code;

    AuthenticationResponse(final Type type, final String code) {
        this.type = type;
        this.code = code;
    }

    public Type getType() {
        return this.type;
    }

    public String getCode() {
        return this.code;
    }
}
