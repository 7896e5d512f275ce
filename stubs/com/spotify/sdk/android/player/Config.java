// Stand-in for the streaming SDK's player configuration: only the access token is used (to log in).
package com.spotify.sdk.android.player;

import android.content.Context;

public class Config {
    final String accessToken;

    /**
     * The context and clientId are dropped here, unlike the SDK's Config.
     */
    public Config(final Context context, final String accessToken, final String clientId) {
        this.accessToken = accessToken;
    }
}
