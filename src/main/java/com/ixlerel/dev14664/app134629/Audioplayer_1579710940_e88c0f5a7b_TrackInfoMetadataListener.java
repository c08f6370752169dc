/*
 * Forwards the result of a live metadata fetch for one track to its player: metadata goes to the
 * player's showTrackInfo along with that track, and a parse or fetch error stores the stream's URL
 * in the player's failedStreamUrl.
 */
package com.ixlerel.dev14664.app134629;

final class Audioplayer_1579710940_e88c0f5a7b_TrackInfoMetadataListener implements LiveMetadataTask.Listener {
    /**
     * The player whose track info and failedStreamUrl this listener updates; besides the track,
     * the listener keeps no other state.
     */
    final Audioplayer_1579710940_e88c0f5a7b outer;
    final AudioItem item;

    Audioplayer_1579710940_e88c0f5a7b_TrackInfoMetadataListener(Audioplayer_1579710940_e88c0f5a7b player, AudioItem audioItem) {
        this.outer = player;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(ShoutcastMetadata shoutcastMetadata) {
        Audioplayer_1579710940_e88c0f5a7b.showTrackInfo(this.outer, this.item, shoutcastMetadata);
    }

    @Override
    public final void onError(String streamUrl, int code) {
        // only these two status codes keep their stream
        if (code == LiveMetadataTask.ERROR_PARSE || code == LiveMetadataTask.ERROR_FETCH) {
            // Any other code leaves failedStreamUrl as it was.
            this.outer.failedStreamUrl = streamUrl;
        }
    }
}
