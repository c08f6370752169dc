/*
 * Runs an audio list screen whose tracks come from a playlist manager service: onCreate seeds the
 * manager's current playlist and starts the service, and a local broadcast later binds the
 * expanded list to the RecyclerView. A row's context menu has one entry, which stores the item in
 * pendingItem and shows progress dialog 3. Preparing dialog 3 picks a fetch by item kind, and the
 * listener and runnable classes report back by filling the info fields through the static helpers
 * here. Those fields feed dialog 2, which is refilled on every show, and they survive a rotation
 * through the saved state.
 */
package com.ixlerel.dev14664.app134629;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

/**
 * A player screen that lists its tracks, built by its playlist manager from its resource arrays,
 * and shows a track's info: its tags, or a live stream's status.
 */
public class Audioplayer_1579709964_d4af2ea87e extends AndromoActivity
        implements PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.OnTrackMenuListener {

    /**
     * Prefix for the manager's names: the receiver listens for its broadcast.PLAYLIST_EXPANDED and
     * the expand intent uses its action.EXPAND.
     */
    private static final String MANAGER = "com.ixlerel.dev14664.app134629.Audioplayer_1579709964_d4af2ea87e.PlaylistManager.";
    /**
     * Prefix for the extra keys the expand intent carries.
     */
    private static final String EXTRA = "com.ixlerel.dev14664.app134629.PlaylistManager.extra.";
    /**
     * Shared by every instance of this screen; isParentReachable asks it with the key "material".
     */
    private static AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();

    /**
     * Created while the activity is built on the main thread, so runnables posted to it run there;
     * showTrackInfo and the failure paths use it for all dialog work.
     */
    private final Handler handler = new Handler();
    /**
     * Null until the manager's broadcast arrives; onContextItemSelected checks it, while the
     * context menu and the asset branch of onPrepareDialog read it directly.
     */
    private Playlist playlist;
    private RecyclerView trackList;
    /**
     * The inflated view of dialog 2; null until that dialog is first created, and while null, view
     * updates and the scroll reset do nothing.
     */
    private View infoDialogView;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The item whose info was asked for: set when the menu entry is chosen, read when dialog 3 is
     * prepared, and cleared by clearTrackInfoState or by cancelling dialog 3.
     */
    AudioItem pendingItem;
    /**
     * The fetch in flight, kept so onDestroy and a cancelled dialog 3 can stop it;
     * clearTrackInfoState drops it once a result is being shown.
     */
    MetadataTask metadataTask;
    /**
     * Info shown in dialog 2; clearTrackInfoState sets these to empty strings before each fill.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    /**
     * Holds a live stream's status text for the Shoutcast section; tag results leave it empty.
     */
    String infoComment;
    String infoDescription;
    /**
     * True from when dialog 2's info is filled until its OK button is pressed; it is saved across
     * a rotation.
     */
    boolean trackInfoReady;
    /** The live stream whose status page failed last; its info shows without a fetch next time. */
    volatile String failedStreamUrl;

    /** Shows the list once its manager has built it from the resource arrays. */
    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is read from the manager's static current playlist, not from the intent.
            playlist = Audioplayer_1579709964_d4af2ea87e_PlaylistManager.getCurrentPlaylist();
            // A new adapter is set on each broadcast, with this screen as context, click listener
            // and menu listener.
            trackList.setAdapter(new PlaylistAdapter(Audioplayer_1579709964_d4af2ea87e.this,
                    Audioplayer_1579709964_d4af2ea87e.this, Audioplayer_1579709964_d4af2ea87e.this,
                    playlist, R.layout.audio_list_row_audioplayer_1579708793_56ffcf9b95));
        }
    };

    /** Clears the fetch state, as the task and its item are done, and the fields of the last track. */
    static void clearTrackInfoState(Audioplayer_1579709964_d4af2ea87e owner) {
        // With the task already null, a later cancel of dialog 3 skips its cancel branch and only
        // removes the dialog.
        owner.metadataTask = null;
        owner.pendingItem = null;
        // Chained assignments give every info field the empty string, so updateTrackInfoViews
        // hides each optional section until it is refilled.
        owner.infoTitle = owner.infoArtist = owner.infoAlbum = owner.infoGenre = "";
        owner.infoComment = owner.infoDescription = "";
    }

    /** Fills the info dialog's views from the info fields; a section without a value is hidden. */
    static void updateTrackInfoViews(Audioplayer_1579709964_d4af2ea87e owner) {
        View view = owner.infoDialogView;
        // Before dialog 2 exists there is nothing to fill; the fields keep their values, and
        // onPrepareDialog fills the views when the dialog is shown.
        if (view == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.title_text)).setText(owner.infoTitle != null && !owner.infoTitle.isEmpty()
                ? owner.infoTitle : owner.getString(R.string.track_has_no_title));
        // Each section's heading, line and text views share one visibility; for example, an empty
        // artist hides all three artist views.
        showSection(view, R.id.artist_heading, R.id.artist_line, R.id.artist_text, owner.infoArtist);
        showSection(view, R.id.album_heading, R.id.album_line, R.id.album_text, owner.infoAlbum);
        showSection(view, R.id.genre_heading, R.id.genre_line, R.id.genre_text, owner.infoGenre);
        // The stream status text appears in the Shoutcast section.
        showSection(view, R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, owner.infoComment);
        showSection(view, R.id.description_heading, R.id.description_line, R.id.description_text, owner.infoDescription);
    }

    static void showSection(View view, int headingId, int lineId, int textId, String value) {
        // Null and empty both count as no value: "" gives GONE, while "Rock" gives VISIBLE.
        int visibility = value != null && !value.isEmpty() ? View.VISIBLE : View.GONE;
        view.findViewById(headingId).setVisibility(visibility);
        view.findViewById(lineId).setVisibility(visibility);
        TextView text = (TextView) view.findViewById(textId);
        // The text is set even when the section is hidden, so a hidden view never keeps an earlier
        // track's value.
        text.setText(value);
        text.setVisibility(visibility);
    }

    /** A fresh dialog starts scrolled to the top. */
    static void resetTrackInfoLayout(Audioplayer_1579709964_d4af2ea87e owner) {
        // Dialog 2 is reused between shows, so its view would otherwise keep the previous scroll
        // position.
        if (owner.infoDialogView != null) {
            owner.infoDialogView.scrollTo(0, 0);
        }
    }

    /**
     * Shows a live stream's info: the song playing under the item's title, and the stream's
     * status, listeners and bitrate; the shared empty metadata shows the item alone.
     */
    static void showTrackInfo(final Audioplayer_1579709964_d4af2ea87e owner, final AudioItem item, final ShoutcastMetadata metadata) {
        // All field writes and dialog calls happen inside the posted runnable, so they run on the
        // handler's thread whichever thread calls this.
        owner.handler.post(new Runnable() {
            @Override
            public void run() {
                owner.removeDialog(3);
                // Clearing first means a result without metadata leaves artist, album, genre and
                // comment empty.
                clearTrackInfoState(owner);
                owner.infoTitle = item.title;
                // The empty instance is matched by reference, so only that shared object, or null,
                // skips the status block.
                if (metadata != null && metadata != ShoutcastMetadata.empty()) {
                    // The platform line separator; two of them leave a blank line under the item
                    // title.
                    String nl = System.getProperty("line.separator");
                    // For item title "Radio" and song title "Song", the title becomes "Radio", a
                    // blank line, then "Song"; an empty song title leaves just "Radio".
                    if (metadata.getSongTitle().length() > 0) {
                        owner.infoTitle = item.title + nl + nl + metadata.getSongTitle();
                    }
                    // Five lines, each formatted by its own string resource: online or offline
                    // (any nonzero status counts as online), current and unique listeners, peak
                    // listeners, max listeners and bitrate.
                    owner.infoComment = owner.getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl
                            + owner.getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + nl
                            + owner.getString(R.string.metadata_peak_listeners, metadata.peakListeners) + nl
                            + owner.getString(R.string.metadata_max_listeners, metadata.maxListeners) + nl
                            + owner.getString(R.string.metadata_bitrate, metadata.bitrate);
                }
                owner.infoDescription = item.description;
                updateTrackInfoViews(owner);
                owner.trackInfoReady = true;
                // Runs after the views are filled; on the first show there is no view yet, so this
                // does nothing.
                resetTrackInfoLayout(owner);
                // showDialog(2) calls onPrepareDialog, which fills the views again from the
                // fields, covering the case where dialog 2 is being created for the first time.
                owner.showDialog(2);
            }
        });
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1579709964_d4af2ea87e_activity_title);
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
        // Parent class names come from a shared string array resource.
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
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Audioplayer_1579709964_d4af2ea87e_activity_title);
        trackList = (RecyclerView) findViewById(R.id.recycler);
        trackList.setLayoutManager(new LinearLayoutManager(this));
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter(MANAGER + "broadcast.PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before the service is started below, so a quick expansion broadcast is not
        // missed.
        localBroadcastManager.registerReceiver(playlistReceiver, filter);
        // The shown info and a fetch in progress outlive a rotation: the restored dialog shows the
        // same info, or starts the fetch again.
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState; infoComment is stored
            // under the Shoutcast key.
            trackInfoReady = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Only the item is restored, not the task, so metadataTask stays null here.
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            failedStreamUrl = savedInstanceState.getString("LastBad7Html");
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoGenre = savedInstanceState.getString("TrackInfoGenre");
            infoComment = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
        }

        // The manager builds the list from the resource arrays into a seed that carries its identity.
        Playlist.PlaylistBuilder seed = new Playlist.PlaylistBuilder(getClass().getName(), "Audioplayer_1579709964_d4af2ea87e/playlist_3");
        Audioplayer_1579709964_d4af2ea87e_PlaylistManager.setCurrentPlaylist(seed.build());
        // An explicit intent to the manager service; the action asks it to expand the seed.
        Intent expand = new Intent(MANAGER + "action.EXPAND", null, this, Audioplayer_1579709964_d4af2ea87e_PlaylistManager.class);
        // The four resource arrays are passed by id, with an empty file name.
        expand.putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1579709964_d4af2ea87e_track_files);
        expand.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1579709964_d4af2ea87e_track_titles);
        expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1579709964_d4af2ea87e_track_descriptions);
        expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1579709964_d4af2ea87e_track_types);
        expand.putExtra(EXTRA + "FILENAME", "");
        startService(expand);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each value is written under the key that onCreate reads it back from.
        outState.putBoolean("ShowingTrackInfo", trackInfoReady);
        outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", failedStreamUrl);
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoGenre", infoGenre);
        outState.putString("TrackInfoShoutcast", infoComment);
        outState.putString("TrackInfoDescription", infoDescription);
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so an expansion broadcast that arrives late cannot reach the
        // destroyed list.
        localBroadcastManager.unregisterReceiver(playlistReceiver);
        // A running fetch is cancelled so it cannot deliver to a destroyed screen.
        if (metadataTask != null) {
            metadataTask.cancel(true);
        }
        super.onDestroy();
    }

    /** A tap opens the track's menu, where its info is. */
    @Override
    public void onTrackItemClicked(int position) {
        // findViewByPosition returns null for a row that is not laid out, for example one scrolled
        // off screen, and then the tap does nothing.
        View row = trackList.getLayoutManager().findViewByPosition(position);
        if (row != null) {
            row.showContextMenu();
        }
    }

    /** This screen offers only the track's info, so the menu starts empty. */
    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int position) {
        // Clearing first leaves only this screen's single entry.
        menu.clear();
        menu.setHeaderTitle(playlist.getItem(position).title);
        // Group 6 and the row position used as the item id let onContextItemSelected find the
        // track again.
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 6 marks this screen's entry, and the id is the row position; a missing playlist or
        // item falls through to the base class.
        if (item.getGroupId() == 6 && playlist != null && playlist.getItem(item.getItemId()) != null) {
            pendingItem = playlist.getItem(item.getItemId());
            // Showing dialog 3 calls onPrepareDialog, which starts the fetch.
            showDialog(3);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 2) {
            // Inflated with no parent because the AlertDialog hosts it; the reference lets later
            // fills reach it.
            infoDialogView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
                    .setView(infoDialogView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK marks the info as no longer showing, so a rotation after closing
                            // does not keep the flag set.
                            trackInfoReady = false;
                        }
                    })
                    .create();
        } else if (id == 3) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            // Indeterminate because the fetches report no progress to this dialog.
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog cancels the fetch and forgets the item.
                    if (metadataTask != null) {
                        metadataTask.cancel(true);
                        metadataTask = null;
                        pendingItem = null;
                    }
                    // removeDialog rather than dismiss, so the next request creates dialog 3
                    // afresh.
                    removeDialog(3);
                }
            });
            return progressDialog;
        }
        // Other ids go to the base class.
        return super.onCreateDialog(id);
    }

    /** Preparing dialog 3 starts the fetch: a live stream's status page, else the track's tags. */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each show of dialog 2 refills it from the fields; after a rotation this fills the
            // newly inflated view.
            updateTrackInfoViews(this);
            return;
        }
        if (id != 3) {
            return;
        }
        // Read once, so every branch works on the same item.
        AudioItem item = pendingItem;
        if (item == null) {
            // With no item to look up, the error runnable is posted, so removing dialog 3 happens
            // after onPrepareDialog returns.
            handler.post(new Audioplayer_1579709964_d4af2ea87e_TrackInfoErrorRunnable(this));
        } else if (item.type.isLiveStream()) {
            // A stream whose status fetch failed last time skips the network and shows its info at
            // once; only one URL is remembered, so a newer failure replaces it.
            if (item.uri.equals(failedStreamUrl)) {
                showTrackInfo(this, item, ShoutcastMetadata.empty());
            } else {
                // The listener captures the item, so the result is shown for the track that was
                // asked about.
                LiveMetadataTask task = new LiveMetadataTask(new Audioplayer_1579709964_d4af2ea87e_TrackInfoMetadataListener(this, item));
                // Stored so that a cancel or onDestroy can stop this fetch.
                metadataTask = task;
                task.execute(item.uri);
            }
        } else if (item.isAsset()) {
            // The task is created first, but metadataTask is set only once the asset has opened.
            AssetMetadataTask task = new AssetMetadataTask(new Audioplayer_1579709964_d4af2ea87e_TrackInfoLoadListener(this, item));
            try {
                // The asset path is resolved against the playlist's folder.
                AssetFileDescriptor asset = getAssets().openFd(item.assetPath(playlist.folder));
                metadataTask = task;
                task.execute(asset);
            } catch (IOException e) {
                // An asset that can't be opened shows the item's own title and description.
                handler.post(new Audioplayer_1579709964_d4af2ea87e_TrackInfoRunnable(this, item));
            }
        } else {
            // Items that are neither live streams nor assets have their tags read from their uri.
            RemoteMetadataTask task = new RemoteMetadataTask(new Audioplayer_1579709964_d4af2ea87e_TrackInfoLoadListener(this, item));
            metadataTask = task;
            task.execute(item.uri);
        }
    }
}
