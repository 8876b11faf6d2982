/*
 * Holds a year with its album count, a thumbnail Source and an album id, fixed at construction and
 * exposed only through getters.
 */
package com.zalvilor.android.photoscreensaver.db.entities;

public class YearGroup {

    private final int year;
    private final int albumCount;
    private final Source thumbnail;
    private final String albumId;

    public YearGroup(final int year, final int albumCount, final Source thumbnail, final String albumId) {
        this.year = year;
        this.albumCount = albumCount;
        this.thumbnail = thumbnail;
        this.albumId = albumId;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public int getYear() {
        return year;
    }

    public Source getThumbnail() {
        return thumbnail;
    }

    public String getAlbumId() {
        return albumId;
    }
}
