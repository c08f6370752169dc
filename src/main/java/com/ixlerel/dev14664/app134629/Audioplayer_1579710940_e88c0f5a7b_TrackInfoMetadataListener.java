package com.ixlerel.dev14664.app134629;

final class Audioplayer_1579710940_e88c0f5a7b_TrackInfoMetadataListener implements LiveMetadataTask.Listener {
    final Audioplayer_1579710940_e88c0f5a7b outer;
    final AudioItem item;

    Audioplayer_1579710940_e88c0f5a7b_TrackInfoMetadataListener(Audioplayer_1579710940_e88c0f5a7b player, AudioItem audioItem) {
        this.outer = player;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(ShoutcastMetadata shoutcastMetadata) {
        // The item captured at creation goes along, so the metadata is applied to the track this
        // task was started for.
        Audioplayer_1579710940_e88c0f5a7b.access$3300(this.outer, this.item, shoutcastMetadata);
    }

    @Override
    public final void onError(String str, int i) {
        // only these two status codes keep their message
        if (i == -3 || i == -1) {
            // Any other code leaves metadataMessage as it was.
            this.outer.metadataMessage = str;
        }
    }
}
