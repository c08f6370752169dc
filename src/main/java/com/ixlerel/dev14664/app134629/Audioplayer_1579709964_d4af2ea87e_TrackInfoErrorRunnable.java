/*
 * Runs when track details cannot be fetched: closes the owner's dialog 3 and shows a long toast
 * saying that the track info is unavailable.
 */
package com.ixlerel.dev14664.app134629;

import android.widget.Toast;

final class Audioplayer_1579709964_d4af2ea87e_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1579709964_d4af2ea87e owner;

    Audioplayer_1579709964_d4af2ea87e_TrackInfoErrorRunnable(
            Audioplayer_1579709964_d4af2ea87e owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
