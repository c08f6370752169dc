/*
 * Drives an audio playlist screen. It builds or loads a playlist, shows it in a RecyclerView, and
 * controls playback by sending intents to a bound AudioService, while a bound AudioCacheService
 * tracks downloaded copies of tracks. Local broadcasts come back through registered receivers: the
 * service's state, position and title, playlists loaded or expanded by the playlist manager
 * service, and cache changes, which start a background CacheSyncTask that checks cache entries
 * against files on disk and against what the service plays. The screen and the service are kept on
 * the same list where possible, and shuffle and repeat modes are stored in shared preferences and
 * applied to both sides. Services are bound and receivers registered in onStart and released in
 * onStop, so every callback that touches audioService or cacheService has to allow for null.
 */
package com.ixlerel.dev14664.app134629;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Serves as its own click listener for the control buttons and as the adapter's track click and
 * context menu listener, so row taps reach playTrackAt and row menu choices reach
 * onContextItemSelected.
 */
public class Audioplayer_1579709692_43d4bbaea8 extends com.ixlerel.dev14664.app134629.AndromoActivity implements android.view.View.OnClickListener, com.ixlerel.dev14664.app134629.PlaylistAdapter.OnTrackClickListener, com.ixlerel.dev14664.app134629.PlaylistAdapter.OnTrackMenuListener {

    private android.widget.ImageButton pauseButton;
    private com.ixlerel.dev14664.app134629.AudioService audioService;
    private static boolean initialized = true;
    /**
     * Static, so one checker is shared by every instance of the screen; isParentReachable asks it
     * whether the parent screen can be reached.
     */
    private static AndromoActivity.ReachabilityChecker parentChecker = new AndromoActivity.ReachabilityChecker();
    /**
     * Pending sound request: the request code (1 ringtone, 2 notification, 3 alarm) paired with
     * permissionTrackIndex. Both are -1 when nothing waits, and the dialogs and result callbacks
     * reset both once a request ends or is refused.
     */
    private int permissionRequestCode = -1;
    /**
     * The three receivers here and cacheReceiver are non-null only while registered: onStart
     * creates and registers each one if absent, and onStop unregisters and clears it.
     */
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    private com.ixlerel.dev14664.app134629.AudioCacheService cacheService;
    /**
     * The newest cache check; syncCache cancels the previous one before replacing it, and onStop
     * cancels and clears it.
     */
    private Audioplayer_1579709692_43d4bbaea8.CacheSyncTask cacheTask;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is absent. It is saved with
     * the instance state, and several checks compare it with the no_track string to tell whether a
     * real title is showing.
     */
    private String statusText;
    private int toolbarColor;
    /**
     * Content of the track info dialog (id 2), inflated in onCreateDialog; applyTrackInfo fills it
     * and onSaveInstanceState reads its scroll view.
     */
    private android.view.View trackInfoView;
    /**
     * Vertical scroll of the track info dialog, saved with the instance state and reapplied by
     * applyTrackInfo after the description is set.
     */
    int trackInfoScrollY;
    /**
     * Text rows of the track info dialog, set by showTrackInfo and saved and restored with the
     * instance state so a recreated dialog shows the same content.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. It is saved with the instance state, and onCreate
     * treats a restored value as a fetch still under way.
     */
    com.ixlerel.dev14664.app134629.AudioItem pendingItem;
    /**
     * Metadata task started by onPrepareDialog behind the progress dialog; cancelling that dialog
     * or destroying the activity cancels it.
     */
    com.ixlerel.dev14664.app134629.MetadataTask pendingTask;
    /**
     * The live stream whose status page failed last. differsFromFailedStream compares an item
     * path against it; it is kept across recreation.
     */
    volatile String failedStreamUrl;
    private boolean cacheBound;
    /**
     * True when the resource track list must be expanded by the playlist manager service; the
     * playlist is then loaded, expanded and saved through that service instead of being built
     * directly in onCreate.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 starts as soon as both the playlist and the service are present;
     * refreshList and onServiceConnected clear it once they act on it.
     */
    private boolean autoPlayPending;
    private boolean configRetained;
    protected android.support.v7.widget.RecyclerView recyclerView;
    protected android.support.v7.widget.LinearLayoutManager layoutManager;
    /**
     * The refresh action item, held only while the options menu exists and needRefresh is true;
     * while it is null, refresh animations are deferred through startProgressWhenReady.
     */
    private android.view.MenuItem refreshItem;
    /**
     * Set when a refresh animation is asked for before refreshItem exists, so onCreateOptionsMenu
     * can start it once the menu is built.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; it is only set from playlistExpandable or
     * from the saved state.
     */
    private boolean needRefresh;
    /**
     * True while the track info dialog is shown; its OK button and cancel clear it. applyTrackInfo
     * and the scroll save act only while it is true.
     */
    boolean showingTrackInfo;
    private com.ixlerel.dev14664.app134629.Playlist playlist;
    /**
     * Looked up through AppNameHelper and used to name the app in share text; -1 means not looked
     * up yet.
     */
    int sourceId = -1;
    private int permissionTrackIndex = -1;
    private com.ixlerel.dev14664.app134629.AudioCache pendingRequest;
    private int lastRotation = -1;
    private android.widget.SeekBar seekBar;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private com.ixlerel.dev14664.app134629.PlayerType playerType = com.ixlerel.dev14664.app134629.PlayerType.STREAM;
    private android.widget.TextView currentTimeView;
    private android.widget.TextView totalTimeView;
    private android.widget.TextView titleView;
    private android.widget.ImageButton playButton;
    /**
     * One toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing another toast.
     */
    private android.widget.Toast toast = null;
    /**
     * Colors for the control icons and time labels; applyThemeColors overwrites both, and
     * tintColor is the shade used for shuffle and repeat icons when they are off.
     */
    private int textColor = 0xDFFFFFFF;
    private int tintColor = 0xDFFFFFFF;
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop.
     */
    private boolean serviceBound = false;
    /**
     * Set when bindService has been called but no connection has arrived, so onStart and
     * playTrackAt do not bind a second time; onStop unbinds and clears it.
     */
    private boolean bindPending = false;
    /**
     * Which track context menu entries are offered; onContextItemSelected checks the same flags
     * before acting on a choice.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * When true the share item shows as a toolbar action; when false onCreateOptionsMenu removes
     * it.
     */
    private boolean shareInOptionsMenu = true;
    /**
     * Visibility the next blink tick applies; each tick flips it.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so posted runnables run on the thread that constructed it, where
     * views may be touched.
     */
    private final android.os.Handler handler = new android.os.Handler();
    /**
     * Track index from the launch intent's AutoPlayTrack extra, -1 for none. It is consumed once:
     * onServiceConnected plays it outright, refreshList plays it only when the service is stopped
     * or paused on another list, and both reset it to -1.
     */
    private int autoPlayTrack = -1;

    // A download, deletion or newly loaded cache file changes what the rows can show.
    public class AudioCacheServiceReceiver extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            // Each of these broadcasts restarts the background check of cache entries against the
            // playlist.
            syncCache();
        }
    }

    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Only one check runs at a time: the previous task is cancelled, and a cancelled task skips
     * its redraw in onPostExecute, so only the newest result reaches the adapter.
     */
    private void syncCache() {
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
        }
        this.cacheTask = new CacheSyncTask();
        // The task reads the activity's playlist and services through this reference, so it has to
        // be set before execute.
        this.cacheTask.activity = this;
        this.cacheTask.execute();
    }

    /**
     * Receives the audio service's local broadcasts and mirrors them into the controls and rows.
     */
    public class AudioServiceReceiver extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getAction();
            // Broadcasts about another playlist, or arriving before the service is bound, are
            // dropped, so the controls only follow this screen's own list; this applies to errors
            // too.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev14664.app134629.broadcast.STATE_CHANGED".equals(action)) {
                // valueOf throws IllegalArgumentException for a name that is no PlaybackState
                // constant, and NullPointerException when the extra is missing.
                String state = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev14664.app134629.extra.PLAYER_TYPE", 0);
                com.ixlerel.dev14664.app134629.AudioService.PlaybackState playbackState =
                        com.ixlerel.dev14664.app134629.AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // A new track is loading: show the service's title and the pause button, start
                    // blinking and reset the position to 0:00.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        startBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    case Stopped: {
                        // onStop nulls seekBar, so it may have to be found again here.
                        if (seekBar == null) {
                            seekBar = (android.widget.SeekBar) findViewById(com.ixlerel.dev14664.app134629.R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        startBlinking();
                        // Clears a real track title but keeps the no_track text. For example, with
                        // statusText "Song A" the title becomes empty; with statusText equal to
                        // no_track it stays.
                        if (statusText != null && !statusText.equals(getString(com.ixlerel.dev14664.app134629.R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        // updatePlaybackUi reloads duration, position and title and schedules
                        // progressRunnable while the service plays.
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        startBlinking();
                        break;
                    }
                    case Paused: {
                        // Paused shows the play button and stops the time label blinking.
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.stop();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Every handled state change redraws the rows, so row state follows the player.
                android.support.v7.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
            if ("com.ixlerel.dev14664.app134629.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are ignored while seekBar is null, as after onStop until
                // updatePlaybackUi finds it again.
                if (seekBar != null) {
                    // The position uses the same unit as the seek bar's maximum, which
                    // updatePlaybackUi sets from getDuration.
                    int pos = intent.getIntExtra("com.ixlerel.dev14664.app134629.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(com.ixlerel.dev14664.app134629.TimeFormat.format(pos));
                    return;
                }
                return;
            }
            if ("com.ixlerel.dev14664.app134629.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String titleText = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows no_track. Non-empty text is blanked while the
                // service is stopped and a real title is showing; for example, text arriving after
                // a stop with statusText "Song A" sets the title to "" rather than to the new
                // text.
                if (titleText == null || titleText.length() == 0) {
                    titleText = getString(com.ixlerel.dev14664.app134629.R.string.no_track);
                } else if (audioService != null && audioService.getState() == com.ixlerel.dev14664.app134629.AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(com.ixlerel.dev14664.app134629.R.string.no_track))) {
                        titleText = "";
                    }
                }
                setTrackTitle(titleText);
                return;
            }
            // Track changes pass the filter but change nothing here.
            if ("com.ixlerel.dev14664.app134629.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }
            if ("com.ixlerel.dev14664.app134629.broadcast.ERROR".equals(action)) {
                // A missing message leaves the title as it is.
                String message = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions; onReceive
     * only reads the action.
     */
    public class SetRingtoneReceiver extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev14664.app134629.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev14664.app134629.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Receives the playlist manager's broadcasts and swaps in the playlist it has loaded or
     * expanded.
     */
    public class PlaylistManagerReceiver extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // restart is decided against the old local playlist, before it is replaced: it is
                // true when the service has no list or holds this screen's list, and it can only
                // be true when audioService is non-null.
                boolean restart = false;
                if (audioService != null) {
                    com.ixlerel.dev14664.app134629.Playlist serviceList = audioService.getPlaylist();
                    if (serviceList == null || serviceList.isSameList(playlist)) {
                        restart = true;
                    }
                }
                // Modes are read before the swap, so the new list takes the current shuffle and
                // repeat modes instead of the ones it was loaded with.
                com.ixlerel.dev14664.app134629.Playlist.RepeatMode repeatMode = getRepeatMode();
                com.ixlerel.dev14664.app134629.Playlist.ShuffleMode shuffleMode = getShuffleMode();
                com.ixlerel.dev14664.app134629.Playlist newPlaylist =
                        com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8_PlaylistManager.getCurrentPlaylist();
                // A null result from the manager leaves the playlist, the service and the rows
                // untouched.
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The loaded list, now carrying the current modes, is written back through the
                    // manager.
                    savePlaylist();
                    if (restart) {
                        // The service gets the new list again after syncServicePlaylist, with its
                        // error count reset.
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                    // Redraws the controls for the new list, then stops blinking if the service is
                    // paused on it.
                    updatePlaybackUi();
                    if (audioService != null) {
                        boolean playingCurrent = isPlayingCurrentPlaylist();
                        if (playingCurrent) {
                            if (audioService.getState() == com.ixlerel.dev14664.app134629.AudioService.PlaybackState.Paused) {
                                if (blinkTimer != null) {
                                    blinkTimer.stop();
                                }
                            }
                        }
                    }
                }
                return;
            }
            if ("com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A playlist that could not be loaded is rebuilt by expanding the resource track
                // list.
                expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same swap as PLAYLIST_LOADED, except the list is not saved here, since
                // expandPlaylist asks the manager to save after expanding, and the refresh
                // animation stops whether or not a list arrived.
                boolean restart = false;
                if (audioService != null) {
                    com.ixlerel.dev14664.app134629.Playlist serviceList = audioService.getPlaylist();
                    if (serviceList == null || serviceList.isSameList(playlist)) {
                        restart = true;
                    }
                }
                com.ixlerel.dev14664.app134629.Playlist.RepeatMode repeatMode = getRepeatMode();
                com.ixlerel.dev14664.app134629.Playlist.ShuffleMode shuffleMode = getShuffleMode();
                com.ixlerel.dev14664.app134629.Playlist newPlaylist =
                        com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (restart) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                }
                stopRefreshAnimation();
                return;
            }
            if ("com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Saves need no reaction.
                return;
            }
            if ("com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING has an effect, ending the refresh animation; a missing
                // status is ignored and an unknown name makes valueOf throw.
                String statusKey = intent.getStringExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.STATUS");
                if (statusKey != null) {
                    com.ixlerel.dev14664.app134629.PlaylistStatus status = com.ixlerel.dev14664.app134629.PlaylistStatus.valueOf(statusKey);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Checks the cache service's entries against the playlist in the background and reports
     * whether any entry changed, so the rows redraw only then.
     */
    final class CacheSyncTask extends android.os.AsyncTask {

        /**
         * Set by syncCache before execute.
         */
        com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8 activity;

        /**
         * Returns a Boolean that is true when at least one entry's flag or status was written;
         * with no playlist or no cache service it returns false without touching anything.
         */
        @Override
        protected final Object doInBackground(Object[] objArr) {
            boolean changed = false;
            if (activity.playlist != null && activity.cacheService != null) {
                boolean cacheEnabled = CacheSettings.isEnabled();
                // resumeQueue decides whether QUEUED entries are queued again in this pass.
                boolean resumeQueue = CacheSettings.resumeQueue();
                if (activity.audioService != null) {
                    // The current track is only marked when the service holds this screen's list;
                    // otherwise current is an empty item and every PLAYING or STREAMING marker
                    // counts as stale.
                    boolean playlistMatches = activity.playlist.isSameList(activity.audioService.getPlaylist());
                    com.ixlerel.dev14664.app134629.AudioItem current;
                    if (playlistMatches) {
                        current = activity.audioService.getCurrentItem();
                    } else {
                        current = com.ixlerel.dev14664.app134629.AudioItem.empty();
                    }
                    int count = activity.playlist.size();
                    // isCancelled is checked for each track so a newer syncCache can stop this
                    // pass midway; entries already written stay written.
                    for (int idx = 0; idx < count && !isCancelled(); idx++) {
                        com.ixlerel.dev14664.app134629.AudioItem track = activity.playlist.getItem(idx);
                        if (track != null) {
                            String path = track.uri;
                            // isCurrent compares each track with the service's current item.
                            boolean isCurrent = track.matches(current);
                            if (activity.cacheService.hasEntry(path)) {
                                com.ixlerel.dev14664.app134629.CacheItem cacheItem = activity.cacheService.getItem(path);
                                // A pinned entry stays pinned only when caching is enabled and
                                // its file still exists; otherwise the pin is cleared. An unpinned
                                // DOWNLOADED entry is pinned under the same test, or reset to
                                // NONE.
                                if (cacheItem.downloaded) {
                                    if (!(cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.cacheService.setItemFlag(path, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.status == com.ixlerel.dev14664.app134629.CacheItem.CacheItemState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setItemFlag(path, true);
                                    } else {
                                        activity.cacheService.setItemStatus(path, com.ixlerel.dev14664.app134629.CacheItem.CacheItemState.NONE);
                                    }
                                    changed = true;
                                }
                                com.ixlerel.dev14664.app134629.CacheItem.CacheItemState cacheState = cacheItem.status;
                                // With resumeQueue on, a QUEUED entry is queued again only for
                                // a remote, non-live track. Otherwise a PLAYING or STREAMING
                                // marker on any track other than the service's current one is
                                // reset to STOPPED.
                                if (resumeQueue && cacheState == com.ixlerel.dev14664.app134629.CacheItem.CacheItemState.QUEUED) {
                                    if (track.isRemote() && !track.type.isLiveStream()) {
                                        activity.cacheService.queueDownload(track.uri);
                                    }
                                } else if ((cacheState == com.ixlerel.dev14664.app134629.CacheItem.CacheItemState.PLAYING || cacheState == com.ixlerel.dev14664.app134629.CacheItem.CacheItemState.STREAMING) && (!playlistMatches || !isCurrent)) {
                                    activity.cacheService.setItemStatus(path, com.ixlerel.dev14664.app134629.CacheItem.CacheItemState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's status is set from the service whether or not it
                            // had a cache entry: STREAMING or PLAYING while playing, PAUSED while
                            // paused, and left as it is when stopped.
                            if (playlistMatches && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setItemStatus(path, com.ixlerel.dev14664.app134629.CacheItem.CacheItemState.STREAMING);
                                    } else {
                                        activity.cacheService.setItemStatus(path, com.ixlerel.dev14664.app134629.CacheItem.CacheItemState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setItemStatus(path, com.ixlerel.dev14664.app134629.CacheItem.CacheItemState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service only the pin check runs; play markers are left as
                    // they are.
                    int count = activity.playlist.size();
                    for (int idx = 0; idx < count && !isCancelled(); idx++) {
                        com.ixlerel.dev14664.app134629.AudioItem track = activity.playlist.getItem(idx);
                        if (track != null) {
                            String path = track.uri;
                            if (activity.cacheService.hasEntry(path)) {
                                com.ixlerel.dev14664.app134629.CacheItem cacheItem = activity.cacheService.getItem(path);
                                if (cacheItem.downloaded) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        // A pin with caching enabled and its file present is kept
                                        // and does not count as a change.
                                        continue;
                                    }
                                    activity.cacheService.setItemFlag(path, false);
                                } else {
                                    if (cacheItem.status != com.ixlerel.dev14664.app134629.CacheItem.CacheItemState.DOWNLOADED) {
                                        // Entries that are neither pinned nor DOWNLOADED are
                                        // skipped.
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setItemFlag(path, true);
                                    } else {
                                        activity.cacheService.setItemStatus(path, com.ixlerel.dev14664.app134629.CacheItem.CacheItemState.NONE);
                                    }
                                }
                                // Reached only after a flag or status was written.
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object obj) {
            // Cancelled tasks and runs without changes leave the rows as they are.
            Boolean changed = (Boolean) obj;
            if (!isCancelled()) {
                if (changed) {
                    if (activity.recyclerView != null) {
                        android.support.v7.widget.RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the seek bar and time label to the service's position and reposts itself on the seek
     * bar every 1000 ms while the service plays; updatePlaybackUi posts the first run. It stops by
     * itself when playback stops, when audioService is null, or while seekBar is null.
     */
    private java.lang.Runnable progressRunnable = new java.lang.Runnable() {
        @Override
        public final void run() {
            if (audioService == null) {
                return;
            }
            int pos;
            if (seekBar != null) {
                pos = audioService.getCurrentPosition();
                // -1 means no position; the bar gets -1 and the label shows 0:00.
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setCurrentTime(com.ixlerel.dev14664.app134629.TimeFormat.format(pos));
                } else {
                    seekBar.setProgress(pos);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000);
                    return;
                }
                return;
            }
        }
    };
    /**
     * Each tick flips the current time label between visible and invisible, which makes it blink;
     * startBlinking starts it, and the Paused state, onServiceConnected and onDestroy stop it.
     */
    private com.ixlerel.dev14664.app134629.BlinkController blinkTimer = new com.ixlerel.dev14664.app134629.BlinkController(new java.lang.Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(android.view.View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(android.view.View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Connection to AudioService; onServiceConnected is where the screen first gets audioService
     * and reconciles the two playlists.
     */
    private android.content.ServiceConnection playerConnection = new android.content.ServiceConnection() {
        @Override
        public final void onServiceConnected(android.content.ComponentName componentName, android.os.IBinder iBinder) {
            // The binder carries a reference to the service; the null checks below allow for it
            // yielding null.
            audioService = (com.ixlerel.dev14664.app134629.AudioService) ((com.ixlerel.dev14664.app134629.ServiceBinder) iBinder).serviceReference.get();
            serviceBound = true;
            updatePlaybackUi();
            // When the service is paused on this list, the time label stops blinking.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == com.ixlerel.dev14664.app134629.AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.stop();
                }
            }
            if (playlist != null && audioService != null) {
                com.ixlerel.dev14664.app134629.Playlist serviceList = audioService.getPlaylist();
                // If the service already holds a non-empty copy of the same list, the screen
                // adopts the service's instance, so both refer to one object. A non-empty
                // different list is left alone; a missing or empty one is replaced by this
                // screen's list.
                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.isSameList(serviceList)) {
                        playlist = serviceList;
                        audioService.errorCount = 0;
                        audioService.setResumeOnLoad(false);
                        com.ixlerel.dev14664.app134629.PlaylistAdapter adapter = (com.ixlerel.dev14664.app134629.PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    audioService.setResumeOnLoad(false);
                }
                // A launch-time track index wins over the pending start-at-zero flag; either one
                // is consumed here and played without further checks.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }
            // Icons are refreshed even without a playlist, from the stored modes.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(android.content.ComponentName componentName) {
            serviceBound = false;
        }
    };
    /**
     * Connection to AudioCacheService; on connect it loads this screen's cache data and checks the
     * rows against it.
     */
    private android.content.ServiceConnection cacheConnection = new android.content.ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, android.os.IBinder binder) {
            cacheService = (com.ixlerel.dev14664.app134629.AudioCacheService) ((com.ixlerel.dev14664.app134629.ServiceBinder) binder).serviceReference.get();
            cacheBound = true;
            // The current file name is set before this screen's own cache file is merged in, and
            // syncCache runs after both calls.
            cacheService.setCurrentFileName("audio_cache.dat");
            cacheService.loadAndMerge("Audioplayer_1579709692_43d4bbaea8_cache.dat");
            syncCache();
        }

        @Override
        public final void onServiceDisconnected(android.content.ComponentName componentName) {
            cacheBound = false;
            pendingRequest = null;
        }
    };

    /**
     * Builds share text for one item, always wrapped in the listening_to string.
     */
    private String describeTrack(com.ixlerel.dev14664.app134629.AudioItem item) {
        // A null item gives listening_to with an empty argument.
        if (item == null) {
            return getString(com.ixlerel.dev14664.app134629.R.string.listening_to, "");
        }
        String title = item.title;
        // Without a title the path stands in, or empty text without a path, and no artist, album,
        // year or local path is added. For example, no title and path "a.mp3" gives listening_to
        // with "a.mp3".
        if (title == null || title.length() <= 0) {
            String path = item.uri;
            if (path == null || path.length() <= 0) {
                title = "";
            } else {
                title = item.uri;
            }
            return getString(com.ixlerel.dev14664.app134629.R.string.listening_to, title);
        }

        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist;
        if (artist != null && artist.length() > 0) {
            hasArtist = true;
        } else {
            hasArtist = false;
        }

        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        java.lang.String itemDescription = title;
        // The part in brackets lists artist, album and year in that order, skipping empty ones.
        // For example, title "Song", artist "Band", no album and year "1999" gives "Song (Band,
        // 1999)"; only year "1999" gives "Song (1999)"; none of the three leaves "Song".
        if (hasArtist || hasAlbum || hasYear) {
            itemDescription += " (";
            if (hasArtist) {
                itemDescription += artist;
                if (hasAlbum) {
                    itemDescription = itemDescription + ", " + album;
                }
                if (hasYear) {
                    itemDescription = itemDescription + ", " + year;
                }
            } else if (hasAlbum) {
                itemDescription += album;
                if (hasYear) {
                    itemDescription = itemDescription + ", " + year;
                }
            } else {
                if (hasYear) {
                    itemDescription += year;
                }
            }
            itemDescription += ")";
        }
        // A local item gets its path appended after a space, for example "Song (Band, 1999)
        // song.mp3".
        if (item.isLocal()) {
            String localDescription = itemDescription;
            if (itemDescription.length() > 0) {
                localDescription = itemDescription + " ";
            }
            itemDescription = localDescription + item.uri;
        }
        return getString(com.ixlerel.dev14664.app134629.R.string.listening_to, itemDescription);
    }

    /**
     * Sets a track as a sound once storage write permission is held. The code and index are stored
     * first so the dialog and permission callbacks can finish the request later; with the
     * permission already granted the sound is set at once.
     */
    private void requestStoragePermission(final int requestCode, final int index) {
        permissionRequestCode = requestCode;
        permissionTrackIndex = index;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // Request codes 1, 2 and 3 map to the ringtone, notification and alarm sound types.
            // getSoundTypeName accepts only those types and throws for anything else, so a code
            // must be mapped before it reaches setTrackAsSound.
            switch (requestCode) {
                case 1: {
                    setTrackAsSound(index, android.media.RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setTrackAsSound(index, android.media.RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setTrackAsSound(index, android.media.RingtoneManager.TYPE_ALARM);
                    break;
                }
                default:
                    break;
            }
            // The request finished here, so nothing stays pending.
            permissionRequestCode = -1;
            permissionTrackIndex = -1;
        } else if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(
                Audioplayer_1579709692_43d4bbaea8.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )) {
            // When the system suggests a rationale, an explanation dialog comes first; OK requests
            // the permission, while the other button or a cancel drops the pending request.
            showPermissionDialog(
                    getString(com.ixlerel.dev14664.app134629.R.string.file_save_permission_request),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(android.content.DialogInterface dialog, int button) {
                            switch (button) {
                                case android.content.DialogInterface.BUTTON_NEGATIVE: {
                                    permissionRequestCode = -1;
                                    permissionTrackIndex = -1;
                                    break;
                                }
                                case android.content.DialogInterface.BUTTON_POSITIVE: {
                                    // The request code comes back in onRequestPermissionsResult,
                                    // which maps it to the sound type.
                                    android.support.v4.app.ActivityCompat.requestPermissions(
                                            Audioplayer_1579709692_43d4bbaea8.this,
                                            new java.lang.String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode
                                    );
                                    break;
                                }
                                default: {
                                    permissionRequestCode = -1;
                                    permissionTrackIndex = -1;
                                    break;
                                }
                            }
                        }
                    }, new android.content.DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(android.content.DialogInterface dialog) {
                            permissionRequestCode = -1;
                            permissionTrackIndex = -1;
                        }
                    }
            );
        } else {
            // Without a rationale the system request goes out directly; its result arrives in
            // onRequestPermissionsResult.
            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    new java.lang.String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode
            );
        }
    }

    /**
     * Asks the playlist manager service to load this screen's saved playlist file, passing
     * maxAgeMillis as an extra.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        android.content.Intent i =
                new android.content.Intent(
                        "com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.action.LOAD",
                        null,
                        this,
                        com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8_PlaylistManager.class
                );
        i.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME", "Audioplayer_1579709692_43d4bbaea8_playlist.json");
        i.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }

    /**
     * Fills the track info fields from the item and any stream metadata and shows dialog 2 in
     * place of the progress dialog. The pending fetch is cleared at once, and the UI work is
     * posted to handler, so the caller need not be on the main thread.
     */
    void showTrackInfo(final com.ixlerel.dev14664.app134629.AudioItem item, final com.ixlerel.dev14664.app134629.ShoutcastMetadata info) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new java.lang.Runnable() {
                        @Override
                        public final void run() {
                            // Removes the progress dialog (id 3) so the next fetch builds a new
                            // one.
                            removeDialog(3);
                            String shoutcast = "";
                            // Without metadata the dialog shows only the item title and no stream
                            // section.
                            if (info == null || info == com.ixlerel.dev14664.app134629.ShoutcastMetadata.empty()) {
                                trackInfoTitle = item.title;
                            } else {
                                final String eol = java.lang.System.getProperty("line.separator");
                                // A non-empty song title goes below the item title after a blank
                                // line, for example "Station" + eol + eol + "Song".
                                if (info.getSongTitle().length() > 0) {
                                    trackInfoTitle = item.title + eol + eol + info.getSongTitle();
                                } else {
                                    trackInfoTitle = item.title;
                                }
                                final java.lang.StringBuilder shoutcastInfo = new java.lang.StringBuilder();
                                // status 0 shows the offline text and any other value the online
                                // text; listener counts and bitrate follow, one per line.
                                shoutcastInfo.append(getString(info.status == 0 ?
                                        com.ixlerel.dev14664.app134629.R.string.metadata_status_offline
                                        : com.ixlerel.dev14664.app134629.R.string.metadata_status_online));
                                shoutcastInfo.append(eol);
                                shoutcastInfo.append(getString(com.ixlerel.dev14664.app134629.R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners));
                                shoutcastInfo.append(eol);
                                shoutcastInfo.append(getString(com.ixlerel.dev14664.app134629.R.string.metadata_peak_listeners, info.peakListeners));
                                shoutcastInfo.append(eol);
                                shoutcastInfo.append(getString(com.ixlerel.dev14664.app134629.R.string.metadata_max_listeners, info.maxListeners));
                                shoutcastInfo.append(eol);
                                shoutcastInfo.append(getString(com.ixlerel.dev14664.app134629.R.string.metadata_bitrate, info.bitrate));
                                shoutcast = shoutcastInfo.toString();
                            }
                            trackInfoShoutcast = shoutcast;
                            // Artist, album and year are emptied, so applyTrackInfo hides those
                            // rows for this dialog.
                            trackInfoArtist = "";
                            trackInfoAlbum = "";
                            trackInfoYear = "";
                            trackInfoDescription = item.description;
                            // A fresh dialog starts at the top.
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            // showDialog leads to onPrepareDialog with id 2, which fills the rows
                            // through applyTrackInfo.
                            showDialog(2);
                        }
                    }
            );
        }
    }

    @Override
    public final void onTrackItemClicked(int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateTrackContextMenu(android.view.ContextMenu menu, int position) {
        // Builds the row menu only for a valid index. Each entry uses its action as the group id
        // and the track position as the item id, which onContextItemSelected reads back.
        if (playlist != null && playlist.isValidIndex(position)) {
            com.ixlerel.dev14664.app134629.AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, com.ixlerel.dev14664.app134629.R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(com.ixlerel.dev14664.app134629.R.string.audio_context_menu_title);
            }
            // The ringtone entry needs telephony as well as its flag.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, position, 0, com.ixlerel.dev14664.app134629.R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, position, 0, com.ixlerel.dev14664.app134629.R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, position, 0, com.ixlerel.dev14664.app134629.R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, position, 0, com.ixlerel.dev14664.app134629.R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * SHUFFLE tints the icon with the full text color; SEQUENTIAL and anything else use the dimmed
     * tint, so the icon reads as off.
     */
    private void updateShuffleIcon(com.ixlerel.dev14664.app134629.Playlist.ShuffleMode mode) {
        android.widget.ImageButton button = (android.widget.ImageButton) findViewById(com.ixlerel.dev14664.app134629.R.id.indicator_shuffle);
        if (button != null) {
            switch (mode) {
                case SEQUENTIAL: {
                    button.setImageDrawable(getResources().getDrawable(com.ixlerel.dev14664.app134629.R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    button.setColorFilter(textColor, android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    button.setImageDrawable(getResources().getDrawable(com.ixlerel.dev14664.app134629.R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Applies a shuffle mode to the local list, the service's list and the stored preferences, and
     * refreshes the icon. Switching to SHUFFLE reorders the lists here; switching back only
     * changes the mode field.
     */
    private void setShuffleMode(final com.ixlerel.dev14664.app134629.Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == com.ixlerel.dev14664.app134629.Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        com.ixlerel.dev14664.app134629.Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.shuffleMode = mode;
            // the service list is only shuffled here when it is not the one already shuffled above
            if (mode == com.ixlerel.dev14664.app134629.Playlist.ShuffleMode.SHUFFLE
                    && (playlist == null || !serviceList.sharesOrderWith(playlist))) {
                serviceList.shuffle();
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored under PLAYLIST_MODE, which readStoredShuffleMode reads; commit writes
                // synchronously.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * OFF uses the plain icon with the dimmed tint; ONE_TRACK uses the repeat-one icon and
     * ALL_TRACKS the plain icon, both in the full text color.
     */
    private void updateRepeatIcon(com.ixlerel.dev14664.app134629.Playlist.RepeatMode mode) {
        android.widget.ImageView button = (android.widget.ImageView) findViewById(com.ixlerel.dev14664.app134629.R.id.indicator_repeat);
        if (button != null) {
            switch (mode) {
                case OFF: {
                    button.setImageDrawable(getResources().getDrawable(com.ixlerel.dev14664.app134629.R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    button.setImageDrawable(getResources().getDrawable(com.ixlerel.dev14664.app134629.R.drawable.ic_repeat_one_black_24dp));
                    button.setColorFilter(textColor, android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    button.setImageDrawable(getResources().getDrawable(com.ixlerel.dev14664.app134629.R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(ThemeUtils.getAttrColor(this, com.ixlerel.dev14664.app134629.R.attr.colorPrimary));
                    button.setColorFilter(textColor, android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    button.setImageDrawable(getResources().getDrawable(com.ixlerel.dev14664.app134629.R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    private void setRepeatMode(com.ixlerel.dev14664.app134629.Playlist.RepeatMode mode, String toastMessage) {
        // The service receives the repeat mode through its own setter rather than through its
        // playlist; the local list, the icon and the stored REPEAT_MODE follow.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(com.ixlerel.dev14664.app134629.R.layout.audio_main);
    }

    @Override
    public void onClick(android.view.View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case com.ixlerel.dev14664.app134629.R.id.play: {
                if (audioService == null) {
                    return;
                }
                // Play hands the screen's list to the service first, so it starts this list even
                // if the service held another.
                audioService.setPlaylist(playlist);
                audioService.errorCount = 0;
                android.content.Intent serviceIntent = new android.content.Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass()
                );
                int pos;
                if (playlist != null) {
                    // The track to play is the list's current index, or 0 without a playlist.
                    pos = playlist.getCurrentIndex();
                } else {
                    pos = 0;
                }
                serviceIntent.putExtra("com.ixlerel.dev14664.app134629.extra.TRACK_INDEX", pos);
                serviceIntent.putExtra("com.ixlerel.dev14664.app134629.extra.PLAYER_TYPE", 0);
                startService(serviceIntent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                return;
            }
            case com.ixlerel.dev14664.app134629.R.id.pause: {
                if (audioService == null) {
                    return;
                }
                android.content.Intent serviceIntent = new android.content.Intent(
                        audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass()
                );
                startService(serviceIntent);
                return;
            }
            case com.ixlerel.dev14664.app134629.R.id.stop: {
                if (audioService == null) {
                    return;
                }
                android.content.Intent serviceIntent = new android.content.Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass()
                );
                startService(serviceIntent);
                return;
            }
            case com.ixlerel.dev14664.app134629.R.id.prev: {
                // When the service holds this list it changes track itself; otherwise only the
                // local list's current index moves and the rows redraw.
                if (isPlayingCurrentPlaylist()) {
                    startService(new android.content.Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null) {
                    playlist.previous();
                    android.support.v7.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                android.widget.Toast.makeText(this, com.ixlerel.dev14664.app134629.R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
                return;
            }
            case com.ixlerel.dev14664.app134629.R.id.next: {
                if (isPlayingCurrentPlaylist()) {
                    startService(new android.content.Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null) {
                    playlist.next(com.ixlerel.dev14664.app134629.Playlist.AdvanceReason.MANUAL);
                    android.support.v7.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                android.widget.Toast.makeText(this, com.ixlerel.dev14664.app134629.R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
                return;
            }
            case com.ixlerel.dev14664.app134629.R.id.indicator_shuffle: {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the stored mode, with a
                // toast.
                if (getShuffleMode() == com.ixlerel.dev14664.app134629.Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(com.ixlerel.dev14664.app134629.Playlist.ShuffleMode.SHUFFLE, getString(com.ixlerel.dev14664.app134629.R.string.audio_shuffle_is_on));
                    return;
                } else {
                    setShuffleMode(com.ixlerel.dev14664.app134629.Playlist.ShuffleMode.SEQUENTIAL, getString(com.ixlerel.dev14664.app134629.R.string.audio_shuffle_is_off));
                    return;
                }
            }
            case com.ixlerel.dev14664.app134629.R.id.indicator_repeat: {
                com.ixlerel.dev14664.app134629.Playlist.RepeatMode mode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for the
                // new mode.
                switch (mode) {
                    case OFF: {
                        setRepeatMode(com.ixlerel.dev14664.app134629.Playlist.RepeatMode.ONE_TRACK, getString(com.ixlerel.dev14664.app134629.R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(com.ixlerel.dev14664.app134629.Playlist.RepeatMode.ALL_TRACKS, getString(com.ixlerel.dev14664.app134629.R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(com.ixlerel.dev14664.app134629.Playlist.RepeatMode.OFF, getString(com.ixlerel.dev14664.app134629.R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
        }
    }

    private void showToast(String message) {
        // Null or empty messages show nothing; otherwise the shared toast is created once and its
        // text replaced.
        if (message != null) {
            if (message.length() <= 0) {
                return;
            }
            if (toast == null) {
                toast = android.widget.Toast.makeText(this, "", android.widget.Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the controls and list, restores dialog and refresh state from a saved bundle, and
        // then either waits for a playlist load already running, starts one, or builds the
        // playlist straight from resources. Binding the services is left to onStart.
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
        setToolbarTitle(com.ixlerel.dev14664.app134629.R.string.Audioplayer_1579709692_43d4bbaea8_activity_title);
        // The music controls come from a ViewStub; if inflation returns null the stub is hidden.
        android.view.ViewStub stub = (android.view.ViewStub) findViewById(com.ixlerel.dev14664.app134629.R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(com.ixlerel.dev14664.app134629.R.layout.music_controls);
            // The inflated controls keep the id given in their own layout.
            stub.setInflatedId(android.view.View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(android.view.View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (android.widget.ImageButton) findViewById(com.ixlerel.dev14664.app134629.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (android.widget.ImageButton) findViewById(com.ixlerel.dev14664.app134629.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        android.widget.ImageButton btn = (android.widget.ImageButton) findViewById(com.ixlerel.dev14664.app134629.R.id.prev);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (android.widget.ImageButton) findViewById(com.ixlerel.dev14664.app134629.R.id.next);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (android.widget.ImageButton) findViewById(com.ixlerel.dev14664.app134629.R.id.indicator_shuffle);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (android.widget.ImageButton) findViewById(com.ixlerel.dev14664.app134629.R.id.indicator_repeat);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        this.recyclerView = (android.support.v7.widget.RecyclerView) findViewById(com.ixlerel.dev14664.app134629.R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new android.support.v7.widget.LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Each new instance starts at -1, so the lookup runs here.
        if (sourceId == -1) {
            sourceId = AppNameHelper.getSourceId(this);
        }
        boolean start = false;
        // Restores the track info dialog, the last title and the refresh menu state after
        // recreation.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            failedStreamUrl = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pendingItem means a fetch was under way; start records that for the load
            // decision below.
            start = pendingItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored title is shown at once rather than waiting for the service.
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        android.content.Intent intent = getIntent();
        if (intent != null) {
            // The launch intent may name a track to start once the playlist and the service are
            // both ready.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // A load already running in the manager is not started again. Only a fresh start works out
        // expandability again; after recreation the saved values stand.
        if (com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = com.ixlerel.dev14664.app134629.Playlist.isExpandable(this, com.ixlerel.dev14664.app134629.R.array.Audioplayer_1579709692_43d4bbaea8_track_types, com.ixlerel.dev14664.app134629.R.array.Audioplayer_1579709692_43d4bbaea8_track_files);
                needRefresh = playlistExpandable;
            }
            // If that load is an expansion the refresh animation resumes, or is deferred until the
            // menu exists.
            if (com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        } else {
            playlistExpandable = com.ixlerel.dev14664.app134629.Playlist.isExpandable(this, com.ixlerel.dev14664.app134629.R.array.Audioplayer_1579709692_43d4bbaea8_track_types,
                    com.ixlerel.dev14664.app134629.R.array.Audioplayer_1579709692_43d4bbaea8_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // 86400000 ms is 24 hours, passed as the maximum age of the saved playlist; 0 is
                // passed instead while a track info dialog is shown or being fetched.
                long cacheMS = 86400000L;
                if (showingTrackInfo || start) {
                    cacheMS = 0L;
                }
                loadPlaylist(cacheMS);
            } else {
                // A list that needs no expansion is built synchronously from the resource arrays,
                // with the stored modes and this class's name as its id.
                com.ixlerel.dev14664.app134629.Playlist.PlaylistBuilder builder = new com.ixlerel.dev14664.app134629.Playlist.PlaylistBuilder(this);
                builder.name = "Audioplayer_1579709692_43d4bbaea8/playlist_2";
                com.ixlerel.dev14664.app134629.Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(
                        this,
                        com.ixlerel.dev14664.app134629.R.array.Audioplayer_1579709692_43d4bbaea8_track_files,
                        com.ixlerel.dev14664.app134629.R.array.Audioplayer_1579709692_43d4bbaea8_track_titles,
                        com.ixlerel.dev14664.app134629.R.array.Audioplayer_1579709692_43d4bbaea8_track_descriptions,
                        com.ixlerel.dev14664.app134629.R.array.Audioplayer_1579709692_43d4bbaea8_track_types
                );
                resourceBuilder.source = com.ixlerel.dev14664.app134629.Playlist.Source.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.id = getClass().getName();
                playlist = resourceBuilder.build();
                refreshList();
            }
        }
        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        android.widget.LinearLayout adLayout = (android.widget.LinearLayout) findViewById(com.ixlerel.dev14664.app134629.R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
        android.view.Display display = ((android.view.WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 asks applyThemeColors to derive the colors from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        android.view.MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.ixlerel.dev14664.app134629.R.menu.audio_list_options_menu, menu);
        if (shareInOptionsMenu) {
            MenuItem shareItem = menu.findItem(com.ixlerel.dev14664.app134629.R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(com.ixlerel.dev14664.app134629.R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(com.ixlerel.dev14664.app134629.R.id.share);
        }
        if (needRefresh) {
            refreshItem = menu.findItem(com.ixlerel.dev14664.app134629.R.id.refresh);
            // Starts an animation that was requested before the menu existed.
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(com.ixlerel.dev14664.app134629.R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.ixlerel.dev14664.app134629.R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.ixlerel.dev14664.app134629.R.string.Audioplayer_1579709692_43d4bbaea8_activity_title);
    }

    @Override
    protected java.lang.String getActivityTypeForAnalytics() {
        return "Audio";
    }

    private static java.lang.String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected void onToolbarSwatchReady(int primaryColor, int contrastingColor) {
        if (primaryColor != -1) {
            toolbarColor = primaryColor;
            android.widget.LinearLayout musicControls = (android.widget.LinearLayout) findViewById(com.ixlerel.dev14664.app134629.R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(contrastingColor);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.permissionRequestCode != -1 && this.permissionTrackIndex != -1) {
                    requestStoragePermission(this.permissionRequestCode, this.permissionTrackIndex);
                }
            } else {
                this.permissionRequestCode = -1;
                this.permissionTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }
        boolean changed = false;
        // Groups 1 to 3 set the track as ringtone, notification or alarm sound; each needs the
        // write settings permission first, then storage permission.
        switch (item.getGroupId()) {
            case 1: {
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, trackIndex);
                        break;
                    } else {
                        requestWriteSettingsThen(1, trackIndex);
                        break;
                    }
                }
                break;
            }
            case 2: {
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, trackIndex);
                        break;
                    } else {
                        requestWriteSettingsThen(2, trackIndex);
                        break;
                    }
                }
                break;
            }
            case 3: {
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, trackIndex);
                        break;
                    } else {
                        requestWriteSettingsThen(3, trackIndex);
                        break;
                    }
                }
                break;
            }
            // Group 4 shares the track's describeTrack text as plain text.
            case 4: {
                if (shareMenuEnabled) {
                    android.content.Intent shareIntent = null;
                    if (playlist != null) {
                        com.ixlerel.dev14664.app134629.AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            java.lang.String share = describeTrack(audioItem);
                            // The app-name fallback applies only when describeTrack returns empty
                            // text.
                            if (share.length() == 0) {
                                share = getString(com.ixlerel.dev14664.app134629.R.string.listening_to, AppNameHelper.getAppName(this, sourceId));
                            }
                            shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, share);
                        } else {
                            android.widget.Toast.makeText(this,
                                    com.ixlerel.dev14664.app134629.R.string.error_could_not_get_selected_item,
                                    android.widget.Toast.LENGTH_LONG
                            ).show();
                        }
                    } else {
                        android.widget.Toast.makeText(this,
                                com.ixlerel.dev14664.app134629.R.string.error_no_playlist,
                                android.widget.Toast.LENGTH_LONG
                        ).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            }
            // Group 6 stores the item and shows the progress dialog; onPrepareDialog then starts
            // the metadata fetch.
            case 6: {
                if (playlist != null) {
                    com.ixlerel.dev14664.app134629.AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            }
            // Group 11 downloads a remote, non-live track and plays it afterwards: a pending PLAY
            // intent for the audio service, carrying the track index, playlist id, the manager's
            // action prefix, the title and a pending LOAD intent for the playlist, goes to the
            // cache service as the autoplay intent.
            case 11: {
                if (playlist != null) {
                    com.ixlerel.dev14664.app134629.AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        // Each PendingIntent here gets its own request code from RequestCodes, so
                        // the two do not share one.
                        int reqCode = com.ixlerel.dev14664.app134629.RequestCodes.next();
                        com.ixlerel.dev14664.app134629.Playlist currList = playlist;
                        String trackTitle = audioItem.title;
                        android.content.Intent playIntent = new android.content.Intent(
                                "com.ixlerel.dev14664.app134629.audio.action.PLAY",
                                null,
                                this,
                                AudioService.class
                        );
                        playIntent.putExtra("com.ixlerel.dev14664.app134629.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.ixlerel.dev14664.app134629.extra.PLAYER_TYPE", 0);
                        if (currList != null) {
                            playIntent.putExtra("com.ixlerel.dev14664.app134629.extra.PLAYLIST_ID", currList.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev14664.app134629.extra.PLAYLIST_MANAGER_PREFIX",
                                com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8_PlaylistManager.getActionPrefix());
                        if (!(trackTitle == null || trackTitle.isEmpty())) {
                            playIntent.putExtra("com.ixlerel.dev14664.app134629.extra.TITLE", trackTitle);
                        }
                        android.content.Intent loadIntent =
                                com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8_PlaylistManager.createLoadIntent(
                                        this,
                                        "Audioplayer_1579709692_43d4bbaea8_playlist.json"
                                );
                        playIntent.putExtra(
                                "com.ixlerel.dev14664.app134629.extra.PLAYLIST_LOAD_INTENT",
                                android.app.PendingIntent.getService(this, com.ixlerel.dev14664.app134629.RequestCodes.next(), loadIntent, 0)
                        );
                        android.app.PendingIntent playPending = android.app.PendingIntent.getService(this, reqCode, playIntent, 0);
                        if (playPending != null) {
                            // A bound cache service is called directly; otherwise the same
                            // download is requested through a DOWNLOAD intent.
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri, false, true, playPending);
                            } else {
                                android.content.Intent serviceIntent = new android.content.Intent(
                                        "com.ixlerel.dev14664.app134629.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        com.ixlerel.dev14664.app134629.AudioCacheService.class
                                );
                                serviceIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI", audioItem.uri);
                                serviceIntent.putExtra("com.ixlerel.dev14664.app134629.extra.AUTOPLAY", true);
                                serviceIntent.putExtra("com.ixlerel.dev14664.app134629.extra.AUTOPLAY_INTENT", playPending);
                                startService(serviceIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            android.widget.Toast.makeText(this, com.ixlerel.dev14664.app134629.R.string.error_unable_to_start_audio_service, android.widget.Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Group 12 queues a download of a remote, non-live track without playing it, directly
            // or through a DOWNLOAD intent with AUTOPLAY false.
            case 12: {
                if (playlist != null) {
                    com.ixlerel.dev14664.app134629.AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
                        if (cacheService == null) {
                            android.content.Intent serviceIntent = new android.content.Intent(
                                    "com.ixlerel.dev14664.app134629.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    com.ixlerel.dev14664.app134629.AudioCacheService.class
                            );
                            serviceIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI", audioItem.uri);
                            serviceIntent.putExtra("com.ixlerel.dev14664.app134629.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        } else {
                            cacheService.queueDownload(audioItem.uri);
                        }
                    }
                }
                break;
            }
            // Group 13 cancels a download, and only through a bound cache service.
            case 13: {
                if (playlist != null) {
                    if (cacheService != null) {
                        com.ixlerel.dev14664.app134629.AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.uri);
                        }
                    }
                }
                break;
            }
            // Groups 16 and 17 pause or stop, and only when the row is the service's current track
            // on this list.
            case 16: {
                if (audioService != null && playlist != null
                        && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.errorCount = 0;
                    audioService.setResumeOnLoad(false);
                    startService(new android.content.Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (audioService != null && playlist != null
                        && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.errorCount = 0;
                    audioService.setResumeOnLoad(false);
                    startService(new android.content.Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 18: {
                if (audioService != null && playlist != null) {
                    // The stored cache value of the track is reset to 0. When the track is the
                    // service's current one, playback also seeks to 0. Without a cache service a
                    // non-current track changes nothing, and rows redraw only when changed is
                    // true.
                    if (!playlist.isSameList(audioService.getPlaylist()) || !playlist.isCurrentIndex(trackIndex)) {
                        if (cacheService != null) {
                            cacheService.setItemValue(playlist.getUri(trackIndex), 0);
                            changed = true;
                        }
                    } else {
                        audioService.errorCount = 0;
                        audioService.setResumeOnLoad(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setItemValue(playlist.getUri(trackIndex), 0);
                        }
                        changed = true;
                    }
                    if (changed) {
                        android.support.v7.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Groups 14 and 15 play the row's track.
            case 14:
            case 15: {
                playTrackAt(trackIndex);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            // Group 19 deletes the track's cached file, directly or through a DELETE intent.
            case 19: {
                if (playlist != null) {
                    com.ixlerel.dev14664.app134629.AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        if (cacheService == null) {
                            android.content.Intent intent = new android.content.Intent(
                                    "com.ixlerel.dev14664.app134629.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    com.ixlerel.dev14664.app134629.AudioCacheService.class
                            );
                            intent.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        } else {
                            cacheService.deleteCachedFile(audioItem.uri);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        android.widget.LinearLayout adLayout =
                (android.widget.LinearLayout) findViewById(com.ixlerel.dev14664.app134629.R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.playerType = com.ixlerel.dev14664.app134629.PodcastPreferences.getPlayerType(this);
        if (!(this.serviceBound || this.bindPending)) {
            android.content.Intent startIntent;
            this.bindPending = true;
            startIntent = new android.content.Intent("com.ixlerel.dev14664.app134629.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev14664.app134629.extra.PLAYER_TYPE", 0);
            // Binding creates the service if it is not running.
            bindService(startIntent, this.playerConnection, BIND_AUTO_CREATE);
        }
        if (!this.cacheBound) {
            // Started as well as bound, the cache service outlives the unbind in onStop, so a
            // download goes on while the screen is away.
            startService(new android.content.Intent("com.ixlerel.dev14664.app134629.AudioCache.action.START", null, this, AudioCacheService.class));
            bindService(new android.content.Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        }
        if (this.cacheReceiver == null) {
            // Downloads, deletions and loads all lead to syncCache.
            IntentFilter intents = new IntentFilter("com.ixlerel.dev14664.app134629.AudioCache.broadcast.DOWNLOADED");
            intents.addAction("com.ixlerel.dev14664.app134629.AudioCache.broadcast.DELETED");
            intents.addAction("com.ixlerel.dev14664.app134629.AudioCache.broadcast.LOADED");
            intents.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            this.cacheReceiver = new AudioCacheServiceReceiver();
            this.localBroadcastManager.registerReceiver(this.cacheReceiver, intents);
        }
        if (this.audioReceiver == null) {
            IntentFilter intents =
                    new IntentFilter("com.ixlerel.dev14664.app134629.broadcast.STATE_CHANGED");
            intents.addAction("com.ixlerel.dev14664.app134629.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intents.addAction("com.ixlerel.dev14664.app134629.broadcast.POSITION_CHANGED");
            intents.addAction("com.ixlerel.dev14664.app134629.broadcast.TRACK_CHANGED");
            intents.addAction("com.ixlerel.dev14664.app134629.broadcast.ERROR");
            intents.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioReceiver, intents);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intents =
                    new IntentFilter("com.ixlerel.dev14664.app134629.SetRingtoneService.RINGTONE_SET");
            intents.addAction("com.ixlerel.dev14664.app134629.SetRingtoneService.ERROR");
            intents.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, intents);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter intents =
                    new IntentFilter("com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intents.addAction("com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intents.addAction("com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intents.addAction("com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intents.addAction("com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.broadcast.ERROR");
            intents.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, intents);
            }
        }
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only expandable lists are saved through the manager; a list built from resources is
        // rebuilt on each creation.
        if (this.playlistExpandable) {
            if (!com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        // Cancelling here keeps the task from redrawing after the services are unbound.
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        // A bind still waiting for its connection, or whose service disconnected, is unbound too.
        if (this.serviceBound || this.bindPending) {
            unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindPending = false;
        }
        if (this.audioReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        if (this.cacheBound) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.cacheReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        this.titleView = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onPause() {
        // Stores the list's scroll position and the playlist's state each time the screen leaves
        // the foreground.
        super.onPause();
        saveListState();
        this.configRetained = false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys here must match those read in onCreate. The scroll offset is captured only while
        // the dialog shows, and pendingItem only while a fetch is pending.
        super.onSaveInstanceState(savedInstanceState);
        if (this.pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", this.failedStreamUrl);
        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo) {
            if (this.trackInfoView != null) {
                android.view.View scrollView =
                        this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.scrollview);
                if (scrollView != null) {
                    this.trackInfoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
                }
            }
        }
        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefresh);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        savedInstanceState.putString("StatusText", this.statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected android.app.Dialog onCreateDialog(final int id) {
        switch (id) {
            case 2: {
                // The inflated view is kept so applyTrackInfo can fill it each time the dialog is
                // prepared.
                this.trackInfoView = android.view.LayoutInflater.from(this).inflate(com.ixlerel.dev14664.app134629.R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(android.content.DialogInterface dialog, int i) {
                                // OK and cancel both mark the dialog as gone, so applyTrackInfo
                                // and the scroll save stop acting on it.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(android.content.DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
            }
            case 3: {
                android.app.ProgressDialog progress = new android.app.ProgressDialog(this);
                progress.setMessage(getString(com.ixlerel.dev14664.app134629.R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(android.content.DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the fetch and removes the dialog
                        // so the next request builds a new one; without a task nothing is cleared.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return progress;
            }
            default: {
                return super.onCreateDialog(id);
            }
        }
    }

    /**
     * The intent carries only the file name, so the list reaches the manager through
     * setCurrentPlaylist before the SAVE service starts.
     */
    private void savePlaylist() {
        android.content.Intent intent = new android.content.Intent(
                "com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.action.SAVE",
                null,
                this,
                com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8_PlaylistManager.class
        );
        intent.putExtra(
                "com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME",
                "Audioplayer_1579709692_43d4bbaea8_playlist.json");
        com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdLoader.resume();
            com.ixlerel.dev14664.app134629.PlaylistStatus status =
                    com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8_PlaylistManager.getStatus(this);
            if (status == com.ixlerel.dev14664.app134629.PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == com.ixlerel.dev14664.app134629.PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Makes position the current track and starts it in the service. Nothing is sent when the
     * adapter has no item there or audioService is null; if serviceBound is false despite
     * audioService being set, the service is bound again with the play intent.
     */
    private void playTrackAt(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        com.ixlerel.dev14664.app134629.PlaylistAdapter adapter = (com.ixlerel.dev14664.app134629.PlaylistAdapter) this.recyclerView.getAdapter();
        com.ixlerel.dev14664.app134629.AudioItem item = null;
        if (adapter != null) {
            item = (com.ixlerel.dev14664.app134629.AudioItem) adapter.getItem(position);
        }
        if (!(item == null || this.audioService == null)) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.errorCount = 0;
            this.audioService.setResumeOnLoad(false);
            android.content.Intent serviceIntent = new android.content.Intent(
                    this.audioService.getPlayAction(),
                    null,
                    this,
                    this.audioService.getClass()
            );
            serviceIntent.putExtra("com.ixlerel.dev14664.app134629.extra.TRACK_INDEX", position);
            startService(serviceIntent);
            // titleView is dropped so the next setTrackTitle finds the view again.
            this.titleView = null;
            if (this.serviceBound) {
                updatePlaybackUi();
            } else {
                this.bindPending = true;
                bindService(serviceIntent, this.playerConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Shows the current playlist in the recycler, creating the adapter on first use, restores the
     * saved scroll position and restarts the cache check; then, with the service bound, it
     * consumes any auto-play request.
     */
    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new com.ixlerel.dev14664.app134629.PlaylistAdapter(this, this, this, this.playlist,
                    com.ixlerel.dev14664.app134629.R.layout.audio_list_row_audioplayer_1579709692_43d4bbaea8));
        } else {
            com.ixlerel.dev14664.app134629.PlaylistAdapter adapter = (com.ixlerel.dev14664.app134629.PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        restoreScrollPosition();
        syncCache();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean matches = this.playlist.isSameList(this.audioService.getPlaylist());
                // Plays when the service is stopped, or paused on a different list, since && binds
                // tighter than ||. For example, paused on this same list plays nothing, but the
                // request is still consumed.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !matches) {
                    playTrackAt(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                // Without any auto-play request the method returns here, leaving autoPlayPending
                // as it is.
                if (!this.autoPlayPending) {
                    return;
                }
                boolean matches = this.playlist.isSameList(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !matches) {
                    playTrackAt(0);
                }
            }
            this.autoPlayPending = false;
        }
    }

    // Hands a newly loaded playlist to the service, keeping the service's current track where possible.
    private void syncServicePlaylist(com.ixlerel.dev14664.app134629.Playlist newPlaylist) {
        // With no service list the new list is handed over directly. When the service holds
        // another object, that is replaced only if it is the same list, and the new list's current
        // index is then set to the service's current track.
        if (this.audioService != null && newPlaylist != null) {
            com.ixlerel.dev14664.app134629.Playlist serviceList = this.audioService.getPlaylist();
            if (serviceList != null) {
                com.ixlerel.dev14664.app134629.Playlist.checkState();
                // Compared with this.playlist, which the playlist receivers have already set to
                // newPlaylist, so this tests whether the service already holds the new object.
                if (!serviceList.isSameObject(this.playlist)) {
                    if (!serviceList.isSameList(newPlaylist)) {
                        return;
                    }
                    int currTrack = serviceList.getCurrentIndex();
                    // The service list's own index is kept only while it still points at the
                    // service's current item; otherwise the item is looked up in the new list by
                    // equality, then by path. For example, index -1 with the current item at index
                    // 5 of the new list yields 5.
                    if (currTrack == -1
                            || !com.ixlerel.dev14664.app134629.AudioItem.areEqual(serviceList.getItem(currTrack), this.audioService.getCurrentItem())) {
                        com.ixlerel.dev14664.app134629.AudioItem serviceCurrent = this.audioService.getCurrentItem();
                        if (serviceCurrent != null) {
                            currTrack = newPlaylist.indexOf(serviceCurrent);
                            if (currTrack == -1) {
                                currTrack = newPlaylist.indexOfUri(serviceCurrent.uri);
                            }
                        } else {
                            currTrack = -1;
                        }
                    }
                    // An index not found (-1) or out of range leaves the new list's own current
                    // index.
                    if (newPlaylist.isValidIndex(currTrack)) {
                        newPlaylist.setCurrentIndex(currTrack);
                    }
                }
                // The new list records the player state, which saveListState stores.
                newPlaylist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.errorCount = 0;
        }
    }

    private boolean isCachedFileAvailable(String fileName) {
        // True only with a bound cache service, a non-empty file name and an existing file at the
        // path the service gives for that name.
        return this.cacheService != null && fileName != null && fileName.length() > 0
                && new java.io.File(this.cacheService.getFilePath(fileName)).exists();
    }

    /**
     * A null path never differs; any other path differs when it is not failedStreamUrl.
     */
    private boolean differsFromFailedStream(java.lang.String uri) {
        return uri != null && !uri.equals(failedStreamUrl);
    }

    private boolean isPlayingCurrentPlaylist() {
        // The common test before acting on service state: the service is bound and holds the same
        // list as this screen, compared by isSameList rather than by object.
        return this.audioService != null && this.playlist != null
                && this.playlist.isSameList(this.audioService.getPlaylist());
    }

    private void setCurrentTime(String text) {
        // Finds the view on first use; if it cannot be found the call does nothing.
        if (this.currentTimeView == null) {
            this.currentTimeView = (android.widget.TextView) findViewById(com.ixlerel.dev14664.app134629.R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    private void setTotalTime(String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (android.widget.TextView) findViewById(com.ixlerel.dev14664.app134629.R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    private void startBlinking() {
        // Needs currentTimeView looked up already, for example by setCurrentTime; otherwise
        // blinking does not start. The label starts visible.
        if (this.blinkTimer != null && this.currentTimeView != null) {
            this.blinkTimer.start();
            this.currentTimeView.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    protected void onPrepareDialog(int id, android.app.Dialog dialog) {
        // Dialog 2 is filled from the stored fields; dialog 3 starts the fetch whose result fills
        // them. With no pending item the error runnable is posted.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            applyTrackInfo();
        } else if (id == 3) {
            AudioItem item = this.pendingItem;
            if (item != null) {
                // A live item is fetched only when its path differs from failedStreamUrl. Otherwise
                // it is shown at once with empty stream metadata.
                if (item.type.isLiveStream()) {
                    if (differsFromFailedStream(item.uri)) {
                        this.pendingItem = item;
                        LiveMetadataTask task = new LiveMetadataTask(new Audioplayer_1579709692_43d4bbaea8_TrackInfoMetadataListener(this, item));
                        this.pendingTask = task;
                        task.execute(item.uri);
                        return;
                    }
                    showTrackInfo(item, ShoutcastMetadata.empty());
                    return;
                }
                // Non-live items use a load listener: assets are read through an asset file
                // descriptor, anything else by path through RemoteMetadataTask.
                this.pendingItem = item;
                Audioplayer_1579709692_43d4bbaea8_TrackInfoLoadListener listener = new Audioplayer_1579709692_43d4bbaea8_TrackInfoLoadListener(this, item);
                if (item.isAsset()) {
                    AssetMetadataTask task = new AssetMetadataTask(listener);
                    this.pendingTask = task;
                    try {
                        String path = item.uri;
                        // Asset paths are relative to the playlist's folder when it has one; for
                        // example folder "music" and path "a.mp3" open "music/a.mp3".
                        java.lang.String folder = this.playlist.folder;
                        if (!(folder == null || "".equals(folder))) {
                            path = folder + "/" + path;
                        }
                        task.execute(getAssets().openFd(path));
                        return;
                    } catch (java.io.IOException e) {
                        // An asset that cannot be opened clears the fetch and posts the track info
                        // runnable for the item instead.
                        e.printStackTrace();
                        this.pendingTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Audioplayer_1579709692_43d4bbaea8_TrackInfoRunnable(this, item));
                        }
                        return;
                    }
                }
                RemoteMetadataTask task = new RemoteMetadataTask(listener);
                this.pendingTask = task;
                task.execute(item.uri);
                return;
            }
            if (this.handler != null) {
                this.handler.post(new Audioplayer_1579709692_43d4bbaea8_TrackInfoErrorRunnable(this));
            }
        }
    }

    /** Clears the fetch state, as the task and its item are done, and the fields of the last track. */
    void resetTrackInfo() {
        this.pendingTask = null;
        this.pendingItem = null;
        this.trackInfoTitle = this.trackInfoArtist = this.trackInfoAlbum = this.trackInfoYear = "";
        this.trackInfoShoutcast = this.trackInfoDescription = "";
    }

    /**
     * Fills the track info dialog's rows from the trackInfo fields while it is showing. A row is
     * hidden whenever its value is null or empty.
     */
    void applyTrackInfo() {
        android.view.View label;
        android.widget.TextView text;
        android.view.View colon;
        // Does nothing unless the dialog is showing and its view exists. Artist, album, year,
        // stream and description each have a heading, a line and a text view, shown or hidden
        // together.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            text = (android.widget.TextView) this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.title_text);
            if (text != null) {
                if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                    text.setText(this.trackInfoTitle);
                } else {
                    // An empty title shows the track_has_no_title text instead.
                    text.setText(getString(com.ixlerel.dev14664.app134629.R.string.track_has_no_title));
                }
            }
            label = this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.artist_heading);
            colon = this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.artist_line);
            text = (android.widget.TextView) this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                if (label != null) {
                    label.setVisibility(android.view.View.VISIBLE);
                }
                if (colon != null) {
                    colon.setVisibility(android.view.View.VISIBLE);
                }
                if (text != null) {
                    text.setText(this.trackInfoArtist);
                    text.setVisibility(android.view.View.VISIBLE);
                }
            } else {
                if (label != null) {
                    label.setVisibility(android.view.View.GONE);
                }
                if (colon != null) {
                    colon.setVisibility(android.view.View.GONE);
                }
                if (text != null) {
                    text.setVisibility(android.view.View.GONE);
                }
            }
            label = this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.album_heading);
            colon = this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.album_line);
            text = (android.widget.TextView) this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                if (label != null) {
                    label.setVisibility(android.view.View.VISIBLE);
                }
                if (colon != null) {
                    colon.setVisibility(android.view.View.VISIBLE);
                }
                if (text != null) {
                    text.setText(this.trackInfoAlbum);
                    text.setVisibility(android.view.View.VISIBLE);
                }
            } else {
                if (label != null) {
                    label.setVisibility(android.view.View.GONE);
                }
                if (colon != null) {
                    colon.setVisibility(android.view.View.GONE);
                }
                if (text != null) {
                    text.setVisibility(android.view.View.GONE);
                }
            }
            label = this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.year_heading);
            colon = this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.year_line);
            text = (android.widget.TextView) this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                if (label != null) {
                    label.setVisibility(android.view.View.VISIBLE);
                }
                if (colon != null) {
                    colon.setVisibility(android.view.View.VISIBLE);
                }
                if (text != null) {
                    text.setText(this.trackInfoYear);
                    text.setVisibility(android.view.View.VISIBLE);
                }
            } else {
                if (label != null) {
                    label.setVisibility(android.view.View.GONE);
                }
                if (colon != null) {
                    colon.setVisibility(android.view.View.GONE);
                }
                if (text != null) {
                    text.setVisibility(android.view.View.GONE);
                }
            }
            label = this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.shoutcast_heading);
            colon = this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.shoutcast_line);
            text = (android.widget.TextView) this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                if (label != null) {
                    label.setVisibility(android.view.View.VISIBLE);
                }
                if (colon != null) {
                    colon.setVisibility(android.view.View.VISIBLE);
                }
                if (text != null) {
                    text.setText(this.trackInfoShoutcast);
                    text.setVisibility(android.view.View.VISIBLE);
                }
            } else {
                if (label != null) {
                    label.setVisibility(android.view.View.GONE);
                }
                if (colon != null) {
                    colon.setVisibility(android.view.View.GONE);
                }
                if (text != null) {
                    text.setVisibility(android.view.View.GONE);
                }
            }
            label = this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.description_heading);
            colon = this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.description_line);
            text = (android.widget.TextView) this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                if (label != null) {
                    label.setVisibility(android.view.View.VISIBLE);
                }
                if (colon != null) {
                    colon.setVisibility(android.view.View.VISIBLE);
                }
                if (text != null) {
                    text.setText(this.trackInfoDescription);
                    text.setVisibility(android.view.View.VISIBLE);
                    final android.widget.ScrollView scrollView =
                            (android.widget.ScrollView) this.trackInfoView.findViewById(com.ixlerel.dev14664.app134629.R.id.scrollview);
                    if (scrollView != null) {
                        // Posted to the scroll view, so the saved scroll is applied on a later
                        // pass of the main thread, after the description text has been set.
                        scrollView.post(new java.lang.Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (label != null) {
                    label.setVisibility(android.view.View.GONE);
                }
                if (colon != null) {
                    colon.setVisibility(android.view.View.GONE);
                }
                if (text != null) {
                    text.setVisibility(android.view.View.GONE);
                }
            }
        }
    }

    /** A fresh dialog starts scrolled to the top. */
    void prepareTrackDialog() {
        this.trackInfoScrollY = 0;
    }

    private void restoreScrollPosition() {
        // Scrolls to the first row saved by saveListState, or row 0 when none is stored.
        android.content.SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
            int index = pref.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListState() {
        // Stores the first fully visible row, 0 when none is, plus the playlist's player state and
        // current index, in this activity's own preferences.
        if (this.layoutManager != null) {
            int pos = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (pos == -1) {
                pos = 0;
            }
            android.content.SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null) {
                android.content.SharedPreferences.Editor editor = pref.edit();
                if (editor != null) {
                    editor.putInt("listIndex", pos);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Checks run in order: external storage mounted, playlist present, valid item, not a live
     * stream, and telephony for a ringtone. Each failure shows its own toast and stops.
     * Only then is the item, folder and type handed to SetRingtoneService.
     */
    private void setTrackAsSound(int trackIndex, int soundType) {
        if (isExternalStorageMounted()) {
            com.ixlerel.dev14664.app134629.AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // Live streams cannot become a sound; the toast names the sound type.
                        android.widget.Toast.makeText(
                                this,
                                getString(com.ixlerel.dev14664.app134629.R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                android.widget.Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && soundType == android.media.RingtoneManager.TYPE_RINGTONE) {
                        android.widget.Toast.makeText(this, com.ixlerel.dev14664.app134629.R.string.unable_to_set_ringtone_on_wifi, android.widget.Toast.LENGTH_LONG).show();
                        return;
                    }
                    android.content.Intent intent = new android.content.Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev14664.app134629.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev14664.app134629.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.ixlerel.dev14664.app134629.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(intent);
                    return;
                }
                android.widget.Toast.makeText(this,
                        com.ixlerel.dev14664.app134629.R.string.error_could_not_get_selected_item,
                        android.widget.Toast.LENGTH_LONG
                ).show();
                return;
            }
            android.widget.Toast.makeText(this,
                    com.ixlerel.dev14664.app134629.R.string.error_no_playlist,
                    android.widget.Toast.LENGTH_LONG
            ).show();
            return;
        }
        android.widget.Toast.makeText(this,
                getString(com.ixlerel.dev14664.app134629.R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                android.widget.Toast.LENGTH_LONG).show();
    }

    private com.ixlerel.dev14664.app134629.Playlist.ShuffleMode getShuffleMode() {
        // The stored value wins; since readStoredShuffleMode falls back to SEQUENTIAL's name, the
        // playlist, service and default branches are reached only when the preferences object is
        // null.
        com.ixlerel.dev14664.app134629.Playlist.ShuffleMode mode = readStoredShuffleMode();
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            } else {
                mode = com.ixlerel.dev14664.app134629.Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private com.ixlerel.dev14664.app134629.Playlist.RepeatMode getRepeatMode() {
        // Same order as getShuffleMode, with REPEAT_MODE and OFF as the stored key and fallback.
        com.ixlerel.dev14664.app134629.Playlist.RepeatMode mode = readStoredRepeatMode();
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                mode = this.audioService.getRepeatMode();
            } else {
                mode = com.ixlerel.dev14664.app134629.Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private android.content.SharedPreferences getPlayerPrefs() {
        // One preferences file, under a fixed name, holds the shuffle and repeat modes.
        return getSharedPreferences("com.ixlerel.dev14664.app134629.AudioActivity", MODE_PRIVATE);
    }

    private com.ixlerel.dev14664.app134629.Playlist.ShuffleMode readStoredShuffleMode() {
        com.ixlerel.dev14664.app134629.Playlist.ShuffleMode mode = null;
        android.content.SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            // A stored name that matches no constant makes valueOf throw IllegalArgumentException.
            mode = com.ixlerel.dev14664.app134629.Playlist.ShuffleMode.valueOf(
                    prefs.getString(
                            "PLAYLIST_MODE",
                            com.ixlerel.dev14664.app134629.Playlist.ShuffleMode.SEQUENTIAL.name()
                    )
            );
        }
        return mode;
    }

    private com.ixlerel.dev14664.app134629.Playlist.RepeatMode readStoredRepeatMode() {
        com.ixlerel.dev14664.app134629.Playlist.RepeatMode mode = null;
        android.content.SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            mode = com.ixlerel.dev14664.app134629.Playlist.RepeatMode.valueOf(
                    prefs.getString(
                            "REPEAT_MODE",
                            com.ixlerel.dev14664.app134629.Playlist.RepeatMode.OFF.name()
                    )
            );
        }
        return mode;
    }

    private void startRefreshAnimation() {
        // Shows the progress view on the refresh item or, before the item exists, records the
        // request for onCreateOptionsMenu.
        boolean start = true;
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, R.layout.refresh_progress);
            start = false;
        }
        this.startProgressWhenReady = start;
    }

    private void stopRefreshAnimation() {
        // Clears both the animation and any deferred request.
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, null);
        }
        this.startProgressWhenReady = false;
    }

    private void expandPlaylist() {
        // Asks the manager to expand the resource track list into a freshly built playlist
        // carrying the current modes, handed over through setCurrentPlaylist, and to save it
        // afterwards; the refresh animation runs until PLAYLIST_EXPANDED or an expansion error
        // arrives.
        Intent intent = new Intent(
                "com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8_PlaylistManager.class
        );
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Audioplayer_1579709692_43d4bbaea8/playlist_2";
        builder.source = com.ixlerel.dev14664.app134629.Playlist.Source.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();
        com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra(
                "com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILES_RES_ID",
                com.ixlerel.dev14664.app134629.R.array.Audioplayer_1579709692_43d4bbaea8_track_files
        );
        intent.putExtra(
                "com.ixlerel.dev14664.app134629.PlaylistManager.extra.TITLES_RES_ID",
                com.ixlerel.dev14664.app134629.R.array.Audioplayer_1579709692_43d4bbaea8_track_titles
        );
        intent.putExtra(
                "com.ixlerel.dev14664.app134629.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                com.ixlerel.dev14664.app134629.R.array.Audioplayer_1579709692_43d4bbaea8_track_descriptions
        );
        intent.putExtra(
                "com.ixlerel.dev14664.app134629.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                com.ixlerel.dev14664.app134629.R.array.Audioplayer_1579709692_43d4bbaea8_track_types
        );
        intent.putExtra(
                "com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME",
                "Audioplayer_1579709692_43d4bbaea8_playlist.json"
        );
        intent.putExtra(
                "com.ixlerel.dev14664.app134629.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true
        );
        startService(intent);
        startRefreshAnimation();
    }

    private boolean hasTelephony() {
        int phoneType = android.telephony.TelephonyManager.PHONE_TYPE_NONE;
        android.telephony.TelephonyManager tel =
                (android.telephony.TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tel != null) {
            phoneType = tel.getPhoneType();
        }
        // A missing TelephonyManager counts as telephony present.
        return tel == null || phoneType != android.telephony.TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    private boolean canWriteSettings() {
        // Below Build.VERSION_CODES.M there is no runtime grant for writing system settings, so
        // the result is true there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return android.provider.Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Accepts only the ringtone, notification and alarm sound types; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        int stringId;
        switch (soundType) {
            case android.media.RingtoneManager.TYPE_RINGTONE: {
                stringId = com.ixlerel.dev14664.app134629.R.string.ringtone;
                break;
            }
            case android.media.RingtoneManager.TYPE_NOTIFICATION: {
                stringId = com.ixlerel.dev14664.app134629.R.string.notification_sound;
                break;
            }
            case android.media.RingtoneManager.TYPE_ALARM: {
                stringId = com.ixlerel.dev14664.app134629.R.string.alarm_sound;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
        }
        return getString(stringId);
    }

    private void requestWriteSettingsThen(int requestCode, int track) {
        // Stores the pending request and explains why the write settings permission is needed; OK
        // opens the system screen for this package with request code 50, which onActivityResult
        // continues.
        this.permissionRequestCode = requestCode;
        this.permissionTrackIndex = track;
        showPermissionDialog(getString(com.ixlerel.dev14664.app134629.R.string.write_settings_permission_request), new android.content.DialogInterface.OnClickListener() {
            @Override
            public final void onClick(android.content.DialogInterface dialog, int button) {
                switch (button) {
                    case android.content.DialogInterface.BUTTON_NEGATIVE: {
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                        break;
                    }
                    case android.content.DialogInterface.BUTTON_POSITIVE: {
                        android.content.Intent i = new android.content.Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        i.setData(android.net.Uri.parse("package:com.ixlerel.dev14664.app134629"));
                        startActivityForResult(i, 50);
                        break;
                    }
                    default: {
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new android.content.DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(android.content.DialogInterface dialog) {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        });
    }

    private void showPermissionDialog(String message, android.content.DialogInterface.OnClickListener okListener, android.content.DialogInterface.OnCancelListener cancelListener) {
        // One listener handles both buttons, telling them apart by the button value it receives;
        // back presses and outside touches go to cancelListener.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    private void updatePlaybackUi() {
        // Brings seek bar, times, title and buttons in line with the service. It finds the seek
        // bar afresh on each call and does nothing at all when the layout has none.
        this.seekBar = (android.widget.SeekBar) findViewById(com.ixlerel.dev14664.app134629.R.id.seekbar);
        if (this.seekBar != null) {
            // Not playing this list shows the idle view: a disabled bar, 0:00 times, the no_track
            // title and a blinking time label.
            if (this.audioService == null || !isPlayingCurrentPlaylist()) {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(com.ixlerel.dev14664.app134629.R.string.no_track));
                startBlinking();
                android.support.v7.widget.RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
            this.seekBar.setEnabled(true);
            // With a track loaded the bar's range is the duration, and the title comes from the
            // service only when no title view is cached, statusText is null or no_track is
            // showing, so a message already shown is kept.
            if (this.audioService.isTrackLoaded()) {
                int duration;
                this.seekBar.setMax(this.audioService.getDuration());
                if (this.titleView == null || this.statusText == null
                        || this.statusText.equals(getString(com.ixlerel.dev14664.app134629.R.string.no_track))) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int pos = this.audioService.getCurrentPosition();
                if (pos != -1) {
                    this.seekBar.setProgress(pos);
                    setCurrentTime(com.ixlerel.dev14664.app134629.TimeFormat.format(pos));
                } else {
                    this.seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                duration = this.audioService.getDuration();
                // -1 means the duration is unknown and shows 0:00.
                if (duration != -1) {
                    setTotalTime(com.ixlerel.dev14664.app134629.TimeFormat.format(duration));
                } else {
                    setTotalTime("0:00");
                }
                if (this.audioService.isPlaying()) {
                    // The first progress tick; progressRunnable reposts itself while the service
                    // plays.
                    this.seekBar.postDelayed(this.progressRunnable, 1000);
                }
            } else {
                this.seekBar.setProgress(0);
            }
            // A new listener is set on each call. Dragging seeks only while this list plays, but
            // the time label follows the drag either way.
            this.seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(android.widget.SeekBar bar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(com.ixlerel.dev14664.app134629.TimeFormat.format(progress));
                    }
                }

                @Override
                public final void onStartTrackingTouch(android.widget.SeekBar bar) {
                }

                @Override
                public final void onStopTrackingTouch(android.widget.SeekBar bar) {
                }
            });
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Exactly one of play and pause is visible; pause only while playing and the service holds
        // this list.
        boolean show;
        if (playing && isPlayingCurrentPlaylist()) {
            show = true;
        } else {
            show = false;
        }
        if (this.playButton == null) {
            this.playButton = (android.widget.ImageButton) findViewById(com.ixlerel.dev14664.app134629.R.id.play);
        }
        if (this.playButton != null) {
            if (show) {
                this.playButton.setVisibility(android.view.View.GONE);
            } else {
                this.playButton.setVisibility(android.view.View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (android.widget.ImageButton) findViewById(com.ixlerel.dev14664.app134629.R.id.pause);
        }
        if (this.pauseButton != null) {
            if (show) {
                this.pauseButton.setVisibility(android.view.View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(android.view.View.GONE);
            }
        }
    }

    private void setTrackTitle(String title) {
        // statusText is recorded before the view lookup, so the saved state holds the text even
        // when the view is missing.
        this.statusText = title;
        if (this.titleView == null) {
            this.titleView = (android.widget.TextView) findViewById(com.ixlerel.dev14664.app134629.R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        // Checks the submenu entries that match the stored modes each time the menu is shown.
        android.view.MenuItem item = menu.findItem(com.ixlerel.dev14664.app134629.R.id.shuffle_mode);
        if (item != null) {
            android.view.SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                android.view.MenuItem subItem =
                        subMenu.findItem(
                                getShuffleMode() == com.ixlerel.dev14664.app134629.Playlist.ShuffleMode.SEQUENTIAL
                                        ? com.ixlerel.dev14664.app134629.R.id.shuffle_mode_off
                                        : com.ixlerel.dev14664.app134629.R.id.shuffle_mode_on
                        );
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(com.ixlerel.dev14664.app134629.R.id.repeat_mode);
        if (item != null) {
            android.view.SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                // Defaults to the off entry for any mode outside the three known ones.
                int resId = com.ixlerel.dev14664.app134629.R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case OFF: {
                        resId = com.ixlerel.dev14664.app134629.R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        resId = com.ixlerel.dev14664.app134629.R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        resId = com.ixlerel.dev14664.app134629.R.id.repeat_mode_all;
                        break;
                    }
                    default:
                        break;
                }
                android.view.MenuItem subItem = subMenu.findItem(resId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void applyThemeColors(int primaryColor) {
        // Sets textColor and tintColor and applies them to the controls. primaryColor -1 takes the
        // contrast of the toolbar theme's color, keeping the old textColor when there is no
        // toolbar theme; tintColor comes from getDimmedColor on the theme color and textColor, or
        // equals textColor without a theme.
        if (primaryColor == -1) {
            int theme = ThemeUtils.getAttrResourceId(this, com.ixlerel.dev14664.app134629.R.attr.toolbar_theme);
            if (theme != 0) {
                primaryColor = ThemeUtils.getContrastColor(ThemeUtils.getStyleColor(this, theme));
                this.textColor = primaryColor;
            }
        } else {
            this.textColor = primaryColor;
        }
        this.tintColor = this.textColor;
        int theme = ThemeUtils.getAttrResourceId(this, com.ixlerel.dev14664.app134629.R.attr.toolbar_theme);
        if (theme != 0) {
            this.tintColor = ThemeUtils.getDimmedColor(ThemeUtils.getStyleColor(this, theme), this.textColor);
        }
        android.widget.ImageView imageView = (android.widget.ImageView) findViewById(com.ixlerel.dev14664.app134629.R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.textColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        imageView = (android.widget.ImageView) findViewById(com.ixlerel.dev14664.app134629.R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.textColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        android.widget.TextView textView = (android.widget.TextView) findViewById(com.ixlerel.dev14664.app134629.R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.textColor);
        }
        textView = (android.widget.TextView) findViewById(com.ixlerel.dev14664.app134629.R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.textColor);
        }
        imageView = (android.widget.ImageView) findViewById(com.ixlerel.dev14664.app134629.R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(this.textColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        imageView = (android.widget.ImageView) findViewById(com.ixlerel.dev14664.app134629.R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(this.textColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        // Shuffle and repeat start with the dimmed tint; their update methods switch to textColor
        // when active.
        imageView = (android.widget.ImageView) findViewById(com.ixlerel.dev14664.app134629.R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(this.tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        imageView = (android.widget.ImageView) findViewById(com.ixlerel.dev14664.app134629.R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(this.tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        textView = (android.widget.TextView) findViewById(com.ixlerel.dev14664.app134629.R.id.time_total);
        if (textView != null) {
            textView.setTextColor(this.textColor);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a running metadata fetch and drops the pending item and the service reference
        // before the superclass tears down.
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        // The blink timer reposts itself on the main thread until it is stopped.
        if (this.blinkTimer != null) {
            this.blinkTimer.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Handles toolbar actions; entries not marked handled also go to the superclass.
        boolean handled = false;
        String shareMessage;
        switch (item.getItemId()) {
            case com.ixlerel.dev14664.app134629.R.id.refresh: {
                // Saves the scroll position before the expansion replaces the list.
                saveListState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case com.ixlerel.dev14664.app134629.R.id.goto_current_track: {
                // Scrolls to the service's current track only while it plays this list; otherwise
                // a toast says there is none.
                int currentIndex = isPlayingCurrentPlaylist() ? this.audioService.getPlaylist().getCurrentIndex() : -1;
                if (currentIndex != -1) {
                    this.layoutManager.scrollToPosition(currentIndex);
                } else {
                    android.widget.Toast.makeText(this,
                            com.ixlerel.dev14664.app134629.R.string.no_current_track,
                            android.widget.Toast.LENGTH_LONG
                    ).show();
                }
                handled = true;
                break;
            }
            // The shuffle entries change the mode without a toast and leave handled false, so the
            // superclass also receives them.
            case com.ixlerel.dev14664.app134629.R.id.shuffle_mode_on: {
                setShuffleMode(com.ixlerel.dev14664.app134629.Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case com.ixlerel.dev14664.app134629.R.id.shuffle_mode_off: {
                setShuffleMode(com.ixlerel.dev14664.app134629.Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case com.ixlerel.dev14664.app134629.R.id.repeat_mode_off: {
                // The repeat entries act only with a playlist; without one they fall through to
                // the superclass.
                if (playlist != null) {
                    setRepeatMode(com.ixlerel.dev14664.app134629.Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case com.ixlerel.dev14664.app134629.R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(com.ixlerel.dev14664.app134629.Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case com.ixlerel.dev14664.app134629.R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(com.ixlerel.dev14664.app134629.Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case com.ixlerel.dev14664.app134629.R.id.share: {
                // Share text comes from the service's now-playing text when a track is loaded,
                // with a local path appended; otherwise from the list's current item; and as a
                // last resort from the app name.
                shareMessage = "";
                if (this.audioService != null && this.audioService.isTrackLoaded()) {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0) {
                        // The no_track text is not shared and leaves the message empty.
                        if (!title.equals(getString(com.ixlerel.dev14664.app134629.R.string.no_track))) {
                            shareMessage = getString(com.ixlerel.dev14664.app134629.R.string.listening_to, title);
                        }
                    }
                    com.ixlerel.dev14664.app134629.AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isLocal()) {
                        if (shareMessage.length() > 0) {
                            shareMessage = shareMessage + " ";
                        }
                        shareMessage = shareMessage + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    shareMessage = describeTrack(this.playlist.getCurrentItem());
                }
                if (shareMessage.length() == 0) {
                    shareMessage = getString(com.ixlerel.dev14664.app134629.R.string.listening_to, AppNameHelper.getAppName(this, sourceId));
                }
                android.content.Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case com.ixlerel.dev14664.app134629.R.id.stop: {
                if (this.audioService != null) {
                    startService(new android.content.Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
        }
        if (handled) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, java.lang.String[] permissions, int[] grantResults) {
        // Same code-to-sound-type mapping as requestStoragePermission. A denied or empty result
        // does nothing.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.permissionTrackIndex, android.media.RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.permissionTrackIndex, android.media.RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.permissionTrackIndex, android.media.RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // The pending request is cleared for every code, including those passed to the superclass.
        this.permissionRequestCode = -1;
        this.permissionTrackIndex = -1;
    }
}
