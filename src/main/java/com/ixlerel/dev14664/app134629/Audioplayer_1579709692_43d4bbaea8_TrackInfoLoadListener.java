/*
 * Called with the track metadata looked up for an audio item. It fills the player's track-info
 * fields from the item's title and description and, when given, the artist, album and year. It
 * then applies the fields and shows dialog 2 in place of dialog 3.
 */
package com.ixlerel.dev14664.app134629;

final class Audioplayer_1579709692_43d4bbaea8_TrackInfoLoadListener
  implements TrackInfoCallback
{
  final Audioplayer_1579709692_43d4bbaea8 outer;
  final AudioItem item;
  
  Audioplayer_1579709692_43d4bbaea8_TrackInfoLoadListener(Audioplayer_1579709692_43d4bbaea8 player, AudioItem audioItem)
  {
    this.outer = player;
    this.item = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    this.outer.resetTrackInfo();
    this.outer.trackInfoTitle = this.item.title;
    // A null result still shows the dialog, with artist, album and year left empty.
    if (trackInfo != null)
    {
      this.outer.trackInfoArtist = trackInfo.artist;
      this.outer.trackInfoAlbum = trackInfo.album;
      this.outer.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoYear = "";
    }
    this.outer.trackInfoShoutcast = "";
    this.outer.trackInfoDescription = this.item.description;
    this.outer.applyTrackInfo();
    this.outer.showingTrackInfo = true;
    this.outer.prepareTrackDialog();
    this.outer.showDialog(2);
  }
}
