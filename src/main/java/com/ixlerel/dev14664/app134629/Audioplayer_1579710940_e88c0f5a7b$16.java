package com.ixlerel.dev14664.app134629;

final class Audioplayer_1579710940_e88c0f5a7b$16 implements LiveMetadataTask.Listener {
    final /* synthetic */ Audioplayer_1579710940_e88c0f5a7b this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1579710940_e88c0f5a7b$16(Audioplayer_1579710940_e88c0f5a7b audioplayer_1579710940_e88c0f5a7b, AudioItem audioItem) {
        this.this$0 = audioplayer_1579710940_e88c0f5a7b;
        this.val$item = audioItem;
    }

    @Override
    public final void onMetadata(ShoutcastMetadata shoutcastMetadata) {
        // The item captured at creation goes along, so the metadata is applied to the track this
        // task was started for.
        Audioplayer_1579710940_e88c0f5a7b.access$3300(this.this$0, this.val$item, shoutcastMetadata);
    }

    @Override
    public final void onError(String str, int i) {
        // only these two status codes keep their message
        if (i == -3 || i == -1) {
            // Any other code leaves metadataMessage as it was.
            this.this$0.metadataMessage = str;
        }
    }
}
