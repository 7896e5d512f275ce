// Stand-in for the streaming SDK's playback events: the one the app listens for.
package com.spotify.sdk.android.player;

public enum PlayerEvent {
    kSpPlaybackNotifyAudioDeliveryDone
}
