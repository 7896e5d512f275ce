// Stand-in for the streaming SDK's entry point: creates players; its three static hooks are the streaming service's own part.
package com.spotify.sdk.android.player;

public class Spotify {
    /** The player created last: the one the streaming service's hooks act on. */
    private static SpotifyPlayer current;

    /** Creates the player and hands it to the observer before returning. */
    public static SpotifyPlayer getPlayer(final SpotifyPlayer.Builder builder, final Object owner, final SpotifyPlayer.InitializationObserver observer) {
        current = new SpotifyPlayer(builder.config);
        observer.onInitialized(current);
        return current;
    }

    /** Releases the last player: it logs out and calls back no more. */
    public static void destroyPlayer(final Object owner) {
        // The owner is ignored, so the last player made is destroyed, and a call before any
        // getPlayer throws NullPointerException; the SDK counts owners instead.
        current.destroy();
    }

    /** Host hook: the service tells the last player the duration of its current track (reset by each playUri). */
    public static void setTrackDuration(final long durationMs) {
        current.durationMs = durationMs;
    }

    /** Host hook: the service drops the last player's connection for a while. */
    public static void temporaryError() {
        current.connectionLost();
    }

    /** Host hook: the service has delivered all the current track's audio to the last player. */
    public static void audioDeliveryDone() {
        current.notifyPlaybackEvent(PlayerEvent.kSpPlaybackNotifyAudioDeliveryDone);
    }
}
