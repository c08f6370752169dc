/*
 * Shows the track dialog using only the item's title and description, leaving the other fields
 * empty. Unlike the load listener, it calls prepareTrackDialog before the fields are filled and
 * applied rather than after.
 */
package com.ixlerel.dev14664.app134629;

final class Audioplayer_1579709692_43d4bbaea8_TrackInfoRunnable
  implements Runnable
{
  final Audioplayer_1579709692_43d4bbaea8 outer;
  final AudioItem item;
  
  Audioplayer_1579709692_43d4bbaea8_TrackInfoRunnable(Audioplayer_1579709692_43d4bbaea8 player, AudioItem audioItem)
  {
    outer = player;
    item = audioItem;
  }
  
  @Override
  public final void run()
  {
    outer.removeDialog(3);
    outer.resetTrackInfo();
    outer.prepareTrackDialog();
    outer.trackInfoTitle = item.title;
    outer.trackInfoArtist = "";
    outer.trackInfoAlbum = "";
    outer.trackInfoYear = "";
    outer.trackInfoShoutcast = "";
    outer.trackInfoDescription = item.description;
    outer.applyTrackInfo();
    outer.showingTrackInfo = true;
    outer.showDialog(2);
  }
}
