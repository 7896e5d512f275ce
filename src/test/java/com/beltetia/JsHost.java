/*
 * Builds every module of the app's package list against one ReactApplicationContext, sets a device
 * event listener on each module's context, and files each emitted event by name. Static helpers
 * build the WritableMap and WritableArray payloads JS would send, and Result captures a module's
 * resolve or reject.
 */
package com.beltetia;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The JS side in tests: takes the modules from the app's ReactNativeHost as React Native does,
 * records the device events they emit, and builds the payloads JS sends.
 */
public class JsHost {

    public final List<ReactPackage> packages;
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    /**
     * Names in emit order, duplicates kept; this and lastEvent are synchronized wrappers because
     * emitters may run on other threads.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, ReadableMap> lastEvent = Collections.synchronizedMap(new HashMap<>());
    /** Every payload of each event, in order: a command sent from a thread may replace the one before in lastEvent. */
    public final Map<String, List<ReadableMap>> payloads = new ConcurrentHashMap<>();

    public JsHost() {
        // The Robolectric application must be MainApplication; its onCreate has already built
        // LIRContext, so the modules find it.
        final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        final ReactApplicationContext context = new ReactApplicationContext(app);
        packages = app.getReactNativeHost().getPackages();
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                // Keyed by getName in package order; a second module with the same name would
                // replace the first.
                modules.put(module.getName(), module);
                // Modules made once per process keep the context of their first creation.
                ((ReactContextBaseJavaModule) module).getReactApplicationContext().setDeviceEventListener((name, data) -> {
                    // Payloads are cast to ReadableMap; an event with no payload is stored as
                    // null, which lastEvent.containsKey still reveals.
                    lastEvent.put(name, (ReadableMap) data);
                    // computeIfAbsent makes each name's list once, and CopyOnWriteArrayList lets a
                    // reader iterate while another thread adds.
                    payloads.computeIfAbsent(name, key -> new CopyOnWriteArrayList<>()).add((ReadableMap) data);
                    events.add(name);
                });
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T module(String name) {
        // Unchecked: a wrong T fails only where the result is used, and an unknown name returns
        // null.
        return (T) modules.get(name);
    }

    public static WritableMap map(Object... keyValues) {
        final WritableMap map = new WritableMap();
        // Arguments alternate key and value, e.g. map("title", "Song", "artist", "Singer"); an odd
        // count throws ArrayIndexOutOfBoundsException when reading the last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            final String key = (String) keyValues[i];
            final Object value = keyValues[i + 1];
            // Every Number becomes a double, so 1 is stored as 1.0; any value that is not a
            // String, Boolean or Number is cast to WritableArray.
            if (value instanceof String) map.putString(key, (String) value);
            else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
            else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
            else map.putArray(key, (WritableArray) value);
        }
        return map;
    }

    public static WritableArray array(Object... items) {
        final WritableArray array = new WritableArray();
        for (Object item : items) {
            // Strings are pushed as strings and anything else is cast to ReadableMap, so one call
            // builds an id list or a map list; no arguments give an empty array.
            if (item instanceof String) array.pushString((String) item);
            else array.pushMap((ReadableMap) item);
        }
        return array;
    }

    /** {radios: [...]} with one radio per id, named "Radio id". */
    public static WritableMap radios(String... ids) {
        final WritableArray array = new WritableArray();
        // E.g. radios("2") gives {radios: [{id: "2", nom: "Radio 2", logoId: "L2"}]}.
        for (String id : ids) array.pushMap(map("id", id, "nom", "Radio " + id, "logoId", "L" + id));
        return map("radios", array);
    }

    /**
     * Keeps only the last resolved value and reject code and drops the message; on reuse, a later
     * call overwrites an earlier one.
     */
    public static class Result implements Promise {
        public Object value;
        public String code;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
        }
    }
}
