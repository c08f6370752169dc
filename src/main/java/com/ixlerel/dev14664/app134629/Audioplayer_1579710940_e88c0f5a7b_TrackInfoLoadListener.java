/*
 * Receives a file's tags from the asset or remote fetch and shows them for the item it was built
 * with, replacing the progress dialog with info dialog 2. The title and address come from the
 * item, not from the tags.
 */
package com.ixlerel.dev14664.app134629;

final class Audioplayer_1579710940_e88c0f5a7b_TrackInfoLoadListener implements TrackInfoCallback {
    final Audioplayer_1579710940_e88c0f5a7b outer;
    final AudioItem item;

    Audioplayer_1579710940_e88c0f5a7b_TrackInfoLoadListener(Audioplayer_1579710940_e88c0f5a7b player, AudioItem audioItem) {
        this.outer = player;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The progress dialog is removed rather than dismissed, so it is not restored later.
        this.outer.removeDialog(3);
        Audioplayer_1579710940_e88c0f5a7b.clearTrackInfoState(this.outer);
        this.outer.trackInfoTitle = this.item.title;
        // A null result leaves artist, album and genre empty, so only the title and address show.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoGenre = trackInfo.genre;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoGenre = "";
        }
        // Always cleared. Only artist, album and genre come from trackInfo.
        this.outer.trackInfoComment = "";
        this.outer.trackInfoUrl = this.item.uri;
        Audioplayer_1579710940_e88c0f5a7b.updateTrackInfoViews(this.outer);
        // Set before showDialog so a rotation from here on saves the dialog as shown.
        this.outer.trackInfoReady = true;
        Audioplayer_1579710940_e88c0f5a7b.resetTrackInfoLayout(this.outer);
        this.outer.showDialog(2);
    }
}
