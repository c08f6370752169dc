package com.ixlerel.dev14664.app134629;

import android.content.Context;
import android.preference.PreferenceManager;

/** The players' preferences. */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /** The stored player type, STREAM when none is stored. */
    static PlayerType getPlayerType(Context context) {
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("player_type", PlayerType.STREAM.name()));
    }
}
