/*
 * Receives a LiveMetadataTask result for one item: metadata is passed to the owner's
 * showTrackInfo, and a parse or fetch error records the stream URL on the owner.
 */
package com.ixlerel.dev14664.app134629;

final class Audioplayer_1579709964_d4af2ea87e_TrackInfoMetadataListener implements LiveMetadataTask.Listener {
    final Audioplayer_1579709964_d4af2ea87e owner;
    final AudioItem item;

    Audioplayer_1579709964_d4af2ea87e_TrackInfoMetadataListener(
            Audioplayer_1579709964_d4af2ea87e owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadata(ShoutcastMetadata shoutcastMetadata) {
        // Holds no state of its own; showTrackInfo gets the item captured at construction.
        Audioplayer_1579709964_d4af2ea87e.showTrackInfo(owner, item, shoutcastMetadata);
    }

    @Override
    public final void onError(String streamUrl, int code) {
        // Only these two codes record the URL; all other codes are ignored.
        if (code == LiveMetadataTask.ERROR_PARSE || code == LiveMetadataTask.ERROR_FETCH)
            owner.failedStreamUrl = streamUrl;
    }
}
