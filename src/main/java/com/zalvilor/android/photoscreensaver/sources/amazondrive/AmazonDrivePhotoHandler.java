/*
 * Builds URIs that name a file of a given account by joining the scheme, the account id and the
 * file's path. A thumbnail URI is the same URI with a query parameter "t" holding the name of a
 * Dropbox ThumbnailSize constant. The image and video lookups return null here rather than reading
 * any data.
 */
package com.zalvilor.android.photoscreensaver.sources.amazondrive;

import android.content.Context;
import android.net.Uri;
import android.util.Size;
import android.widget.ImageView;

import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.PhotoHandler;
import com.google.common.io.ByteSource;

public class AmazonDrivePhotoHandler extends PhotoHandler {

    private static final String SCHEME = "dropbox";

    /**
     * Query key that marks a URI as a thumbnail request; its value is the enum constant name.
     */
    private static final String PARAM_THUMBNAIL = "t";

    public static Uri makeUri(Account<?> account, Metadata metadata) {
        // Uses the lowercased path, so two metadata entries whose paths differ only in case give
        // the same URI.
        return makeUri(account, metadata.getPathLower());
    }

    public static Uri makeUri(Account<?> account, Metadata metadata, ThumbnailSize size) {
        return makeUri(account, metadata).buildUpon().appendQueryParameter(PARAM_THUMBNAIL, size.name()).build();
    }

    public static Uri makeUri(Account<?> account, String originalFilename) {
        // The filename is placed after "@" as is, with no escaping, so it should start with "/" to
        // parse as the URI path.
        return Uri.parse(String.format("%s://%s@%s", SCHEME, account.getId(), originalFilename));
    }

    @Override
    public ByteSource asImageByteSource(Context context, Database database, Source source, Size dimensions, ImageView.ScaleType scaleType) {
        return null;
    }

    @Override
    public Uri asVideoUri(Context context, Database database, Source source, Size dimensions, ImageView.ScaleType scaleType) {
        return null;
    }

}
