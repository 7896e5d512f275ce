// Stand-in for the sign-in SDK's request: keeps what it was given for whoever answers the sign-in.
package com.spotify.sdk.android.authentication;

import java.io.Serializable;

/**
 * Serializable in this stub, where the sign-in SDK's request is Parcelable, so it rides in the
 * intent as a Serializable extra.
 */
public class AuthenticationRequest implements Serializable {
    public final String clientId;
    public final AuthenticationResponse.Type responseType;
    public final String redirectUri;
    public final String[] scopes;

    private AuthenticationRequest(final Builder builder) {
        this.clientId = builder.clientId;
        this.responseType = builder.responseType;
        this.redirectUri = builder.redirectUri;
        this.scopes = builder.scopes;
    }

    public static class Builder {
        private final String clientId;
        private final AuthenticationResponse.Type responseType;
        private final String redirectUri;
        private String[] scopes = new String[0];

        public Builder(final String clientId, final AuthenticationResponse.Type responseType, final String redirectUri) {
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        public Builder setScopes(final String[] scopes) {
            this.scopes = scopes;
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(this);
        }
    }
}
