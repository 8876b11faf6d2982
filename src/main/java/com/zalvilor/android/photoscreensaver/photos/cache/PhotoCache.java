/*
 * Loads photos, thumbnails and videos for display, keeping fetched images as files in the app
 * cache directory. For an image, the source type's handler supplies a byte source, which is
 * written once to a file named by a hash of the source and display parameters; the file is then
 * decoded at a sample size derived from the display size and paired with its metadata. Local file
 * sources bypass the cache and are read in place. A Cleaner created here bounds the directory's
 * size, pruning in the background when an interval is given; close stops it.
 */
package com.zalvilor.android.photoscreensaver.photos.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Size;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.photos.entities.PlayableVideo;
import com.zalvilor.android.photoscreensaver.photos.entities.RenderedPhoto;
import com.zalvilor.android.photoscreensaver.photos.entities.RotatableBitmapDrawable;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.zalvilor.android.photoscreensaver.util.BitmapUtil;
import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import com.zalvilor.android.photoscreensaver.util.metadata.ImageMetadataReader;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Optional;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoCache implements AutoCloseable {

    private static final Logger LOG = LoggerFactory.getLogger(PhotoCache.class);
    private static final HashFunction HASH_FUNCTION = Hashing.murmur3_128();
    private static final String CACHE_FILE_TEMPLATE = "%s.jpg";
    /**
     * Only names ending in .jpg count as cache files, so the cleaner and sizeInBytes leave other
     * files in the directory alone.
     */
    private static final Predicate<File> CACHE_MATCHER = f -> f != null && f.getName().endsWith(".jpg");

    private final Context context;
    private final Database db;
    private final Monitoring monitoring;
    private final Resources resources;
    private final File cacheDir;
    private final Cleaner cleaner;

    public PhotoCache(final Context context, final Database db, final Monitoring monitoring) {
        // An interval of 0 starts no background pruning; purge still works.
        this(context, db, monitoring, 0);
    }

    public PhotoCache(final Context context, final Database db, final Monitoring monitoring, final int purgeIntervalMins) {
        this.context = context;
        this.db = db;
        this.monitoring = monitoring;
        this.resources = context.getResources();
        this.cacheDir = context.getCacheDir();

        // Limit is 25% of available space, clamped between 50 MB and 1 GB.
        this.cleaner = new Cleaner(cacheDir, 0.25f, 1024 * 1024 * 1024, 50 * 1024 * 1024, CACHE_MATCHER, purgeIntervalMins);
    }

    private File cache(final SourceType sourceType, final ByteSource byteSource, final File cacheFile, final boolean isThumbnail) throws IOException {
        // An existing cache file is returned without reading the byte source, so a hit costs no
        // download.
        if (!FileUtil.exists(cacheFile)) {
            // Bytes go to a temporary file and are moved to the cache name only after the copy
            // finishes, so a failed download never leaves a truncated file that later lookups
            // would treat as complete.
            final File tmpFile = File.createTempFile("tmp_", cacheFile.getName());
            try (final OutputStream out = new BufferedOutputStream(new FileOutputStream(tmpFile))) {
                monitoring.startDownload(sourceType, isThumbnail);
                byteSource.copyTo(out);
            } catch (final IOException | RuntimeException e) {
                // A failed copy deletes the partial temporary file and rethrows.
                tmpFile.delete();
                throw e;
            } finally {
                monitoring.endDownload(sourceType, isThumbnail);
            }
            if (FileUtil.exists(tmpFile)) {
                Files.move(tmpFile, cacheFile);
            }
        }

        return cacheFile;
    }

    /**
     * The key covers source URI, source size, display size and scale type, so the same photo shown
     * at another size or scale gets its own file, named by the 32-hex-character hash plus .jpg.
     */
    private File getCacheFile(final Source source, final Size displaySize, final ImageView.ScaleType scaleType) {
        final HashCode hash = HASH_FUNCTION.newHasher()
                .putString(source.getUri().toString(), StandardCharsets.UTF_8)
                .putString(source.getSize().toString(), StandardCharsets.UTF_8)
                .putString(displaySize.toString(), StandardCharsets.UTF_8)
                .putString(scaleType.name(), StandardCharsets.UTF_8)
                .hash();

        return new File(cacheDir, String.format(CACHE_FILE_TEMPLATE, hash));
    }

    private Optional<LoadedBitmap> loadBitmap(final SourceType sourceType, final Source source, final Size displaySize, final ImageView.ScaleType scaleType, final boolean isThumbnail) throws IOException {
        return loadBitmap(cachePhoto(sourceType, source, displaySize, scaleType, isThumbnail), displaySize);
    }

    /**
     * Only the dimensions are read first; if they cannot be determined the file is not decoded and
     * empty is returned.
     */
    private Optional<LoadedBitmap> loadBitmap(final File file, final Size displaySize) {
        final ByteSource byteSource = Files.asByteSource(file);
        final Optional<Size> bitmapSize = BitmapUtil.getSize(byteSource);
        if (!bitmapSize.isPresent()) {
            return Optional.empty();
        }

        final Size size = bitmapSize.get();
        // The same sample size is used for decoding and passed to the metadata reader.
        final int sampleSize = BitmapUtil.calculateSampleSize(size, displaySize);

        try {
            final Optional<Bitmap> bitmap = BitmapUtil.loadBitmap(byteSource, size, sampleSize);
            if (!bitmap.isPresent()) {
                return Optional.empty();
            }
            // The file name serves as the bitmap's hash: the hash-based cache name for fetched
            // images, or the file's own name for local files read in place.
            return Optional.of(new LoadedBitmap(file.getName(), bitmap.get(), new ImageMetadataReader(byteSource, sampleSize)));
        } catch (final Exception e) {
            // Failures are logged with sizes and rethrown; the public loaders catch them and
            // return empty.
            LOG.error("Failed to load bitmap size={}, sample={}", size, sampleSize);
            throw e;
        }
    }

    public File cachePhoto(final SourceType sourceType, final Source source, final Size displaySize, final ImageView.ScaleType scaleType, final boolean isThumbnail) throws IOException {
        final Uri uri = source.getUri();
        // Local files are returned as they are, with no copy and no download monitoring.
        if (FileUtil.isFile(uri)) {
            return FileUtil.fromUri(uri);
        }
        // The handler's byte source is built first but is only read by cache() on a miss.
        return cache(sourceType, sourceType.getItemHandler().asImageByteSource(context, db, source, displaySize, scaleType), getCacheFile(source, displaySize, scaleType), isThumbnail);
    }

    @Override
    public void close() {
        if (null != cleaner) {
            cleaner.close();
        }
    }

    public File getLocation() {
        return cacheDir;
    }

    public Optional<RenderedPhoto> loadPhoto(final Photo photo, final Size displaySize, final ImageView.ScaleType scaleType) {
        // Any exception, from finding the source through decoding, is caught below, logged and
        // turned into an empty result.
        try {
            // The photo chooses the source that fits the display size and scale; with none
            // suitable the result is empty.
            final Optional<Source> photoSource = photo.getPhotoSource(displaySize, scaleType, false);
            if (!photoSource.isPresent()) {
                LOG.warn("Unable to find suitable photo source for photo: {}", photo);
                return Optional.empty();
            }

            final LoadedBitmap loadedBitmap = loadBitmap(photo.getSourceType(), photoSource.get(), displaySize, scaleType, false).orElse(null);
            if (null == loadedBitmap) {
                return Optional.empty();
            }
            return Optional.of(new RenderedPhoto(context, loadedBitmap.bitmap, photo, displaySize, scaleType, loadedBitmap.metadata, loadedBitmap.bitmap.getByteCount(), loadedBitmap.hash));
        } catch (final Exception e) {
            LOG.error("Failed to load photo: {}", photo, e);
            return Optional.empty();
        }
    }

    /**
     * Same path as loadPhoto, but the download is flagged as a thumbnail for monitoring and the
     * bitmap is wrapped in a drawable given the orientation from its metadata.
     */
    public Optional<Drawable> loadThumbnail(final SourceType sourceType, final Source source, final Size displaySize, final ImageView.ScaleType scaleType) {
        if (null == source) {
            return Optional.empty();
        }

        try {
            final LoadedBitmap loadedBitmap = loadBitmap(sourceType, source, displaySize, scaleType, true).orElse(null);
            if (null == loadedBitmap) {
                return Optional.empty();
            }

            return Optional.of(new RotatableBitmapDrawable(resources, loadedBitmap.hash, loadedBitmap.bitmap, loadedBitmap.metadata.getOrientation(), scaleType, displaySize));
        } catch (final Exception e) {
            LOG.error("Failed to load thumbnail: {}", source, e);
            return Optional.empty();
        }
    }

    public Optional<PlayableVideo> loadVideo(final Photo photo, final String hash, final Size displaySize, final ImageView.ScaleType scaleType) {
        try {
            final Optional<Source> videoSource = photo.getVideoSource(displaySize, scaleType, false);
            if (!videoSource.isPresent()) {
                LOG.warn("Unable to find suitable video source for video: {}", photo);
                return Optional.empty();
            }

            // Videos are not cached: the handler's URI goes straight into PlayableVideo with the
            // caller's hash, a fixed 0L and an empty map.
            return Optional.of(new PlayableVideo(photo.getSourceType(), photo.getSourceType().getItemHandler().asVideoUri(context, db, videoSource.get(), displaySize, scaleType), photo.getId(), hash, 0L, Collections.emptyMap()));
        } catch (final Exception e) {
            LOG.error("Failed to load video: {}", photo, e);
            return Optional.empty();
        }
    }

    public long purge() {
        // Runs on the caller's thread and returns bytes freed.
        return cleaner.pruneCache(0);
    }

    public long sizeInBytes() {
        return FileUtil.dirSize(cacheDir, CACHE_MATCHER);
    }

    /**
     * Pairs a decoded bitmap with its metadata reader and the file name used as its hash.
     */
    private static class LoadedBitmap {
        private final String hash;
        private final Bitmap bitmap;
        private final ImageMetadataReader metadata;

        public LoadedBitmap(final String hash, final Bitmap bitmap, final ImageMetadataReader metadata) {
            this.hash = hash;
            this.bitmap = bitmap;
            this.metadata = metadata;
        }
    }
}
