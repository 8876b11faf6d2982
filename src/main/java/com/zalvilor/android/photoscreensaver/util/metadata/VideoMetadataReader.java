/*
 * Reads date, title, size and a frame from a video through Android's MediaMetadataRetriever, with
 * a content Uri, a File or a path string as the source. Each constructor sets up the retriever
 * and, if that throws, calls close so retriever is null; every getter then returns empty or null
 * instead of failing. Failures inside getters are logged and turned into empty results too. close
 * releases the retriever, after which the reader behaves as if setup had failed. Location is never
 * available and toMap is always empty.
 */
package com.zalvilor.android.photoscreensaver.util.metadata;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Size;

import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.google.common.base.Strings;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Optional;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoMetadataReader implements Closeable, MetadataReader {

    private final static Logger LOG = LoggerFactory.getLogger(VideoMetadataReader.class);

    /**
     * Used only in log messages and by getPath; for the Uri constructor it is the Uri's string
     * form.
     */
    private final String path;

    private MediaMetadataRetriever retriever;

    public VideoMetadataReader(final Context context, final Uri uri) {
        this.path = uri.toString();
        try {
            this.retriever = new MediaMetadataRetriever();
            this.retriever.setDataSource(context, uri);
        } catch (final Exception e) {
            LOG.debug("Failed to setup MediaMetadataRetriever", e);
            close();
        }
    }

    public VideoMetadataReader(final File file) {
        this.path = file.getPath();
        try {
            this.retriever = new MediaMetadataRetriever();
            try (final FileInputStream in = new FileInputStream(file)) {
                // Offset 0 and file.length() hand the whole file to the retriever; the input
                // stream is closed once setDataSource returns.
                this.retriever.setDataSource(in.getFD(), 0, file.length());
            }
        } catch (final Exception e) {
            LOG.debug("Failed to setup MediaMetadataRetriever", e);
            close();
        }
    }

    public VideoMetadataReader(final String path) {
        this.path = path;
        try {
            this.retriever = new MediaMetadataRetriever();
            this.retriever.setDataSource(path, Collections.emptyMap());
        } catch (final Exception e) {
            LOG.debug("Failed to setup MediaMetadataRetriever", e);
            close();
        }
    }

    @Override
    @SneakyThrows
    public void close() {
        if (retriever != null) {
            retriever.release();
            retriever = null;
        }
    }

    @Override
    public Optional<Date> getDateTime() {
        if (retriever == null) {
            return Optional.empty();
        }

        try {
            // DateUtil.parse turns the retriever's date string into a Date; a failure in either
            // step yields empty rather than an exception.
            return Optional.ofNullable(DateUtil.parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE)));
        } catch (final Exception e) {
            LOG.warn("Failed to read date from video", e);
            return Optional.empty();
        }
    }

    @Override
    public String getDescription() {
        if (retriever == null) {
            return null;
        }

        try {
            // The title serves as the description; null when the video has none.
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        } catch (final Exception e) {
            LOG.warn("Failed to read description from video", e);
            return null;
        }
    }

    @Override
    public Optional<Location> getLocation() {
        return Optional.empty();
    }

    public String getPath() {
        return path;
    }

    @Override
    public Optional<Size> getSize() {
        if (retriever == null) {
            return Optional.empty();
        }

        try {
            final String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            final String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            // A missing width or height gives empty rather than a partial Size.
            if (Strings.isNullOrEmpty(width) || Strings.isNullOrEmpty(height)) {
                return Optional.empty();
            }

            LOG.trace("Read size {}x{} from {}", width, height, path);

            // E.g. "1920" and "1080" become Size(1920, 1080); a non-numeric value throws
            // NumberFormatException, which the catch below turns into empty.
            return Optional.of(new Size(
                    Integer.parseInt(width),
                    Integer.parseInt(height)));
        } catch (final Exception e) {
            LOG.warn("Failed to read size from video", e);
            return Optional.empty();
        }
    }

    public Optional<Bitmap> getThumbnail() {
        if (retriever == null) {
            return Optional.empty();
        }

        LOG.trace("Reading first frame from {}", path);
        try {
            // The retriever decides which frame getFrameAtTime returns; a null frame becomes
            // empty.
            return Optional.ofNullable(retriever.getFrameAtTime());
        } catch (final Exception e) {
            LOG.warn("Failed to read thumbnail from video", e);
            return Optional.empty();
        }
    }

    @Override
    public boolean isPortrait() {
        final Optional<Size> size = getSize();
        // No rotation is considered here; portrait depends only on the stored width and height.
        return size.isPresent() && Photo.isPortrait(size.get());
    }

    @Override
    public Map<Integer, String> toMap() {
        return Collections.emptyMap();
    }
}
