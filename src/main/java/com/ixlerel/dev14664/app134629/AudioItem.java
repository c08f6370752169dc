package com.ixlerel.dev14664.app134629;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist: where it plays from, its kind and its tags. */
public class AudioItem implements Parcelable {

    /** The kinds of track the players' track type arrays name. */
    enum TrackType {
        ASSET, REMOTE_FILE, LIVE_STREAM, PODCAST_FEED;

        /** A podcast feed is a track only until the playlist is expanded into its episodes. */
        static TrackType fromName(String name) {
            switch (name == null ? "" : name) {
                case "asset": return ASSET;
                case "live": return LIVE_STREAM;
                case "podcast": return PODCAST_FEED;
                default: return REMOTE_FILE;
            }
        }

        boolean isLiveStream() {
            return this == LIVE_STREAM;
        }
    }

    final String uri;
    final String title;
    final String description;
    final TrackType type;
    String artist = "";
    String album = "";
    String year = "";
    String genre = "";

    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.REMOTE_FILE);

    /** The item that stands for no track; it matches no track of a list. */
    static AudioItem empty() {
        return EMPTY;
    }

    /** Both the same track, or both null. */
    static boolean areEqual(AudioItem first, AudioItem second) {
        return first == null ? second == null : first.matches(second);
    }

    AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** A track shipped in the app's assets; its uri is the path inside them. */
    boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** Where an asset track is inside the assets: under the playlist's folder when it has one. */
    String assetPath(String folder) {
        return folder != null && !folder.isEmpty() ? folder + "/" + uri : uri;
    }

    boolean isRemote() {
        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    boolean isLocal() {
        return !isRemote();
    }

    /** A remote track that is not a live stream can be downloaded into the cache. */
    boolean isDownloadable() {
        return isRemote() && !type.isLiveStream();
    }

    /** The same track: the same uri and title. */
    boolean matches(AudioItem other) {
        return other != null && uri.equals(other.uri) && (title == null ? other.title == null : title.equals(other.title));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(genre);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            item.genre = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
