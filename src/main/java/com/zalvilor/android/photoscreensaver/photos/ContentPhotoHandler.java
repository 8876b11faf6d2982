/*
 * Supplies image bytes and video locations for sources addressed by URI, reading directly from
 * disk when the URI names a local file and through the content resolver otherwise. Videos simply
 * reuse the source URI, and the display size and scale type are ignored by both methods.
 */
package com.zalvilor.android.photoscreensaver.photos;

import android.content.Context;
import android.net.Uri;
import android.util.Size;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.util.android.ContentUtil;
import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;

public class ContentPhotoHandler extends PhotoHandler {

    @Override
    public ByteSource asImageByteSource(final Context context, final Database db, final Source source, final Size displaySize, final ImageView.ScaleType scaleType) {
        // File URIs skip the content resolver and are read straight from the file; every other URI
        // is opened by the resolver when the byte source is read.
        if (FileUtil.isFile(source.getUri())) {
            return Files.asByteSource(FileUtil.fromUri(source.getUri()));
        }
        return ContentUtil.asByteSource(context.getContentResolver(), source.getUri());
    }

    @Override
    public Uri asVideoUri(final Context context, final Database db, final Source source, final Size displaySize, final ImageView.ScaleType scaleType) {
        return source.getUri();
    }

}
