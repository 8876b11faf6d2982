/*
 * Node backed by a Uri: equality, hashing and parcelling all use the Uri alone, and the title and
 * description come from its path.
 */
package com.zalvilor.android.photoscreensaver.settings.filechooser.node;

import android.net.Uri;
import android.os.Parcel;

import com.google.common.base.CharMatcher;

import java.util.Objects;

public abstract class UriNode extends Node {

    private static final CharMatcher SEPARATOR_MATCHER = CharMatcher.is('/');

    protected final Uri uri;

    UriNode(final UriNode parent, final Uri uri) {
        super(parent);
        this.uri = uri;
    }

    /**
     * Two nodes with the same Uri are equal even if their parents or subclasses differ.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof UriNode)) return false;
        final UriNode uriNode = (UriNode) o;
        return Objects.equals(uri, uriNode.uri);
    }

    @Override
    public String getDescription() {
        return uri.getPath();
    }

    /**
     * Strips leading and trailing slashes, then keeps the text after the last one:
     * "/storage/photos/trips/" gives "trips", and "/" gives an empty title.
     */
    @Override
    public String getTitle() {
        String path = SEPARATOR_MATCHER.trimFrom(uri.getPath());
        final int index = SEPARATOR_MATCHER.lastIndexIn(path);
        if (index >= 0) {
            path = path.substring(index + 1);
        }
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri);
    }

    @Override
    public String toString() {
        return uri.toString();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeParcelable(uri, i);
    }
}
