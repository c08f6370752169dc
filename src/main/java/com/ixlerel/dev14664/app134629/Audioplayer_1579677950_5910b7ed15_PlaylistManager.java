/*
 * Handles playlist load, expand, save and cancel requests on the IntentService worker thread, one
 * queued intent at a time. Each request moves a PlaylistStatus through setStatus, which keeps it
 * both in a field and in private SharedPreferences. Other components can therefore poll it through
 * the static getStatus helpers, while outcomes go out as local broadcasts. A loaded or expanded
 * playlist is kept in the static currentPlaylist, which EXPAND and SAVE then read, so a LOAD or
 * setCurrentPlaylist must come first. Cancellation arrives through onStartCommand on the main
 * thread and reaches running work through volatile flags and the loader and builder fields.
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

public class Audioplayer_1579677950_5910b7ed15_PlaylistManager extends IntentService {
    /**
     * Used as the LOAD max age when the intent has no EXTRA_MAX_AGE_MILLISECS: 24*60*60*1000 =
     * 86,400,000 ms, which fits in an int.
     */
    public static final int DEFAULT_MAX_AGE_MILLISECS = (24 * 60 * 60 * 1000);	// 1 day
    /**
     * Actions and broadcast names share the getPrefix string, so receivers must match these
     * constants exactly rather than rebuild the strings.
     */
    public static final String ACTION_LOAD = getPrefix() + "action.LOAD";
    public static final String ACTION_SAVE = getPrefix() + "action.SAVE";
    public static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";
    public static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String BROADCAST_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";
    public final static String BROADCAST_ERROR = getPrefix() + "broadcast.ERROR";

    private static final String PREFS_NAME = "com.ixlerel.dev14664.app134629.Audioplayer_1579677950_5910b7ed15.PlaylistManager";

    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Replaced on every load or save and kept in a field so onStartCommand and onDestroy, running
     * on the main thread, can mark it cancelled while the worker thread uses it; volatile makes
     * those writes visible across threads.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    /**
     * Static, so it outlives a single service instance and is shared with setCurrentPlaylist and
     * getCurrentPlaylist; EXPAND and SAVE work from whatever it holds.
     */
    private static Playlist currentPlaylist;
    private volatile boolean cancelRequested;
    /**
     * In-memory copy of the persisted status; broadcastError and the NOT_LOADED broadcast read
     * this field, not the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public static String getPrefix() {
        return "com.ixlerel.dev14664.app134629.Audioplayer_1579677950_5910b7ed15.PlaylistManager.";
    }


    public Audioplayer_1579677950_5910b7ed15_PlaylistManager() {
        super("Audioplayer_1579677950_5910b7ed15_PlaylistManager");
    }


    /**
     * Passes a max age of 0, which turns the staleness check in loadPlaylistFile off, so any
     * readable file is accepted however old.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1579677950_5910b7ed15_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }


    /**
     * Returns null when the load is cancelled, reports an error, is stale, is not found or throws
     * IOException, as an unreadable file does. Status is set for the stale, not-found and
     * IOException cases; the caller has already set LOADING.
     */
    private Playlist loadPlaylistFile(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // A new loader per call, stored in the field so a cancel request arriving mid-read can
        // flip its state.
        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null) {
            try {
                Context context = this;
                long now = System.currentTimeMillis();

                // Load the playlist
                playlistLoader.read(context, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    // Age is measured from a single now taken before the read, so read time does
                    // not count toward the age.
                    long fileAgeMillisecs = now - playlistLoader.timestamp;
                    // With max age 86,400,000 and a timestamp two days old, age is 172,800,000 >
                    // max, so the status becomes STALE; a future timestamp gives a negative age
                    // and is also stale, and a max age of 0 or less skips the check.
                    if (maxAgeMillisecs > 0 && (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = playlistLoader.createPlaylist(context);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService hears of the playlist here, before onHandleIntent stores it as
                    // currentPlaylist and broadcasts LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }


    private void savePlaylist(Playlist playlist, String filename) {
        // Null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
        // broadcast, without touching any file.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Kept in the shared field while status is SAVING, and onDestroy leaves a loader alone in
        // that state, so a save is not marked cancelled by the service stopping.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader == null)
            return;

        try {
            Context context = this;

            // Save the playlist
            playlistLoader.write(context, filename);
            setStatus(PlaylistStatus.SAVED);

            // Sent only after write returns without an IOException, so SAVED always means the file
            // was written.
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    /*package*/ static PlaylistStatus getStatus(ContextWrapper context) {
        // Reads the persisted value, so callers without the service instance can query it; returns
        // UNKNOWN when nothing has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS"))
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }


    /*package*/ static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }


    /*package*/ static boolean isLoadingOrExpanding(ContextWrapper context) {
        // Both checks read preferences once each call; statuses such as STALE or EXPANDED count as
        // idle here.
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }


    /*package*/ static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    /**
     * Lets other code seed the playlist that EXPAND and SAVE operate on without going through a
     * LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    @Override
    public void onCreate() {
        // Call the superclass method first
        super.onCreate();

        // Set before any intent is handled; every broadcast goes through it, so results reach only
        // receivers registered in this process.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy() {
        // Marks an unfinished loader cancelled unless a save is in progress; the builder is
        // cancelled whenever it is still pending or running.
        if (status != PlaylistStatus.SAVING &&
                playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
            playlistLoader.state = Playlist.LoadState.CANCELLED;
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning()))
            playlistBuilder.cancel();
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Load the new playlist
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra gives the one-day default, while createLoadIntent always sends 0
                // and so disables the age check.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                // Ensure there's a filename
                if (filename == null || "".equals(filename)) {
                    // Status is set before broadcastError because the broadcast copies the status
                    // field into EXTRA_STATUS.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Load the playlist
                Playlist playlist = loadPlaylistFile(filename, maxAgeMillisecs);

                // Checked before the result, so a cancel overrides both success and failure and
                // reports CANCELLED_LOADING.
                if (cancelRequested ||
                        (playlistLoader != null && playlistLoader.isCancelled()) ||
                        (playlistBuilder != null && playlistBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    // Broadcast that we're done loading the playlist
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before sending, so a receiver that calls getCurrentPlaylist on
                        // LOADED sees the new playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // The load failed. Notify the receivers
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries whatever status loadPlaylistFile left: STALE, NOT_FOUND,
                    // ERROR_LOADING, or LOADING when the loader failed without throwing.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Expand a playlist with additional tracks from resource files
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;

                // Re-use the current playlist that has already been loaded
                Playlist oldPlaylist = Audioplayer_1579677950_5910b7ed15_PlaylistManager.currentPlaylist;
                String oldPlaylistId = null;
                // Expansion only adds to an existing playlist; with none loaded it ends at once as
                // ERROR_EXPANDING.
                if (oldPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                oldPlaylistId = oldPlaylist.id;

                // Get the string array resource ids
                int filesResIds = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                // A missing extra leaves the id 0; the four ids are passed to getStringArray
                // without a check.
                int titlesResIds = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResIds = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResIds = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off; a null filename still allows it, and
                // savePlaylist then fails with ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // A cancel received before building starts ends the request with the old
                // playlist's id in the error broadcast.
                if (cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylist.id);
                    return;
                }
                else if (oldPlaylist != null) {
                    // Expand the playlist
                    Resources resources = getResources();
                    if (resources != null) {
                        // The builder starts from the old playlist's id and name, and the next
                        // lines copy its title, author, description and image URL.
                        playlistBuilder = new Playlist.PlaylistBuilder(oldPlaylist.id, oldPlaylist.name);
                        if (playlistBuilder != null) {
                            String[] files = resources.getStringArray(filesResIds);
                            String[] titles = resources.getStringArray(titlesResIds);
                            String[] descriptions = resources.getStringArray(descriptionsResIds);
                            String[] trackTypes = resources.getStringArray(trackTypesResIds);

                            // Use the meta data from the first loaded playlist
                            playlistBuilder.title = oldPlaylist.title;
                            playlistBuilder.author = oldPlaylist.author;
                            playlistBuilder.description = oldPlaylist.description;
                            playlistBuilder.imageUrl = oldPlaylist.imageUrl;

                            // Build the playlist from the resource arrays
                            playlist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Builder cancellation wins over a built result, so a playlist finished after a
                // cancel is dropped.
                if ((playlistBuilder != null && playlistBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                }
                else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService is told before the EXPANDED broadcast, and currentPlaylist is
                    // replaced just before sending it.
                    AudioService.onPlaylistExpanded(playlist);

                    // Broadcast the finished event
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // The save follows the EXPANDED broadcast, so status moves on from EXPANDED to
                    // SAVING, then SAVED or ERROR_SAVING.
                    if (saveAfterExpanding)
                        savePlaylist(playlist, filename);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves currentPlaylist; with none set, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }


    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }


    /**
     * Null arguments simply leave their extras out; receivers get the status name in every case.
     */
    private void broadcastError(String filename,
                                String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }


    /**
     * Every status change goes through here so the field and the persisted copy agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }


    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, value.name());
                // commit writes synchronously, so a getStatus call from elsewhere right after sees
                // the new value.
                edit.commit();
            }
        }
    }


    /**
     * Runs on the main thread before the intent is queued, which lets a cancel reach work already
     * running on the worker thread; the cancel intent is still passed to super, queued, and then
     * ignored by onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelRequested = true;
                if (playlistLoader != null)
                    playlistLoader.state = Playlist.LoadState.CANCELLED;
                if (playlistBuilder != null)
                    playlistBuilder.cancel();
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
