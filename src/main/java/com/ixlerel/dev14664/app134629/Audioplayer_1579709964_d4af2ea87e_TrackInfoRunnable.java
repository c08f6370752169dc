/*
 * Opens the track info dialog using only the item's title and description. It closes dialog 3,
 * clears and resets the owner's track info state, fills the fields, refreshes the views, marks the
 * info as ready and shows dialog 2.
 */
package com.ixlerel.dev14664.app134629;

final class Audioplayer_1579709964_d4af2ea87e_TrackInfoRunnable implements Runnable {
    final Audioplayer_1579709964_d4af2ea87e owner;
    final AudioItem item;

    Audioplayer_1579709964_d4af2ea87e_TrackInfoRunnable(
            Audioplayer_1579709964_d4af2ea87e owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {

        // Same steps as the screen's TrackInfoLoadListener without fetched details, but
        // resetTrackInfoLayout runs before the fields are filled, not after.
        owner.removeDialog(3);

        Audioplayer_1579709964_d4af2ea87e.clearTrackInfoState(owner);

        Audioplayer_1579709964_d4af2ea87e.resetTrackInfoLayout(owner);

        owner.infoTitle = item.title;

        // Artist, album, genre and comment are always empty here, since nothing was fetched.
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;

        Audioplayer_1579709964_d4af2ea87e.updateTrackInfoViews(owner);

        // Set before showDialog, so the dialog opens with the flag already true.
        owner.trackInfoReady = true;

        owner.showDialog(2);
    }
}
