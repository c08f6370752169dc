/*
 * Reports a failed track-info lookup on the player screen: run removes the screen's dialog 3, then
 * shows a long toast with the unable-to-get-track-info message.
 */
package com.ixlerel.dev14664.app134629;

import android.widget.Toast;

final class Audioplayer_1579708793_56ffcf9b95_TrackInfoErrorRunnable implements Runnable {
    /**
     * The screen whose dialog is removed; it also serves as the toast's context.
     */
    final Audioplayer_1579708793_56ffcf9b95 player;

    Audioplayer_1579708793_56ffcf9b95_TrackInfoErrorRunnable(Audioplayer_1579708793_56ffcf9b95 audioplayer) {
        this.player = audioplayer;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
