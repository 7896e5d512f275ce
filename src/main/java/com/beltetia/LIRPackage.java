/*
 * Hands React Native the five native modules the app exposes to JS, built against the context it
 * passes.
 */
package com.beltetia;

import com.beltetia.config.ConfigModule;
import com.beltetia.deezer.DeezerModule;
import com.beltetia.favorites.FavoritesModule;
import com.beltetia.radio.RadioModule;
import com.beltetia.spotify.SpotifyModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * The app's own native modules.
 */
public class LIRPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // RadioModule, SpotifyModule and DeezerModule come from getInstance and are shared across
        // calls; ConfigModule and FavoritesModule are new each time.
        return Arrays.<NativeModule>asList(
                new ConfigModule(reactContext),
                RadioModule.getInstance(reactContext),
                new FavoritesModule(reactContext),
                SpotifyModule.getInstance(reactContext),
                DeezerModule.getInstance(reactContext));
    }
}
