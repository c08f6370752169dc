package com.ixlerel.dev14664.app134629;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays the current track of the playlist a screen hands it, with one MediaPlayer, and tells the
 * screens through local broadcasts: STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED,
 * TRACK_CHANGED and ERROR. Screens bind to it and start it with the audio actions.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    enum PlaybackState { Preparing, Playing, Paused, Stopped }

    private static final String ACTION = "com.ixlerel.dev14664.app134629.audio.action.";
    private static final String EXTRA = "com.ixlerel.dev14664.app134629.extra.";
    private static final String BROADCAST = "com.ixlerel.dev14664.app134629.broadcast.";

    /** The service while it runs; the playlist managers' hooks reach it here. */
    private static AudioService running;

    /** Tracks that failed in a row; a screen that hands over a list starts the count again. */
    int errorCount;
    private Playlist playlist;
    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    private AudioItem currentItem;
    private boolean trackLoaded;
    private boolean streaming;
    /** Set while a PLAY waits for its playlist's manager to load the list. */
    private boolean resumeOnLoad;
    private String pendingPlaylistId;
    private int pendingIndex;
    /** The waiting PLAY's load request, kept to be sent once more when its list is expanded. */
    private PendingIntent pendingLoad;
    private LocalBroadcastManager broadcasts;

    /** A manager loaded a list: the PLAY that waited for it plays now. Called on the manager's thread. */
    static void onPlaylistLoaded(final Playlist loaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = running;
                if (service != null && loaded != null && service.resumeOnLoad && loaded.id != null
                        && loaded.id.equals(service.pendingPlaylistId)) {
                    service.resumeOnLoad = false;
                    service.setPlaylist(loaded);
                    service.play(service.pendingIndex);
                }
            }
        });
    }

    /**
     * A manager expanded a list anew: a PLAY waiting for that list sends its load request once more,
     * which the manager runs after saving the expanded list, and plays from it when it is loaded.
     */
    static void onPlaylistExpanded(final Playlist expanded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = running;
                if (service != null && expanded != null && expanded.id != null && expanded.id.equals(service.pendingPlaylistId)) {
                    PendingIntent load = service.pendingLoad;
                    service.pendingLoad = null;
                    service.resumeOnLoad = load != null && send(load);
                }
            }
        });
    }

    /** Sends a manager's load request; false when it can no longer be sent. */
    private static boolean send(PendingIntent load) {
        try {
            load.send();
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        broadcasts = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null && intent.getAction() != null ? intent.getAction() : "";
        switch (action) {
            case ACTION + "PLAY":
                int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
                String playlistId = intent.getStringExtra(EXTRA + "PLAYLIST_ID");
                if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
                    // The list is not here: its manager loads it, and the track plays when it arrives.
                    resumeOnLoad = true;
                    pendingPlaylistId = playlistId;
                    pendingIndex = index;
                    pendingLoad = intent.getParcelableExtra(EXTRA + "PLAYLIST_LOAD_INTENT");
                    if (pendingLoad != null) {
                        resumeOnLoad = send(pendingLoad);
                    }
                } else {
                    play(index);
                }
                break;
            case ACTION + "PAUSE":
                if (state == PlaybackState.Playing) {
                    player.pause();
                    setState(PlaybackState.Paused);
                }
                break;
            case ACTION + "STOP":
                stop();
                break;
            case ACTION + "NEXT":
                if (hasPlaylist() && playlist.next(Playlist.AdvanceReason.MANUAL)) {
                    startTrack();
                }
                break;
            case ACTION + "PREVIOUS":
                if (hasPlaylist()) {
                    playlist.previous();
                    startTrack();
                }
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    private boolean hasPlaylist() {
        if (playlist == null) {
            broadcastError(getString(R.string.error_no_playlist));
        }
        return playlist != null;
    }

    /** Plays the track at the index, or resumes it when it is the paused one; -1 means the current or first track. */
    private void play(int index) {
        if (!hasPlaylist()) {
            return;
        }
        if (index < 0) {
            index = Math.max(playlist.getCurrentIndex(), 0);
        }
        if (state == PlaybackState.Paused && trackLoaded && playlist.isCurrentIndex(index)) {
            player.start();
            setState(PlaybackState.Playing);
            return;
        }
        playlist.setCurrentIndex(index);
        startTrack();
    }

    private void startTrack() {
        AudioItem item = playlist.getCurrentItem();
        releasePlayer();
        if (item == null) {
            stop();
            return;
        }
        currentItem = item;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            streaming = false;
            if (item.isAsset()) {
                AssetFileDescriptor asset = getAssets().openFd(item.assetPath(playlist.folder));
                player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            } else {
                AudioCacheMap cache = AudioCacheService.getMap(PlaylistAdapter.PLAYER_CACHE_FILE);
                boolean cached = cache != null && cache.isDownloaded(item.uri) && new File(cache.getFilePath(item.uri)).exists();
                streaming = item.isRemote() && !cached;
                player.setDataSource(cached ? cache.getFilePath(item.uri) : item.uri);
            }
        } catch (IOException | RuntimeException e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        setState(PlaybackState.Preparing);
        broadcast(new Intent(BROADCAST + "TRACK_CHANGED").putExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex()));
        broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
        player.prepareAsync();
    }

    private void stop() {
        releasePlayer();
        currentItem = null;
        setState(PlaybackState.Stopped);
    }

    private void releasePlayer() {
        trackLoaded = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        trackLoaded = true;
        mediaPlayer.start();
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (playlist != null && playlist.next(Playlist.AdvanceReason.COMPLETED)) {
            startTrack();
        } else {
            stop();
        }
    }

    /** Reports the failed track and moves on, until every track of the list has failed in a row. */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        errorCount++;
        String title = currentItem != null ? currentItem.title : "";
        broadcastError(getString(R.string.unable_to_play_track, title));
        if (playlist != null && errorCount < playlist.size() && playlist.next(Playlist.AdvanceReason.MANUAL)) {
            startTrack();
        } else {
            stop();
        }
        return true;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.playerState = newState;
        }
        broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name())
                .putExtra(EXTRA + "PLAYER_TYPE", 0));
    }

    private void broadcastError(String message) {
        broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcasts.sendBroadcast(intent);
    }

    Playlist getPlaylist() {
        return playlist;
    }

    /** The list to play from now on; the track playing goes on until a PLAY names another. */
    void setPlaylist(Playlist newPlaylist) {
        playlist = newPlaylist;
        if (newPlaylist != null) {
            newPlaylist.playerState = state;
        }
    }

    PlaybackState getState() {
        return state;
    }

    boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** Whether the current track plays from the network rather than from a file. */
    boolean isStreaming() {
        return streaming;
    }

    boolean isTrackLoaded() {
        return trackLoaded;
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    String getNowPlayingText() {
        if (currentItem == null) {
            return getString(R.string.no_track);
        }
        return currentItem.title != null && !currentItem.title.isEmpty() ? currentItem.title : currentItem.uri;
    }

    /** Where the loaded track is, in milliseconds; -1 with no track loaded. */
    int getCurrentPosition() {
        return trackLoaded ? player.getCurrentPosition() : -1;
    }

    int getDuration() {
        return trackLoaded ? player.getDuration() : -1;
    }

    void seekTo(int millis) {
        if (trackLoaded) {
            player.seekTo(millis);
            broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", millis));
        }
    }

    Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    void setResumeOnLoad(boolean resume) {
        resumeOnLoad = resume;
    }

    String getPlayAction() {
        return ACTION + "PLAY";
    }

    String getPauseAction() {
        return ACTION + "PAUSE";
    }

    String getStopAction() {
        return ACTION + "STOP";
    }

    String getNextAction() {
        return ACTION + "NEXT";
    }

    String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }
}
