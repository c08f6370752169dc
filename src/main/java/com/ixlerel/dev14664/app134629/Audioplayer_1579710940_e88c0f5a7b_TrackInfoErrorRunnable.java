/*
 * Posted when dialog 3 is prepared without a pending item: it removes the progress dialog and
 * shows a long toast saying the track info is unavailable.
 */
package com.ixlerel.dev14664.app134629;

import android.widget.Toast;

final class Audioplayer_1579710940_e88c0f5a7b_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1579710940_e88c0f5a7b outer;

    Audioplayer_1579710940_e88c0f5a7b_TrackInfoErrorRunnable(Audioplayer_1579710940_e88c0f5a7b player) {
        this.outer = player;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
