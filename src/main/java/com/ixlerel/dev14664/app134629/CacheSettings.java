package com.ixlerel.dev14664.app134629;

import android.os.Environment;

/** How the players use the audio cache. */
final class CacheSettings {
    private CacheSettings() {
    }

    /** Whether downloaded tracks are played from the cache. */
    static boolean isEnabled() {
        return true;
    }

    /** Whether a download queue left unfinished is taken up again. */
    static boolean resumeQueue() {
        return true;
    }

    /** The cache lives on external storage, so it can be written only while that is mounted. */
    static boolean isStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
