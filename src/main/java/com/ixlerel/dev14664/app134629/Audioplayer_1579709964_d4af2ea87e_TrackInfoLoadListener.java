/*
 * Callback for fetched track details: fills the owner's info fields from the AudioItem and the
 * TrackInfo, refreshes the info views, marks the info as ready and replaces dialog 3 with dialog
 * 2.
 */
package com.ixlerel.dev14664.app134629;

final class Audioplayer_1579709964_d4af2ea87e_TrackInfoLoadListener implements TrackInfoCallback {
    final Audioplayer_1579709964_d4af2ea87e owner;
    final AudioItem item;

    Audioplayer_1579709964_d4af2ea87e_TrackInfoLoadListener(
            Audioplayer_1579709964_d4af2ea87e owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {

        owner.removeDialog(3);

        Audioplayer_1579709964_d4af2ea87e.clearTrackInfoState(owner);

        owner.infoTitle = item.title;

        // A null result still opens the dialog, with an empty artist, album and genre.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }

        owner.infoComment = "";
        owner.infoDescription = item.description;

        Audioplayer_1579709964_d4af2ea87e.updateTrackInfoViews(owner);

        // Set before showDialog, so the dialog opens with the flag already true.
        owner.trackInfoReady = true;

        Audioplayer_1579709964_d4af2ea87e.resetTrackInfoLayout(owner);

        owner.showDialog(2);
    }
}
