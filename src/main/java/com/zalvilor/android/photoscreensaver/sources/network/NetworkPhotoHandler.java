/*
 * Gives the display code the data for photos on a network share: images are streamed over SMB from
 * the source's URI, and videos are played from that same URI unchanged.
 */
package com.zalvilor.android.photoscreensaver.sources.network;

import android.content.Context;
import android.net.Uri;
import android.util.Size;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.photos.PhotoHandler;
import com.zalvilor.android.photoscreensaver.util.io.SambaUtil;
import com.google.common.io.ByteSource;

import java.io.IOException;

import jcifs.smb.SmbFile;

public class NetworkPhotoHandler extends PhotoHandler {

    static {
        // Samba settings are applied once when the class loads, before any SmbFile is built here.
        SambaUtil.configure(false);
    }

    @Override
    public ByteSource asImageByteSource(
        final Context context,
        final Database db,
        final Source source,
        final Size required,
        final ImageView.ScaleType scaleType
    ) throws IOException {
        // The URI string is the canonical SMB path that NetworkPhotoProvider stores in each photo
        // source, and the byte source covers the whole remote file.
        return SambaUtil.asByteSource(new SmbFile(source.getUri().toString()));
    }

    @Override
    public Uri asVideoUri(
        final Context context,
        final Database database,
        final Source source,
        final Size size,
        final ImageView.ScaleType scaleType
    ) {
        return source.getUri();
    }
}
