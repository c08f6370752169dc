package com.ixlerel.dev14664.app134629;

import android.content.Context;
import android.content.res.Resources;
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
import java.util.List;

/** A player's list of tracks, with its identity, its tags and its shuffle and repeat modes. */
public class Playlist {
    enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    /** AUTOMATIC: the screen built the list from its own resource arrays. */
    enum Source { AUTOMATIC }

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

    int size() {
        return items.size();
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

        /** Throws FileNotFoundException when there is no such file; a file it can't parse fails the load. */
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
