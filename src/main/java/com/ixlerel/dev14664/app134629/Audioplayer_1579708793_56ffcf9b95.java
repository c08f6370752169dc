/*
 * Turns row taps, transport buttons and menu choices on an audio playlist screen into intents and
 * calls for a bound playback service and a bound download-cache service. onCreate builds the
 * playlist from resource arrays or takes it from a playlist manager service, which loads, expands
 * and saves lists and answers by local broadcast. onStart binds both services and registers the
 * local receivers, and onStop may save the list, then unbinds and unregisters. Service broadcasts
 * drive the seek bar, times, title and buttons, and these paths share the playlist field and
 * service references. A background CacheSyncTask reconciles cache entries with files and playback.
 */
package com.ixlerel.dev14664.app134629;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own listener: the PlaylistAdapter made in refreshPlaylistView reports row
 * taps and row menus here, and onClick serves the six transport and mode buttons wired in
 * onCreate.
 */
public class Audioplayer_1579708793_56ffcf9b95 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.OnTrackMenuListener {

    private static boolean loggingEnabled = true;
    /**
     * Static, so one checker serves every instance of this screen; isParentReachable asks it with
     * the key "material".
     */
    private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();

    /**
     * -1 means unset. onCreate fills it from AppNameHelper.getSourceId; it is also passed to
     * AppNameHelper.getAppName for share texts.
     */
    int sourceId = -1;
    /**
     * Ringtone kind waiting on a permission: 1 ringtone, 2 notification, 3 alarm, or -1 for none.
     * It doubles as the storage permission request code, so onRequestPermissionsResult learns the
     * kind from requestCode.
     */
    private int pendingRingtoneType = -1;
    /**
     * Playlist index of the track waiting on a permission, -1 for none; it is cleared together
     * with pendingRingtoneType once the request is answered, cancelled or carried out.
     */
    private int pendingItemId = -1;
    /**
     * Local broadcasts stay inside this app's process; the receivers registered in onStart go
     * through this instance and are removed from it in onStop.
     */
    private LocalBroadcastManager localBroadcastManager;
    private PlayerType playerType = PlayerType.STREAM;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Null until onServiceConnected runs and again after onDestroy; nearly every use is guarded by
     * a null check because binding is asynchronous and may not have completed when a tap arrives.
     */
    private AudioService audioService;
    /**
     * audioServiceBound turns true once connected, while audioServiceBinding turns true at the
     * bindService call, so onStart does not bind a second time while a connection is still
     * pending.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries the service through serviceReference; the null checks that follow
            // cover a reference that yields null.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            audioServiceBound = true;

            // Controls are redrawn before the playlist is reconciled below, so the seek bar and
            // title show whatever the service was already doing.
            refreshControls();

            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }

            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();

                // Three cases: the service holds a non-empty copy of the same list, so the
                // activity adopts the service's object and the adapter follows; it holds nothing
                // or an empty list, so it is given ours; or it holds a different non-empty list,
                // which is left alone.
                if (currentPlaylist != null && currentPlaylist.size() != 0) {
                    if (playlist.isSameList(currentPlaylist)) {
                        playlist = currentPlaylist;
                        audioService.errorCount = 0;
                        audioService.setResumeOnLoad(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    audioService.setResumeOnLoad(false);
                }

                // A track asked for through the launch intent's AutoPlayTrack extra plays once and
                // is consumed by resetting to -1, so a later reconnection does not start it again;
                // otherwise a pending auto-play starts the first track.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else {
                    if (pendingAutoPlay) {
                        playTrackAt(0);
                        pendingAutoPlay = false;
                    }
                }
            }

            updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg1) {
            // Only the flag is cleared; the audioService reference stays until onDestroy, so code
            // behind the null checks can still reach the old object.
            audioServiceBound = false;
        }
    };
    /**
     * At most one cache sync is kept: syncCache cancels the previous task before starting a new
     * one, and onStop cancels whatever is left.
     */
    private CacheSyncTask pendingTask;
    private AudioCacheService audioCacheService;

    private boolean cacheServiceBound;
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheServiceBound = true;

            // The file name is set and this screen's own cache file merged in before syncCache
            // runs, so the first sync works on the merged entries.
            audioCacheService.setCurrentFileName("audio_cache.dat");
            audioCacheService.loadAndMerge("Audioplayer_1579708793_56ffcf9b95_cache.dat");
            syncCache();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg1) {
            cacheServiceBound = false;
            pendingRequest = null;
        }
    };
    /**
     * One Toast is kept and given new text by showToast, so a new shuffle or repeat message
     * replaces the one on screen.
     */
    private Toast toast = null;
    /**
     * Set from onToolbarSwatchReady and painted behind the music controls.
     */
    private int toolbarColor;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; it is saved in
     * the instance state and compared with the no_track string to decide whether a title may be
     * overwritten or blanked.
     */
    private String statusText;
    /**
     * applyThemeColors replaces it only when an accent is given or the toolbar theme resolves. It
     * is shared by activeColor and iconColor until then.
     */
    private int activeColor = 0xDFFFFFFF;
    /**
     * Color of the shuffle and repeat icons when their mode is off; applyThemeColors derives it
     * from the toolbar theme and activeColor, and the icon updaters switch to activeColor when a
     * mode is on.
     */
    private int iconColor = 0xDFFFFFFF;
    // Toggles the visibility of the current time while playback is paused.
    private BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (timeCurrentView != null) {
                if (blinkVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                // blinkVisible starts false, so the first run after start hides the time, the
                // second shows it, and so on; stopTimeBlink makes it visible again when blinking
                // ends.
                blinkVisible = !blinkVisible;
            }
        }
    });
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    // Updates the seek bar and current time once a second while playing.
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getCurrentPosition();

                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormat.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }

                    // The runnable reposts itself only while the service reports playing, so
                    // pausing or stopping ends the loop; refreshControls starts it again.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };
    /**
     * The three text views are looked up lazily by their setters; onStop clears trackTitleView so
     * it is found again, and a null trackTitleView also lets refreshControls replace the title
     * with the service's now-playing text.
     */
    private TextView trackTitleView;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    /**
     * Root of the track info dialog, inflated in onCreateDialog; updateTrackInfoViews fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View infoDialogView;
    /**
     * Scroll offset of the info dialog, saved only while the dialog is showing and restored after
     * recreation; new info resets it to 0.
     */
    int infoScrollY;
    private boolean retainingConfig;
    protected RecyclerView trackList;
    /**
     * Values shown by the track info dialog; all are written to the instance state so the dialog
     * can be rebuilt with the same text after recreation.
     */
    String trackInfoTitle;
    /** The item's own title, beside the title its tags give. */
    String trackInfoItemTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * Multi-line status, listener and bitrate summary built by setTrackInfo for live streams,
     * empty for other tracks.
     */
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Each flag gates one context menu entry and its handling in onContextItemSelected;
     * showShareMenu gates the toolbar share action.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareMenu = true;
    /**
     * Item whose details are being fetched; it is parcelled into the instance state, and a
     * restored value makes onCreate ask for the playlist with a maximum age of 0.
     */
    AudioItem pendingItem;
    /**
     * Running fetch for pendingItem, kept so cancelling the progress dialog or destroying the
     * activity can cancel it.
     */
    MetadataTask metadataTask;
    /**
     * Whether the playlist can be refreshed from its sources; when false the refresh item is
     * removed from the options menu.
     */
    private boolean refreshNeeded;
    /**
     * Set when startRefreshAnimation runs before the options menu exists; onCreateOptionsMenu then
     * starts the spinner that was asked for.
     */
    private boolean progressRequested;
    private MenuItem refreshMenuItem;
    /**
     * Created on the thread that constructs the activity, so runnables posted to it run on the
     * main thread, where views and dialogs must be touched.
     */
    private final Handler handler = new Handler();
    boolean showingTrackInfo;
    /**
     * Ids of the managed dialogs created in onCreateDialog and prepared in onPrepareDialog.
     */
    private final static int dialogTrackInfo = 2;
    private final static int dialogGettingTrackInfo = 3;
    /**
     * Address of a live stream whose info page failed to load; differsFromFailedStream uses it to
     * skip fetching again. Declared volatile, so a write made on another thread is seen by the
     * main thread.
     */
    volatile String failedStreamUrl;
    private Playlist playlist;
    /**
     * True when the track type resources call for the playlist manager to expand the list; it
     * decides whether a refresh item is offered, whether onRestart reloads and whether onStop
     * saves.
     */
    private boolean playlistExpandable;
    /**
     * Track index from the launch intent to play once the service and playlist are both ready, -1
     * for none.
     */
    private int autoPlayTrack = -1;
    private boolean pendingAutoPlay;
    /**
     * Keys in the activity's private preferences written by saveListPosition; LIST_INDEX is also
     * read back by restoreListPosition.
     */
    private static final String TRACKLIST_INDEX = "currentTrack";
    private static final String LIST_INDEX = "listIndex";
    private int displayRotation = -1;
    private AudioCache pendingRequest;
    private boolean blinkVisible = false;
    protected LinearLayoutManager trackLayoutManager;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1579708793_56ffcf9b95_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 is the system write-settings screen opened by
        // requestWriteSettingsPermission. The user can come back without granting, so the
        // permission is checked again; if granted, the parked sound choice goes on through
        // setAudioAsSound, which may still ask for storage permission, and if not, it is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingItemId != -1) {
                    setAudioAsSound(pendingRingtoneType, pendingItemId);
                }
            } else {
                pendingRingtoneType = -1;
                pendingItemId = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The service gets this activity's playlist before the play intent, so the
                // TRACK_INDEX extra indexes the same list; with no playlist the index falls back
                // to 0.
                audioService.setPlaylist(playlist);
                audioService.errorCount = 0;

                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                serviceIntent.putExtra("com.ixlerel.dev14664.app134629.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                serviceIntent.putExtra("com.ixlerel.dev14664.app134629.extra.PLAYER_TYPE", 0);
                startService(serviceIntent);

                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                startService(serviceIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(serviceIntent);
            }
        } else if (id == R.id.prev) {
            // Previous and next go through the service only while it plays this list. Otherwise
            // only the local cursor moves and the rows are redrawn to show it, without starting
            // playback.
            if (isPlayingCurrentPlaylist()) {
                Intent serviceIntent = new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass());
                startService(serviceIntent);
            } else if (playlist != null) {
                playlist.previous();

                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent serviceIntent = new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass());
                startService(serviceIntent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);

                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Any mode other than SEQUENTIAL counts as on, so a tap turns it back to SEQUENTIAL.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeat = getRepeatMode();

            // Each tap advances one step in the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
            // with a toast naming the new mode.
            switch (repeat) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu item ids carry the playlist position given in onCreateTrackContextMenu, and the
        // group id selects the action; an id of -1 carries no position and goes to the base class.
        int id = item.getItemId();
        if (id == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();

        // Group 6 asks for track info: the item is remembered and the progress dialog shown, and
        // onPrepareDialog then starts the fetch for it.
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem trackInfoItem = playlist.getItem(id);
                if (trackInfoItem != null) {
                    pendingItem = trackInfoItem;
                    showDialog(dialogGettingTrackInfo);
                }
            }
            return true;
        }

        switch (groupId) {
            // Groups 1, 2 and 3 set the track as ringtone, notification or alarm sound. Without
            // permission to write system settings, the choice is parked and the settings screen
            // offered, and onActivityResult resumes it.
            case 1:
                if (showRingtoneOption) {
                    if (canWriteSettings()) {
                        setAudioAsSound(1, id);
                    } else {
                        requestWriteSettingsPermission(1, id);
                    }
                }
                break;
            case 2:
                if (showNotificationOption) {
                    if (canWriteSettings()) {
                        setAudioAsSound(2, id);
                    } else {
                        requestWriteSettingsPermission(2, id);
                    }
                }
                break;
            case 3:
                if (showAlarmOption) {
                    if (canWriteSettings()) {
                        setAudioAsSound(3, id);
                    } else {
                        requestWriteSettingsPermission(3, id);
                    }
                }
                break;
            case 4:
                if (showShareOption) {
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem shareItem = playlist.getItem(id);
                        if (shareItem != null) {
                            String desc = buildTrackDescription(shareItem);

                            // If the built description comes back empty, the share text names the
                            // app instead.
                            if (desc.length() == 0) {
                                desc = getString(R.string.listening_to, AppNameHelper.getAppName(this, sourceId));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, desc);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Group 11 skips live streams and items that are not downloadable. The play intent it
            // prepares carries the track index, playlist id, manager prefix, title and a second
            // PendingIntent that reloads the saved playlist file, so the service can rebuild the
            // list without this screen.
            case 11:
                // Download the selected track and play it when done.
                if (playlist != null) {
                    AudioItem downloadTrackItem = playlist.getItem(id);

                    if (downloadTrackItem != null && downloadTrackItem.isDownloadable()
                            && !downloadTrackItem.type.isLiveStream()) {
                        // Fresh request codes from RequestCodes.next keep the two PendingIntents
                        // apart, since the system matches PendingIntents with equal intents and
                        // equal request codes to one another.
                        int requestID = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = downloadTrackItem.title;

                        Intent playIntent = new Intent("com.ixlerel.dev14664.app134629.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev14664.app134629.extra.TRACK_INDEX", id);
                        playIntent.putExtra("com.ixlerel.dev14664.app134629.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev14664.app134629.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev14664.app134629.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1579708793_56ffcf9b95_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev14664.app134629.extra.TITLE", title);
                        }

                        Intent loadIntent = Audioplayer_1579708793_56ffcf9b95_PlaylistManager.loadIntent(this,
                                "Audioplayer_1579708793_56ffcf9b95_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev14664.app134629.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                        PendingIntent pendingIntent = PendingIntent.getService(this, requestID, playIntent, 0);

                        if (pendingIntent != null) {
                            // When the cache service is bound it is called directly; otherwise it
                            // is started with a DOWNLOAD intent carrying the same address,
                            // auto-play flag and PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.download(downloadTrackItem.uri, false, true, pendingIntent);
                            } else {
                                Intent serviceIntent = new Intent("com.ixlerel.dev14664.app134629.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI",
                                        downloadTrackItem.uri);
                                serviceIntent.putExtra("com.ixlerel.dev14664.app134629.extra.AUTOPLAY", true);
                                serviceIntent.putExtra("com.ixlerel.dev14664.app134629.extra.AUTOPLAY_INTENT",
                                        pendingIntent);
                                startService(serviceIntent);
                            }

                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                // Queue download for given track.
                if (playlist != null) {
                    AudioItem downloadTrackItem = playlist.getItem(id);

                    // Same filter as group 11; with the cache service unbound, the download is
                    // queued by starting the service with AUTOPLAY false, otherwise queueDownload
                    // is called directly.
                    if (downloadTrackItem != null && downloadTrackItem.isDownloadable()
                            && !downloadTrackItem.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev14664.app134629.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI", downloadTrackItem.uri);
                            intent.putExtra("com.ixlerel.dev14664.app134629.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.queueDownload(downloadTrackItem.uri);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; without it the choice does nothing.
                if (playlist != null && audioCacheService != null) {
                    AudioItem cancelItem = playlist.getItem(id);

                    if (cancelItem != null) {
                        audioCacheService.cancelDownload(cancelItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                // Play the selected track.
                playTrackAt(id);

                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Currently playing here means the service holds this same list and the chosen row is
            // its current index; any other row is ignored.
            case 16:
                // Pause the selected track, but only if currently playing.
                if (audioService != null && playlist != null
                        && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.errorCount = 0;
                    audioService.setResumeOnLoad(false);

                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            case 17:
                // Stop the selected track, but only if currently playing.
                if (audioService != null && playlist != null
                        && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                    audioService.errorCount = 0;
                    audioService.setResumeOnLoad(false);

                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            case 18:
                // Reset the position of the selected track.
                if (audioService != null && playlist != null) {
                    boolean changed = false;

                    // On the current track of the playing list, the player seeks to 0 and the
                    // cache's stored value for the track is zeroed; on any other row only that
                    // stored value is zeroed, which needs the cache service. Rows redraw only when
                    // one of these happened.
                    if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                        audioService.errorCount = 0;
                        audioService.setResumeOnLoad(false);
                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            audioCacheService.setItemValue(playlist.getUri(id), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemValue(playlist.getUri(id), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Remove the previously downloaded track.
                if (playlist != null) {
                    AudioItem removeItem = playlist.getItem(id);

                    if (removeItem != null) {
                        // Deletes directly when the cache service is bound, otherwise starts it
                        // with a DELETE intent for the same address.
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev14664.app134629.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev14664.app134629.extra.FROM_URI", removeItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteCachedFile(removeItem.uri);
                        }
                    }
                }
                break;
            // Unknown groups fall through to the base class; handled ones return true below.
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before onStart registers receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1579708793_56ffcf9b95_activity_title);

        // The music control bar sits in a ViewStub and is inflated here from music_controls; if
        // inflation yields nothing the stub is hidden.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // The inflated root keeps the id it has in music_controls.
            musicControls.setInflatedId(View.NO_ID);

            View inflated = musicControls.inflate();
            if (inflated == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        // Buttons are looked up only when not already found, and each one present sends its clicks
        // to onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        trackList = ((RecyclerView) findViewById(R.id.recycler));
        // Fixed size lets the RecyclerView skip relayout of itself when the adapter contents
        // change.
        trackList.setHasFixedSize(true);
        trackLayoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(trackLayoutManager);

        // Kept if already set; otherwise read once from AppNameHelper.
        if (sourceId == -1) {
            sourceId = AppNameHelper.getSourceId(this);
        }

        // autoRefresh turns true when a track info fetch was cut short by recreation; it, or an
        // open info dialog, makes the playlist load ask for a maximum age of 0 instead of the
        // usual 86,400,000 ms (24 hours).
        boolean autoRefresh = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            failedStreamUrl = savedInstanceState.getString("LastBad7Html");

            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                autoRefresh = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoItemTitle = savedInstanceState.getString("TrackInfoItemTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The saved status text is shown again at once, before any service broadcast arrives.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the intent has no AutoPlayTrack extra.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = false;

        // With no playlist held by the manager, an expandable list is loaded from its saved file
        // through the manager and arrives later by broadcast, while a plain list is built here at
        // once from the four resource arrays.
        if (!Audioplayer_1579708793_56ffcf9b95_PlaylistManager.hasPlaylist(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1579708793_56ffcf9b95_track_types,
                    R.array.Audioplayer_1579708793_56ffcf9b95_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                long maxAge = 86400000L;
                if (showingTrackInfo || autoRefresh) {
                    maxAge = 0L;
                }
                loadPlaylist(maxAge);
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Audioplayer_1579708793_56ffcf9b95/playlist_1";
                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this,
                        R.array.Audioplayer_1579708793_56ffcf9b95_track_files,
                        R.array.Audioplayer_1579708793_56ffcf9b95_track_titles,
                        R.array.Audioplayer_1579708793_56ffcf9b95_track_descriptions,
                        R.array.Audioplayer_1579708793_56ffcf9b95_track_types);
                resourceBuilder.source = Playlist.Source.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                // The class name serves as the playlist id, and name, source and modes come from
                // this screen, the same values expandPlaylist seeds the manager with.
                resourceBuilder.id = getClass().getName();
                playlist = resourceBuilder.build();

                refreshPlaylistView();
            }
        } else {
            // A recreated or reopened screen shows the list its manager holds.
            playlist = Audioplayer_1579708793_56ffcf9b95_PlaylistManager.getCurrentPlaylist();
            refreshPlaylistView();

            // Only a fresh start recomputes expandability; a recreated screen keeps the values
            // restored from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1579708793_56ffcf9b95_track_types,
                        R.array.Audioplayer_1579708793_56ffcf9b95_track_files);
                refreshNeeded = playlistExpandable;
            }

            // An expansion still running in the manager shows the refresh spinner, or asks for it
            // until the menu exists.
            if (Audioplayer_1579708793_56ffcf9b95_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // With sourceId still -1 the colors come from the toolbar theme. With it set, -1 itself
        // becomes the active color, which as an ARGB int is 0xFFFFFFFF, opaque white, until
        // onToolbarSwatchReady passes an accent.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Managed dialogs are created once per id and reused by showDialog until removeDialog
        // discards them, while onPrepareDialog runs on each showing.
        switch (id) {
            case dialogTrackInfo:
                LayoutInflater li = LayoutInflater.from(this);
                infoDialogView = li.inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(infoDialogView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Both OK and cancel clear showingTrackInfo, so a later save does
                                // not record the dialog as open.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case dialogGettingTrackInfo:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the fetch and removes the dialog,
                        // so the next request builds a fresh one; once the fetch is done
                        // metadataTask is null and nothing happens here.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingItem = null;
                            removeDialog(dialogGettingTrackInfo);
                        }
                    }
                });

                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share action is pinned to the toolbar with its own icon, or removed entirely.
        if (showShareMenu) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only when the list can be refreshed; a spinner asked for before
        // the menu existed starts now.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressRequested) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        // Cancels a track info fetch still running and drops its item before the screen goes away.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        pendingItem = null;
        audioService = null;
        // The blinker reposts itself on the main thread until it is stopped.
        if (blinker != null) {
            blinker.stop();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Shuffle choices leave handled false, so the base class also receives them; repeat
        // choices count as handled only when a playlist exists.
        switch (item.getItemId()) {
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.refresh:
                // The scroll position is saved first because the expanded list arrives later by
                // broadcast and refreshPlaylistView restores the position from preferences.
                saveListPosition();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                handled = true;
                break;
            case R.id.goto_current_track:
                // The current track comes from the service's playlist and only while the service
                // plays this list; otherwise a toast reports there is none.
                int currentIndex = isPlayingCurrentPlaylist() ? audioService.getPlaylist().getCurrentIndex() : -1;
                if (currentIndex != -1) {
                    trackLayoutManager.scrollToPosition(currentIndex);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                }

                handled = true;
                break;
            case R.id.share:
                String desc = "";

                // With a track loaded, the service's now-playing text is used unless it is empty
                // or the no_track text, and a remote item's address is appended after a space.
                // Without one, the local current item is described, and with nothing at all the
                // share text names the app.
                if (audioService != null && audioService.isTrackLoaded()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0
                            && !nowPlayingText.equals(getString(R.string.no_track))) {
                        desc = getString(R.string.listening_to, nowPlayingText);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (desc.length() > 0) {
                            desc += " ";
                        }

                        desc += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    desc = buildTrackDescription(playlist.getCurrentItem());
                }

                if (desc.length() == 0) {
                    desc = getString(R.string.listening_to, AppNameHelper.getAppName(this, sourceId));
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, desc);
                startActivity(sendIntent);

                handled = true;
                break;
            default:
                break;
        }

        if (handled) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The scroll position, player state and current index are saved whenever the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // For track info the views are filled from the fields; for the progress dialog the fetch
        // for pendingItem starts here, since this runs on every showing.
        switch (id) {
            case dialogTrackInfo:
                updateTrackInfoViews();
                break;
            case dialogGettingTrackInfo:
                final AudioItem item = pendingItem;
                if (item != null) {
                    // Live streams use LiveMetadataTask; an address that matches the failed one
                    // opens the dialog at once with the metadata ShoutcastMetadata.empty()
                    // returns.
                    if (item.type.isLiveStream()) {
                        // A page that failed before is not fetched again.
                        if (differsFromFailedStream(item.uri)) {
                            pendingItem = item;
                            LiveMetadataTask liveTask = new LiveMetadataTask(new Audioplayer_1579708793_56ffcf9b95_TrackInfoMetadataListener(this, item));
                            metadataTask = liveTask;
                            liveTask.execute(item.uri);
                            return;
                        }

                        showTrackInfo(item, ShoutcastMetadata.empty());
                        return;
                    }

                    pendingItem = item;
                    Audioplayer_1579708793_56ffcf9b95_TrackInfoLoadListener tagListener = new Audioplayer_1579708793_56ffcf9b95_TrackInfoLoadListener(this, item);

                    // Assets are opened as file descriptors under the playlist folder: folder
                    // "audio" and uri "a.mp3" give "audio/a.mp3", while a null or empty folder
                    // leaves "a.mp3". Other items are read from their uri by RemoteMetadataTask.
                    if (item.isAsset()) {
                        AssetMetadataTask assetTask = new AssetMetadataTask(tagListener);
                        metadataTask = assetTask;
                        try {
                            String uri = item.uri;
                            String folder = playlist.folder;
                            String name = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            assetTask.execute(getAssets().openFd(name));
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                // The dialog change is posted because this runs inside the
                                // dialog's preparation, before showDialog has finished.
                                handler.post(new Audioplayer_1579708793_56ffcf9b95_TrackInfoRunnable(this, item));
                            }
                            return;
                        }
                    }

                    RemoteMetadataTask remoteTask = new RemoteMetadataTask(tagListener);
                    metadataTask = remoteTask;
                    remoteTask.execute(item.uri);
                    return;
                }

                // With no pending item, the error runnable is posted instead of starting a fetch.
                if (handler != null) {
                    handler.post(new Audioplayer_1579708793_56ffcf9b95_TrackInfoErrorRunnable(this));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int id;
        Playlist.RepeatMode repeat;

        // The radio items in the shuffle and repeat submenus are checked from the current modes
        // each time the menu is shown; an unexpected repeat value checks the off item.
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu submenu = shuffleMenu.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode shuffle = this.getShuffleMode();

                if (shuffle == Playlist.ShuffleMode.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                } else {
                    id = R.id.shuffle_mode_on;
                }

                MenuItem item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu submenu = repeatMenu.getSubMenu();
            if (submenu != null) {
                repeat = this.getRepeatMode();

                switch (repeat) {
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                }

                MenuItem item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1, 2 and 3 are the ringtone kinds used by setAudioAsSound, mapped here to
        // RingtoneManager types; 3 becomes TYPE_ALARM, whose value is 4. A denied or empty result
        // only clears the pending choice.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundFromItem(pendingItemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundFromItem(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundFromItem(pendingItemId, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRingtoneType = -1;
        pendingItemId = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For an expandable list the stored manager status decides: EXPANDED expands again from
        // the sources, SAVED reloads the file with a 24-hour maximum age, and any other status
        // does nothing.
        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus status = Audioplayer_1579708793_56ffcf9b95_PlaylistManager.readStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = 86400000L;
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a pending item is written, so a finished fetch leaves no key and onCreate restores
        // null.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", failedStreamUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is read only while it is showing; otherwise onCreate gets the
        // default 0.
        if (showingTrackInfo) {
            if (infoDialogView != null) {
                View scrollView = infoDialogView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    infoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", infoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoItemTitle", trackInfoItemTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressRequested);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read again from the preferences on each start.
        playerType = PodcastPreferences.getPlayerType(this);

        // The binding flag is raised before bindService so a repeated onStart before the
        // connection arrives does not bind again.
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;

            Intent serviceIntent = new Intent("com.ixlerel.dev14664.app134629.audio.action.START", null,
                    this, AudioService.class);
            serviceIntent.putExtra("com.ixlerel.dev14664.app134629.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound) {
            // Started as well as bound, the cache service outlives the unbind in onStop, so a
            // download goes on while the screen is away.
            startService(new Intent("com.ixlerel.dev14664.app134629.AudioCache.action.START", null, this, AudioCacheService.class));
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }

        // Receivers are registered only when their field is null, and onStop unregisters and nulls
        // them, so each start-stop cycle registers each receiver once.
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev14664.app134629.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev14664.app134629.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.ixlerel.dev14664.app134629.AudioCache.broadcast.LOADED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(audioCacheReceiver, intentFilter);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev14664.app134629.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev14664.app134629.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev14664.app134629.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev14664.app134629.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev14664.app134629.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev14664.app134629.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev14664.app134629.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // The service may not be bound yet; onServiceConnected refreshes the controls again when
        // it is.
        refreshControls();
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable list not yet saved by the manager is saved before the screen stops.
        if (playlistExpandable && !Audioplayer_1579708793_56ffcf9b95_PlaylistManager.isSaved(this)) {
            savePlaylist();
        }

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        // Unbinding resets both bind flags, so the next onStart binds again. A bind still waiting
        // for its connection is unbound too.
        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        // With the receivers gone, no broadcasts reach this screen while stopped; refreshControls
        // in onStart brings the controls up to date on return.
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }

        if (audioCacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // The title view and seek bar are looked up again after a restart; a null title view also
        // lets refreshControls set the title from the service.
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner and any pending spinner request.
        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int accentColor) {
        // A swatch of -1 leaves the bar color as it is; the accent goes to applyThemeColors either
        // way.
        if (swatchColor != -1) {
            toolbarColor = swatchColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(accentColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void onTrackItemClicked(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }

        playTrackAt(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        // Each entry's id is the row position and its group the action for onContextItemSelected:
        // 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share. The ringtone entry needs
        // telephony, and an invalid position adds nothing.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (showRingtoneOption && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (showNotificationOption) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (showAlarmOption) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (showShareOption) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    private void setTrackTitle(String status) {
        // The text is recorded even when the view cannot be found, so the saved state and later
        // comparisons still see it.
        statusText = status;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }
    }

    private void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    private void updatePlayPauseButtons(boolean isAudioActive) {
        // Exactly one of play and pause ends visible: pause only when the caller reports active
        // audio and the service plays this list.
        boolean isPlaying = isAudioActive && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void showToast(String message) {
        // Null or empty messages show nothing; the single Toast is created on first use and given
        // new text afterwards.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Returns "audio_event": "Audio" lower-cased, then "_" and "event".
     */
    private static String getEventName() {
        String activityType = "Audio";
        return activityType.toLowerCase() + "_" + "event";
    }

    /**
     * Maps RingtoneManager types to display names for messages; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        int nameResId;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                nameResId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(nameResId);
    }

    private void loadPlaylist(long maxAgeMillis) {
        // The manager gets the file name and maximum age; its answer arrives by broadcast, where
        // PlaylistManagerReceiver adopts a loaded list and a PLAYLIST_NOT_LOADED answer starts
        // expandPlaylist.
        Intent serviceIntent = new Intent("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1579708793_56ffcf9b95_PlaylistManager.class);
        serviceIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME",
                "Audioplayer_1579708793_56ffcf9b95_playlist.json");
        serviceIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(serviceIntent);
    }

    private void expandPlaylist() {
        Intent serviceIntent = new Intent("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1579708793_56ffcf9b95_PlaylistManager.class);

        // An empty list with this screen's name, id, source and modes is set on the manager before
        // the expand intent starts; the intent passes the four resource array ids and asks for a
        // save when done.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Audioplayer_1579708793_56ffcf9b95/playlist_1";
        builder.source = Playlist.Source.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();

        Audioplayer_1579708793_56ffcf9b95_PlaylistManager.setCurrentPlaylist(builder.build());

        serviceIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1579708793_56ffcf9b95_track_files);
        serviceIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1579708793_56ffcf9b95_track_titles);
        serviceIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1579708793_56ffcf9b95_track_descriptions);
        serviceIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1579708793_56ffcf9b95_track_types);
        serviceIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME",
                "Audioplayer_1579708793_56ffcf9b95_playlist.json");
        serviceIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(serviceIntent);

        // The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
        startRefreshAnimation();
    }

    private void savePlaylist() {
        Intent serviceIntent = new Intent("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1579708793_56ffcf9b95_PlaylistManager.class);

        serviceIntent.putExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.FILENAME",
                "Audioplayer_1579708793_56ffcf9b95_playlist.json");

        // The manager is given the current list before the SAVE intent, so that list is the one
        // written.
        Audioplayer_1579708793_56ffcf9b95_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    private void refreshPlaylistView() {
        if (trackList == null) {
            return;
        }

        // The adapter is created once, with this activity as its listeners; later calls only swap
        // in the current playlist.
        if (trackList.getAdapter() == null) {
            trackList.setAdapter(new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_audioplayer_1579708793_56ffcf9b95));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // The scroll position comes back first, then a cache sync runs for the list just set on
        // the adapter, then any auto-play.
        restoreListPosition();
        syncCache();

        // Auto-play needs the bound service; before that, onServiceConnected handles it. A
        // requested track plays only if the service is stopped, or paused on another list, so a
        // paused track of this list is not restarted; the request is consumed either way.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean sameList = playlist.isSameList(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() &&
                        !sameList)) {
                    playTrackAt(autoPlayTrack);
                }

                autoPlayTrack = -1;
            } else {
                if (!pendingAutoPlay) {
                    return;
                }

                boolean sameList = playlist.isSameList(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused()
                        && !sameList)) {
                    playTrackAt(0);
                }
            }

            pendingAutoPlay = false;
        }
    }


    /** Clears the fetch state, as the task and its item are done, and the fields of the last track. */
    void clearTrackInfoState() {
        metadataTask = null;
        pendingItem = null;
        // All fields become empty strings rather than null, which updateTrackInfoViews also treats
        // as absent, hiding each section.
        trackInfoTitle = trackInfoItemTitle = trackInfoArtist = trackInfoAlbum = trackInfoYear = "";
        trackInfoShoutcast = trackInfoDescription = "";
    }

    /**
     * Fills the track info dialog's views from the trackInfo fields while it is showing. Each
     * section (artist, album, year, shoutcast, description) shows its heading, divider and text
     * only when its value is non-empty. Otherwise all three are GONE. The title falls back to the
     * item's own title when the tags give none.
     */
    void updateTrackInfoViews() {
        if (showingTrackInfo && infoDialogView != null) {
            TextView textView = (TextView) infoDialogView.findViewById(R.id.title_text);
            if (textView != null) {
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    textView.setText(trackInfoTitle);
                } else if (trackInfoItemTitle != null && trackInfoItemTitle.length() > 0) {
                    textView.setText(trackInfoItemTitle);
                } else {
                    textView.setText(getString(R.string.track_has_no_title));
                }
            }

            View heading = infoDialogView.findViewById(R.id.artist_heading);
            View line = infoDialogView.findViewById(R.id.artist_line);
            TextView text = (TextView) infoDialogView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(trackInfoArtist);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            heading = infoDialogView.findViewById(R.id.album_heading);
            line = infoDialogView.findViewById(R.id.album_line);
            text = (TextView) infoDialogView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(trackInfoAlbum);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            heading = infoDialogView.findViewById(R.id.year_heading);
            line = infoDialogView.findViewById(R.id.year_line);
            text = (TextView) infoDialogView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(trackInfoYear);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            heading = infoDialogView.findViewById(R.id.shoutcast_heading);
            line = infoDialogView.findViewById(R.id.shoutcast_line);
            text = (TextView) infoDialogView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(trackInfoShoutcast);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            heading = infoDialogView.findViewById(R.id.description_heading);
            line = infoDialogView.findViewById(R.id.description_line);
            text = (TextView) infoDialogView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(trackInfoDescription);
                    text.setVisibility(View.VISIBLE);

                    // The saved scroll offset is applied in a posted runnable so it runs after the
                    // new description text has been laid out.
                    final ScrollView scrollView = (ScrollView) infoDialogView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, infoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }
        }
    }

    /** A fresh dialog starts scrolled to the top. */
    void resetTrackInfoLayout() {
        infoScrollY = 0;
    }

    private void setTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
        String shoutcastInfo;

        // Metadata other than the object ShoutcastMetadata.empty() returns adds the song after a
        // blank line: item title "Radio" and song "News" give "Radio", two line separators,
        // "News". The stats text has five lines, starting with online for a non-zero status and
        // offline for 0.
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            String nl = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + nl + nl + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }

            int onlineStatus;
            if (metadata.status != 0) {
                onlineStatus = R.string.metadata_status_online;
            } else {
                onlineStatus = R.string.metadata_status_offline;
            }
            shoutcastInfo = getString(onlineStatus) + nl +
                    getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + nl +
                    getString(R.string.metadata_peak_listeners, metadata.peakListeners) + nl +
                    getString(R.string.metadata_max_listeners, metadata.maxListeners) + nl +
                    getString(R.string.metadata_bitrate, metadata.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastInfo = "";
        }

        trackInfoShoutcast = shoutcastInfo;
        // Artist, album and year are cleared, so their sections stay hidden; the description comes
        // from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    // Keeps the service's playlist in step with a newly loaded copy of the same playlist.
    private void setCurrentPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.checkState();

                // If the service already holds the activity's current object, only the player
                // state is copied. Otherwise a different list is left alone, and for the same list
                // the current track carries over: the service's index if its item still equals the
                // playing item, else the playing item found in the new list by equality, then by
                // address, or -1.
                if (!servicePlaylist.isSameObject(playlist)) {
                    if (!servicePlaylist.isSameList(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index that is not valid in the new list, including -1, leaves the new
                    // list's current index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The new list takes over the service's player state, and the service then
                // switches to it, also when it had no playlist at all.
                newPlaylist.playerState = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.errorCount = 0;
        }
    }

    private void resetSeekBar() {
        // Looked up if missing; puts the bar at 0 and the time at "0:00".
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    private void startTimeBlink() {
        if (blinker != null) {
            blinker.start();
        }
    }

    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    private boolean isCachedFileAvailable(String fileName) {
        // Needs the bound cache service and a non-empty name; the path comes from the service and
        // is checked on disk.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Applies the playback service's state, position, now-playing and error broadcasts to this
     * screen's controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts are ignored while the service holds another list, so they cannot
            // overwrite this screen's controls.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev14664.app134629.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev14664.app134629.extra.PLAYER_TYPE", 0);

                // The state extra must name a PlaybackState constant; Enum.valueOf throws on an
                // unknown name or on null.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // On stop the seek bar and time reset, and the title is blanked unless it
                    // already shows the no_track text.
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        refreshControls();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    default:
                        break;
                }

                // Every state change redraws the rows so their indicators follow playback.
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev14664.app134629.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int newPosition = intent.getIntExtra("com.ixlerel.dev14664.app134629.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(newPosition);
                    setCurrentTime(TimeFormat.format(newPosition));
                }
            } else if ("com.ixlerel.dev14664.app134629.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.NOW_PLAYING_TEXT");

                // A non-empty text arriving while the service is stopped blanks the title unless
                // it shows no_track; an empty or missing text becomes the no_track string.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = getString(R.string.no_track);
                }

                setTrackTitle(nowPlayingText);
            } else if (!"com.ixlerel.dev14664.app134629.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev14664.app134629.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches here, TRACK_CHANGED matching no branch; its message becomes
                // the title when one is attached.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev14664.app134629.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // A download, deletion or newly loaded cache file changes what the rows can show.
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            syncCache();
        }
    }

    private void syncCache() {
        // The old task is cancelled so only the newest sync can trigger a redraw; the new task
        // gets this activity before execute.
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
        pendingTask = new CacheSyncTask();
        pendingTask.activity = this;
        pendingTask.execute();
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!"com.ixlerel.dev14664.app134629.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev14664.app134629.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    // Brings the cache states of the playlist's tracks in line with the files and the player.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by syncCache before execute; the task reads the playlist and changes cache entries
         * through it.
         */
        Audioplayer_1579708793_56ffcf9b95 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean shouldUpdate = false;

            if (currentPlaylist != null && activity.audioCacheService != null) {
                // The cache settings are read once per run.
                boolean cacheEnabled = CacheSettings.isEnabled();
                boolean resumeQueue = CacheSettings.resumeQueue();

                if (activity.audioService != null) {
                    boolean playlistMatch = activity.playlist.isSameList(activity.audioService.getPlaylist());
                    // When the service holds another list, currentItem is the empty item, so no
                    // row counts as current.
                    AudioItem currentItem = playlistMatch ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int itemCount = activity.playlist.size();

                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String currentFileName = item.uri;
                        boolean isCurrent = item.matches(currentItem);

                        if (activity.audioCacheService.hasEntry(currentFileName)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(currentFileName);

                            // Two repairs keep the downloaded flag in line with the disk: a
                            // flagged entry whose file is gone, or with caching off, loses the
                            // flag; an unflagged DOWNLOADED entry gains it when the file is there,
                            // or drops back to NONE otherwise.
                            if (cacheItem.downloaded) {
                                if (!(cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                    activity.audioCacheService.setItemFlag(currentFileName, false);
                                    shouldUpdate = true;
                                }
                            } else if (cacheItem.status == CacheItem.CacheItemState.DOWNLOADED) {
                                if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                    activity.audioCacheService.setItemFlag(currentFileName, true);
                                } else {
                                    activity.audioCacheService.setItemStatus(currentFileName, CacheItem.CacheItemState.NONE);
                                }
                                shouldUpdate = true;
                            }

                            CacheItem.CacheItemState itemStatus = cacheItem.status;

                            // With queue resume on, queued entries are queued again, skipping live
                            // streams and items that are not downloadable. Rows marked PLAYING or
                            // STREAMING that are not the service's current track become STOPPED.
                            if (resumeQueue && itemStatus == CacheItem.CacheItemState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    activity.audioCacheService.queueDownload(item.uri);
                                }
                            } else if ((itemStatus == CacheItem.CacheItemState.PLAYING || itemStatus == CacheItem.CacheItemState.STREAMING)
                                    && (!playlistMatch || !isCurrent)) {
                                activity.audioCacheService.setItemStatus(currentFileName, CacheItem.CacheItemState.STOPPED);
                                shouldUpdate = true;
                            }
                        }

                        // The current row's status follows the service: playing and streaming
                        // gives STREAMING, playing gives PLAYING, paused gives PAUSED, and any
                        // other state leaves the row as it is.
                        if (playlistMatch && isCurrent) {
                            CacheItem.CacheItemState newStatus;

                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    newStatus = CacheItem.CacheItemState.STREAMING;
                                } else {
                                    newStatus = CacheItem.CacheItemState.PLAYING;
                                }
                            } else {
                                if (!activity.audioService.isPaused()) {
                                    continue;
                                }
                                newStatus = CacheItem.CacheItemState.PAUSED;
                            }

                            activity.audioCacheService.setItemStatus(currentFileName, newStatus);
                            shouldUpdate = true;
                        }
                    }
                } else {
                    // With no service bound only the downloaded-flag repairs run, and each repair
                    // marks the result for a redraw.
                    int itemCount = activity.playlist.size();

                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String currentFileName = item.uri;

                        if (activity.audioCacheService.hasEntry(currentFileName)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(currentFileName);

                            if (cacheItem.downloaded) {
                                if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                    continue;
                                }
                                activity.audioCacheService.setItemFlag(currentFileName, false);
                            } else {
                                if (cacheItem.status != CacheItem.CacheItemState.DOWNLOADED) {
                                    continue;
                                }

                                if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                    activity.audioCacheService.setItemFlag(currentFileName, true);
                                } else {
                                    activity.audioCacheService.setItemStatus(currentFileName, CacheItem.CacheItemState.NONE);
                                }
                            }

                            shouldUpdate = true;
                        }
                    }
                }
            }

            // True when any entry changed, boxed as the task's Object result.
            return shouldUpdate;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean shouldUpdate = (Boolean) result;

            // A cancelled run or one without changes does not redraw.
            if (!isCancelled() && shouldUpdate && activity.trackList != null) {
                RecyclerView.Adapter adapter = activity.trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setSoundFromItem(int itemId, int ringtoneType) {
        // Needs mounted external storage. Live streams are refused; a ringtone needs telephony,
        // while notification and alarm sounds do not. The item, playlist folder and type go to
        // SetRingtoneService.
        if (isExternalStorageMounted()) {
            AudioItem item = null;

            if (playlist != null) {
                if (playlist.isValidIndex(itemId)) {
                    item = playlist.getItem(itemId);
                }

                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);

                        serviceIntent.putExtra("com.ixlerel.dev14664.app134629.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.ixlerel.dev14664.app134629.SetRingtoneService.AUDIO_FOLDER",
                                playlist.folder);
                        serviceIntent.putExtra("com.ixlerel.dev14664.app134629.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(serviceIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    private void setAudioAsSound(int ringtoneType, int itemId) {
        // The choice is parked before any permission request so the callbacks can resume or clear
        // it.
        this.pendingRingtoneType = ringtoneType;
        this.pendingItemId = itemId;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When the platform asks for a rationale, a dialog explains first; OK requests the
            // permission with pendingRingtoneType as request code, and the other button or cancel
            // clears the choice.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1579708793_56ffcf9b95.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRingtoneType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingItemId = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingItemId = -1;
                    }
                });
                return;
            }

            // The request code is the ringtone kind 1, 2 or 3, which onRequestPermissionsResult
            // maps back.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    ringtoneType);
            return;
        }

        // With storage permission granted, kinds 1, 2 and 3 map to TYPE_RINGTONE,
        // TYPE_NOTIFICATION and TYPE_ALARM; other values do nothing, and the pending choice is
        // cleared afterwards.
        switch (ringtoneType) {
            case 1:
                setSoundFromItem(itemId, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setSoundFromItem(itemId, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setSoundFromItem(itemId, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }

        pendingRingtoneType = -1;
        pendingItemId = -1;
    }

    private void playTrackAt(int index) {
        // The local cursor moves first so the service, handed this list below, starts at the same
        // index. Without an adapter item or a bound service nothing is sent.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
        AudioItem item = null;

        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        }

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.errorCount = 0;
            audioService.setResumeOnLoad(false);

            Intent serviceIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            serviceIntent.putExtra("com.ixlerel.dev14664.app134629.extra.TRACK_INDEX", index);

            startService(serviceIntent);

            // Clearing the title view lets refreshControls replace the title with the service's
            // now-playing text.
            trackTitleView = null;

            // If not yet bound, the play intent also serves to bind, and onServiceConnected
            // refreshes the controls.
            if (!audioServiceBound) {
                audioServiceBinding = true;
                bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                refreshControls();
            }
        }
    }

    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means none.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean canWriteSettings() {
        // Writing system settings needs a runtime grant from API 23 (M) on; earlier versions pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }

        return true;
    }

    private void requestWriteSettingsPermission(final int ringtoneType, final int itemId) {
        this.pendingRingtoneType = ringtoneType;
        this.pendingItemId = itemId;

        // OK opens the system write-settings screen for this package with request code 50, which
        // onActivityResult handles; the other button or cancel clears the choice.
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent openSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        openSettings.setData(Uri.parse("package:com.ixlerel.dev14664.app134629"));
                        startActivityForResult(openSettings, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRingtoneType = -1;
                        pendingItemId = -1;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingItemId = -1;
            }
        });
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {

        // One listener serves both buttons and tells them apart by its which argument.
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    private SharedPreferences getPrefs() {
        // A named preferences file for the shuffle and repeat modes, separate from the activity
        // preferences that hold the list position.
        return getSharedPreferences("com.ixlerel.dev14664.app134629.AudioActivity",
                Context.MODE_PRIVATE);
    }

    private boolean isPlayingCurrentPlaylist() {
        boolean isAudioActive = false;

        // True when the service holds the same list, whether it is playing, paused or stopped.
        if (audioService != null && playlist != null) {
            isAudioActive = playlist.isSameList(audioService.getPlaylist());
        }

        return isAudioActive;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // The saved mode comes first; since getSavedShuffleMode falls back to SEQUENTIAL, the
        // playlist and service fallbacks apply only when getPrefs returns null.
        Playlist.ShuffleMode shuffle = getSavedShuffleMode();

        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    shuffle = audioService.getShuffleMode();
                } else {
                    shuffle = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return shuffle;
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        // The local list is reshuffled when shuffle turns on. The service's list gets the mode too
        // and is reshuffled unless it shares the local list's order, or whenever there is no local
        // list.
        if (playlist != null) {
            playlist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !servicePlaylist.sharesOrderWith(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIcon(mode);

        // commit writes synchronously, so the mode is stored before the toast shows.
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null) {
            if (message.length() > 0) {
                showToast(message);
            }
        }
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;

        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            String defaultName = Playlist.ShuffleMode.SEQUENTIAL.name();
            // A stored name that is not a ShuffleMode constant makes valueOf throw.
            String value = preferences.getString("PLAYLIST_MODE", defaultName);
            mode = Playlist.ShuffleMode.valueOf(value);
        }

        return mode;
    }

    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (button != null) {
            int color = iconColor;

            // Shuffle on keeps the drawable and paints it with activeColor; off resets the
            // drawable and uses iconColor.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    break;
                case SHUFFLE:
                    color = activeColor;
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));

                    button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    return;
            }

            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private Playlist.RepeatMode getRepeatMode() {
        // Same order as getShuffleMode, with OFF as the stored default.
        Playlist.RepeatMode repeat = getSavedRepeatMode();

        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    repeat = audioService.getRepeatMode();
                } else {
                    repeat = Playlist.RepeatMode.OFF;
                }
            }
        }

        return repeat;
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        // The service is told directly, not through an intent, so its playback uses the new mode
        // at once.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null) {
            if (message.length() > 0) {
                showToast(message);
            }
        }
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode mode = null;

        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            String defaultName = Playlist.RepeatMode.OFF.name();
            String value = preferences.getString("REPEAT_MODE", defaultName);
            mode = Playlist.RepeatMode.valueOf(value);
        }

        return mode;
    }

    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatIcon != null) {
            int color = iconColor;

            // ONE_TRACK switches to the repeat-one drawable; ONE_TRACK and ALL_TRACKS end painted
            // with activeColor and OFF with iconColor.
            switch (repeatMode) {
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(ThemeUtils.getAttrColor(this,
                            R.attr.colorPrimary));
                    color = activeColor;
                    break;
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));

                    repeatIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    return;
            }

            repeatIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            // Reads the first row saved by saveListPosition, 0 when none was saved.
            int listIndex = preferences.getInt(LIST_INDEX, 0);

            if (trackLayoutManager != null) {
                trackLayoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (trackLayoutManager != null) {
            // -1 means no row is fully visible, as in an empty list, and is stored as 0.
            int listIndex = trackLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt(LIST_INDEX, listIndex);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt(TRACKLIST_INDEX, playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Set colors from desired accent.
     *
     * @param accentColor
     */
    private void applyThemeColors(int accentColor) {
        // Without a source id the active color is the contrast color of the toolbar theme, and
        // keeps its previous value when no theme resolves; with one it is the given accent. The
        // icon color starts equal and is dimmed against the toolbar theme color when one resolves.
        if (sourceId == -1) {
            int toolbarStyle = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarStyle != 0) {
                int themeColor = ThemeUtils.getStyleColor(this, toolbarStyle);
                themeColor = ThemeUtils.getContrastColor(themeColor);
                this.activeColor = themeColor;
            }
        } else {
            this.activeColor = accentColor;
        }
        this.iconColor = this.activeColor;
        int toolbarStyle = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarStyle != 0) {
            int themeColor = ThemeUtils.getStyleColor(this, toolbarStyle);
            this.iconColor = ThemeUtils.getDimmedColor(themeColor, this.activeColor);
        }

        // Transport buttons and both times take activeColor; shuffle and repeat take iconColor,
        // which updateShuffleIcon and updateRepeatIcon may repaint.
        ImageView playButtonView = (ImageView) findViewById(R.id.play);
        if (playButtonView != null) {
            playButtonView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseButtonView = (ImageView) findViewById(R.id.pause);
        if (pauseButtonView != null) {
            pauseButtonView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(activeColor);
        }

        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(activeColor);
        }

        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            shuffleIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            repeatIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView remainingTimeView = (TextView) findViewById(R.id.time_total);
        if (remainingTimeView != null) {
            remainingTimeView.setTextColor(activeColor);
        }
    }

    private boolean differsFromFailedStream(String uri) {
        // A null address counts as not different, so no fetch starts; a null failedStreamUrl makes
        // any address different.
        if (uri != null) {
            if (!uri.equals(failedStreamUrl)) {
                return true;
            }
        }
        return false;
    }

    private String buildTrackDescription(AudioItem item) {
        String description = "";

        if (item != null) {
            // Builds "title (album, artist, genre)" from the parts present: title "T", album "A",
            // genre "G" and no artist give "T (A, G)". A remote item appends its address after a
            // space, and with no title the address alone is used. The result is always wrapped in
            // the listening_to text.
            if (item.title != null && item.title.length() > 0) {
                description = item.title;

                boolean hasAlbum = false;
                boolean hasArtistName = false;
                boolean hasGenreName = false;

                if (item.album != null) {
                    if (item.album.length() > 0) {
                        hasAlbum = true;
                    }
                }

                if (item.artist != null) {
                    if (item.artist.length() > 0) {
                        hasArtistName = true;
                    }
                }

                if (item.genre != null) {
                    if (item.genre.length() > 0) {
                        hasGenreName = true;
                    }
                }

                if (hasAlbum || hasArtistName || hasGenreName) {
                    description += " (";

                    if (hasAlbum) {
                        description += item.album;

                        if (hasArtistName) {
                            description += ", " + item.artist;
                        }

                        if (hasGenreName) {
                            description += ", " + item.genre;
                        }
                    } else {
                        if (hasArtistName) {
                            description += item.artist;

                            if (hasGenreName) {
                                description += ", " + item.genre;
                            }
                        } else {
                            if (hasGenreName) {
                                description += item.genre;
                            }
                        }
                    }

                    description += ")";
                }

                if (item.isRemote()) {
                    if (description.length() > 0) {
                        description += " ";
                    }

                    description += item.uri;
                }
            } else {
                if (item.uri != null) {
                    if (item.uri.length() > 0) {
                        description = item.uri;
                    }
                }
            }
        }

        return getString(R.string.listening_to, description);
    }

    private void startRefreshAnimation() {
        // Without a menu item the request is stored in progressRequested for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            progressRequested = false;
        } else {
            progressRequested = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        progressRequested = false;
    }

    private void refreshControls() {
        // Looked up again on every call, since onStop cleared it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            boolean controlEnabled = false;

            // Controls are enabled only while the service holds this list. The bar's maximum is
            // the duration, and the position and total fall back to "0:00" when the service
            // reports -1.
            if (audioService != null) {
                if (isPlayingCurrentPlaylist()) {
                    controlEnabled = true;

                    seekBar.setEnabled(true);

                    boolean isLoaded = audioService.isTrackLoaded();

                    if (isLoaded) {
                        int duration = audioService.getDuration();
                        seekBar.setMax(duration);

                        // The title becomes the now-playing text only when the view has not been
                        // looked up, no status exists or it shows no_track, so an error message
                        // stays.
                        if (trackTitleView == null || statusText == null
                                || statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        int playbackPosition = audioService.getCurrentPosition();
                        String playbackTime = "0:00";

                        if (playbackPosition != -1) {
                            seekBar.setProgress(playbackPosition);
                            playbackTime = TimeFormat.format(playbackPosition);
                        } else {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime(playbackTime);

                        int totalTimeMs = audioService.getDuration();
                        String totalTime = "0:00";

                        if (totalTimeMs != -1) {
                            totalTime = TimeFormat.format(totalTimeMs);
                        }

                        setTotalTime(totalTime);

                        // Starts the once-a-second progress loop while playing.
                        if (audioService.isPlaying()) {
                            seekBar.postDelayed(progressRunnable, 1000L);
                        }
                    } else {
                        seekBar.setProgress(0);
                    }

                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Only drags by the user seek, and only while this list plays; the
                            // time label follows the drag while the service is bound.
                            if (fromUser) {
                                if (audioService != null) {
                                    if (isPlayingCurrentPlaylist()) {
                                        audioService.seekTo(progress);
                                    }

                                    String time = TimeFormat.format(progress);
                                    setCurrentTime(time);
                                }
                            }
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });

                    updatePlayPauseButtons(audioService.isPlaying());
                }
            }

            // Any other case resets the bar, buttons, times and title to the no_track state and
            // redraws the rows.
            if (!controlEnabled) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");

                setTrackTitle(getString(R.string.no_track));
                stopTimeBlink();

                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void stopTimeBlink() {
        if (blinker != null) {
            // Does nothing until the time view has been looked up; afterwards the time ends
            // visible.
            if (timeCurrentView != null) {
                blinker.stop();
                timeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }

    void showTrackInfo(final AudioItem item, final ShoutcastMetadata metadata) {
        // The fetch state clears at once, but the dialog change is posted to the main-thread
        // handler, where the progress dialog is removed, the info set, the scroll reset and the
        // info dialog shown.
        metadataTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(dialogGettingTrackInfo);
                    setTrackInfo(item, metadata);
                    infoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(dialogTrackInfo);
                }
            });
        }
    }

    /**
     * Handles the playlist manager's answers to loadPlaylist, expandPlaylist and savePlaylist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the list is replaced: playback is linked when the service exists
                // and either has no playlist or holds the same list as the old one, since && binds
                // tighter than ||.
                boolean playbackLink = true;

                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameList(playlist)) {
                    playbackLink = false;
                }

                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1579708793_56ffcf9b95_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    // The loaded list takes the current saved modes, is reconciled with the
                    // service, shown, and saved again through the manager.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    setCurrentPlaylist(playlist);

                    refreshPlaylistView();
                    updateModeIcons();

                    savePlaylist();

                    if (playbackLink) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }

                    refreshControls();

                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
            } else if ("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A list that could not be loaded is rebuilt by expanding it from the sources.
                expandPlaylist();
            } else if ("com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playbackLink = true;

                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameList(playlist)) {
                    playbackLink = false;
                }

                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1579708793_56ffcf9b95_PlaylistManager.getCurrentPlaylist();

                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    setCurrentPlaylist(playlist);

                    refreshPlaylistView();
                    updateModeIcons();

                    if (playbackLink) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                }
                // The spinner stops even when the manager held no list.
                stopRefreshAnimation();
            } else if (!"com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra names a PlaylistStatus; only ERROR_EXPANDING changes anything
                // here, stopping the spinner, and valueOf throws on an unknown name.
                String errorString = intent.getStringExtra("com.ixlerel.dev14664.app134629.PlaylistManager.extra.STATUS");
                if (errorString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(errorString);

                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
