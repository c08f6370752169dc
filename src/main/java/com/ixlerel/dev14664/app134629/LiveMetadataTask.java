package com.ixlerel.dev14664.app134629;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Fetches a live stream's SHOUTcast status page, 7.html at the stream server's root. */
class LiveMetadataTask extends MetadataTask<String, ShoutcastMetadata> {
    /** The status page could not be fetched. */
    static final int ERROR_FETCH = -1;
    /** The fetch was cancelled. */
    static final int ERROR_CANCELLED = -2;
    /** The page is no SHOUTcast status page. */
    static final int ERROR_PARSE = -3;

    /** Told the status, or the failure followed by the shared empty metadata. */
    interface Listener {
        void onMetadata(ShoutcastMetadata metadata);

        void onError(String streamUrl, int code);
    }

    private final Listener listener;
    private String streamUrl;
    private int errorCode;

    LiveMetadataTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected ShoutcastMetadata doInBackground(String... urls) {
        streamUrl = urls[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(streamUrl), "/7.html").openConnection();
            try (InputStream in = connection.getInputStream()) {
                String page = new String(Playlist.PlaylistLoader.readAll(in), StandardCharsets.UTF_8);
                return ShoutcastMetadata.parse(page);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            errorCode = ERROR_FETCH;
        } catch (IllegalArgumentException e) {
            errorCode = ERROR_PARSE;
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        listener.onError(streamUrl, ERROR_CANCELLED);
    }

    @Override
    protected void onPostExecute(ShoutcastMetadata metadata) {
        if (metadata == null) {
            listener.onError(streamUrl, errorCode);
            metadata = ShoutcastMetadata.empty();
        }
        listener.onMetadata(metadata);
    }
}
