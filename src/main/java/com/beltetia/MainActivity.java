/*
 * Hosts the React Native component "beltetia", keeps a static handle to the activity created last,
 * and forwards every activity result to the LIRContext bus as an OnActivityResultEvent.
 */
package com.beltetia;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    private static MainActivity instance;

    /**
     * The activity last created, which the Spotify sign-in opens from.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected String getMainComponentName() {
        return "beltetia";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate; each newly created activity replaces the previous one.
        instance = this;
    }

    /**
     * Every result is posted on the bus; each subscriber keeps the request codes it asked for.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relies on MainApplication.onCreate having built LIRContext; the post comes after super
        // so the default handling runs first.
        LIRContext.getInstance().events.post(new OnActivityResultEvent(requestCode, resultCode, data));
    }

    /**
     * Immutable copy of the three onActivityResult arguments; data may be null when the finished
     * activity returned no intent.
     */
    public static class OnActivityResultEvent {

        private final int requestCode;
        private final int resultCode;
        private final Intent data;

        public OnActivityResultEvent(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public int getResultCode() {
            return resultCode;
        }

        public Intent getData() {
            return data;
        }
    }
}
