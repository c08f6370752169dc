/*
 * Keeps cache entries by URL in a HashMap guarded by this object's monitor. Setters create an
 * entry the first time they touch a URL, while lookups of an absent URL return CacheItem.empty()
 * and add nothing. A URL's file name is derived from the URL itself, so it is the same on every
 * call. read and write convert the whole map to and from JSON, and merge folds in another map.
 * Listeners are called outside the lock.
 */
package com.ixlerel.dev14664.app134629;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The audio cache's entries by URL: each entry's cached file in the cache directory, its value,
 * downloaded flag and state. A cache file stores a map in the app's files folder as JSON.
 */
public class AudioCacheMap {

    /** Told when merging deletes a file that another entry's file replaced. */
    interface FileDeleteListener {
        void onFileDeleted(String key, String path, boolean successful);
    }

    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    private final Map<String, CacheItem> items;
    /**
     * Each use copies the listener to a local before the null check, so a concurrent reset to null
     * cannot cause a call on null.
     */
    volatile AudioCache.CacheStatusListener statusListener;
    volatile FileDeleteListener deleteListener;

    AudioCacheMap(int capacity, FileDeleteListener deleteListener) {
        this.items = new HashMap<>(capacity);
        this.deleteListener = deleteListener;
    }

    /** The cache directory, on external storage. */
    String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + R.class.getPackage().getName() + "/files/audio_cache").getAbsolutePath();
    }

    /**
     * Callers must hold the lock; a new URL gets a blank CacheItem, which is why setters grow the
     * map while getItem does not.
     */
    private CacheItem entry(String url) {
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem(url);
            items.put(url, item);
        }
        return item;
    }

    synchronized CacheItem getItem(String url) {
        CacheItem item = items.get(url);
        // Absent URLs yield CacheItem.empty() rather than null, so isDownloaded and getStatus need
        // no null checks.
        return item != null ? item : CacheItem.empty();
    }

    synchronized boolean hasEntry(String url) {
        return items.containsKey(url);
    }

    synchronized boolean isDownloaded(String url) {
        return getItem(url).downloaded;
    }

    /** The cached file's name: one a URL always gets, with the URL's extension. */
    synchronized String getFileName(String url) {
        String extension = getExtension(url);
        // A name-based UUID: the same URL bytes always give the same 36-character name, and a
        // non-empty extension follows after a dot.
        String name = UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString();
        return extension.isEmpty() ? name : name + "." + extension;
    }

    synchronized String getFilePath(String url) {
        return new File(getDirectory(), getFileName(url)).getAbsolutePath();
    }

    /** The extension stored for the URL, else the one its path ends with. */
    synchronized String getExtension(String url) {
        CacheItem item = items.get(url);
        if (item != null && !item.extension.isEmpty()) {
            return item.extension;
        }
        // MimeTypeMap gives an empty string when the URL has no extension, which leaves a bare
        // UUID file name.
        return MimeTypeMap.getFileExtensionFromUrl(url);
    }

    synchronized void setExtension(String url, String extension) {
        entry(url).extension = extension;
    }

    synchronized void setValue(String url, int value) {
        entry(url).value = value;
    }

    synchronized void setDownloaded(String url, boolean downloaded) {
        entry(url).downloaded = downloaded;
    }

    synchronized CacheItem.CacheItemState getStatus(String url) {
        return getItem(url).status;
    }

    void setStatus(String url, CacheItem.CacheItemState state) {
        // Only the assignment is locked, so the listener runs without this map's monitor held.
        synchronized (this) {
            entry(url).status = state;
        }
        AudioCache.CacheStatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(url, state);
        }
    }

    /**
     * Two separate locked steps: another thread can see the new value before the new state.
     */
    void setValueAndStatus(String url, int value, CacheItem.CacheItemState state) {
        setValue(url, value);
        setStatus(url, state);
    }

    /**
     * Adds the other map's entries. Where both hold a URL, a downloaded entry wins over one that is
     * not; where both are downloaded to different files, the other's file is deleted.
     */
    void merge(AudioCacheMap other) {
        Map<String, CacheItem> theirs;
        synchronized (other) {
            // Copies the other map's entries under its lock, so the loop never holds both monitors
            // at once.
            theirs = new HashMap<>(other.items);
        }
        for (CacheItem item : theirs.values()) {
            CacheItem mine;
            String replacedPath = null;
            synchronized (this) {
                mine = items.get(item.fileName);
                // A new key is added. An existing key is replaced only when the incoming entry is
                // downloaded and the present one is not, e.g. present not downloaded and incoming
                // downloaded means replaced.
                if (mine == null || (item.downloaded && !mine.downloaded)) {
                    items.put(item.fileName, item);
                } else if (item.downloaded && !item.extension.equals(mine.extension)) {
                    replacedPath = other.getFilePath(item.fileName);
                }
            }
            FileDeleteListener listener = deleteListener;
            if (replacedPath != null) {
                // The delete runs outside the lock, and the listener hears whether it succeeded.
                boolean deleted = new File(replacedPath).delete();
                if (listener != null) {
                    listener.onFileDeleted(item.fileName, replacedPath, deleted);
                }
            }
        }
    }

    /** Throws FileNotFoundException when there is no such cache file, IOException when it can't be read. */
    static AudioCacheMap read(Context context, String fileName) throws IOException {
        try (InputStream in = context.openFileInput(fileName)) {
            JSONArray entries = new JSONObject(new String(Playlist.PlaylistLoader.readAll(in), StandardCharsets.UTF_8)).getJSONArray("entries");
            AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                // Elements with a repeated key write into the same item, so the last one's fields
                // win.
                CacheItem item = map.entry(entry.getString("key"));
                item.extension = entry.getString("extension");
                item.value = entry.getInt("value");
                item.downloaded = entry.getBoolean("downloaded");
                // valueOf throws IllegalArgumentException on an unknown state name, and the catch
                // below turns it, like malformed JSON, into an IOException.
                item.status = CacheItem.CacheItemState.valueOf(entry.getString("status"));
            }
            return map;
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    /**
     * Holds the lock through the file write, so setters wait until the JSON is saved.
     */
    synchronized void write(Context context, String fileName) throws IOException {
        try {
            JSONArray entries = new JSONArray();
            for (CacheItem item : items.values()) {
                entries.put(new JSONObject().put("key", item.fileName).put("extension", item.extension).put("value", item.value)
                        .put("downloaded", item.downloaded).put("status", item.status.name()));
            }
            // MODE_PRIVATE replaces any earlier file of that name rather than appending.
            try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                out.write(new JSONObject().put("entries", entries).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
