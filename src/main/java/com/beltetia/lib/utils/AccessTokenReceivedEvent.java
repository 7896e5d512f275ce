/*
 * Immutable carrier of a new access token and its expiry, both fixed by the constructor; unlike
 * RefreshTokenReceivedEvent it carries no refresh token.
 */
package com.beltetia.lib.utils;

/**
 * Posted on the bus when JS has swapped the refresh token for a new access token. expiresWhen is
 * absolute epoch milliseconds.
 */
public class AccessTokenReceivedEvent {
    private final String accessToken;
    private final long expiresWhen;

    public AccessTokenReceivedEvent(final String accessToken, final long expiresWhen) {
        this.accessToken = accessToken;
        this.expiresWhen = expiresWhen;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public long getExpiresWhen() {
        return this.expiresWhen;
    }
}
