package com.zalvilor.android.photoscreensaver.db.dao;

import android.net.Uri;
import android.util.Size;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * One rendition of a photo or video: its pixel size, its type and where to fetch it. Stored as
 * JSON {"width","height","type","uri"} (DatabaseUtil.encodeSources writes it, Jackson reads it
 * back through the creator below). Two sources are equal when all four values are equal.
 */
public final class Source {

    private final Size size;
    private final Photo.Type type;
    private final Uri uri;

    public Source(final Size size, final Photo.Type type, final Uri uri) {
        this.size = size;
        this.type = type;
        this.uri = uri;
    }

    /**
     * Jackson entry point; the uri arrives as text since the mapper knows no Uri type.
     */
    @JsonCreator
    static Source fromJson(@JsonProperty("width") final int width,
                           @JsonProperty("height") final int height,
                           @JsonProperty("type") final Photo.Type type,
                           @JsonProperty("uri") final String uri) {
        return new Source(new Size(width, height), type, uri == null ? null : Uri.parse(uri));
    }

    public Size getSize() {
        return size;
    }

    public int getWidth() {
        return size.getWidth();
    }

    public int getHeight() {
        return size.getHeight();
    }

    public Photo.Type getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Source)) {
            return false;
        }
        final Source that = (Source) o;
        return Objects.equals(size, that.size)
                && type == that.type
                && Objects.equals(uri, that.uri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(size, type, uri);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("size", size)
                .add("type", type)
                .add("uri", uri)
                .toString();
    }
}
