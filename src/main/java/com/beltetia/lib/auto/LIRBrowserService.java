/*
 * Exposes a radio catalogue to media browser clients and drives playback through a MediaSession.
 * onGetRoot and onLoadChildren turn the MENU_ITEM tree into browsable entries and radio or title
 * lists into playable ones, and each list opened is stored in radiosLastList. The session
 * callbacks pass play, skip and search requests to RadioModule and to the local LIRAutoPlayer.
 * Player callbacks and Otto bus events, received only between onBind and onUnbind, rewrite
 * playState, currentMedia and currentRadioId. updateSessionState then republishes them as
 * PlaybackState and metadata, and onCreate must have built mSession before any of this runs.
 */
package com.beltetia.lib.auto;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.service.media.MediaBrowserService;
import android.util.Log;
import android.view.KeyEvent;

import com.beltetia.LIRContext;
import com.beltetia.R;
import com.beltetia.lib.model.AutoTitles;
import com.beltetia.lib.model.Metadata;
import com.beltetia.lib.model.Radio;
import com.beltetia.lib.utils.AutoTitlesChangedEvent;
import com.beltetia.lib.utils.FavoritesChangedEvent;
import com.beltetia.lib.utils.MetadataChangedEvent;
import com.beltetia.lib.utils.PlayerStatusChangedEvent;
import com.beltetia.radio.RadioModule;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as its own player's status listener, so each LIRAutoPlayer callback below rewrites
 * playState and republishes the session state.
 */
public class LIRBrowserService extends MediaBrowserService implements LIRAutoPlayer.StatusListener {

    public LIRAutoMedia getCurrentMedia() {
        return currentMedia;
    }

    public void setCurrentMedia(LIRAutoMedia currentMedia) {
        this.currentMedia = currentMedia;
    }

    /**
     * Menu tree for browsing: each constant's name() is the media ID handed to clients, and
     * onLoadChildren maps a parentId back with valueOf. Leaf entries carry an empty subitems
     * array; ROOT has only children.
     */
    private enum MENU_ITEM {
        /**
         * ROOT can list TOP, RANDOM, RECENTS, AUTOUR and FAVORIS in its array because enum
         * constants are built in declaration order and ROOT comes last, so the others already
         * exist.
         */
        RANDOM("Tous les titres", R.drawable.auto_random), TOP("Top du moment", R.drawable.auto_top), RECENTS(
                "10 dernières radios écoutées", R.drawable.auto_recent), AUTOUR("Autour de moi",
                R.drawable.auto_geoloc), FAVORIS("Radios favorites", R.drawable.auto_favori), ROOT(
                new MENU_ITEM[] { TOP, RANDOM, RECENTS, AUTOUR, FAVORIS });

        private String label;
        private int imageId;

        /**
         * Never null when built through these constructors: leaves get a zero-length array, which
         * onLoadChildren tests to tell menus from lists.
         */
        private MENU_ITEM[] subitems;

        MENU_ITEM(String label, int imageId, MENU_ITEM[] subitems) {
            this.label = label;
            this.imageId = imageId;
            this.subitems = subitems;
        }

        MENU_ITEM(String label, int imageId) {
            this(label, imageId, new MENU_ITEM[0]);
        }

        /**
         * Used only by ROOT, whose null label and zero image are never read, because ROOT is never
         * listed as anyone's child.
         */
        MENU_ITEM(MENU_ITEM[] subitems) {
            this(null, 0, subitems);
        }

    }

    private final static String LOG_TAG = "LIRBrowserService";

    private final static String SESSION_TAG = "LIRAUTO";

    /**
     * Custom action ID shared by addCustomActions, which publishes it, and onCustomAction, which
     * matches it; both sides must use the same string.
     */
    private final static String ACTION_FAVORI = "ACTION_FAVORI";

    /**
     * Prepended to radio IDs in playable items and stripped in setMediaFromId, so the ID "42" is
     * sent as "ID_PREFIX_RADIO_42" and comes back as "42".
     */
    private static final String ID_PREFIX_RADIO = "ID_PREFIX_RADIO_";

    /**
     * Indice du focus audio
     */
    private int audioFocus = -1;

    /**
     * Lecteur audio
     */
    private LIRAutoPlayer mPlayer;
    /**
     * Sessons MediaSession
     */
    private MediaSession mSession;
    /**
     * Callbacks MediaSession
     */
    private MediaSession.Callback mCallback;
    /**
     * Gestionnaire audio
     */
    private AudioManager mAudioManager;

    // Status Lecteur
    private int playState;

    // Récupération du média en cours
    private LIRAutoMedia currentMedia;

    // Nombre maximum de radios dans l'historique
    private static final int MAX_HISTORY_COUNT = 10;

    // HOST utilisée pour le chargement des images
    private String HOST = null;

    // Radios à écouter
    private List<Radio> radios = new ArrayList<>();

    // Liste des radios lors du dernier item choisi dans le menu
    private List<Radio> radiosLastList = null;

    // Radio en cours de lecture
    private String currentRadioId;

    // Instance du bitmap utilisé en fond lors de la création des radios
    private Bitmap backgroundBmp = null;

    // Cible du chargement de l'image de fond, gardée ici car Picasso ne la référence que faiblement
    private Target backgroundTarget;

    // Titres
    private AutoTitles titles = null;

    // Menu consulté
    private MENU_ITEM currentMenu;

    /**
     * Time in milliseconds of the last title reload request. Starting at 0 makes the first root
     * visit always trigger a load.
     */
    private long lastLoadTitles = 0;
    /**
     * Minimum gap in milliseconds between reloads triggered from the root. With a request at
     * 100000 and a root revisit at 110000, the gap of 10000 is not above 15000, so no reload
     * starts.
     */
    private static final int DELAY_RELOAD_TITLES = 15000;

    /**
     * Lancement de la lecture du flux
     */
    @Override
    public void onPlaying() {
        // The player reports that the stream has started; record STATE_PLAYING and publish it.
        Log.d(LOG_TAG, "onSeekComplete");
        playState = PlaybackState.STATE_PLAYING;
        updateSessionState();
    }

    @Override
    public void onError(int what, int extra) {
        // The player's error codes are only logged; the session shows STATE_ERROR until another
        // state is set.
        Log.d(LOG_TAG, "onError " + what + " / " + extra);
        playState = PlaybackState.STATE_ERROR;
        updateSessionState();
    }

    @Override
    public void onFinished() {
        // End of stream is reported as paused rather than stopped, so the client still offers
        // Play.
        Log.d(LOG_TAG, "onFinished");
        playState = PlaybackState.STATE_PAUSED;
        updateSessionState();
    }

    @Override
    public void onPrepared() {
        // Once the stream is prepared, play() starts it and also starts this service, so it keeps
        // running after clients unbind.
        Log.d(LOG_TAG, "onPrepared");
        playState = PlaybackState.STATE_PLAYING;
        play();
        updateSessionState();
    }

    /**
     * Constructeur
     */
    public LIRBrowserService() {
        super();
    }

    /**
     * Creation du service android auto
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "create Media Browser Service");

        // The session and player are built only on Lollipop or later. On older releases mSession
        // and mPlayer stay null, and the session-using methods below repeat this SDK check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Création du lecteur
            mPlayer = getPlayerInstance();
            // Stops any playback left running and registers this service for the player's status
            // callbacks.
            initPlayer();

            // Création de la session Android Auto
            mSession = new MediaSession(this, SESSION_TAG);
             // Clients reach the session's controls and state through this token.
             setSessionToken(mSession.getSessionToken());
            Log.d(LOG_TAG, "Media Browser Service : mSession token " + getSessionToken());

            // Initialisation de la partie Audio
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Without these flags the session would not receive media buttons or transport control
            // requests.
            mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

            // Translates controller requests into the service's play, pause, stop, skip and search
            // methods.
            mCallback = new MediaSession.Callback() {
                @Override
                public void onPlayFromMediaId(String mediaId, final Bundle extras) {
                    Log.d(LOG_TAG, "playFromMediaId " + mediaId);
                    try {
                        // selectMedia copies the last opened list and asks RadioModule to play the
                        // ID; startMedia then reports buffering and starts the local player on a
                        // background thread.
                        selectMedia(mediaId);
                        startMedia();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPlay() {
                    play();
                }

                @Override
                public void onPause() {
                    pause();
                }

                @Override
                public void onStop() {
                    stop();
                }

                @Override
                public void onSkipToPrevious() {
                    // RadioModule moves to the neighbouring radio, then startMedia restarts the
                    // local player.
                    skipToPrevious();
                    try {
                        startMedia();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSkipToNext() {
                    skipToNext();
                    try {
                        startMedia();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCommand(String command, Bundle extras, ResultReceiver cb) {
                    Log.i(LOG_TAG, "Commande : " + command);
                    // No commands are handled here; they go to the default handling.
                    super.onCommand(command, extras, cb);
                }

                @Override
                public void onPlayFromSearch(String query, Bundle extras) {
                    // Search order: the spoken query, then the radio channel extra, then the
                    // current media, then the context's current radio.
                    Log.i(LOG_TAG, "Recherche : " + query + " / " + extras.keySet().size());
                    LIRAutoMedia searchedMedia = null;
                    // A null or blank query is not searched. A query of "  Jazz " is trimmed and
                    // lowercased by searchByQuery and matches the first radio whose name contains
                    // "jazz".
                    if (query != null && query.trim().length() > 0) {
                        searchedMedia = searchByQuery(query);
                    } else {
                        searchedMedia = null;
                    }
                    // Used only when the query matched nothing; this value is not trimmed or
                    // checked for blanks before searching.
                    if (searchedMedia == null && extras.getString("android.intent.extra.radio_channel") != null) {
                        searchedMedia = searchByQuery(extras.getString("android.intent.extra.radio_channel"));
                    }
                    if (searchedMedia != null) {
                        // On a trouvé la radio qui match avec le critère de recherche, on la play
                        setCurrentMedia(searchedMedia);
                        // The player is given the stream ID of the found radio before being
                        // started.
                        mPlayer.setStreamId(searchedMedia.getStreamId());
                        try {
                            startMedia();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Pas de radio emportant l'adhésion, on joue la radio courante (la dernière radio jouée au pire)--
                        try {
                            // Keeps the current media when there is one; otherwise builds one from
                            // the context's current radio.
                            if (currentMedia == null) {
                                currentMedia = getDefaultMedia();
                            }
                            startMedia();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    // Gestion des pressions boutons Android Auto ou casque
                    Log.d(LOG_TAG, "onMediaButtonEvent " + mediaButtonEvent);
                    try {
                        // Only ACTION_UP events are handled, so one press acts once instead of on
                        // both down and up.
                        final Bundle extras = mediaButtonEvent.getExtras();
                        final Object keyEvent = extras != null ? extras.get(Intent.EXTRA_KEY_EVENT) : null;
                        if (keyEvent instanceof KeyEvent) {
                            if (((KeyEvent) keyEvent).getAction() == KeyEvent.ACTION_UP) {
                                final int keyCode = ((KeyEvent) keyEvent).getKeyCode();
                                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                                    startMedia();
                                    return true;
                                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                                    pause();
                                    return true;
                                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
                                    stop();
                                    return true;
                                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                                    // Toggles on the last recorded playState: while playing it
                                    // pauses, and in any other state, including buffering or
                                    // error, it starts.
                                    if (playState == PlaybackState.STATE_PLAYING) {
                                        pause();
                                    } else {
                                        startMedia();
                                    }
                                    return true;
                                }
                            }
                        }
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Erreur onMediaButtonEvent. ", e);

                    }
                    // Other keys, key-down events and intents without a KeyEvent go to the default
                    // handling.
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }

                @Override
                public void onCustomAction(String action, Bundle extras) {
                    Log.i(LOG_TAG, "Action personnalisée : " + action);
                    super.onCustomAction(action, extras);
                    // The qualified this reaches the service's own onCustomAction, since a plain
                    // call here would hit the callback's own method.
                    LIRBrowserService.this.onCustomAction(action, extras);
                }

            };
            // Initialisation des callbacks de session
            mSession.setCallback(mCallback);
            // The session is activated at once, so controllers can reach it before anything plays.
            mSession.setActive(true);
        } else {
            Log.e(LOG_TAG, "Cannot create Media Browser Service on Android " + Build.VERSION.CODENAME);
        }
        Log.d(LOG_TAG, "Creation du service Android Auto");

        // Read once from resources; it prefixes every image URL built by this service.
        if (HOST == null) {
            HOST = getString(R.string.host);
        }

        loadBackgroundImage();

        List<Radio> lasts = LIRContext.getInstance().getLastRadios();

        radios.clear();
        // Seeded with all radios if no menu has been opened yet, so that selectMedia below has a
        // list to copy.
        if (radiosLastList == null) {
            radiosLastList = LIRContext.getInstance().getRadios();
        }
        if (radiosLastList != null) {
            radios.addAll(radiosLastList);
        }

        // Positionnement de la derniere radio hote si elle existe
        if (lasts != null && lasts.size() > 0) {
            // Selects the first entry of the context's last radios and asks RadioModule to play
            // it.
            selectMedia(lasts.get(0).getId());
        }
    }

    private void loadBackgroundImage() {
        // The background image URL is HOST followed by a fixed path.
        final String bgUrl = HOST + "/staticfiles/AndroidAutoLogo.png";
        Log.d(LOG_TAG, "Chargement image de fond : " + bgUrl);

        // When the bitmap arrives it becomes the cover of the current media and of all media built
        // later. Failures are ignored, so backgroundBmp stays null and the next getMediaFromRadio
        // call tries again.
        LIRContext.getInstance().getImageLoader().loadUrlIntoTarget(getBaseContext(), bgUrl, backgroundTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.d(LOG_TAG, "Image de fond chargée");
                backgroundBmp = bitmap;
                LIRAutoMedia media = getCurrentMedia();
                if (media != null) {
                    media.setCover(backgroundBmp);
                }
                updateSessionState();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        }
        );
    }

    /**
     * Le service Android Auto vient d'être lié
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Any playback RadioModule already has is stopped when a client binds.
        if (RadioModule.getInstance() != null) {
            RadioModule.getInstance().playStop();
        }

        Log.d(LOG_TAG, "Bind du service Android Auto");
        // Paired with the unregister in onUnbind, so the @Subscribe methods receive events only
        // while a client is bound.
        LIRContext.getInstance().events.register(this);
        // Refreshes the list that selectMedia will copy, using the context's full radio list.
        radiosLastList = LIRContext.getInstance().getRadios();
        // Also stops the local player.
        initPlayer();
        return super.onBind(intent);
    }

    /**
     * Le service Android Auto n'est plus lié
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(LOG_TAG, "Unbind du service Android Auto");
        LIRContext.getInstance().events.unregister(this);
        return super.onUnbind(intent);
    }

    private void initPlayer() {
        // mPlayer is null below Lollipop.
        if (mPlayer != null) {
            Log.d(LOG_TAG, "Initialisation du lecteur audio et arret de la lecture en cours si besoin");
            mPlayer.stop();
            mPlayer.setStatusListener(this);
        }
    }

    /**
     * Mise à jour du Playback SessionState pour la MediaSesson
     */
    protected void updateSessionState() {
        Log.d(LOG_TAG, "updateSessionState");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A player that is actually playing overrides a stale state such as buffering.
            if (mPlayer != null && mPlayer.isPlaying()) {
                playState = PlaybackState.STATE_PLAYING;
            }

            // Construction d'un PlaybackState paramétré puis on l'affecte dans la mSession
            final PlaybackState.Builder pbBuilder = new PlaybackState.Builder();
            pbBuilder.setActions(getAvailableActions());

            // A live stream has no known position; the speed is normal.
            pbBuilder.setState(playState, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f);
            // Adds the favourite action, whose icon follows the current radio.
            addCustomActions(pbBuilder);

            // mSession is non-null here because onCreate builds it under the same SDK check.
            mSession.setPlaybackState(pbBuilder.build());

            // Définition des métadonnées
            if (getCurrentMedia() != null) {
                Log.d(LOG_TAG, "Metadata : " + getCurrentMedia().getArtist() + " / " +
                        getCurrentMedia().getTitle() + " / " + getCurrentMedia().getAlbum());
                mSession.setMetadata(new MediaMetadata.Builder()
                        .putString(MediaMetadata.METADATA_KEY_ARTIST, getCurrentMedia().getArtist())
                        .putString(MediaMetadata.METADATA_KEY_TITLE, getCurrentMedia().getTitle())
                        .putString(MediaMetadata.METADATA_KEY_ALBUM, getCurrentMedia().getAlbum())
                        .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, getCurrentMedia().getCover())
                        .build());
            }
        }
    }

    /**
     * Actions autorisées pour la Playback session
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected long getAvailableActions() {
        Log.d(LOG_TAG, "getAvailableActions");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Play, pause, play from a media id or a search and stop are always offered. Previous
            // and next depend on the two overridable hooks below.
            long actions = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID
                    | PlaybackState.ACTION_PLAY_FROM_SEARCH | PlaybackState.ACTION_STOP;
            // Both hooks return true in this class, so previous and next are offered unless a
            // subclass overrides them.
            if (isPreviousEnabled()) {
                actions |= PlaybackState.ACTION_SKIP_TO_PREVIOUS;
            }
            if (isNextEnabled()) {
                actions |= PlaybackState.ACTION_SKIP_TO_NEXT;
            }
            return actions;
        }
        // Older releases get no actions.
        return 0;
    }


    /**
     * Arret du service Android Auto
     */
    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mSession exists only on Lollipop or later, so it is released under the same check.
            mSession.release();
        }
        super.onDestroy();
    }

    /**
     * Lecture du média demandé
     *
     * @throws java.io.IOException
     */
    protected void startMedia() throws IOException {
        Log.d(LOG_TAG, "startMedia");

        // Reactivates the session if it was made inactive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !mSession.isActive()) {
            mSession.setActive(true);
        }

        // Without current media nothing happens: no state change and no playback.
        if (getCurrentMedia() != null) {
            // Buffering is shown until the player reports onPrepared or onPlaying.
            playState = PlaybackState.STATE_BUFFERING;
            updateSessionState();
            if (mPlayer != null) {
                // start runs on its own thread, so the caller's thread is not held while the
                // stream opens; the player callbacks report the outcome.
                new Thread() {
                    public void run() {
                        mPlayer.start();
                    }
                }.start();
            }
        }
    }


    /**
     * Lancement de la lecture
     */
    protected void play() {
        Log.d(LOG_TAG, "play");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !mSession.isActive()) {
            mSession.setActive(true);
        }
        // Lancement du service Android Auto
        startService(new Intent(getApplicationContext(), getClass()));

        // Lancer la lecture du média spécifié.
        if (mPlayer != null) {
            try {
                // Failures are logged, and the session state is still republished below.
                mPlayer.start();
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Echec lecture flux ", ex);
            }
        } else {
            Log.e(LOG_TAG, "Echec lecture flux : pas de lecteur");
        }
        updateSessionState();
    }

    /**
     * Arret de la lecture
     */
    protected void stop() {
        Log.d(LOG_TAG, "stop");
        if (mPlayer != null) {
            mPlayer.stop();
        }

        // Stop is reported as paused, matching onFinished.
        playState = PlaybackState.STATE_PAUSED;
        updateSessionState();
        // Ends the started state begun in play(); the service stays alive while a client is still
        // bound.
        stopSelf();
    }

    @Subscribe
    public void onPlayerStatusChangedEvent(PlayerStatusChangedEvent event) {
        // The event's contents are not read; the context's global playing flag decides the state.
        if (LIRContext.getInstance().getPlaying()) {
            onPlaying();
        } else {
            onFinished();
        }
    }

    @Subscribe
    public void onMetadataChangedEvent(MetadataChangedEvent event) {
        Log.d(LOG_TAG, "onMetadataChangedEvent");
        Metadata meta = LIRContext.getInstance().getMetadata();
        // The current radio ID comes from the context, not from the last selection, so it follows
        // radios changed by RadioModule.
        currentRadioId = LIRContext.getInstance().getCurrentRadio().getId();

        // Rebuilds the media with an empty title and publishes it; the title is filled in below
        // and published again.
        initMedia();

        LIRAutoMedia media = getCurrentMedia();
        if (meta != null && media != null) {
            // A missing title or artist gives a fixed placeholder. Otherwise title "Song" and
            // artist "Band" give "Song - Band".
            if (meta.getTitle() == null || meta.getArtist() == null) {
                media.setTitle("La musique revient...");
            } else {
                media.setTitle(meta.getTitle() + " - " + meta.getArtist());
            }
        }
        updateSessionState();
    }

    @Subscribe
    public void onFavoritesChangedEvent(FavoritesChangedEvent event) {
        Log.d(LOG_TAG, "onFavoritesChangedEvent");

        // Favourites are refreshed only while the client is viewing them. notifyChildrenChanged
        // makes the client call onLoadChildren again for FAVORIS.
        if (currentMenu == MENU_ITEM.FAVORIS) {
            List<MediaBrowser.MediaItem> mediaItems = new ArrayList<>();
            radiosLastList = LIRContext.getInstance().getFavoriteRadios();
            Log.i(LOG_TAG, radiosLastList.size() + " radios favoris");
            addRadioItems(mediaItems);
            notifyChildrenChanged(MENU_ITEM.FAVORIS.name());
        }

        // Republishing refreshes the favourite icon of the radio now playing.
        if (currentRadioId != null) {
            updateSessionState();
        }
    }

    @Subscribe
    public void onAutoTitlesChangedEvent(final AutoTitlesChangedEvent event) {
        Log.d(LOG_TAG, "onAutoTitlesChangedEvent");
        // Cached here and read by the RANDOM and TOP menus the next time they are loaded.
        titles = LIRContext.getInstance().getAutoTitles();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it, without redelivering the intent.
        return START_STICKY;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        Log.d(LOG_TAG, "on Get Root");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The root ID is MENU_ITEM.ROOT.name(), so the client's first onLoadChildren call
            // resolves through valueOf. A null root on older releases refuses the connection.
            return new BrowserRoot(MENU_ITEM.ROOT.name(), null);
        } else {
            return null;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onLoadChildren(final String parentId, final Result<List<MediaBrowser.MediaItem>> result) {
        Log.d(LOG_TAG, "on Load Children "+parentId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            final List<MediaBrowser.MediaItem> mediaItems = new ArrayList<>();

            // Only menu names should arrive here, because radio and title items are marked
            // playable, not browsable. Any other ID makes valueOf throw IllegalArgumentException.
            currentMenu = MENU_ITEM.valueOf(parentId);

            // Reload when the root is opened more than 15 s after the last request, or from any
            // menu while no titles are cached. The load runs in the background and the result
            // below is sent at once, so RANDOM or TOP can be empty on the first visit.
            if ((currentMenu == MENU_ITEM.ROOT && (System.currentTimeMillis() - lastLoadTitles) > DELAY_RELOAD_TITLES) || titles == null) {
                lastLoadTitles = System.currentTimeMillis();
                new Thread() {
                    @Override
                    public void run() {
                        Log.d(LOG_TAG, "Chargement des titres en cours");
                        if (RadioModule.getInstance() != null) {
                            RadioModule.getInstance().updateAutoTitles();
                        }
                    }
                }.start();
            }

            // Each submenu becomes a browsable item, with its name as ID, its label as title and
            // its decoded drawable as icon.
            if (currentMenu.subitems != null && currentMenu.subitems.length > 0) {
                for (int i = 0; i < currentMenu.subitems.length; i++) {
                    final MENU_ITEM menu = currentMenu.subitems[i];
                    final MediaDescription mediaDescription = new MediaDescription.Builder()
                            .setMediaId(menu.name())
                            .setTitle(menu.label)
                            .setIconBitmap(BitmapFactory.decodeResource(getResources(), menu.imageId))
                            .build();
                    mediaItems.add(new MediaBrowser.MediaItem(mediaDescription, MediaBrowser.MediaItem.FLAG_BROWSABLE));
                }
            } else if (currentMenu == MENU_ITEM.FAVORIS) {
                // Each list branch sets radiosLastList, and selectMedia later copies it into
                // radios, so a play request uses the list of the last menu opened.
                radiosLastList = LIRContext.getInstance().getFavoriteRadios();
                Log.i(LOG_TAG, radiosLastList.size() + " radios favoris");
                addRadioItems(mediaItems);
            } else if (currentMenu == MENU_ITEM.AUTOUR) {
                radiosLastList = LIRContext.getInstance().getGeolocRadios();
                Log.i(LOG_TAG, radiosLastList.size() + " radios geoloc");
                addRadioItems(mediaItems);
            } else if (currentMenu == MENU_ITEM.RECENTS) {
                radiosLastList = LIRContext.getInstance().getLastRadios();
                addRadioItems(mediaItems);
            } else if (currentMenu == MENU_ITEM.RANDOM) {
                // Titles can belong to any radio, so the full radio list becomes the last list.
                radiosLastList = LIRContext.getInstance().getRadios();
                if (titles != null) {
                    addTitleItems(titles.getRandom(), mediaItems);
                }
            } else if (currentMenu == MENU_ITEM.TOP) {
                radiosLastList = LIRContext.getInstance().getRadios();
                if (titles != null) {
                    addTitleItems(titles.getTop(), mediaItems);
                }
            }

            // The result is sent synchronously, so the client gets whatever was cached at this
            // moment.
            result.sendResult(mediaItems);
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addRadioItems(List<MediaBrowser.MediaItem> items) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (radiosLastList != null) {
                for (Radio radio : radiosLastList) {
                    // Each logo URL is HOST followed by the image service path and the radio's
                    // logo ID.
                    final String coverUrl = HOST + "/services/image?version=6&iid=" + radio.getLogoId();
                    Log.d(LOG_TAG, "logoUrl " + radio.getNom() + " : " + coverUrl);
                    items.add(
                            new MediaBrowser.MediaItem(new MediaDescription.Builder()
                                    .setMediaId(ID_PREFIX_RADIO + radio.getId())
                                    .setTitle(radio.getNom())
                                    .setIconUri(Uri.parse(coverUrl))
                                    .build(), MediaBrowser.MediaItem.FLAG_PLAYABLE)
                    );
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addTitleItems(List<AutoTitles.AutoTitle> titles, List<MediaBrowser.MediaItem> items) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (radiosLastList != null) {
                // Titles whose radio the context does not know are skipped. Nothing is added while
                // radiosLastList is null.
                for (AutoTitles.AutoTitle title : titles) {
                    final Radio radio = LIRContext.getInstance().getRadio(title.getRadioId());
                    if (radio != null) {
                        final String coverUrl = HOST + "/services/image?version=1&iid=" + title.getCoverId();
                        items.add(
                                new MediaBrowser.MediaItem(new MediaDescription.Builder()
                                        .setMediaId(ID_PREFIX_RADIO + radio.getId())
                                        .setTitle(title.getTitle() + " - " + title.getArtist())
                                        .setIconUri(Uri.parse(coverUrl))
                                        .build(), MediaBrowser.MediaItem.FLAG_PLAYABLE)
                        );
                    }
                }
            }
        }
    }


    /**
     * Retourne une nouvelle instance de lecteur
     */
    public LIRAutoPlayer getPlayerInstance() {
        // Overridable factory, used once by onCreate.
        return new LIRAutoPlayer();
    }

    /**
     * Passer à la piste antérieure
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void skipToPrevious() {
        Log.d(LOG_TAG, "skipToPrevious");
        // Does nothing until a radio has been selected.
        if (radios != null && currentRadioId != null) {
            RadioModule.getInstance().playPrevious();
        }
    }

    /**
     * Passer à la piste suivante
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void skipToNext() {
        Log.d(LOG_TAG, "skipToNext");
        if (radios != null && currentRadioId != null) {
            RadioModule.getInstance().playNext();
        }
    }

    protected void selectMedia(String mediaId) {
        radios.clear();
        // Replaces radios with the last opened list before the selection is made.
        radios.addAll(radiosLastList);
        setMediaFromId(mediaId);
    }

    /**
     * Retourne le média par défaut
     */
    protected LIRAutoMedia getDefaultMedia() {
        // Built from the context's current radio, which must not be null.
        final Radio radio = LIRContext.getInstance().getCurrentRadio();
        return getMediaFromRadio(radio);
    }

    /**
     * Définition du média à partir de son ID
     */
    protected void setMediaFromId(String mediaId) {
        Log.d(LOG_TAG, "Define media from radio ID : " + mediaId);
        // The prefix is stripped when present; any other ID is used as is.
        if (mediaId.startsWith(ID_PREFIX_RADIO)) {
            currentRadioId = mediaId.substring(ID_PREFIX_RADIO.length());
        } else {
            currentRadioId = mediaId;
        }
        // RadioModule does the actual switch; currentMedia is rebuilt later, when a metadata event
        // reaches initMedia.
        RadioModule.getInstance().playRadio(currentRadioId);
    }

    private void initMedia() {
        Log.d(LOG_TAG, "Init media");
        // Replaces the current media with one built from the context's current radio and publishes
        // it.
        final LIRAutoMedia media = getMediaFromRadio(LIRContext.getInstance().getCurrentRadio());
        setCurrentMedia(media);
        Log.d(LOG_TAG, "Update session with new media");
        updateSessionState();
    }

    private LIRAutoMedia getMediaFromRadio(Radio radio) {
        LIRAutoMedia media;
        // radio must not be null, as its name is read at once.
        Log.d(LOG_TAG, "Construction média pour radio : " + radio.getNom());

        media = new LIRAutoMedia();
        // The title stays empty until metadata arrives. The artist field holds the station name,
        // and the stream ID is the radio ID.
        media.setTitle("");
        media.setArtist(radio.getNom());
        media.setStreamId(radio.getId());
        // Uses the cached background as cover; if it is not loaded yet, starts a load whose
        // callback sets the cover on the current media.
        if (backgroundBmp != null) {
            media.setCover(backgroundBmp);
        } else {
            loadBackgroundImage();
        }
        return media;
    }

    /**
     * Commande pause
     */
    protected void pause() {
        // Pausing is the same as stopping: the player stops, paused is reported and the service's
        // started state ends.
        stop();
    }

    /**
     * Récupération d'une radio correspondant au texte de recherche
     *
     * @param query : texte cherché
     */
    public LIRAutoMedia searchByQuery(String query) {
        final String search;
        if (query == null) {
            return null;
        } else {
            // Matching is case-insensitive on the trimmed text. An empty search matches every
            // name, since contains("") is true, so the first radio wins.
            search = query.trim().toLowerCase();
        }

        // Radios are scanned in the context's order, and the first name containing the search text
        // is returned.
        for (Radio radio : LIRContext.getInstance().getRadios()) {
            if (radio.getNom().toLowerCase().contains(search)) {
                return getMediaFromRadio(radio);
            }
        }
        return null;
    }

    /**
     * Gestion des actions custom
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void addCustomActions(final PlaybackState.Builder pbBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The icon shows whether currentRadioId is a favourite; a new icon appears only when
            // the state is republished.
            pbBuilder.addCustomAction(ACTION_FAVORI, "Favori",
                    LIRContext.getInstance().isRadioFavorite(currentRadioId) ? R.drawable.auto_favori_on : R.drawable.auto_favori_off);
        }
    }
    /**
     * Gestion des actions custom
     */
    protected void onCustomAction(String action, Bundle extras) {
        // Acts on the context's current radio, not on currentRadioId, then republishes so the
        // favourite icon updates.
        if (ACTION_FAVORI.equals(action)) {
            final Radio radio = LIRContext.getInstance().getCurrentRadio();
            RadioModule.getInstance().updateFavorite(radio.getId());
            updateSessionState();
        }
    }

    /**
     * Gestion des boutons suivants / précédents
     */
    protected boolean isNextEnabled() {
        // Returning false here removes the skip-to-next action from the published state.
        return true;
    }

    /**
     * Returning false here removes the skip-to-previous action from the published state.
     */
    protected boolean isPreviousEnabled() {
        return true;
    }
}
