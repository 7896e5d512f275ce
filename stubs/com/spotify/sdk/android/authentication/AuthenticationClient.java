// Stand-in for the sign-in SDK's client: starts the sign-in activity for result and reads its answer.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

/**
 * The sign-in service itself is played by whoever answers the activity result: it finds the
 * request under EXTRA_REQUEST in the started intent and answers RESULT_OK with an intent holding
 * the authorization code under EXTRA_CODE.
 */
public class AuthenticationClient {
    public static final String ACTION_LOGIN = "com.spotify.sdk.android.authentication.LOGIN";
    public static final String EXTRA_REQUEST = "request";
    public static final String EXTRA_CODE = "code";

    public static void openLoginActivity(final Activity activity, final int requestCode, final AuthenticationRequest request) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra(EXTRA_REQUEST, request), requestCode);
    }

    public static AuthenticationResponse getResponse(final int resultCode, final Intent data) {
        // Only CODE or EMPTY can come back here, so an error answer also reads as EMPTY, unlike
        // the sign-in SDK, which also has TOKEN and ERROR.
        final String code = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(EXTRA_CODE) : null;
        return code == null
                ? new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null)
                : new AuthenticationResponse(AuthenticationResponse.Type.CODE, code);
    }
}
