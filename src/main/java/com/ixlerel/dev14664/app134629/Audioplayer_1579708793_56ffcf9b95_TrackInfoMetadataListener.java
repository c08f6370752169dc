/*
 * Receives the outcome of a live metadata fetch for one item. Metadata goes with that item to the
 * player's showTrackInfo, while a parse or fetch error stores the stream URL in the player's
 * failedStreamUrl.
 */
package com.ixlerel.dev14664.app134629;

final class Audioplayer_1579708793_56ffcf9b95_TrackInfoMetadataListener implements LiveMetadataTask.Listener {
    final Audioplayer_1579708793_56ffcf9b95 player;
    /**
     * The track whose info was asked for; it is passed on unchanged with the metadata.
     */
    final AudioItem item;

    Audioplayer_1579708793_56ffcf9b95_TrackInfoMetadataListener(Audioplayer_1579708793_56ffcf9b95 audioplayer,
            AudioItem item) {
        this.player = audioplayer;
        this.item = item;
    }

    @Override
    public final void onMetadata(ShoutcastMetadata shoutcastMetadata) {
        this.player.showTrackInfo(this.item, shoutcastMetadata);
    }

    @Override
    public final void onError(String streamUrl, int code) {
        // Only these two codes record the stream on the player. All other errors are ignored.
        if (code == LiveMetadataTask.ERROR_PARSE || code == LiveMetadataTask.ERROR_FETCH)
            this.player.failedStreamUrl = streamUrl;
    }
}
