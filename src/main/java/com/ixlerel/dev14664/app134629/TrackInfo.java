package com.ixlerel.dev14664.app134629;

/** The tags read from a track's file. */
class TrackInfo {
    String title;
    String artist;
    String album;
    String year;
    String genre;
}
