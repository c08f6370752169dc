package com.ixlerel.dev14664.app134629;

final class Audioplayer_1579709692_43d4bbaea8_TrackInfoMetadataListener
  implements LiveMetadataTask.Listener
{
  final Audioplayer_1579709692_43d4bbaea8 outer;
  final AudioItem item;
  
  Audioplayer_1579709692_43d4bbaea8_TrackInfoMetadataListener(Audioplayer_1579709692_43d4bbaea8 player, AudioItem audioItem)
  {
    this.outer = player;
    this.item = audioItem;
  }
  
  @Override
  public final void onMetadata(ShoutcastMetadata metadata)
  {
    this.outer.showTrackInfo(this.item, metadata);
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 keep the message in lastBadHtml; any other error code is dropped.
    if ((code == -3) || (code == -1)) {
      this.outer.lastBadHtml = message;
    }
  }
}
