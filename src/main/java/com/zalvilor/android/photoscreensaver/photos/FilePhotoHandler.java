/*
 * Serves sources whose URIs name local files: images become a byte source over the file, and
 * videos play from the source URI unchanged, with size and scale ignored.
 */
package com.zalvilor.android.photoscreensaver.photos;

import android.content.Context;
import android.net.Uri;
import android.util.Size;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;

public class FilePhotoHandler extends PhotoHandler {

    @Override
    public ByteSource asImageByteSource(final Context context, final Database db, final Source source, final Size displaySize, final ImageView.ScaleType scaleType) {
        // Guava byte sources are lazy, so the file is opened only when a caller reads it.
        return Files.asByteSource(FileUtil.fromUri(source.getUri()));
    }

    @Override
    public Uri asVideoUri(final Context context, final Database db, final Source source, final Size displaySize, final ImageView.ScaleType scaleType) {
        return source.getUri();
    }

}
