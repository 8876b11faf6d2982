/*
 * Immutable value holder for one playable video: its source type, URI, id, title, file size in
 * bytes and a map of EXIF-style entries keyed by integer tag. Identity rests on the id alone, so
 * equals and hashCode ignore every other field and a set or map keyed by these objects holds one
 * entry per id.
 */
package com.zalvilor.android.photoscreensaver.photos.entities;

import android.net.Uri;

import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.google.common.base.MoreObjects;

import java.util.Map;
import java.util.Objects;

public class PlayableVideo {

    private final SourceType source;
    private final Uri uri;
    private final String id;
    private final String title;
    private final long fileSize;
    /**
     * Stored as passed in, so whoever built the map still shares it with this object.
     */
    private final Map<Integer, String> exif;

    public PlayableVideo(final SourceType source, final Uri uri, final String id, final String title, final long fileSize, final Map<Integer, String> exif) {
        this.source = source;
        this.uri = uri;
        this.id = id;
        this.title = title;
        this.fileSize = fileSize;
        this.exif = exif;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlayableVideo)) {
            return false;
        }
        final PlayableVideo that = (PlayableVideo) o;
        return Objects.equals(id, that.id);
    }

    public Map<Integer, String> getExif() {
        return exif;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getId() {
        return id;
    }

    public SourceType getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int hashCode() {
        // Hashes only the id to stay consistent with equals; objects that are equal by id always
        // land in the same hash bucket.
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("source", source)
            .add("uri", uri)
            .add("id", id)
            .add("title", title)
            .add("fileSize", fileSize)
            .add("exif", exif)
            .toString();
    }
}
