/*
 * Moves favorites between JavaScript and the LIRContext singleton. getAndroidOldFavorites gathers
 * four id lists from LIRContext into one map with a summary flag. setFavorites hands a JavaScript
 * map to LIRContext, and removeOldFavorites forwards the removal request.
 */
package com.beltetia.favorites;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.beltetia.LIRContext;

import java.util.List;

public class FavoritesModule extends ReactContextBaseJavaModule {

  private static final String CLASS = "FavoritesModule";

  public FavoritesModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void getAndroidOldFavorites(Promise promise) {
    // The resolved map holds the arrays radios, ambiances, artists and titles, each with id
    // strings in the order LIRContext returns them, plus the boolean hasMdsp. Each list is
    // iterated directly, so LIRContext must return non-null lists.
    WritableMap map = Arguments.createMap();

    WritableArray radios = Arguments.createArray();
    List<String> radioIds = LIRContext.getInstance().getRadiosFavoritesIds();
    for (String radioId: radioIds) radios.pushString(radioId);
    map.putArray("radios", radios);

    WritableArray ambiances = Arguments.createArray();
    List<String> ambianceIds = LIRContext.getInstance().getAmbiancesFavoritesIds();
    for (String ambianceId: ambianceIds) ambiances.pushString(ambianceId);
    map.putArray("ambiances", ambiances);

    WritableArray artists = Arguments.createArray();
    List<String> artistIds = LIRContext.getInstance().getArtistsFavorisIds();
    for (String artistId: artistIds) artists.pushString(artistId);
    map.putArray("artists", artists);

    WritableArray titles = Arguments.createArray();
    List<String> titleIds = LIRContext.getInstance().getTitlesFavorisIds();
    for (String titleId: titleIds) titles.pushString(titleId);
    map.putArray("titles", titles);

    // This is true when any of the four lists has at least one id. For example, sizes 0, 0, 2, 0
    // give true, and four empty lists give false.
    map.putBoolean("hasMdsp", radioIds.size() != 0 || ambianceIds.size() != 0
    || artistIds.size() != 0 || titleIds.size() != 0);

    promise.resolve(map);
  }

  @ReactMethod
  public void setFavorites(ReadableMap favorites) {
    LIRContext.getInstance().setFavorites(favorites);
  }

  @ReactMethod
  public void removeOldFavorites() {
    LIRContext.getInstance().removeOldFavorites();
  }

  @Override
  public String getName() {
    return CLASS;
  }

}
