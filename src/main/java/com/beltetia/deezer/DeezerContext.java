/*
 * Holds the Deezer session state that DeezerModule forwards its JavaScript calls to. Each method
 * that takes a promise rejects it with TAG and a short message. The other methods either log an
 * error or return without effect. The active flag starts false, logout sets it false, and
 * isSessionValid reports it.
 */
package com.beltetia.deezer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.beltetia.R;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class DeezerContext {

  private static final String TAG = "DeezerContext";
  private Boolean audioSession;
  private static Handler handler = new Handler(Looper.getMainLooper());

  private String clientId;
  private Boolean active = false;

  private String playlistId = null;
  private final String PLAYLIST_NAME = "Les Indés Radios";

  private ArrayList<WritableMap> tracksFromIds = new ArrayList<>();

  private int PLAY_INDEX = 0;

  public DeezerContext(Context context) {
    audioSession = false;
    // clientId is read from the app's string resources at construction, so the Context passed in
    // must carry those resources.
    clientId = context.getResources().getString(R.string.deezer_app_id);
  }

  void connect(final Promise promise, final ReactApplicationContext reactContext) {
    promise.reject(TAG, "Unable to connect");
  }

  void logout(ReactApplicationContext reactContext) {
    active = false;
    return;
  }


  /**
   * DeezerModule.isLogged resolves this value straight to JavaScript.
   */
  Boolean isSessionValid() {
    return active;
  }


  void fetchTracks(Promise promise) throws InterruptedException {
    promise.reject(TAG, "Unable to fetch tracks");
  }

  private void fetchMesTracksPaginated() {}

  private void fetchPlaylistId() {}

  private void createPlayList() {
    Log.e(TAG, "Creating playlist");
  }

  /**
   * Takes no promise, so the logged error is the only outcome and nothing is reported back to a
   * caller.
   */
  void removeBeforeAddTrack(final String id) throws InterruptedException {
    Log.e(TAG, "Failed to remove track");
  }

  void addTrack(final String id, final Promise promise) throws InterruptedException {
    promise.reject(TAG, "Failed to add track");
  }

  void removeTrack(final String id, final Promise promise) throws InterruptedException {
    promise.reject(TAG, "Failed to remove track");
  }

  private void fetchTrack(String id, int n, CountDownLatch latch) throws InterruptedException {
    Log.e(TAG, "Failed to fetch track");
  }

  void fetchTracksFromIds(ReadableArray entries, final Promise promise) throws InterruptedException {
    promise.reject(TAG, "Failed to fetch tracks from ids");
  }

  void play(String id, Promise promise) {
    promise.reject(TAG, "Unable to create player");
  }

  void pause() {
    return;
  }

  void resume() {
    return;
  }

  void stop() {
    return;
  }

  void move(double position) {
    return;
  }

}
