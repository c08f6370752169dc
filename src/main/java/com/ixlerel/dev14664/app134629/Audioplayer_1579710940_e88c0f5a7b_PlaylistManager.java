/*
 * Runs playlist load, expand and save requests one at a time on a worker thread and reports each
 * outcome as a local broadcast. Every step records a status both in a volatile field and in
 * private shared preferences under "STATUS", so other components can poll progress through the
 * static readers. A loaded or expanded playlist is kept in a static field shared across the
 * process, and expand and save both act on that field, so a load or setCurrentPlaylist must come
 * first. Cancel requests are handled on the main thread in onStartCommand, which flags the loader
 * or expander while the worker is still busy.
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

/**
 * As an IntentService, all onHandleIntent work runs on one worker thread, so loads, expands and
 * saves never overlap; onCreate, onStartCommand and onDestroy run on the main thread.
 */
public class Audioplayer_1579710940_e88c0f5a7b_PlaylistManager extends IntentService {

    /**
     * Each action and broadcast name starts with the string returned by getActionPrefix, so
     * receivers can match them by that prefix.
     */
    private static final String ACTION_LOAD 					= "com.ixlerel.dev14664.app134629.Audioplayer_1579710940_e88c0f5a7b.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND 					= "com.ixlerel.dev14664.app134629.Audioplayer_1579710940_e88c0f5a7b.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE 					= "com.ixlerel.dev14664.app134629.Audioplayer_1579710940_e88c0f5a7b.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL 					= "com.ixlerel.dev14664.app134629.Audioplayer_1579710940_e88c0f5a7b.PlaylistManager.action.CANCEL";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get them.
     */
    private static final String READY_LOADED 					= "com.ixlerel.dev14664.app134629.Audioplayer_1579710940_e88c0f5a7b.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String READY_EXPANDED					= "com.ixlerel.dev14664.app134629.Audioplayer_1579710940_e88c0f5a7b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String READY_NOT_LOADED				= "com.ixlerel.dev14664.app134629.Audioplayer_1579710940_e88c0f5a7b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String READY_SAVED						= "com.ixlerel.dev14664.app134629.Audioplayer_1579710940_e88c0f5a7b.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String ERROR_OCCURED					= "com.ixlerel.dev14664.app134629.Audioplayer_1579710940_e88c0f5a7b.PlaylistManager.broadcast.ERROR";

    /**
     * The extra keys use a shorter prefix than the actions, so getActionPrefix does not match
     * them.
     */
    private static final String EXTRA_FILENAME					= "com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS			= "com.ixlerel.dev14664.app134629.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID				= "com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID				= "com.ixlerel.dev14664.app134629.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID		= "com.ixlerel.dev14664.app134629.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID		= "com.ixlerel.dev14664.app134629.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING		= "com.ixlerel.dev14664.app134629.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_STATUS                    = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID               = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Volatile because onStartCommand and onDestroy write these on the main thread while
     * onHandleIntent reads them on the worker. Nothing in this class clears cancelled, so once set
     * it stays set for this service instance.
     */
    private volatile boolean 	   cancelled = false;
    /**
     * broadcastError and the not-loaded broadcast send this field's name, so it must be set before
     * either is called.
     */
    private volatile PlaylistStatus status    = PlaylistStatus.UNKNOWN;
    /**
     * The running operation is kept here so a cancel can reach it. savePlaylist also stores its
     * writer in loader, which is why onDestroy checks for SAVING.
     */
    private volatile Playlist.PlaylistBuilder expander = null;
    private volatile Playlist.PlaylistLoader loader = null;

    /**
     * Static, so it outlives each service instance and is shared without locking between the
     * worker thread and other callers.
     */
    private static Playlist currentPlaylist = null;
    private LocalBroadcastManager broadcastManager;



    public Audioplayer_1579710940_e88c0f5a7b_PlaylistManager() {
        super("Audioplayer_1579710940_e88c0f5a7b_PlaylistManager");
    }

    /**
     * Reads the persisted status, so the answer reflects the last write even after the service has
     * stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when the key is absent. valueOf throws IllegalArgumentException if the
     * stored name is not a PlaylistStatus constant. The preferences name must match the one used
     * in writeStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev14664.app134629.Audioplayer_1579710940_e88c0f5a7b.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Lets other code seed the playlist that expand and save act on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // IntentService calls onCreate before delivering any intent, so the broadcast manager
        // always exists when onHandleIntent runs.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is running, loader holds the writer, so it is not marked cancelled. A load
        // or expand that is still running or pending is cancelled.
        if (status!=PlaylistStatus.SAVING && loader!=null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.LoadState.CANCELLED;
        }
        if (expander!=null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Creates an intent for loading Playlist asynchronously for later use.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579710940_e88c0f5a7b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // With 0, the maxAge > 0 test in loadPlaylist fails, so a saved playlist of any age is
        // accepted. Load intents that lack this extra fall back to one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String  filename  = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day.
                final long    maxAge    = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty filename sends an error without a filename extra, because
                // broadcastError skips null values.
                if (filename==null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Try to load Playlist.
                    Playlist playlist = this.loadPlaylist(filename, maxAge);
                    // Cancellation is checked after the load whatever it returned, so a cancelled
                    // load reports CANCELLED_LOADING even if a playlist was read.
                    if (cancelled || (loader!=null && loader.isCancelled()) || (expander!=null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(READY_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast, so a receiver that
                            // calls getCurrentPlaylist sees the new playlist.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // The status extra carries the reason set in loadPlaylist: STALE,
                        // NOT_FOUND or ERROR_LOADING. If the loader reported failure without
                        // throwing, no new status was set, so it still reads LOADING.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(READY_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist newPlaylist = null;
                // EXPANDING is persisted before the null check, so a missing playlist moves
                // straight from EXPANDING to ERROR_EXPANDING.
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist toExpand = currentPlaylist;
                if (toExpand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = toExpand.id;
                // Each id must name a string-array resource, because all four are passed to
                // getStringArray below.
                final int filesResId            = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId           = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId     = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId       = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename           = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test, since "" does not equal null. savePlaylist
                // then sets ERROR_SAVING and sends an error broadcast.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // Checked before any resources are read, so a cancel that arrived earlier skips
                // building entirely.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (toExpand != null) {
                    final Resources r = this.getResources();
                    if (r != null) {
                        expander = new Playlist.PlaylistBuilder(playlistId, toExpand.name);
                        if (expander != null) {
                            String[] files            = r.getStringArray(filesResId);
                            String[] titles           = r.getStringArray(titlesResId);
                            String[] descriptions     = r.getStringArray(descriptionsResId);
                            String[] trackTypes       = r.getStringArray(trackTypesResId);
                            Playlist.PlaylistBuilder builder = expander;
                            // The id and name go to the builder constructor. These location and
                            // source fields are copied from the current playlist, so the rebuilt
                            // playlist keeps them.
                            builder.path      = toExpand.path;
                            builder.folder    = toExpand.folder;
                            builder.source    = toExpand.source;
                            builder.sourceUrl = toExpand.sourceUrl;
                            newPlaylist = builder.addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                // Checked again after building, because onStartCommand may have cancelled the
                // expander while addTracks or build was running.
                if (expander!=null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The listener is given the expanded playlist, before currentPlaylist is
                        // replaced.
                        AudioService.onPlaylistExpanded(newPlaylist);
                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(READY_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saves on the same worker thread, so the status moves EXPANDED, then
                        // SAVING, then SAVED or ERROR_SAVING, and a second broadcast follows the
                        // expanded one.
                        if (saveAfterExpanding) {
                            this.savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever playlist is current when this intent is handled, not when it was
                // sent. A null playlist leads to ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String  filename  = intent.getStringExtra(EXTRA_FILENAME);
                this.savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, sends an error broadcast and writes
        // nothing.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Try to save the Playlist.
            this.setStatus(PlaylistStatus.SAVING);
            // The writer is stored in the shared loader field, so a cancel or onDestroy can reach
            // it while the save is running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    this.setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread without waiting for the queue, so a cancel takes
        // effect while onHandleIntent is still busy. The intent is still queued by super, and its
        // branch in onHandleIntent does nothing. stopSelf ends the service, and onDestroy then
        // cancels anything still running or pending.
        if (intent!=null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader!=null) {
                    loader.state = Playlist.LoadState.CANCELLED;
                }
                if (expander!=null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        // A fresh loader is created for each load, so state from an earlier load or save does not
        // carry over.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before reading, so the read's own duration does not count
                // toward the playlist's age.
                final long now = System.currentTimeMillis();
                loader.read(this, filename);
                // A cancelled open returns null without changing the status. The caller checks
                // cancellation next.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long age = now - loader.timestamp;
                    // Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
                    // the age of 90,000,000 exceeds maxAge, so the status is STALE and null is
                    // returned. A timestamp in the future gives a negative age, which is also
                    // stale.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(result);
                    }
                }

            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Keeps the field, used in broadcasts, and the persisted value, used by readStatus, in step.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        writeStatus("STATUS", value);
    }

    private void writeStatus(String field, PlaylistStatus value) {
        final SharedPreferences prefs = this.getSharedPreferences("com.ixlerel.dev14664.app134629.Audioplayer_1579710940_e88c0f5a7b.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(field, value.name());
                // commit writes synchronously, so the new status is stored before any broadcast
                // that follows, and a receiver calling readStatus sees it.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent bi = new Intent();
        bi.setAction(ERROR_OCCURED);
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        // Every error broadcast carries the current status, so receivers can tell a cancellation
        // from a load, expand or save error.
        bi.putExtra(EXTRA_STATUS, status.name());
        if (filename!=null) {
            bi.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId!=null) {
            bi.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(bi);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent bi = new Intent();
        bi.setAction(READY_SAVED);
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bi);
    }

    /**
     * Returns the prefix of this manager's actions, with a '.' character appended to end.
     */
    public static String getActionPrefix() {
        // The value must keep matching the start of the action and broadcast constants above, or
        // prefix-based matching breaks.
        return "com.ixlerel.dev14664.app134629.Audioplayer_1579710940_e88c0f5a7b.PlaylistManager.";
    }
}
