/*
 * Reports a failed track-info lookup on this player screen: run removes the screen's dialog 3,
 * then shows a long toast with the unable-to-get-track-info message.
 */
package com.ixlerel.dev14664.app134629;

import android.widget.Toast;

final class Audioplayer_1579709692_43d4bbaea8_TrackInfoErrorRunnable
  implements Runnable
{
  final Audioplayer_1579709692_43d4bbaea8 outer;
  
  Audioplayer_1579709692_43d4bbaea8_TrackInfoErrorRunnable(Audioplayer_1579709692_43d4bbaea8 player)
  {
    this.outer = player;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // Dialog 3 is removed first.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
