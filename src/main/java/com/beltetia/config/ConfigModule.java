/*
 * Exposes fixed build settings and the device locale to JavaScript as the constants of a React
 * Native module named "ConfigModule".
 */
package com.beltetia.config;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ConfigModule extends ReactContextBaseJavaModule {


    private static final String CLASS = "ConfigModule";


    public ConfigModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("ENV", "release");
        constants.put("VERSION", "10.0.9");
        constants.put("VERSION_CODE", 10000090);
        constants.put("DEBUG", false);
        // The locale is read from the app context's current resource configuration when
        // getConstants runs, and toString gives a form such as "fr_FR" for the LOCALE value.
        Locale locale = getReactApplicationContext().getResources().getConfiguration().locale;
        constants.put("LOCALE", locale.toString());
        return constants;
    }

    @Override
    public String getName() {
        return CLASS;
    }
}
