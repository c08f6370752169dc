/*
 * Handles playlist work sent as intents: LOAD reads a playlist file and checks its age, EXPAND
 * builds a new playlist from the current one plus four string-array resources, and SAVE writes the
 * current playlist to a file. A loaded or expanded playlist replaces the static currentPlaylist,
 * which EXPAND and SAVE read from later intents. Each result goes out as a local broadcast whose
 * extras carry the file name, playlist id or status. CANCEL is handled in onStartCommand on the
 * main thread, which flags the worker and its loader or builder so that the running job can notice
 * and stop.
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
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. Each status change
 * is also written to shared preferences, so the static status methods can read it from any
 * component without binding.
 */
public class Audioplayer_1579708793_56ffcf9b95_PlaylistManager
  extends IntentService
{
  /**
   * Static, so it outlives a single service instance and can be read through getCurrentPlaylist;
   * successful LOAD and EXPAND replace it, and EXPAND and SAVE read it.
   */
  private static Playlist currentPlaylist;
  /**
   * Set on the main thread by CANCEL and read on the worker thread. Nothing clears it, so it stays
   * set for the rest of this service instance.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Kept in a field rather than a local so that onStartCommand and onDestroy can cancel a build
   * that is running on the worker thread.
   */
  private volatile Playlist.PlaylistBuilder expander;
  /**
   * Used for reads and for writes, so at any moment it holds whichever of the two ran last.
   */
  private volatile Playlist.PlaylistLoader loader;
  /**
   * In-memory copy of the last stored status; broadcastError and the not-loaded broadcast copy it
   * into their STATUS extra.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1579708793_56ffcf9b95_PlaylistManager()
  {
    super("Audioplayer_1579708793_56ffcf9b95_PlaylistManager");
  }
  
  /**
   * The STATUS extra comes from the status field, so callers set the failure status first and then
   * call this.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent errorIntent = new Intent();
    errorIntent.setAction("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.broadcast.ERROR");
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    errorIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null) {
      errorIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      errorIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(errorIntent);
  }
  
  private void broadcastSaved(String fileName)
  {
    Intent savedIntent = new Intent();
    savedIntent.setAction("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.broadcast.PLAYLIST_SAVED");
    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
    savedIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME", fileName);
    broadcastManager.sendBroadcast(savedIntent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Matches the start of the action names, broadcast names and preferences file name, but not the
   * extra keys, which use a shorter prefix.
   */
  public static String getPrefix()
  {
    return "com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.";
  }
  
  /**
   * Reads the in-process static field, not the stored status the other checks read.
   */
  static boolean hasPlaylist(ContextWrapper wrapper)
  {
    return currentPlaylist != null;
  }
  
  static boolean isSaved(ContextWrapper wrapper)
  {
    return readStoredStatus(wrapper) == PlaylistStatus.SAVED;
  }
  
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return readStoredStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus storedStatus = readStoredStatus(wrapper);
    return (storedStatus == PlaylistStatus.LOADING) || (storedStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus storedStatus = readStoredStatus(wrapper);
    return (storedStatus == PlaylistStatus.SAVING) || (storedStatus == PlaylistStatus.EXPANDING);
  }
  
  /**
   * A max age of 0 makes loadPlaylist accept a file of any age. If an intent has no such extra,
   * onHandleIntent falls back to 86400000 ms (one day).
   */
  static Intent loadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.action.LOAD", null, context, Audioplayer_1579708793_56ffcf9b95_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns null unless the file was read, not cancelled or failed, and fresh enough. Only the
   * FRESH path builds a playlist and notifies AudioService. The caller, not this method, stores
   * the playlist in currentPlaylist.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (loader != null)
    {
      PlaylistStatus failure;
      try
      {
        // Captured before the read, so age is measured from when loading began. Example: with a
        // max age of 86400000 and a timestamp 100000000 ms before now, age is 100000000, which
        // exceeds the limit, so the status becomes STALE. A timestamp after now gives a negative
        // age, which is also STALE.
        long now = System.currentTimeMillis();
        loader.read(this, fileName);
        // A cancelled read returns null without changing status, so status stays LOADING. A file
        // that can't be parsed throws IOException and ends as ERROR_LOADING.
        if ((!loader.isCancelled()) && (!loader.isFailed()))
        {
          long age = now - loader.timestamp;
          // a max age of zero or less accepts a playlist of any age
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException notFound)
      {
        failure = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        failure = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(failure);
    }
    return playlist;
  }
  
  /**
   * Reads the same preferences file and key that storeStatus writes, and gives UNKNOWN when
   * nothing has been stored yet.
   */
  static PlaylistStatus readStoredStatus(ContextWrapper wrapper)
  {
    PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = wrapper.getSharedPreferences("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager", MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      storedStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return storedStatus;
  }
  
  /**
   * A null playlist or a null or empty file name skips the write and goes straight to ERROR_SAVING
   * with an error broadcast. A failed write reaches the same ending after its stack trace is
   * printed.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      try
      {
        loader.write(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(fileName);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * The field is updated before the preferences, so a broadcast sent right afterwards carries the
   * new status.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    storeStatus("STATUS", newStatus);
  }
  
  private void storeStatus(String key, PlaylistStatus value)
  {
    SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager", MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        // commit writes synchronously, so the status is persisted before the next step runs and
        // the static checks see it at once.
        editor.commit();
      }
    }
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Must be set before onHandleIntent runs, since every result is sent through it.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // The loader is not cancelled during SAVING, because it would then be holding a write rather
    // than a read.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isPending()) || (loader.isRunning()))) {
      loader.state = Playlist.LoadState.CANCELLED;
    }
    if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is stored before the file name is checked, so a missing or empty name moves from
        // LOADING to ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME");
        long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((fileName != null) && (!"".equals(fileName)))
        {
          Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
          // Any of the three cancel signals turns the result into CANCELLED_LOADING with an error
          // broadcast, even when a playlist was read successfully.
          if ((!cancelled) && ((loader == null) || (!loader.isCancelled())) && ((expander == null) || (!expander.isCancelled())))
          {
            if (playlist != null)
            {
              Intent loadedIntent = new Intent();
              loadedIntent.setAction("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.broadcast.PLAYLIST_LOADED");
              loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Set before sending, so a receiver that calls getCurrentPlaylist gets the new
              // playlist.
              currentPlaylist = playlist;
              loadedIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME", fileName);
              loadedIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              broadcastManager.sendBroadcast(loadedIntent);
              return;
            }
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Carries STALE, NOT_FOUND or ERROR_LOADING.
            notLoadedIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.STATUS", status.name());
            notLoadedIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME", fileName);
            broadcastManager.sendBroadcast(notLoadedIntent);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if ("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Read once, so the checks and the copy below all work on the same object even if the
        // static field changes.
        Playlist original = currentPlaylist;
        if (original != null)
        {
          String playlistId = original.id;
          // All four ids default to 0 when absent, so callers are expected to supply each of them.
          int filesResId = intent.getIntExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME");
          // A null name does not equal "", so the save flag is still read. savePlaylist then
          // rejects the null name and ends in ERROR_SAVING.
          boolean emptyFileName = "".equals(fileName);
          boolean saveAfterExpanding = false;
          if (!emptyFileName) {
            saveAfterExpanding = intent.getBooleanExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          }
          Playlist expanded = null;
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, original.id);
            return;
          }
          else if (original != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // The new playlist keeps the original id and name, copies four metadata fields from
              // the original, and takes its tracks from the four arrays passed to addTracks.
              expander = new Playlist.PlaylistBuilder(original.id, original.name);
              if (expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // A local copy of the volatile field, so the build uses one builder even if the
                // field is changed from another thread.
                Playlist.PlaylistBuilder currentExpander = expander;
                currentExpander.description = original.description;
                currentExpander.author = original.author;
                currentExpander.imageUrl = original.imageUrl;
                currentExpander.category = original.category;
                expanded = currentExpander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // Checked only after build returns, so a cancel during the build throws away whatever
          // was built.
          if ((expander != null) && (expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expanded != null)
          {
            // Order: EXPANDED is stored, AudioService is told, currentPlaylist is replaced and the
            // result is broadcast. An optional save then moves the status on to SAVED or
            // ERROR_SAVING.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expanded);
            Intent expandedIntent = new Intent();
            expandedIntent.setAction("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = expanded;
            expandedIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
            broadcastManager.sendBroadcast(expandedIntent);
            if (saveAfterExpanding)
            {
              savePlaylist(expanded, fileName);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          return;
        }
        // Reached when there is no current playlist to expand, so there is no playlist id to
        // report.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.action.SAVE".equals(action))
      {
        // Stored here as well, so a SAVE that savePlaylist rejects still goes SAVING, then
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        String fileName = intent.getStringExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME");
        savePlaylist(currentPlaylist, fileName);
      }
      // the CANCEL action is handled in onStartCommand
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread when the intent arrives, so CANCEL takes effect at once instead of
    // waiting behind queued work. The intent is still handed to super, but onHandleIntent matches
    // no action for it. stopSelf leads to onDestroy, which repeats the cancellation checks.
    if ((intent != null) && ("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.LoadState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
