/*
 * Used when a track's asset can't be opened: it removes the progress dialog and shows info dialog
 * 2 with only the item's title and address, all other sections left empty.
 */
package com.ixlerel.dev14664.app134629;

final class Audioplayer_1579710940_e88c0f5a7b_TrackInfoRunnable implements Runnable {
    final Audioplayer_1579710940_e88c0f5a7b outer;
    final AudioItem item;

    Audioplayer_1579710940_e88c0f5a7b_TrackInfoRunnable(Audioplayer_1579710940_e88c0f5a7b player, AudioItem audioItem) {
        this.outer = player;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1579710940_e88c0f5a7b.clearTrackInfoState(this.outer);
        Audioplayer_1579710940_e88c0f5a7b.resetTrackInfoLayout(this.outer);
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoGenre = "";
        this.outer.trackInfoComment = "";
        this.outer.trackInfoUrl = this.item.uri;
        Audioplayer_1579710940_e88c0f5a7b.updateTrackInfoViews(this.outer);
        // Set before showDialog(2), so a rotation from here on saves the dialog as shown.
        this.outer.trackInfoReady = true;
        this.outer.showDialog(2);
    }
}
