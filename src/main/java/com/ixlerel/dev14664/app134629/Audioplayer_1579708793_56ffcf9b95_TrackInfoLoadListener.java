/*
 * Callback that, once track info arrives, removes dialog 3 and shows dialog 2 after filling the
 * player's track-info fields from the result and the stored AudioItem.
 */
package com.ixlerel.dev14664.app134629;

final class Audioplayer_1579708793_56ffcf9b95_TrackInfoLoadListener implements TrackInfoCallback {
    final Audioplayer_1579708793_56ffcf9b95 player;
    final AudioItem item;

    Audioplayer_1579708793_56ffcf9b95_TrackInfoLoadListener(Audioplayer_1579708793_56ffcf9b95 audioplayer,
            AudioItem item) {
        this.player = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        this.player.clearTrackInfoState();
        this.player.trackInfoItemTitle = this.item.title;
        // A null trackInfo still shows the dialog, with title, artist and album set to empty
        // strings; the item's title and description are used either way.
        if (trackInfo != null) {
            this.player.trackInfoTitle = trackInfo.title;
            this.player.trackInfoArtist = trackInfo.artist;
            this.player.trackInfoAlbum = trackInfo.album;
        } else {
            this.player.trackInfoTitle = "";
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        this.player.updateTrackInfoViews();
        this.player.showingTrackInfo = true;
        this.player.resetTrackInfoLayout();
        this.player.showDialog(2);
    }
}
