package com.ixlerel.dev14664.app134629;

/** One entry of an audio cache map: a track's URL, its cached file and its state. */
public class CacheItem {
    enum CacheItemState {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, STREAMING, PLAYING, PAUSED, STOPPED
    }

    /** The track's URL, which names the entry and, through the map, its cached file. */
    final String fileName;
    String extension = "";
    /** A number the player keeps with the track, such as where it was left off. */
    int value;
    boolean downloaded;
    CacheItemState status = CacheItemState.NONE;

    CacheItem(String fileName) {
        this.fileName = fileName;
    }

    /** The item for a URL the cache does not know. */
    static CacheItem empty() {
        return new CacheItem("");
    }
}
