// Stand-in for the AAC player SDK's native error result: a code (0 is success) and its description.
package com.apple.android.music.renderer.javanative;

public class SVError {
    private final int code;
    private final String description;

    public SVError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int errorCode() {
        return code;
    }

    public String errorDescription() {
        return description;
    }
}
