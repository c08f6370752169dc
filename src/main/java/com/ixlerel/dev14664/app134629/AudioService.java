package com.ixlerel.dev14664.app134629;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Plays the players' tracks. */
public class AudioService extends Service {
    /** The list the service plays, or null. */
    static Playlist playlist;

    /** A fresh copy of the list that plays, loaded by its manager, takes its place. */
    static void onPlaylistLoaded(Playlist loaded) {
        if (playlist != null && loaded != null && playlist.id != null && playlist.id.equals(loaded.id)) {
            playlist = loaded;
        }
    }

    /** The service lets go of a list its manager has expanded, so the next play takes the expanded one. */
    static void onPlaylistExpanded(Playlist original) {
        if (playlist == original) {
            playlist = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
