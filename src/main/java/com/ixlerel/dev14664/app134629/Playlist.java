package com.ixlerel.dev14664.app134629;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A player's list of tracks, with its identity, its tags and its shuffle and repeat modes. */
public class Playlist {
    enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    /** AUTOMATIC: the screen built the list from its own resource arrays. */
    enum Source { AUTOMATIC }

    /** Why the list moves on: the user asked, or the track played to its end. */
    enum AdvanceReason { MANUAL, COMPLETED }

    /** The life of a load, save or expansion that another thread may cancel. */
    enum LoadState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

    String id;
    String name;
    String title;
    String author;
    String artist;
    String album;
    String description;
    String imageUrl;
    String category;
    String homepage;
    String path;
    String folder;
    String sourceUrl;
    Source source;
    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    final List<AudioItem> items = new ArrayList<>();
    /** What the player does with the current track; the player that plays the list keeps it. */
    AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
    /** The order the tracks play in: indexes into items, shuffled in SHUFFLE mode. */
    private final List<Integer> order = new ArrayList<>();
    private int currentIndex = -1;

    Playlist() {
    }

    Playlist(Playlist from) {
        id = from.id;
        name = from.name;
        title = from.title;
        author = from.author;
        artist = from.artist;
        album = from.album;
        description = from.description;
        imageUrl = from.imageUrl;
        category = from.category;
        homepage = from.homepage;
        path = from.path;
        folder = from.folder;
        sourceUrl = from.sourceUrl;
        source = from.source;
        shuffleMode = from.shuffleMode;
        repeatMode = from.repeatMode;
        items.addAll(from.items);
    }

    /** Playlists are shared by the screens and the player, so they change on the main thread only. */
    static void checkState() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Playlists change on the main thread only");
        }
    }

    /** Whether the track types the arrays give include a podcast feed, which expands into episodes. */
    static boolean isExpandable(Context context, int typesId, int filesId) {
        String[] types = context.getResources().getStringArray(typesId);
        String[] files = context.getResources().getStringArray(filesId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.TrackType.fromName(types[i]) == AudioItem.TrackType.PODCAST_FEED) {
                return true;
            }
        }
        return false;
    }

    int size() {
        return items.size();
    }

    /** The same list: the same id and name, whichever copy of it this is. */
    boolean isSameList(Playlist other) {
        return other != null && id != null && id.equals(other.id) && (name == null ? other.name == null : name.equals(other.name));
    }

    boolean isSameObject(Playlist other) {
        return this == other;
    }

    /** Whether both play their tracks in the same order. */
    boolean sharesOrderWith(Playlist other) {
        return playOrder().equals(other.playOrder());
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).matches(item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    private List<Integer> playOrder() {
        if (order.size() != items.size()) {
            order.clear();
            for (int i = 0; i < items.size(); i++) {
                order.add(i);
            }
            // A list built, loaded or expanded in SHUFFLE mode is dealt a shuffled order.
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                Collections.shuffle(order);
            }
        }
        return order;
    }

    /** Deals the tracks a new play order. */
    void shuffle() {
        Collections.shuffle(playOrder());
    }

    /**
     * Moves to the next track in play order, by shuffle mode. A track that played to its end is
     * played again in ONE_TRACK mode; the list starts over at its end in ALL_TRACKS mode, or when
     * the user asks. False when a finished list has nothing to play next.
     */
    boolean next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
            return true;
        }
        List<Integer> playing = shuffleMode == ShuffleMode.SHUFFLE ? playOrder() : null;
        int position = playing != null ? playing.indexOf(currentIndex) : currentIndex;
        if (position + 1 >= items.size()) {
            if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.OFF) {
                return false;
            }
            position = -1;
        }
        currentIndex = playing != null ? playing.get(position + 1) : position + 1;
        return true;
    }

    /** Moves to the previous track in play order, from the first to the last. */
    void previous() {
        if (items.isEmpty()) {
            return;
        }
        List<Integer> playing = shuffleMode == ShuffleMode.SHUFFLE ? playOrder() : null;
        int position = playing != null ? playing.indexOf(currentIndex) : currentIndex;
        position = position <= 0 ? items.size() - 1 : position - 1;
        currentIndex = playing != null ? playing.get(position) : position;
    }

    /** A list that still holds podcast feeds, which expand into their episodes. */
    boolean isExpandable() {
        for (AudioItem item : items) {
            if (item.type == AudioItem.TrackType.PODCAST_FEED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a playlist from a player's resource arrays. addTracks expands podcast feeds into their
     * episodes as it goes; another thread may cancel it.
     */
    static class PlaylistBuilder extends Playlist {
        private volatile LoadState state = LoadState.PENDING;

        /** An empty list with no identity yet: the screen names it. */
        PlaylistBuilder(Context context) {
        }

        PlaylistBuilder(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** Adds the tracks the arrays name as they are, podcast feeds unexpanded. */
        PlaylistBuilder fromResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
            Resources resources = context.getResources();
            String[] files = resources.getStringArray(filesId);
            String[] titles = resources.getStringArray(titlesId);
            String[] descriptions = resources.getStringArray(descriptionsId);
            String[] types = resources.getStringArray(typesId);
            for (int i = 0; i < files.length; i++) {
                items.add(new AudioItem(files[i], titles[i], descriptions[i], AudioItem.TrackType.fromName(types[i])));
            }
            return this;
        }

        /** Adds the tracks the arrays name, each podcast feed as the episodes its feed lists. */
        PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            state = LoadState.RUNNING;
            for (int i = 0; i < files.length && state == LoadState.RUNNING; i++) {
                AudioItem.TrackType type = AudioItem.TrackType.fromName(types[i]);
                if (type != AudioItem.TrackType.PODCAST_FEED) {
                    items.add(new AudioItem(files[i], titles[i], descriptions[i], type));
                    continue;
                }
                try {
                    addEpisodes(files[i]);
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                    state = LoadState.FAILED;
                }
            }
            if (state == LoadState.RUNNING) {
                state = LoadState.DONE;
            }
            return this;
        }

        /** Reads an RSS feed: each item with an enclosure becomes a remote file. */
        private void addEpisodes(String feedUrl) throws IOException, XmlPullParserException {
            HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
            try (InputStream in = connection.getInputStream()) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                String title = "", description = "", url = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        switch (parser.getName()) {
                            case "item": title = ""; description = ""; url = null; break;
                            case "title": title = parser.nextText(); break;
                            case "description": description = parser.nextText(); break;
                            case "enclosure": url = parser.getAttributeValue(null, "url"); break;
                        }
                    } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && url != null) {
                        items.add(new AudioItem(url, title, description, AudioItem.TrackType.REMOTE_FILE));
                    }
                }
            } finally {
                connection.disconnect();
            }
        }

        /** The built list; null when a feed could not be read. */
        Playlist build() {
            return state == LoadState.FAILED ? null : new Playlist(this);
        }

        void cancel() {
            state = LoadState.CANCELLED;
        }

        boolean isPending() {
            return state == LoadState.PENDING;
        }

        boolean isRunning() {
            return state == LoadState.RUNNING;
        }

        boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }
    }

    /**
     * Reads and writes a saved playlist file in the app's files folder: a JSON object with the
     * time it was written, the list's identity, tags and modes, and its tracks.
     */
    static class PlaylistLoader {
        volatile LoadState state = LoadState.PENDING;
        /** When the file read was written, in milliseconds since the epoch. */
        long timestamp;
        private Playlist playlist;

        PlaylistLoader() {
        }

        PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        boolean isPending() {
            return state == LoadState.PENDING;
        }

        boolean isRunning() {
            return state == LoadState.RUNNING;
        }

        boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        boolean isFailed() {
            return state == LoadState.FAILED;
        }

        /** Throws FileNotFoundException when there is no such file; a file it can't parse fails the load with an IOException. */
        void read(Context context, String fileName) throws IOException {
            state = LoadState.RUNNING;
            String text;
            try (InputStream in = new FileInputStream(new File(context.getFilesDir(), fileName))) {
                text = new String(readAll(in), StandardCharsets.UTF_8);
            }
            try {
                JSONObject json = new JSONObject(text);
                timestamp = json.getLong("timestamp");
                Playlist read = new Playlist();
                read.id = json.optString("id", null);
                read.name = json.optString("name", null);
                read.title = json.optString("title", null);
                read.author = json.optString("author", null);
                read.artist = json.optString("artist", null);
                read.album = json.optString("album", null);
                read.description = json.optString("description", null);
                read.imageUrl = json.optString("imageUrl", null);
                read.category = json.optString("category", null);
                read.homepage = json.optString("homepage", null);
                read.path = json.optString("path", null);
                read.folder = json.optString("folder", null);
                read.sourceUrl = json.optString("sourceUrl", null);
                read.source = json.has("source") ? Source.valueOf(json.getString("source")) : null;
                read.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                read.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                JSONArray tracks = json.getJSONArray("items");
                for (int i = 0; i < tracks.length() && state == LoadState.RUNNING; i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    AudioItem item = new AudioItem(track.getString("uri"), track.getString("title"),
                            track.getString("description"), AudioItem.TrackType.valueOf(track.getString("type")));
                    item.artist = track.getString("artist");
                    item.album = track.getString("album");
                    item.year = track.getString("year");
                    item.genre = track.getString("genre");
                    read.items.add(item);
                }
                playlist = read;
                if (state == LoadState.RUNNING) {
                    state = LoadState.DONE;
                }
            } catch (JSONException | IllegalArgumentException e) {
                state = LoadState.FAILED;
                throw new IOException(e);
            }
        }

        void write(Context context, String fileName) throws IOException {
            state = LoadState.RUNNING;
            try {
                JSONObject json = new JSONObject()
                        .put("timestamp", System.currentTimeMillis())
                        .put("id", playlist.id).put("name", playlist.name).put("title", playlist.title)
                        .put("author", playlist.author).put("artist", playlist.artist).put("album", playlist.album)
                        .put("description", playlist.description).put("imageUrl", playlist.imageUrl)
                        .put("category", playlist.category).put("homepage", playlist.homepage)
                        .put("path", playlist.path).put("folder", playlist.folder).put("sourceUrl", playlist.sourceUrl)
                        .put("shuffleMode", playlist.shuffleMode.name()).put("repeatMode", playlist.repeatMode.name());
                if (playlist.source != null) {
                    json.put("source", playlist.source.name());
                }
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.items) {
                    tracks.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                            .put("description", item.description).put("type", item.type.name())
                            .put("artist", item.artist).put("album", item.album)
                            .put("year", item.year).put("genre", item.genre));
                }
                json.put("items", tracks);
                File file = new File(context.getFilesDir(), fileName);
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                }
                state = LoadState.DONE;
            } catch (JSONException e) {
                state = LoadState.FAILED;
                throw new IOException(e);
            }
        }

        /** The playlist the last read gave. */
        Playlist createPlaylist(Context context) {
            return playlist;
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
