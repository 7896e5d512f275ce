/*
 * Keeps one process-wide store of what JS last sent: radio lists, the current radio, title
 * metadata, the playing flag and auto titles, each replaced whole by an init call. Updates to
 * favourites, metadata, the playing flag and auto titles then post a marker event on the bus so
 * subscribers re-read the getters; the other lists change silently. Separately, the old favourite
 * id lists live in a private preferences file as JSON strings until removeOldFavorites deletes
 * them.
 */
package com.beltetia;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.beltetia.deezer.DeezerContext;
import com.beltetia.lib.model.AutoTitles;
import com.beltetia.lib.model.Metadata;
import com.beltetia.lib.model.Radio;
import com.beltetia.lib.utils.AutoTitlesChangedEvent;
import com.beltetia.lib.utils.FavoritesChangedEvent;
import com.beltetia.lib.utils.ImageLoader;
import com.beltetia.lib.utils.MetadataChangedEvent;
import com.beltetia.lib.utils.PlayerStatusChangedEvent;
import com.beltetia.spotify.SpotifyContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared app state: what JS sent (radios, current radio, metadata, playing flag, auto titles), the
 * streaming contexts, and the bus on which changes are posted.
 */
public class LIRContext {

    private static final String TAG = "LIRContext";
    private static final String[] FAVORITES_KEYS = { "radios", "ambiances", "artists", "titles" };

    /**
     * Overwritten by every constructor call, so getInstance returns the LIRContext built last.
     */
    private static LIRContext instance;

    /**
     * React Native calls the modules on its own thread, so posts are taken from any thread.
     */
    public final Bus events = new Bus(ThreadEnforcer.ANY);

    private final SharedPreferences favoritesPreferences;
    private final ImageLoader imageLoader = new ImageLoader();
    private final SpotifyContext spotifyContext;
    private final DeezerContext deezerContext;

    /**
     * Lists start empty, so the getters give an empty list rather than null before JS sends
     * anything; init calls replace a list and never edit it.
     */
    private List<Radio> radios = new ArrayList<>();
    private List<Radio> favoriteRadios = new ArrayList<>();
    private List<Radio> geolocRadios = new ArrayList<>();
    private List<Radio> lastRadios = new ArrayList<>();
    /**
     * currentRadio, metadata and autoTitles stay null until their init call, and playing stays
     * false.
     */
    private Radio currentRadio;
    private Metadata metadata;
    private boolean playing;
    private AutoTitles autoTitles;

    public LIRContext(Context context) {
        // Set before any field, so getInstance already returns this object while the fields below
        // are still unset.
        instance = this;
        // The same file name is opened on every start, which is what lets the old favourites
        // outlive a restart.
        favoritesPreferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // SpotifyContext registers itself on events, so it is made once the instance exists.
        spotifyContext = new SpotifyContext(context);
        deezerContext = new DeezerContext(context);
    }

    public static LIRContext getInstance() {
        return instance;
    }

    public SpotifyContext getSpotifyContext() {
        return spotifyContext;
    }

    public DeezerContext getDeezerContext() {
        return deezerContext;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    private static Radio toRadio(ReadableMap radio) {
        return new Radio(radio.getString("id"), radio.getString("nom"), radio.getString("logoId"));
    }

    private static List<Radio> toRadios(ReadableMap radios) {
        // Expects {radios: [{id, nom, logoId}, ...]}; an empty array gives an empty list, and
        // array order is kept.
        final ReadableArray array = radios.getArray("radios");
        final List<Radio> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            list.add(toRadio(array.getMap(i)));
        }
        return list;
    }

    private static List<AutoTitles.AutoTitle> toAutoTitles(ReadableArray array) {
        final List<AutoTitles.AutoTitle> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            final ReadableMap title = array.getMap(i);
            list.add(new AutoTitles.AutoTitle(title.getString("radioId"), title.getString("coverId"),
                    title.getString("title"), title.getString("artist")));
        }
        return list;
    }

    /**
     * Only this list backs getRadio; neither it nor the geoloc and last lists post an event.
     */
    public void initRadios(ReadableMap radios) {
        this.radios = toRadios(radios);
    }

    public void initFavoriteRadios(ReadableMap radios) {
        this.favoriteRadios = toRadios(radios);
        // Otto delivers on the posting thread before post returns, so the list is assigned first
        // for subscribers to see it.
        events.post(new FavoritesChangedEvent());
    }

    public void initGeolocRadios(ReadableMap radios) {
        this.geolocRadios = toRadios(radios);
    }

    public void initLastRadios(ReadableMap radios) {
        this.lastRadios = toRadios(radios);
    }

    public void initCurrentRadio(ReadableMap radio) {
        this.currentRadio = toRadio(radio);
    }

    public void initMetadata(ReadableMap metadata) {
        this.metadata = new Metadata(metadata.getString("title"), metadata.getString("artist"));
        events.post(new MetadataChangedEvent());
    }

    /**
     * Posts PlayerStatusChangedEvent on every call, even when the value is unchanged, as the other
     * posting init calls do.
     */
    public void initIsPlaying(Boolean isPlaying) {
        this.playing = isPlaying;
        events.post(new PlayerStatusChangedEvent());
    }

    public void initAutoTitles(ReadableMap autoTitles) {
        // Builds both lists from the "random" and "top" arrays of the map, each in its array
        // order.
        this.autoTitles = new AutoTitles(toAutoTitles(autoTitles.getArray("random")),
                toAutoTitles(autoTitles.getArray("top")));
        events.post(new AutoTitlesChangedEvent());
    }

    public List<Radio> getRadios() {
        return radios;
    }

    public List<Radio> getFavoriteRadios() {
        return favoriteRadios;
    }

    public List<Radio> getGeolocRadios() {
        return geolocRadios;
    }

    public List<Radio> getLastRadios() {
        return lastRadios;
    }

    public Radio getCurrentRadio() {
        return currentRadio;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public boolean getPlaying() {
        return playing;
    }

    public AutoTitles getAutoTitles() {
        return autoTitles;
    }

    /**
     * Linear scan returning the first radio whose id equals the argument; a later duplicate is
     * never found, and a null id matches nothing because equals(null) is false.
     */
    private static Radio findRadio(List<Radio> radios, String id) {
        for (Radio radio : radios) {
            if (radio.getId().equals(id)) {
                return radio;
            }
        }
        return null;
    }

    /**
     * Searches the full list only, not favourites, geoloc or last radios; null when absent.
     */
    public Radio getRadio(String id) {
        return findRadio(radios, id);
    }

    /**
     * Checks the favourite radios JS last sent, not the stored old favourite ids.
     */
    public boolean isRadioFavorite(String id) {
        return findRadio(favoriteRadios, id) != null;
    }

    /**
     * Stores the four id lists of the old favourites; each is kept as a JSON array to keep its
     * order.
     */
    public void setFavorites(ReadableMap favorites) {
        final SharedPreferences.Editor editor = favoritesPreferences.edit();
        // All four keys go through one editor, so they are written together; each is read as an
        // array of strings.
        for (String key : FAVORITES_KEYS) {
            final ReadableArray ids = favorites.getArray(key);
            final JSONArray json = new JSONArray();
            for (int i = 0; i < ids.size(); i++) {
                json.put(ids.getString(i));
            }
            editor.putString(key, json.toString());
        }
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so getFavoritesIds sees the new ids right away.
        editor.apply();
    }

    private List<String> getFavoritesIds(String key) {
        final List<String> ids = new ArrayList<>();
        try {
            // A missing key reads as "[]" and gives an empty list; if the text does not parse, the
            // error is logged and the ids read so far are returned.
            final JSONArray json = new JSONArray(favoritesPreferences.getString(key, "[]"));
            for (int i = 0; i < json.length(); i++) {
                ids.add(json.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unreadable favourites " + key, e);
        }
        return ids;
    }

    public List<String> getRadiosFavoritesIds() {
        return getFavoritesIds("radios");
    }

    public List<String> getAmbiancesFavoritesIds() {
        return getFavoritesIds("ambiances");
    }

    public List<String> getArtistsFavorisIds() {
        return getFavoritesIds("artists");
    }

    public List<String> getTitlesFavorisIds() {
        return getFavoritesIds("titles");
    }

    public void removeOldFavorites() {
        // Removes all four keys in one apply; afterwards each getter falls back to "[]" and
        // returns an empty list.
        final SharedPreferences.Editor editor = favoritesPreferences.edit();
        for (String key : FAVORITES_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }
}
