package com.ixlerel.dev14664.app134629;

final class Audioplayer_1579710940_e88c0f5a7b$17 implements TrackInfoCallback {
    final /* synthetic */ Audioplayer_1579710940_e88c0f5a7b this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1579710940_e88c0f5a7b$17(Audioplayer_1579710940_e88c0f5a7b audioplayer_1579710940_e88c0f5a7b, AudioItem audioItem) {
        this.this$0 = audioplayer_1579710940_e88c0f5a7b;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1579710940_e88c0f5a7b.access$5300(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoGenre = trackInfo.genre;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoGenre = "";
        }
        // Always cleared. Only artist, album and genre come from trackInfo.
        this.this$0.trackInfoComment = "";
        this.this$0.trackInfoUrl = this.val$item.uri;
        Audioplayer_1579710940_e88c0f5a7b.access$5100(this.this$0);
        this.this$0.trackInfoReady = true;
        Audioplayer_1579710940_e88c0f5a7b.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
