package com.ixlerel.dev14664.app134629;

final class Audioplayer_1579708793_56ffcf9b95_TrackInfoRunnable implements Runnable {
    final Audioplayer_1579708793_56ffcf9b95 player;
    final AudioItem item;

    Audioplayer_1579708793_56ffcf9b95_TrackInfoRunnable(Audioplayer_1579708793_56ffcf9b95 audioplayer,
            AudioItem item) {
        this.player = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Follows the same dialog-3-to-dialog-2 sequence as the screen's TrackInfoLoadListener.
        // Only the item's own title and description are filled; the other fields stay blank.
        this.player.removeDialog(3);
        this.player.clearTrackInfoState();
        this.player.resetTrackInfoLayout();
        this.player.trackInfoItemTitle = this.item.title;
        this.player.trackInfoTitle = "";
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        this.player.updateTrackInfoViews();
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
