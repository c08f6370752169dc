package com.ixlerel.dev14664.app134629;

/** A SHOUTcast server's status: online or not, its listener counts, bitrate and the song playing. */
class ShoutcastMetadata {
    private static final ShoutcastMetadata EMPTY = new ShoutcastMetadata();

    /** 0 when the stream's source is offline. */
    int status;
    int currentListeners;
    int uniqueListeners;
    int peakListeners;
    int maxListeners;
    int bitrate;
    private String songTitle = "";

    /** The metadata of a stream whose status is unknown; compared by identity. */
    static ShoutcastMetadata empty() {
        return EMPTY;
    }

    /**
     * Reads the status page a SHOUTcast server serves as 7.html: CURRENTLISTENERS, STATUS,
     * PEAKLISTENERS, MAXLISTENERS, UNIQUELISTENERS, BITRATE, SONGTITLE, comma separated in the
     * body. The song title may hold commas of its own.
     */
    static ShoutcastMetadata parse(String page) {
        String body = page.replaceAll("(?is).*<body>(.*)</body>.*", "$1").trim();
        String[] fields = body.split(",", 7);
        if (fields.length < 7) {
            throw new IllegalArgumentException("Not a status page: " + body);
        }
        ShoutcastMetadata metadata = new ShoutcastMetadata();
        metadata.currentListeners = Integer.parseInt(fields[0].trim());
        metadata.status = Integer.parseInt(fields[1].trim());
        metadata.peakListeners = Integer.parseInt(fields[2].trim());
        metadata.maxListeners = Integer.parseInt(fields[3].trim());
        metadata.uniqueListeners = Integer.parseInt(fields[4].trim());
        metadata.bitrate = Integer.parseInt(fields[5].trim());
        metadata.songTitle = fields[6].trim();
        return metadata;
    }

    String getSongTitle() {
        return songTitle;
    }
}
