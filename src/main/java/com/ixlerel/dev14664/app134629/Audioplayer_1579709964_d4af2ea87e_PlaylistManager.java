/*
 * Loads, expands and saves a playlist on the IntentService worker thread, and announces each
 * outcome through local broadcasts. The progress status goes both to a volatile field and to
 * private SharedPreferences, so the static query methods can read it from any context without
 * binding. onHandleIntent dispatches on the action: load reads a file through a PlaylistLoader and
 * checks its age; expand rebuilds the static current playlist from four string-array resources
 * through a PlaylistBuilder and may then save it; save writes the current playlist. Cancel is
 * acted on in onStartCommand, on the main thread, by flagging the field and the active loader or
 * builder, so the worker's checks after each step see it.
 */
package com.ixlerel.dev14664.app134629;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1579709964_d4af2ea87e_PlaylistManager
    extends IntentService
{
    /**
     * Mirrors the last status written to preferences. It is volatile because onDestroy reads it on
     * the main thread while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader of the latest load or save and is replaced on each one, so a cancel reaches
     * only the most recent loader.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    /**
     * Set only by the cancel action and never cleared here, so once set, every later load or
     * expand handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Static, so it is shared by all instances and outlives the service. Successful loads and
     * expands replace it, and expand and save read it.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1579709964_d4af2ea87e_PlaylistManager()
    {
        super(Audioplayer_1579709964_d4af2ea87e_PlaylistManager.class.getSimpleName());
    }

    /**
     * The max age of 0 turns off the staleness check, because loadPlaylist tests age only when the
     * limit is above 0. Without this extra, onHandleIntent would use a one-day limit.
     */
    static Intent createLoadIntent(final Context context, final String filename)
    {
        final Intent loadIntent = new Intent(Audioplayer_1579709964_d4af2ea87e_PlaylistManager.ACTION_LOAD,
                null, context, Audioplayer_1579709964_d4af2ea87e_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Returns null when the file is missing, unreadable, stale or cancelled. A cancelled read sets
     * no status here, so the status stays at what the caller set.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs)
    {
        Playlist result;
        // Stored in the field before reading, so a cancel on the main thread can mark this loader
        // while read is in progress.
        playlistLoader = new Playlist.PlaylistLoader();
        result = null;
        if (playlistLoader != null) {
            try {
                // The time is taken before the read, so the time spent reading does not count
                // toward the file's age.
                final long now = System.currentTimeMillis();
                playlistLoader.read(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    // check if the file is expired
                    final long ageMillis = now - playlistLoader.timestamp;
                    // Example: with a limit of 86400000 and a timestamp 90000000 ms before now,
                    // the age exceeds the limit and the file is STALE. A timestamp in the future
                    // gives a negative age, which also counts as stale.
                    if (maxAgeMilliSecs > 0L && (ageMillis < 0L || ageMillis > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // create the in memory playlist representation from the file
                        result = playlistLoader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, before onHandleIntent publishes the
                        // playlist and broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (final FileNotFoundException fex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException iex) {
                iex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    public static String getActionPrefix()
    {
        return PREFIX;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist pl)
    {
        currentPlaylist = pl;
    }

    private void savePlaylist(final Playlist pl, final String filename)
    {
        // A null or empty filename is rejected before any loader is made, and the error broadcast
        // carries the filename as given.
        if (pl == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The loader wraps the playlist to be written. onDestroy does not cancel it while the
        // status is SAVING.
        playlistLoader = new Playlist.PlaylistLoader(pl);
        if (playlistLoader == null) {
            return;
        }
        try {
            playlistLoader.write(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (final IOException iex) {
            iex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    static PlaylistStatus getStatus(final ContextWrapper ctx)
    {
        SharedPreferences prefs;
        PlaylistStatus result;
        result = PlaylistStatus.UNKNOWN;
        // Reading from preferences returns the last committed status, or UNKNOWN if none was ever
        // written. valueOf throws IllegalArgumentException if the stored text names no
        // PlaylistStatus constant.
        prefs = ctx.getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static boolean isExpanding(final ContextWrapper context)
    {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(final ContextWrapper context)
    {
        final PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving, so both return true while an
        // expand runs.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(final ContextWrapper context)
    {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    private void setStatus(final PlaylistStatus status)
    {
        // The assignment inside the call updates the field first and then writes the same value to
        // preferences.
        putStatus("STATUS", this.status = status);
    }

    private void broadcastPlaylistSaved(final String filename)
    {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PREFIX + "broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void putStatus(final String key, final PlaylistStatus status)
    {
        final SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        final SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putString(key, status.name());
        // commit writes synchronously, so the status is stored before the following broadcast;
        // apply would return before the write finished.
        editor.commit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread while onHandleIntent may still be handling an earlier
        // intent on the worker thread, so a cancel takes effect at once instead of waiting in the
        // queue. Every intent is still passed to super, so the cancel intent is also queued and
        // reaches onHandleIntent, where it does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.playlistLoader != null) {
                    // The loader is cancelled by setting its state directly, while the builder has
                    // its own cancel method.
                    this.playlistLoader.state = Playlist.LoadState.CANCELLED;
                }
                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String action;
        long maxAgeMilliSecs;
        int filesResId;
        int titlesResId;
        int descriptionsResId;
        Resources resources;
        int trackTypesResId;
        boolean savePlaylist;
        Intent broadcastIntent;
        if (intent == null) {
            return;
        }
        action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // defaults to one day
            maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            final Playlist pl = loadPlaylist(filename, maxAgeMilliSecs);
            // Cancellation is checked even when a playlist was read, so a cancelled load never
            // replaces currentPlaylist or broadcasts success.
            if (this.cancelled ||
                    (this.playlistLoader != null && this.playlistLoader.isCancelled()) ||
                    (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (pl != null) {
                // loading succeeded
                // broadcast the event
                if (pl != null) {
                    broadcastIntent = new Intent();
                    broadcastIntent.setAction(PREFIX + "broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The playlist is set before the broadcast, so receivers calling
                    // getCurrentPlaylist see the new one.
                    currentPlaylist = pl;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            } else {
                broadcastIntent = new Intent();
                broadcastIntent.setAction(PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Here the status is STALE, NOT_FOUND or ERROR_LOADING. Receivers tell these cases
                // apart by it.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(broadcastIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            final Playlist pl = currentPlaylist;
            if (pl == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String pid = pl.id;
            // Callers must supply all four resource ids. The default 0 is not a valid resource id,
            // and getStringArray throws Resources.NotFoundException for it.
            filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this test; savePlaylist then rejects it with ERROR_SAVING. An
            // empty filename skips the save entirely.
            savePlaylist = !"".equals(filename)
                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expandedPlaylist = null;
            if (this.cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, pid);
                return;
            }
            if (pl != null) {
                resources = getResources();
                if (resources != null) {
                    // The builder takes the current playlist's id and name, and its metadata
                    // fields are copied below, so the expanded playlist keeps the same id in the
                    // broadcasts.
                    this.playlistExpander = new Playlist.PlaylistBuilder(pl.id, pl.name);
                    if (this.playlistExpander != null) {
                        String[] filesArray = resources.getStringArray(filesResId);
                        String[] titlesArray = resources.getStringArray(titlesResId);
                        String[] descriptionsArray = resources.getStringArray(descriptionsResId);
                        String[] trackTypesArray = resources.getStringArray(trackTypesResId);
                        this.playlistExpander.description = pl.description;
                        this.playlistExpander.imageUrl = pl.imageUrl;
                        this.playlistExpander.author = pl.author;
                        this.playlistExpander.homepage = pl.homepage;
                        expandedPlaylist = this.playlistExpander.addTracks(filesArray, titlesArray,
                                descriptionsArray, trackTypesArray).build();
                    }
                }
            }
            // A cancel may arrive during addTracks or build, so this check comes after them and a
            // cancelled expand is never published.
            if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, pid);
                return;
            }
            // Order: status, AudioService, then currentPlaylist and the PLAYLIST_EXPANDED
            // broadcast, and only then the optional save. The save's own result is therefore
            // announced after the expand.
            if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null) {
                    broadcastIntent = new Intent();
                    broadcastIntent.setAction(PREFIX + "broadcast.PLAYLIST_EXPANDED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expandedPlaylist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
                if (savePlaylist) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, pid);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever currentPlaylist holds at this moment; if it is null, savePlaylist
            // reports ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is already handled in onStartCommand
        }
    }

    /**
     * The status extra is read from the field when the method is called, so every caller sets the
     * status first. The filename and playlist id are added only when not null.
     */
    private void broadcastError(final String filename, final String pid)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PREFIX + "broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (pid != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pid);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every broadcast method uses this manager, so broadcasts depend on onCreate having run.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A save in progress is left to finish, so a write is not abandoned partway; loads and
        // expands still running or pending are cancelled.
        if (this.status != PlaylistStatus.SAVING && this.playlistLoader != null &&
                (this.playlistLoader.isRunning() || this.playlistLoader.isPending())) {
            this.playlistLoader.state = Playlist.LoadState.CANCELLED;
        }
        if (this.playlistExpander != null &&
                (this.playlistExpander.isRunning() || this.playlistExpander.isPending())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shared by the action names and the broadcast action names, and exposed through
     * getActionPrefix so receivers can build names such as the PLAYLIST_LOADED action.
     */
    private static final String PREFIX = "com.ixlerel.dev14664.app134629.Audioplayer_1579709964_d4af2ea87e.PlaylistManager.";

    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    /**
     * Extra keys use this separate prefix, so receivers must read extras with these exact keys,
     * not the action prefix.
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * Names the preferences file; the status is stored in it under the key "STATUS".
     */
    private static final String SHARED_PREFERENCES_KEY = "com.ixlerel.dev14664.app134629.Audioplayer_1579709964_d4af2ea87e.PlaylistManager";
}
