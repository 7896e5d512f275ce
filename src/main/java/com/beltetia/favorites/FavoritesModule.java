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
    WritableMap map = Arguments.createMap();

    WritableArray radios = Arguments.createArray();
    List<String> radiosF = LIRContext.getInstance().getRadiosFavoritesIds();
    for (String radioF: radiosF) radios.pushString(radioF);
    map.putArray("radios", radios);

    WritableArray ambiances = Arguments.createArray();
    List<String> ambiF = LIRContext.getInstance().getAmbiancesFavoritesIds();
    for (String ambiF2: ambiF) ambiances.pushString(ambiF2);
    map.putArray("ambiances", ambiances);

    WritableArray artists = Arguments.createArray();
    List<String> artF = LIRContext.getInstance().getArtistsFavorisIds();
    for (String artF2: artF) artists.pushString(artF2);
    map.putArray("artists", artists);

    WritableArray titles = Arguments.createArray();
    List<String> titF = LIRContext.getInstance().getTitlesFavorisIds();
    for (String titF2: titF) titles.pushString(titF2);
    map.putArray("titles", titles);

    // True when any list has an entry. For example, one radio and three empty lists gives true.
    // Only all four empty gives false.
    map.putBoolean("hasMdsp", radiosF.size() != 0 || ambiF.size() != 0
    || artF.size() != 0 || titF.size() != 0);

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
