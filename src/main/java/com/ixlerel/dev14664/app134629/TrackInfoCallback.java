package com.ixlerel.dev14664.app134629;

/** Told the tags of a track; null when they could not be read. */
interface TrackInfoCallback {
    void onTrackInfo(TrackInfo trackInfo);
}
