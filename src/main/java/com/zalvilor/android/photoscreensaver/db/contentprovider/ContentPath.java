/*
 * Lists the paths the content provider serves. The lowercased name of each constant is both its
 * URI path and its table name, and its ordinal is the UriMatcher code, so reordering the constants
 * changes those codes.
 */
package com.zalvilor.android.photoscreensaver.db.contentprovider;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.util.Locale;

public enum ContentPath {

    PHOTO,
    RANDOM_PHOTO,
    COUNT_PHOTO,
    ALBUM,
    ADDRESS,
    REPORT,
    CONTACT,
    MEDIA_ID_MAPPING,
    ACCOUNT;

    /**
     * An ordinal outside the constant range throws ArrayIndexOutOfBoundsException, so only
     * UriMatcher codes registered from this enum should be passed in.
     */
    public static ContentPath fromOrdinal(final int ordinal) {
        return values()[ordinal];
    }

    public Uri makeUri(final Context context) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(DatabaseContentProvider.AUTHORITY)
                .path(getPath())
                .build();
    }

    /**
     * Locale.ROOT keeps the lowercasing the same on every device locale; MEDIA_ID_MAPPING becomes
     * "/media_id_mapping".
     */
    public String getPath() {
        return "/" + name().toLowerCase(Locale.ROOT);
    }

    public String getTableName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
