/*
 * Lists what a player uses on the audio cache, keyed by URL or id. It covers lookups of an entry's
 * download state and file location, setters for an item's value, flag and state, and requests to
 * queue, start, cancel or delete downloads. setCurrentFileName and loadAndMerge choose and combine
 * stored cache files.
 */
package com.ixlerel.dev14664.app134629;

import android.app.PendingIntent;

/** What a player asks of the audio cache. */
interface AudioCache {

    /** Told whenever an item's state changes. */
    interface CacheStatusListener {
        void onStatusChanged(String key, CacheItem.CacheItemState state);
    }

    CacheItem getItem(String url);

    boolean hasEntry(String url);

    boolean isDownloaded(String url);

    String getFilePath(String url);

    String getFileName(String url);

    void setCurrentFileName(String fileName);

    void loadAndMerge(String secondaryFileName);

    void setItemValue(String id, int value);

    void setItemFlag(String id, boolean value);

    void setItemStatus(String id, CacheItem.CacheItemState state);

    void setItemStatusValue(String id, int value, CacheItem.CacheItemState state);

    boolean queueDownload(String url);

    boolean download(String url, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    boolean deleteCachedFile(String url);

    void cancelDownload(String from);
}
