// Stand-in for React Native's ReactActivity: the activity that would show the JS app.
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {

    protected String getMainComponentName() {
        return null;
    }
}
