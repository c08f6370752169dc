/*
 * Runs playlist load, expand and save requests one at a time on a background worker and announces
 * each outcome through local broadcasts. It also writes a status name to private shared
 * preferences, so other components can poll it through getStatus, isLoading, isExpanding and
 * isSaving. A load reads a file through a PlaylistLoader and, unless the load is cancelled or the
 * file is too old, publishes the result as the shared currentPlaylist. An expand builds a new
 * playlist from the current one plus tracks from four string-array resources, and can then save
 * it. A cancel request is handled in onStartCommand on the main thread, which marks the running
 * loader or builder as cancelled; that is why those fields are volatile.
 */
package com.ixlerel.dev14664.app134629;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1579709692_43d4bbaea8_PlaylistManager extends IntentService {
    /**
     * Name of the preferences file; the code here stores only the status under KEY_STATUS in it,
     * for the service and the static query methods to share.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager";
    private static final String ACTION_PREFIX = "com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.";

    private static final String ACTION_LOAD = "com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_ERROR = "com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String KEY_STATUS = "STATUS";

    /**
     * Static, so it outlives any one service instance; it is replaced by a successful load or
     * expand and by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Assigned on the worker thread and read on the main thread by onStartCommand and onDestroy to
     * cancel work in progress; savePlaylist reuses this field for its writer.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Copy of the value last written to preferences; broadcastError and the not-loaded broadcast
     * send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request; onHandleIntent checks it after a load and before an expand builds
     * anything.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1579709692_43d4bbaea8_PlaylistManager() {
        super("Audioplayer_1579709692_43d4bbaea8_PlaylistManager");
    }

    /**
     * Because this always sends 0, the 24-hour default in onHandleIntent applies only to load
     * intents built some other way.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent i = new Intent(ACTION_LOAD,
                null, context, Audioplayer_1579709692_43d4bbaea8_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 disables the max-age check
        return i;
    }

    /**
     * Returns null on cancel, failure, staleness or a missing file. Every path except cancel
     * records its own status, a file that can't be parsed as ERROR_LOADING; a cancel returns null
     * and leaves status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMs) {
        Playlist loaded = null;

        loader = new Playlist.PlaylistLoader();
        if (loader == null)
            return null;

        try {
            // The start time is taken before reading, so time spent reading does not add to the
            // file's age.
            final long loadStart = System.currentTimeMillis();
            loader.read(this, filename);
            if (loader.isCancelled() || loader.isFailed())
                return null;

            final long fileAge = loadStart - loader.timestamp;
            // Example with the default of 86,400,000 ms: a file stamped 90,000,000 ms before
            // loadStart is stale, and so is one stamped after loadStart (negative age); with
            // maxAgeMs 0 neither test runs.
            if (maxAgeMs > 0 && (fileAge < 0 || fileAge > maxAgeMs)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }

            loaded = loader.createPlaylist(this);

            setStatus(PlaylistStatus.FRESH);

            // AudioService is told before onHandleIntent stores the playlist in currentPlaylist
            // and broadcasts it.
            AudioService.onPlaylistLoaded(loaded);

        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so its catch must come first to
            // record NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return loaded;
    }

    /**
     * Reads the persisted status, so the result reflects the last setStatus even when the service
     * is not running; returns UNKNOWN if nothing is stored. valueOf throws if the stored text is
     * not a PlaylistStatus name; putStatus writes only names from status.name().
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        PlaylistStatus stat = PlaylistStatus.UNKNOWN;

        if (prefs != null && prefs.contains(KEY_STATUS)) {
            stat = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return stat;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets other code replace the shared playlist that expand and save start from.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes through a PlaylistLoader that wraps the playlist and broadcasts PLAYLIST_SAVED with
     * the filename on success. A null playlist, a null or empty filename, or an IOException from
     * write each fall through to ERROR_SAVING plus an error broadcast; the early return keeps the
     * success path away from that code.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Stored in the shared loader field, so onDestroy sees it; onDestroy leaves it alone
            // while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
                return;

            try {
                loader.write(this, filename);

                setStatus(PlaylistStatus.SAVED);

                broadcastPlaylistSaved(filename);

                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the in-memory field and the preferences copy in step; call it before broadcastError,
     * which reports the in-memory value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                // commit writes before returning, unlike apply, so the stored status is persisted
                // by the time setStatus returns.
                edit.commit();
            }
        }
    }

    /**
     * A null filename or id is left out; the receiver always gets the current status name.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so callers see a busy state for
     * the whole expand.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because onHandleIntent sends the broadcasts and runs only after onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A write in progress is not marked cancelled; a load or build still pending or running
        // is.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isPending() || loader.isRunning())
                loader.state = Playlist.LoadState.CANCELLED;
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its one worker thread, one queued intent at a time, so load,
        // expand and save never overlap.
        if (intent == null)
            return;

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {

            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // createLoadIntent always sends 0, so this default reaches only intents built
            // elsewhere.
            final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // default 24 hours

            // A missing or empty name is rejected before any loader is created.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist loaded = loadPlaylist(filename, maxAgeMs);

            // A cancel wins even if a playlist was built: that playlist is neither stored in
            // currentPlaylist nor broadcast.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (loaded != null) {
                if (loaded != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored before sending, so receivers that call getCurrentPlaylist see the new
                    // playlist.
                    currentPlaylist = loaded;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the
                // loader reported a cancel.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcastIntent);
            }

        } else if (ACTION_EXPAND.equals(action)) {

            setStatus(PlaylistStatus.EXPANDING);

            // Snapshot of the shared playlist; this copy's id and metadata seed the new one even
            // if currentPlaylist changes meanwhile.
            final Playlist old = currentPlaylist;
            Playlist expanded = null;

            if (old != null) {
                final String oldId = old.id;

                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes the empty-string test; savePlaylist then rejects it and
                // records ERROR_SAVING.
                final boolean shouldSaveAfterExpanding =
                        !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, old.id);
                    return;
                } else if (old != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The builder keeps the old id and name, and the four fields copied below
                        // carry over the rest of the old metadata.
                        expander = new Playlist.PlaylistBuilder(old.id, old.name);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);

                            expander.description = old.description;
                            expander.artist = old.artist;
                            expander.imageUrl = old.imageUrl;
                            expander.album = old.album;

                            expanded = expander
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }

                // A cancel that reached the builder during the build wins over any result.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldId);
                    return;
                }

                if (expanded != null) {

                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService receives the expanded playlist, before currentPlaylist is
                    // replaced.
                    AudioService.onPlaylistExpanded(expanded);

                    if (expanded != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expanded;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }

                    // Saving comes after the expanded broadcast, so listeners hear of the
                    // expansion first; the status then moves from EXPANDED to SAVING and on to
                    // SAVED or ERROR_SAVING.
                    if (shouldSaveAfterExpanding)
                        savePlaylist(expanded, filename);

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, oldId);
                }

            } else {
                // There is no current playlist to expand, so neither a filename nor an id is known
                // for the error.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }

        } else if (ACTION_SAVE.equals(action)) {

            // savePlaylist sets SAVING again for valid input; this earlier call makes isSaving
            // true from the moment the request is handled.
            setStatus(PlaylistStatus.SAVING);

            // Saves whatever playlist is shared at this moment; a null one leads to ERROR_SAVING.
            final Playlist playlist = currentPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(playlist, filename);

        } else if (ACTION_CANCEL.equals(action)) {

            // cancellation is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread, so a cancel takes effect while the worker is still busy with an
     * earlier intent instead of waiting behind it in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null)
                    loader.state = Playlist.LoadState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                stopSelf();
            }
        }

        // The cancel intent is still passed to super and queued; onHandleIntent ignores it when it
        // comes up.
        return super.onStartCommand(intent, flags, startId);
    }
}
