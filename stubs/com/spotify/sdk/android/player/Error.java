// Stand-in for the streaming SDK's error codes: the failures this stand-in player reports.
package com.spotify.sdk.android.player;

public enum Error {
    /** Login failed: the player's Config holds no access token. */
    NO_ACCESS_TOKEN,
    /** An operation was asked of a player that is not logged in. */
    NOT_LOGGED_IN,
    /** pause, resume or seek was asked with no current track. */
    NO_TRACK
}
