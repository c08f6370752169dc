/*
 * Receives the result of a live metadata fetch for one item. Metadata is passed with the captured
 * item to the outer screen's showTrackInfo, and a parse or fetch error stores the stream URL in
 * its failedStreamUrl.
 */
package com.ixlerel.dev14664.app134629;

final class Audioplayer_1579709692_43d4bbaea8_TrackInfoMetadataListener
  implements LiveMetadataTask.Listener
{
  final Audioplayer_1579709692_43d4bbaea8 outer;
  /**
   * The track whose info was requested; it stays fixed for this listener's life.
   */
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
  public final void onError(String streamUrl, int code)
  {
    // Only these two codes keep the stream in failedStreamUrl; any other error code is dropped.
    if ((code == LiveMetadataTask.ERROR_PARSE) || (code == LiveMetadataTask.ERROR_FETCH)) {
      this.outer.failedStreamUrl = streamUrl;
    }
  }
}
