// Stand-in for the AAC player SDK's DRM playback error: keeps the native error code and the OS
// error, not the description.
package com.apple.android.music.playback.model;

public class PlaybackDrmException extends Exception {
    public PlaybackDrmException(int osError, int errorCode) {
        super("DRM error " + errorCode + ", OS error " + osError);
    }
}
