package com.ixlerel.dev14664.app134629;

final class TrackInfoMetadataListener implements LiveMetadataTask.Listener {
    final Audioplayer_1579708793_56ffcf9b95 player;
    final AudioItem item;

    TrackInfoMetadataListener(Audioplayer_1579708793_56ffcf9b95 audioplayer,
            AudioItem item) {
        this.player = audioplayer;
        this.item = item;
    }

    @Override
    public final void onMetadata(ShoutcastMetadata shoutcastMetadata) {
        this.player.showTrackInfo(this.item, shoutcastMetadata);
    }

    @Override
    public final void onError(String error, int responseCode) {
        // Only codes -3 and -1 record the error text on the player. All other errors are ignored.
        if (responseCode == -3 || responseCode == -1)
            this.player.lastBadHtml = error;
    }
}
