/*
 * Caches video thumbnails on disk. The file name is a 128-bit murmur3 hash of the video path, a
 * missing or empty cache file is filled with the metadata reader's bitmap as WEBP, and the file is
 * returned only if it exists afterwards.
 */
package com.zalvilor.android.photoscreensaver.util.io;

import android.graphics.Bitmap;

import com.zalvilor.android.photoscreensaver.util.metadata.VideoMetadataReader;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

public final class VideoUtil {

    private static final HashFunction HASH_FUNCTION = Hashing.murmur3_128();

    private static final int VIDEO_THUMBNAIL_QUALITY = 98;

    private static String hash(final String input) {
        return HASH_FUNCTION.hashString(input, StandardCharsets.UTF_8).toString();
    }

    public static Optional<File> makeThumbnail(final File thumbDir, final VideoMetadataReader metadata) throws IOException {
        // The same path always maps to the same name, so later calls reuse the cached thumbnail
        // without reading the video again.
        final File thumb = new File(thumbDir, hash(metadata.getPath()) + ".webp");
        if (!FileUtil.exists(thumb)) {
            final Optional<Bitmap> bitmap = metadata.getThumbnail();
            if (bitmap.isPresent()) {
                try (final OutputStream out = new BufferedOutputStream(new FileOutputStream(thumb))) {
                    bitmap.get().compress(Bitmap.CompressFormat.WEBP, VIDEO_THUMBNAIL_QUALITY, out);
                }
            }
        }
        // Empty when the reader had no bitmap or compression wrote nothing.
        return Optional.of(thumb).filter(FileUtil::exists);
    }

}
