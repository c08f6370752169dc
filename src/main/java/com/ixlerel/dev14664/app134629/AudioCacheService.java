/*
 * Runs an Android service that holds the in-memory audio cache map for one named cache file,
 * starts downloads, deletions, loads and saves through other services, and reports results to the
 * app as local broadcasts. Callers reach it through the AudioCache methods on a bound instance or
 * through start commands. The map's status listener stamps lastChangeTime, which
 * saveCacheIfChanged compares with lastSaveTime to decide whether a save is due. Download results
 * come back from FileDownloader to an inner receiver that updates the map and lowers
 * activeDownloads; when that count reaches zero it saves and removes the foreground notification.
 * Loads and saves run in AudioCacheLoader and AudioCacheSaver, and loadingFileName and
 * savingFileName stop a second request for a name that is already in flight. A static registry,
 * filled before each save and on every file switch, makes each cache file's map available through
 * getMap by name.
 */
package com.ixlerel.dev14664.app134629;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCache {

    /**
     * Name of the cache file that currentMap belongs to; empty until setCurrentFileName switches
     * files. Download and cancel intents carry it as AUDIO_CACHE_FILENAME, so downloader
     * broadcasts can be matched back to this file.
     */
    private String currentFileName = "";
    /**
     * A cache file name to load once the outstanding save ends; each saver outcome loads it and
     * then clears it, and loadFile clears it when it starts a load of that same name.
     */
    private String pendingLoadFileName = "";
    /**
     * Name of the load in flight. loadFile will not start a second load for this name, and the
     * loader receiver reports CANCELLED, FILE_NOT_FOUND and ERROR only when they name this file.
     */
    private String loadingFileName;
    /**
     * Name of the save in flight. startSaver skips a request for this same name, and the saver
     * receiver acts only on outcomes that name it, clearing it afterwards.
     */
    private String savingFileName;

    /**
     * Reports the outcome of deleting cached files
     */
    private AudioCacheMap.FileDeleteListener mapListener = new AudioCacheMap.FileDeleteListener() {
        @Override
        public final void onFileDeleted(String key, String path, boolean successful) {
            // A successful delete becomes a DELETED broadcast with key and path; a failed one
            // becomes an ERROR broadcast whose message is unable_to_delete_file formatted with the
            // path. Unlike the callback in deleteCachedFile, this one leaves the item's flag and
            // status alone.
            if (successful) {
                AudioCacheService.this.broadcastDeleted(key, path);
            } else {
                AudioCacheService.this.broadcastErrorMessage(key, AudioCacheService.this.getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * Built when the service object is constructed, with capacity 1024 and the delete listener;
     * the status listener is attached only later, in onCreate or switchToFile.
     */
    private AudioCacheMap currentMap = new AudioCacheMap(getDefaultCapacity(), mapListener);

    /**
     *  Maintain instances of the cache so that they can be saved or loaded
     */
    private static Map<String, AudioCacheMap> caches;
    /**
     * Set on every item status change and after a load or merge. Example: a change at 5000 ms
     * after a save that started at 4000 ms and finished leaves 5000 > 4000, so a save is still
     * pending.
     */
    private long lastChangeTime;
    /**
     * Updated only when SAVED arrives for the outstanding save, and then to that save's start
     * time, not to the time it finished.
     */
    private long lastSaveTime;
    /** When the outstanding save was started; SAVED makes it the last save time. */
    private long saveStartTime;

    /**
     * Receivers are created and registered once in onCreate, and unregistered and set to null in
     * onDestroy.
     */
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Static, so the field initializer can call it before onCreate; every map created here gets
     * capacity 1024.
     */
    static int getDefaultCapacity() {
        return 1024;
    }

    /**
     * When non-null, receives each status change after the STATUS_CHANGE broadcast has gone out.
     */
    private AudioCache.CacheStatusListener listener;

    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Created once by getNotificationBuilder and then reused, so progress updates change the text
     * and bar of the same builder.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * Incremented once for each download that download() starts, and lowered by the completion,
     * cancel and error handlers. It is clamped at zero, and reaching zero triggers a save if
     * needed and stops the foreground state.
     */
    private int activeDownloads;

    /**
     * URLs whose download is outstanding, added by download() and by DOWNLOADING broadcasts. The
     * set is dropped to null whenever it empties, so every reader checks for null first.
     */
    private Set<String> pendingDownloads;

    /**
     * Set in onCreate; all broadcasts sent and received here go through it, so they stay inside
     * the app's process.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * The counter rises with each call, so every started download must be matched by one decrement
     * in a receiver. The fixed notification id is the same one that progress updates reuse, so
     * they replace this notification instead of adding one.
     */
    private void showForegroundNotification(Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Attached to the current map as its status listener; it records the change time and then
     * tells in-app listeners about it.
     */
    private CacheStatusListener itemListener = new CacheStatusListener() {
        @Override
        public final void onStatusChanged(String key, CacheItem.CacheItemState state) {
            // Stamped before anything else, so the next saveCacheIfChanged sees this change as
            // unsaved.
            lastChangeTime = System.currentTimeMillis();
            Intent localIntent = new Intent();
            localIntent.setAction("com.ixlerel.dev14664.app134629.AudioCache.broadcast.STATUS_CHANGE");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.STATUS", state.name());
            localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FILE", key);
            localBroadcastManager.sendBroadcast(localIntent);
            if (listener != null) {
                listener.onStatusChanged(key, state);
            }
        }
    };

    /**
     * Null or empty names are ignored, and a null cache removes the entry, because
     * ConcurrentHashMap rejects null values. The map is created on first use and is static, so
     * every instance of the service in the process shares it.
     */
    public static void registerMap(String filename, AudioCacheMap cache) {
        if (filename != null && filename.length() > 0) {
            if (caches == null) {
                caches = new ConcurrentHashMap<>();
            }
            if (caches != null) {
                if (cache != null) {
                    caches.put(filename, cache);
                } else {
                    caches.remove(filename);
                }
            }
        }
    }

    /**
     * Get a registered audio cache map object by name
     *
     * @param fileName cache filename
     * @return Audio cache map object; <code>null</code> if map was not found
     */
    public static AudioCacheMap getMap(String fileName) {
        // Returns null for a null or empty name, before any registration, or when nothing is
        // registered under the name.
        return fileName != null && fileName.length() > 0 && caches != null ? caches.get(fileName) : null;
    }

    /**
     * Writes the flag under the key "notfound_" plus the name, e.g. "notfound_old" for "old",
     * which loadAndMerge reads back. apply() commits to disk asynchronously; readers in the same
     * process see the value at once.
     */
    private static void markNotFound(Context context, String fileName) {
        if (fileName != null && fileName.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + fileName, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * The map is registered under the name before AudioCacheSaver starts, so it can be looked up
     * with the FILENAME extra. Starting a save for a different name replaces savingFileName, after
     * which the earlier save's outcome no longer matches and the saver receiver ignores it.
     */
    private void startSaver(String fileName, AudioCacheMap cache) {
        if ((fileName != null && fileName.length() > 0) && cache != null) {
            if (!fileName.equals(savingFileName)) {
                Intent saverIntent = new Intent(this, AudioCacheSaver.class);
                registerMap(fileName, cache);
                saverIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FILENAME", fileName);
                savingFileName = fileName;
                // Taken before the saver starts, so a change made while the save runs stays newer
                // than lastSaveTime once SAVED arrives.
                saveStartTime = System.currentTimeMillis();
                android.support.v4.content.ContextCompat.startForegroundService(this, saverIntent);
            }
        }
    }

    /**
     * With no map registered for the name, a fresh empty map is created, registered and sent to
     * the loader, and mergeCurrent has no effect. With a registered map, listeners are attached,
     * the current entries are merged into it when asked, and it becomes current. In both cases the
     * previous map stops being current here.
     */
    private void switchToFile(String filename, boolean mergeCurrent) {
        AudioCacheMap cache;
        cache = getMap(filename);
        if (cache == null) {
            currentMap = new AudioCacheMap(getDefaultCapacity(), mapListener);
            currentMap.statusListener = itemListener;
            // Register for referencing by other parties
            registerMap(filename, currentMap);
            // Registering first means the later LOADED handling, which calls this method again,
            // finds this map instead of creating another one.
            loadFile(filename);
        } else {
            // A registered map may lack listeners, for example after onDestroy cleared them, so
            // both are attached again before the map becomes current.
            cache.deleteListener = mapListener;
            cache.statusListener = itemListener;
            if (mergeCurrent && currentMap != null) {
                if (cache != currentMap) {
                    // Entries flow from the outgoing current map into the registered one; the
                    // identity check prevents merging a map into itself.
                    cache.merge(currentMap);
                }
            }
            currentMap = cache;
        }
        // The name changes only after the map has been replaced, in both branches.
        currentFileName = filename;
    }

    /**
     * lastSaveTime starts at zero, so any status change since the service was created counts as
     * pending until the first save completes.
     */
    private boolean hasPendingChanges() {
        // True when an item status changed after the last completed save started. lastSaveTime is
        // only set when SAVED arrives for the outstanding save.
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Saves under currentFileName, so nothing is written while that name is empty; startSaver also
     * skips the request if that name is already being saved.
     */
    private void saveCacheIfChanged() {
        // Save if there are any pending changes
        if (hasPendingChanges()) {
            startSaver(currentFileName, currentMap);
        }
    }

    // Broadcast downloaded
    final void broadcastDownloaded(String url, String filePath) {
        // FROM_URI carries the item's URL key and TO_PATH its local file. Sent for downloads to
        // the current file and again when another cache file's update reports SAVED.
        Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev14664.app134629.AudioCache.broadcast.DOWNLOADED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI", url);
        localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.TO_PATH", filePath);
        localBroadcastManager.sendBroadcast(localIntent);
    }

    // Broadcast generic (!) error
    final void broadcastError() {
        // Carries an empty FILE and no ERROR_MESSAGE, so listeners cannot tell which item or file
        // failed. It is used for load, save and message-less download errors.
        Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev14664.app134629.AudioCache.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FILE", "");
        localBroadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Uses the same ERROR action as broadcastError, so an ERROR listener tells the two forms apart
     * by whether ERROR_MESSAGE is present.
     */
    final void broadcastErrorMessage(String url, String errorMessage) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev14664.app134629.AudioCache.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.ERROR_MESSAGE", errorMessage);
        localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FILE", url);
        localBroadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Sent by download() in place of DOWNLOADED when the file is already on disk; no download
     * starts and the counter does not change.
     */
    private void broadcastAlreadyInCache(String from, String path) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev14664.app134629.AudioCache.broadcast.ALREADY_IN_CACHE");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI", from);
        localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(localIntent);
    }

    // Broadcast cache file loaded
    final void broadcastLoaded(String fileName) {
        // Sent in the AudioCache namespace, separate from the AudioCacheLoader LOADED action this
        // service listens for, so it never reaches the loader receiver.
        Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev14664.app134629.AudioCache.broadcast.LOADED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(localIntent);
    }

    // Broadcast cache file cancelled
    final void broadcastCancelled(String fileName) {
        // Used for both cancelled loads and cancelled saves; only the file name is carried, so a
        // listener cannot tell which of the two it was.
        Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev14664.app134629.AudioCache.broadcast.CANCELLED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Called by both the map's delete listener and the deleteCachedFile callback.
     */
    final void broadcastDeleted(String url, String path) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev14664.app134629.AudioCache.broadcast.DELETED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI", url);
        localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Built on the "audio_cache" channel that onCreate creates on Android O and later. Ongoing,
     * alert-once and without a timestamp, so repeated progress updates stay silent and in place.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * ArraySet ignores duplicates, so a URL added both by download() and by a DOWNLOADING
     * broadcast is held once.
     */
    private void addPending(String url) {
        if (pendingDownloads == null) {
            pendingDownloads = new android.support.v4.util.ArraySet<>();
        }
        pendingDownloads.add(url);
    }

    /**
     * False for a null URL or while no set exists.
     */
    final boolean isPending(String url) {
        return pendingDownloads != null && url != null && pendingDownloads.contains(url);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this instance, through which callers use
        // the AudioCache methods directly.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onCreate() {
        // The broadcast manager is fetched first because every receiver registration below uses
        // it; the channel is made before any notification can be posted on it.
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.audio_manager_notification_channel);
            // The channel id must match the one given to the notification builder; low importance,
            // no badge, lights or vibration, and hidden on the lock screen.
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache", channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The map may be null or the EMPTY value; either is replaced with a fresh map, and the
        // status listener is attached here because the field initializer does not attach it.
        if (currentMap == null || currentMap == AudioCacheMap.EMPTY) {
            currentMap = new AudioCacheMap(getDefaultCapacity(), mapListener);
        }
        currentMap.statusListener = itemListener;

        // Each filter lists exactly the actions its receiver branches on; the null checks keep
        // each receiver registered only once.
        if (downloaderReceiver == null) {
            IntentFilter downloaderBroadcastFilter = new IntentFilter("com.ixlerel.dev14664.app134629.FileDownloader.broadcast.DOWNLOADED");
            downloaderBroadcastFilter.addAction("com.ixlerel.dev14664.app134629.FileDownloader.broadcast.DOWNLOADING");
            downloaderBroadcastFilter.addAction("com.ixlerel.dev14664.app134629.FileDownloader.broadcast.PROGRESS");
            downloaderBroadcastFilter.addAction("com.ixlerel.dev14664.app134629.FileDownloader.broadcast.CANCELLED");
            downloaderBroadcastFilter.addAction("com.ixlerel.dev14664.app134629.FileDownloader.broadcast.ERROR");
            downloaderBroadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, downloaderBroadcastFilter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app134629.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev14664.app134629.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev14664.app134629.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                // Starts as empty rather than null, so no saver outcome matches until startSaver
                // sets a name.
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app134629.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev14664.app134629.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.ixlerel.dev14664.app134629.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev14664.app134629.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                // Starts as empty, so no loader CANCELLED, FILE_NOT_FOUND or ERROR outcome matches
                // until loadFile sets a name.
                loadingFileName = "";
            }
        }

        if (updaterReceiver == null) {
            // Outcomes from AudioCacheUpdater, which records downloads that finished for a cache
            // file other than the current one.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14664.app134629.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev14664.app134629.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev14664.app134629.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers go first so no callback reaches the service while it is being torn down.
        // savingFileName is cleared before saveCacheIfChanged, so a final save is started even
        // when the same name was still saving.
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveCacheIfChanged();
        // The map may stay reachable through the static registry, so its listeners are detached to
        // stop it calling into this destroyed service; afterwards the query methods return their
        // empty defaults.
        if (currentMap != null) {
            currentMap.statusListener = null;
            currentMap.deleteListener = null;
        }
        currentMap = null;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the platform to call onRebind when a client binds again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START and SET_ITEM do nothing beyond starting the service. START_NOT_STICKY means the
        // platform does not restart the service after it is killed.
        String action = intent.getAction();

        switch (action) {
            case "com.ixlerel.dev14664.app134629.AudioCache.action.START":
                break;

            // Save the cache to the given cache file
            case "com.ixlerel.dev14664.app134629.AudioCache.action.SAVE_CACHE":
                String filename = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FILENAME");
                // Fall back to the current filename
                if ((filename == null || filename.length() == 0) && (currentFileName != null) && (currentFileName.length() > 0)) {
                    filename = currentFileName;
                }
                // With ONLY_IF_CHANGED and nothing pending, no save starts; without that extra a
                // save is requested even if nothing changed.
                if (intent.getBooleanExtra("com.ixlerel.dev14664.app134629.extra.ONLY_IF_CHANGED", false) && !hasPendingChanges()) {
                } else {
                    saveCache(filename);
                }
                break;

            // Load a file from disk
            case "com.ixlerel.dev14664.app134629.AudioCache.action.LOAD_CACHE":
                // Same fallback as for saving; loadFile ignores an empty name, and a finished load
                // is only applied if the name is still currentFileName.
                filename = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FILENAME");
                if (filename == null || filename.length() == 0) {
                    if (currentFileName != null && currentFileName.length() > 0) {
                        filename = currentFileName;
                    }
                }
                loadFile(filename);
                break;
            case "com.ixlerel.dev14664.app134629.AudioCache.action.SET_ITEM":
                break;
            case "com.ixlerel.dev14664.app134629.AudioCache.action.DOWNLOAD":
                // The boolean result of download is not passed back to the sender of the intent.
                download(
                        intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI"),
                        intent.getBooleanExtra("com.ixlerel.dev14664.app134629.extra.OVERWRITE", false),
                        intent.getBooleanExtra("com.ixlerel.dev14664.app134629.extra.AUTOPLAY", false),
                        intent.getParcelableExtra("com.ixlerel.dev14664.app134629.extra.AUTOPLAY_INTENT"));
                break;
            case "com.ixlerel.dev14664.app134629.AudioCache.action.DELETE":
                deleteCachedFile(intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI"));
                break;
        }

        return START_NOT_STICKY;
    }

    /**
     * Returns an empty string once onDestroy has cleared the map.
     */
    public final String getDirectory() {
        return currentMap != null ? currentMap.getDirectory() : "";
    }

    //<editor-fold desc="AudioCache implementation">
    @Override
    public final CacheItem getItem(String url) {
        // Each query falls back to an empty item, false or an empty string once onDestroy has
        // cleared the map.
        return currentMap != null ? currentMap.getItem(url) : CacheItem.empty();
    }

    @Override
    public final boolean hasEntry(String url) {
        return currentMap != null && currentMap.hasEntry(url);
    }

    @Override
    public final boolean isDownloaded(String url) {
        return currentMap != null && currentMap.isDownloaded(url);
    }

    @Override
    public final String getFilePath(String url) {
        return currentMap != null ? currentMap.getFilePath(url) : "";
    }

    @Override
    public final String getFileName(String url) {
        return currentMap != null ? currentMap.getFileName(url) : "";
    }

    @Override
    public final void setCurrentFileName(String fileName) {
        // Cases: same name, nothing happens; a current name is set, its map is saved under it and
        // the new name is taken without merging; no current name yet, entries collected so far are
        // merged into the new file's registered map. Example: current "a", call with "b": a save
        // of "a" starts, then "b" is taken from the registry or loaded fresh.
        if (fileName.length() > 0) {
            if (currentMap != null) {
                // Switching to said filename, nothing to do
                if (fileName.equals(currentFileName)) {
                    return;
                }
                // Start saving cache for existing filename
                if (currentFileName != null && currentFileName.length() > 0) {
                    registerMap(currentFileName, currentMap);
                    saveCache(currentFileName);
                } else {
                    switchToFile(fileName, true);
                    return;
                }
            }
            switchToFile(fileName, false);
        }
    }

    @Override
    public final void loadAndMerge(String secondaryFileName) {
        // Names flagged by markNotFound and the current name are skipped. The loader runs with
        // MERGE_AND_DELETE, so its result takes the merge branch of the loader receiver.
        if (secondaryFileName.length() > 0) {
            // Skip files already known to be missing
            boolean notFound = false;
            SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                notFound = prefs.getBoolean("notfound_" + secondaryFileName, false);
            }
            if (!notFound && !secondaryFileName.equals(currentFileName)) {
                Intent loadIntent = new Intent(this, AudioCacheLoader.class);
                loadIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FILENAME", secondaryFileName);
                loadIntent.putExtra("com.ixlerel.dev14664.app134629.extra.MERGE_AND_DELETE", true);
                startService(loadIntent);
            }
        }
    }

    @Override
    public final void setItemValue(String id, int value) {
        // The item setters do nothing once onDestroy has cleared the map.
        if (currentMap != null) {
            currentMap.setValue(id, value);
        }
    }

    @Override
    public final void setItemFlag(String id, boolean value) {
        if (currentMap != null) {
            currentMap.setDownloaded(id, value);
        }
    }

    @Override
    public final void setItemStatus(String id, CacheItem.CacheItemState state) {
        if (currentMap != null) {
            currentMap.setStatus(id, state);
        }
    }

    @Override
    public final void setItemStatusValue(String id, int value, CacheItem.CacheItemState state) {
        if (currentMap != null) {
            currentMap.setValueAndStatus(id, value, state);
        }
    }

    @Override
    public final boolean queueDownload(String url) {
        // Starts a download without overwrite and without autoplay.
        return download(url, false, false, null);
    }

    @Override
    public final boolean download(String url, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        // A URL already pending returns true at once, without checking the map or starting
        // anything.
        if (isPending(url)) {
            return true;
        }

        boolean result = false;
        // Returns false for a null map, a null or empty URL, or storage that is not writable; true
        // if the file is already present or a download was started.
        if (currentMap != null && url != null && url.length() > 0) {
            // Already cached? Check, if the file exists as well. If yes, don't bother downloading this file yet again
            if (!overwrite && currentMap.isDownloaded(url)) {
                String path = currentMap.getFilePath(url);
                // An item marked downloaded whose file is missing falls through and is downloaded
                // again.
                File file = new File(path);
                // Valid to quit if file exists as well, otherwise continue by re-downloading file, even though it's currently erroneously marked as downloaded
                if (file.exists()) {
                    // Mark item as ready
                    currentMap.setStatus(url, CacheItem.CacheItemState.READY);

                    // Broadcast "already in cache"
                    broadcastAlreadyInCache(url, path);
                    return true;
                }
            }
            if (CacheSettings.isStorageWritable()) {
                // The foreground notification is shown, and the counter incremented, only for a
                // download that is started; the receivers bring the counter down again.
                showForegroundNotification(getNotificationBuilder()
                        .setContentText("")
                        .build());

                // Mark item as being queued
                currentMap.setStatus(url, CacheItem.CacheItemState.QUEUED);

                // Prepare folder
                File file = new File(currentMap.getDirectory());
                // mkdirs creates any missing directories and leaves existing ones unchanged.
                file.mkdirs();
                // The map's extension for the URL is stored on the item before TO_PATH is read
                // from the map on the lines below.
                String extension = currentMap.getExtension(url);
                currentMap.setExtension(url, extension);

                Intent fileDownloadIntent = new Intent(this, FileDownloader.class);
                fileDownloadIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI", url);
                fileDownloadIntent.putExtra("com.ixlerel.dev14664.app134629.extra.TO_PATH", currentMap.getFilePath(url));
                // Tells the downloader which content types are wanted (audio) and which are not
                // (text/html).
                fileDownloadIntent.putExtra("com.ixlerel.dev14664.app134629.extra.ACCEPT_HEADER", "audio/*");
                fileDownloadIntent.putExtra("com.ixlerel.dev14664.app134629.extra.AUTOPLAY", autoplay);
                // Tags the download with the current cache file; FileDownloaderReceiver compares
                // this with currentFileName to set caller_active.
                fileDownloadIntent.putExtra("com.ixlerel.dev14664.app134629.extra.AUDIO_CACHE_FILENAME", currentFileName);
                fileDownloadIntent.putExtra("com.ixlerel.dev14664.app134629.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null) {
                    fileDownloadIntent.putExtra("com.ixlerel.dev14664.app134629.extra.AUTOPLAY_INTENT", autoplayIntent);
                }
                fileDownloadIntent.putExtra("com.ixlerel.dev14664.app134629.extra.OVERWRITE", false);
                ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
                unacceptableMimeTypes.add("text/html");
                fileDownloadIntent.putStringArrayListExtra("com.ixlerel.dev14664.app134629.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                startService(fileDownloadIntent);
                result = true;

                // Added after the service start, so a second download call for this URL returns
                // true early.
                addPending(url);
            }
        }

        return result;
    }

    @Override
    public final boolean deleteCachedFile(final String url) {
        // Returns true whenever storage is writable and the item is marked downloaded, even if its
        // path is empty or the file is already gone; otherwise false and nothing changes.
        if (currentMap != null && url != null && url.length() > 0) {
            // Always remove file from disk
            if (CacheSettings.isStorageWritable() && currentMap.isDownloaded(url)) {
                final String path = currentMap.getFilePath(url);
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        // The file's own map, which stays the one to mark if the service stops or
                        // switches to another cache file before the delete ends.
                        final AudioCacheMap map = currentMap;
                        FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                            @Override
                            public final void onDeleted(boolean successful) {
                                if (successful) {
                                    // Indicate update
                                    map.setDownloaded(url, false);
                                    map.setStatus(url, CacheItem.CacheItemState.READY);
                                    broadcastDeleted(url, path);
                                } else {
                                    broadcastErrorMessage(url, getString(R.string.unable_to_delete_file, path));
                                }
                            }
                        });
                        // The delete runs in the task; the flag, status and broadcast follow later
                        // in the callback.
                        deleteTask.execute(path);
                    } else {
                        // Indicate update
                        currentMap.setDownloaded(url, false);
                        // With no file on disk, the item is reset at once and no DELETED broadcast
                        // is sent.
                        currentMap.setStatus(url, CacheItem.CacheItemState.READY);
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void cancelDownload(String from) {
        // A cancel request is sent only for items in QUEUED or DOWNLOADING state; the pending set
        // and counter are adjusted later, when the downloader's CANCELLED broadcast arrives.
        if (currentMap != null && from != null && from.length() > 0) {
            CacheItem.CacheItemState currentState = currentMap.getStatus(from);
            if (currentState == CacheItem.CacheItemState.QUEUED ||
                    currentState == CacheItem.CacheItemState.DOWNLOADING) {
                Intent intent = new Intent("com.ixlerel.dev14664.app134629.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI", from);
                intent.putExtra("com.ixlerel.dev14664.app134629.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.ixlerel.dev14664.app134629.extra.AUDIO_CACHE_FILENAME", currentFileName);
                startService(intent);
            }
        }
    }
    //</editor-fold>

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles AudioCacheUpdater outcomes; KEY holds the item's URL and PATH its file.
            String action = intent.getAction();
            if ("com.ixlerel.dev14664.app134629.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.KEY");
                if (fileName != null && fileName.length() > 0) {
                    String path = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.PATH");
                    // Move on to next item in queue, if autoplay was requested
                    if (intent.getBooleanExtra("com.ixlerel.dev14664.app134629.extra.AUTOPLAY", false)) {
                        PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev14664.app134629.extra.AUTOPLAY_INTENT");
                        if (autoPlayIntent != null) {
                            try {
                                // A cancelled PendingIntent only means the autoplay step is
                                // skipped.
                                autoPlayIntent.send();
                            } catch(PendingIntent.CanceledException e) {
                            }
                        }
                    }
                    // The DOWNLOADED handler has usually removed the URL from the pending set
                    // already, so this branch runs only if it was pending again; otherwise only
                    // the broadcast is sent.
                    if (isPending(fileName)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fileName);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(fileName, path);

                        // Adjust #downloads and stop foreground notification if no more background downloads are pending
                        activeDownloads--;
                        // Clamping guards against more completions than starts. Example:
                        // download() raises the count to 1 and its completion lowers it to 0; a
                        // URL made pending only by a DOWNLOADING broadcast would take it to -1,
                        // which resets to 0.
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;

                            // Save cache
                            saveCacheIfChanged();

                            // Stop foreground notification
                            stopForeground(true);
                        }
                    } else {
                        // In any case, broadcast to inform UI
                        broadcastDownloaded(fileName, path);
                    }
                }
            } else if ("com.ixlerel.dev14664.app134629.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                // Cancel and error only undo the pending bookkeeping; no broadcast is sent for
                // them.
                String fileName = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.KEY");
                if (fileName != null && fileName.length() > 0) {
                    if (isPending(fileName)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fileName);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        // Adjust #downloads and stop foreground notification if no more background downloads are pending
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;

                            // Save cache
                            saveCacheIfChanged();

                            // Stop foreground notification
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.ixlerel.dev14664.app134629.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.KEY");
                if (fileName != null && fileName.length() > 0) {
                    if (isPending(fileName)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fileName);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        // Adjust #downloads and stop foreground notification if no more background downloads are pending
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;

                            // Save cache
                            saveCacheIfChanged();

                            // Stop foreground notification
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    public class FileDownloaderReceiver extends BroadcastReceiver {
        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch acts on an item if the download was tagged with the current file or if
            // the current map has an entry for the URL.
            String action = intent.getAction();

            String audioCacheFileName = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.AUDIO_CACHE_FILENAME");
            // Whether the download belongs to the currently active cache file
            boolean caller_active = (audioCacheFileName != null) && audioCacheFileName.equals(currentFileName);
            if ("com.ixlerel.dev14664.app134629.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    // Marks the item downloading, makes it pending and forwards the event under
                    // the AudioCache DOWNLOADING action.
                    if (caller_active || currentMap.hasEntry(fromUri)) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.TO_PATH");
                        currentMap.setStatus(fromUri, CacheItem.CacheItemState.DOWNLOADING);

                        addPending(fromUri);

                        // Notify about new download start
                        Intent localIntent = new Intent();
                        localIntent.setAction("com.ixlerel.dev14664.app134629.AudioCache.broadcast.DOWNLOADING");
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI", fromUri);
                        localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.TO_PATH", toPath);
                        localBroadcastManager.sendBroadcast(localIntent);
                    }
                }
            }
            if ("com.ixlerel.dev14664.app134629.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (caller_active || currentMap.hasEntry(fromUri)) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.TO_PATH");
                        // Sets the downloaded flag before the status, so the status change reports
                        // an item that is already flagged.
                        currentMap.setDownloaded(fromUri, true);
                        currentMap.setStatus(fromUri, CacheItem.CacheItemState.DOWNLOADED);

                        // Move on to next item in queue, if autoplay was requested
                        if (intent.getBooleanExtra("com.ixlerel.dev14664.app134629.extra.AUTOPLAY", false)) {
                            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.ixlerel.dev14664.app134629.extra.AUTOPLAY_INTENT");
                            if (autoPlayIntent != null) {
                                try {
                                    autoPlayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }
                        // Downloads for the active file always count toward the counter; others
                        // count only if still pending. The URL is removed from the pending set in
                        // either case.
                        boolean wasPending = caller_active;
                        if (!wasPending) {
                            wasPending = isPending(fromUri);
                        }
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(fromUri, toPath);

                        // Adjust #downloads and stop foreground notification if no more background downloads are pending
                        if (wasPending) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                // Save cache
                                saveCacheIfChanged();
                                // Stop foreground notification
                                stopForeground(true);
                            }
                        }
                    }
                    // Add to another cache file's map
                    if (!caller_active) {
                        // Downloads tagged with another file go to AudioCacheUpdater to be
                        // recorded in that file as well, even when the current map also had the
                        // entry; a missing file name, URL or path skips this.
                        String path = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.TO_PATH");
                        // If cache name or from URI or path is invalid, quit
                        if (!(audioCacheFileName == null || audioCacheFileName.isEmpty() || fromUri == null || fromUri.isEmpty() || path == null || path.isEmpty())) {
                            Intent updateIntent = new Intent("com.ixlerel.dev14664.app134629.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);

                            if (intent != null) {
                                // The downloader's extras, including any autoplay ones, are copied
                                // first, so the explicit extras that follow take precedence for
                                // the same keys.
                                updateIntent.putExtras(intent.getExtras());
                            }
                            updateIntent.putExtra("com.ixlerel.dev14664.app134629.extra.AUDIO_CACHE_FILENAME", audioCacheFileName);
                            updateIntent.putExtra("com.ixlerel.dev14664.app134629.extra.KEY", fromUri);
                            updateIntent.putExtra("com.ixlerel.dev14664.app134629.extra.PATH", path);
                            android.support.v4.content.ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
                        }
                    }
                }
            } else if ("com.ixlerel.dev14664.app134629.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (caller_active || currentMap.hasEntry(fromUri)) {
                        // Without size extras both values default to 0.
                        long progressBytes = intent.getLongExtra("com.ixlerel.dev14664.app134629.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.ixlerel.dev14664.app134629.extra.TOTAL_BYTES", 0);
                        String toPath = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.TO_PATH");
                        String filename = "";
                        if (toPath != null) {
                            // Keeps only the last path segment. Example: "/music/song.mp3" gives
                            // "song.mp3"; "C:\\a\\b.mp3" has no '/' and splits on '\\' to give
                            // "b.mp3"; a path with neither stays whole.
                            filename = toPath;
                            int slash = filename.lastIndexOf('/');
                            if (slash < 0) {
                                slash = filename.lastIndexOf('\\');
                            }
                            if (slash >= 0) {
                                filename = filename.substring(slash + 1);
                            }
                        }

                        NotificationCompat.Builder builder = getNotificationBuilder()
                                .setContentText(filename)
                                .setProgress((int) totalBytes, (int) progressBytes, false);
                        Notification notification = builder.build();
                        // Posts under the same id as the foreground notification, so progress
                        // replaces it in place.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            } else if ("com.ixlerel.dev14664.app134629.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (caller_active || currentMap.hasEntry(fromUri)) {
                        // Marks the item cancelled; the pending set and counter change only for
                        // active-file downloads or URLs still pending.
                        currentMap.setStatus(fromUri, CacheItem.CacheItemState.CANCELLED);

                        if (caller_active || isPending(fromUri)) {
                            // Adjust and stop notification
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveCacheIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev14664.app134629.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (caller_active || currentMap.hasEntry(fromUri)) {
                        // Marks the item as failed, then sends an ERROR broadcast with the
                        // downloader's message, or the generic one without it.
                        currentMap.setStatus(fromUri, CacheItem.CacheItemState.ERROR);

                        String errorMessage = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            Intent localIntent = new Intent();
                            localIntent.setAction("com.ixlerel.dev14664.app134629.AudioCache.broadcast.ERROR");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.ERROR_MESSAGE", errorMessage);
                            localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FILE", fromUri);
                            localBroadcastManager.sendBroadcast(localIntent);
                        } else {
                            broadcastError();
                        }

                        if (caller_active || isPending(fromUri)) {
                            // Adjust and stop notification
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;

                                // Save cache
                                saveCacheIfChanged();

                                // Stop foreground notification
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {
            // With MERGE_AND_DELETE the result comes from loadAndMerge; without it, from loadFile.
            String action = intent.getAction();

            if ("com.ixlerel.dev14664.app134629.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev14664.app134629.extra.MERGE_AND_DELETE", false);
                    // Merge flow: the loaded file's registered map takes in the current entries,
                    // becomes current and is registered under currentFileName. The loaded file is
                    // then deleted, flagged not found and dropped from the registry. Example:
                    // current "new", loaded "old": "new" now holds both, and later calls to
                    // loadAndMerge("old") are skipped. With no map registered for "old", nothing
                    // happens.
                    if (mergeAndDelete) {
                        boolean filesMerged = false;
                        // Merge only caches other than the current one
                        if (filename.length() > 0 && !filename.equals(currentFileName)) {
                            AudioCacheMap cache = getMap(filename);
                            if (cache != null) {
                                if (cache != null) {
                                    cache.deleteListener = mapListener;
                                    cache.statusListener = itemListener;
                                    if (cache != currentMap) {
                                        if (currentMap != null) {
                                            cache.merge(currentMap);
                                        }
                                    }
                                    currentMap = cache;
                                    registerMap(currentFileName, currentMap);
                                }

                                // Delete file
                                File file = getFileStreamPath(filename);
                                String path = file.getAbsolutePath();
                                if (file.exists()) {
                                    FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public final void onDeleted(boolean successful) {
                                        }
                                    });
                                    deleteTask.execute(path);
                                }

                                // Mark cache file as not existing
                                markNotFound(AudioCacheService.this, filename);

                                // Drop the reference
                                if (filename.length() > 0 && caches != null) {
                                    caches.remove(filename);
                                }
                                filesMerged = true;
                            }
                        }

                        // If files were merged, fire Loaded event
                        if (filesMerged) {
                            // Mark cache as changed
                            lastChangeTime = System.currentTimeMillis();
                            // Broadcast cache loaded
                            broadcastLoaded(filename);
                        }
                    } else {
                        // A load that finishes for a name that is no longer current is ignored.
                        if (filename.equals(currentFileName)) {
                            // Set active map
                            switchToFile(filename, true);
                            // Drop pending load if it's this file
                            if (filename.equals(pendingLoadFileName)) {
                                pendingLoadFileName = "";
                            }

                            // Mark cache as changed
                            lastChangeTime = System.currentTimeMillis();
                            // Broadcast cache loaded
                            broadcastLoaded(filename);

                            // Reset loading flag
                            loadingFileName = "";
                        }
                    }
                }
            } else if ("com.ixlerel.dev14664.app134629.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FILENAME");
                // Only the load in flight is reported as cancelled.
                if (filename != null && filename.equals(loadingFileName)) {
                    // Broadcast loading cancelled
                    broadcastCancelled(filename);

                    // Reset loading flag
                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev14664.app134629.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev14664.app134629.extra.MERGE_AND_DELETE", false);
                // A secondary file that is missing is flagged, so loadAndMerge stops requesting
                // it; markNotFound ignores a null name.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                } else {
                    if (filename != null && filename.equals(loadingFileName)) {
                        // Broadcast error
                        broadcastError();

                        // Reset loading flag
                        loadingFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev14664.app134629.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev14664.app134629.extra.MERGE_AND_DELETE", false);
                // Errors in merge mode are dropped without flagging, so loadAndMerge will try that
                // file again.
                if (!mergeAndDelete) {
                    if (filename != null && filename.equals(loadingFileName)) {
                        // Broadcast error
                        broadcastError();

                        // Reset loading flag
                        loadingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handle saving the AudioCache
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each outcome counts only if it names savingFileName, which it then clears; a name
            // left in pendingLoadFileName is loaded afterwards, so that load starts only once the
            // save is over.
            String action = intent.getAction();

            if ("com.ixlerel.dev14664.app134629.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FILENAME");
                if (filename != null && filename.equals(savingFileName)) {
                    // Remember when the save started, to avoid resaving without changes; a change
                    // made while it ran is still pending
                    lastSaveTime = saveStartTime;

                    Intent localIntent = new Intent();
                    localIntent.setAction("com.ixlerel.dev14664.app134629.AudioCache.broadcast.SAVED");
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FILENAME", filename);
                    localBroadcastManager.sendBroadcast(localIntent);
                    savingFileName = "";
                    // Load pending file
                    if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
                        // loadFile clears the pending name only when it actually starts a load;
                        // the explicit clear also covers the case where that name was already
                        // loading.
                        loadFile(pendingLoadFileName);
                        pendingLoadFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev14664.app134629.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FILENAME");
                if (filename != null && filename.equals(savingFileName)) {
                    broadcastCancelled(filename);
                    savingFileName = "";
                    // Load pending file
                    if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
                        loadFile(pendingLoadFileName);
                        pendingLoadFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev14664.app134629.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.FILENAME");
                if (filename != null && filename.equals(savingFileName)) {
                    // The generic error carries no file name, so listeners cannot tell which save
                    // failed.
                    broadcastError();
                    savingFileName = "";
                    // Load pending file
                    if (pendingLoadFileName != null && pendingLoadFileName.length() > 0) {
                        loadFile(pendingLoadFileName);
                        pendingLoadFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Save the current AudioCache to disk
     *
     * @param fileName Filename base of file to be saved
     */
    private void saveCache(String fileName) {
        // Always writes the current map, whatever name is given; setCurrentFileName calls it
        // before switching, while the current map still belongs to the old name.
        startSaver(fileName, currentMap);
    }

    /**
     * Load an AudioCache from disk
     *
     * @param fileName Filename base of file to be loaded
     */
    final void loadFile(String fileName) {
        // Load the given file if we're not already in the middle of loading it
        if (fileName != null && fileName.length() > 0) {
            // Repeated requests for the name already loading are ignored; loadingFileName is set
            // before the service starts, so the loader's outcome matches it.
            if (!fileName.equals(loadingFileName)) {
                Intent loadIntent = new Intent(this, AudioCacheLoader.class);
                loadIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FILENAME", fileName);
                loadingFileName = fileName;
                startService(loadIntent);

                // Clearing it here stops a later saver outcome from loading this name a second
                // time.
                if (fileName.equals(pendingLoadFileName)) {
                    pendingLoadFileName = "";
                }
            }
        }
    }

}
