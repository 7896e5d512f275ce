// Stand-in for the AAC player SDK's renderer playback error: keeps the native description, error
// code and OS error.
package com.apple.android.music.playback.model;

public class PlaybackRendererException extends Exception {
    public PlaybackRendererException(String description, int errorCode, int osError) {
        super(description + " (error " + errorCode + ", OS error " + osError + ")");
    }
}
