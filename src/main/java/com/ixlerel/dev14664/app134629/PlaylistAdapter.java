/*
 * Binds a Playlist to a RecyclerView, one inflated row per track, and passes taps and long presses
 * on to two listeners that the screen supplies. The playlist may be null, or be swapped through
 * setPlaylist, which redraws every row; a null playlist shows no rows. The context menu reads two
 * things to choose its entries: the player cache map named by PLAYER_CACHE_FILE, and the
 * playlist's current index and playerState.
 */
package com.ixlerel.dev14664.app134629;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lists a playlist's tracks, the current one in bold. A tap plays a track; a long press opens its
 * menu: the cache and playback entries (groups 11 to 19) that its cache and play state allow,
 * then the screen's own entries.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackHolder> {

    /** The cache file the players make current. */
    static final String PLAYER_CACHE_FILE = "audio_cache.dat";

    interface OnTrackClickListener {
        void onTrackItemClicked(int position);
    }

    interface OnTrackMenuListener {
        void onCreateTrackContextMenu(ContextMenu menu, int position);
    }

    private final Context context;
    private final OnTrackClickListener clickListener;
    private final OnTrackMenuListener menuListener;
    /**
     * Layout resource inflated for each row; its root view must be a TextView, since
     * onBindViewHolder casts itemView to one.
     */
    private final int rowLayout;
    /**
     * Not final: setPlaylist replaces it, and null means the adapter reports no rows.
     */
    private Playlist playlist;

    PlaylistAdapter(Context context, OnTrackClickListener clickListener, OnTrackMenuListener menuListener,
                    Playlist playlist, int rowLayout) {
        this.context = context;
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Rebinds every row, so titles and the bold current track follow the new list.
        notifyDataSetChanged();
    }

    Object getItem(int position) {
        // Null for a missing playlist or an out-of-range position, since Playlist.getItem checks
        // the index.
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackHolder holder, int position) {
        // Assumes a set playlist and an in-range position, which holds while getItemCount reports
        // the playlist's size.
        TextView row = (TextView) holder.itemView;
        row.setText(playlist.getItem(position).title);
        // Both branches set the style, because a recycled row would otherwise keep the bold of a
        // track it showed before.
        row.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
    }

    final class TrackHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        TrackHolder(View itemView) {
            super(itemView);
            // The holder listens on its own row, so each handler reads the row's adapter position
            // at event time rather than a position fixed when the row was created.
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is being
            // rebuilt, and the listener receives it unchanged.
            clickListener.onTrackItemClicked(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            int position = getAdapterPosition();
            AudioItem item = playlist != null ? playlist.getItem(position) : null;
            // No item, as with a null playlist or position -1, means no entries at all, not even
            // the screen's own.
            if (item == null) {
                return;
            }
            AudioCacheMap cache = AudioCacheService.getMap(PLAYER_CACHE_FILE);
            // With no cache map, CacheItem.empty() is used instead of a lookup, so the entries
            // follow its status and fields.
            CacheItem cached = cache != null ? cache.getItem(item.uri) : CacheItem.empty();
            // QUEUED and DOWNLOADING both count as queued: such a track gets Cancel download
            // instead of the two download entries.
            boolean queued = cached.status == CacheItem.CacheItemState.QUEUED || cached.status == CacheItem.CacheItemState.DOWNLOADING;
            boolean current = playlist.isCurrentIndex(position);
            // Playing needs both the current row and the playlist's Playing state, so a
            // non-current row always gets Play.
            boolean playing = current && playlist.playerState == AudioService.PlaybackState.Playing;
            if (item.isDownloadable() && !cached.downloaded && !queued) {
                // Each entry's item id is the row position, so a menu handler can find the track
                // again through getItem.
                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                menu.add(12, position, 0, R.string.audio_context_menu_queue_download);
            }
            if (queued) {
                menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
            }
            if (!playing) {
                // Play goes in group 15 for a downloaded track and in group 14 otherwise, so the
                // group id alone tells a handler which case it is.
                menu.add(cached.downloaded ? 15 : 14, position, 0, R.string.audio_context_menu_play);
            } else {
                menu.add(16, position, 0, R.string.audio_context_menu_pause);
            }
            // Stop is offered for the current track only while it is playing or paused, not when
            // it is stopped.
            if (playing || (current && playlist.playerState == AudioService.PlaybackState.Paused)) {
                menu.add(17, position, 0, R.string.audio_context_menu_stop);
            }
            // Offered for the current track, or for any track whose cache entry value is above 0.
            if (current || cached.value > 0) {
                menu.add(18, position, 0, R.string.audio_context_menu_reset_position);
            }
            if (cached.downloaded) {
                menu.add(19, position, 0, R.string.audio_context_menu_remove_download);
            }
            menuListener.onCreateTrackContextMenu(menu, position);
        }
    }
}
