/*
 * Immutable carrier of a completed sign-in exchange: the access token for immediate use, the
 * refresh token for getting later access tokens, and the expiry, all fixed by the constructor.
 */
package com.beltetia.lib.utils;

/**
 * Posted on the bus when JS has swapped a sign-in code for tokens. expiresWhen is absolute epoch
 * milliseconds.
 */
public class RefreshTokenReceivedEvent {
    private final String accessToken;
    private final String refreshToken;
    private final long expiresWhen;

    public RefreshTokenReceivedEvent(final String accessToken, final String refreshToken, final long expiresWhen) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresWhen = expiresWhen;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public long getExpiresWhen() {
        return this.expiresWhen;
    }
}
