// Stand-in for the streaming SDK's playback metadata: the current track (null when none) and its duration.
package com.spotify.sdk.android.player;

public class Metadata {
    public final Track currentTrack;

    Metadata(final Track currentTrack) {
        this.currentTrack = currentTrack;
    }

    public static class Track {
        public final long durationMs;

        Track(final long durationMs) {
            this.durationMs = durationMs;
        }
    }
}
