/*
 * Keeps the photo cache directory under a size limit by deleting the least recently modified
 * matching files first. The limit is computed once at construction from free space plus the
 * cache's current size, and a single background thread then prunes on a fixed delay. pruneCache
 * can also be called directly, and being synchronized, a direct purge and a scheduled run never
 * interleave. close stops the background thread.
 */
package com.zalvilor.android.photoscreensaver.photos.cache;

import android.os.StatFs;

import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cleaner {

    private static final Logger LOG = LoggerFactory.getLogger(Cleaner.class);
    /**
     * Sorting with this puts the oldest files first, so they are deleted before newer ones.
     */
    private static final Comparator<File> LAST_MODIFIED_ORDER = Comparator.comparing(File::lastModified);

    private final File cacheDir;
    private final Predicate<File> cacheFileMatcher;
    private ScheduledExecutorService executor;

    Cleaner(final File cacheDir, final float limitPercentage, final long maximumLimit, final long minimumLimit, final Predicate<File> fileMatcher, final int purgeIntervalMins) {
        this.cacheDir = cacheDir;
        // Directories are excluded here, so only plain files are counted and deleted whatever the
        // supplied matcher accepts.
        this.cacheFileMatcher = file -> !file.isDirectory() && fileMatcher.test(file);

        // With a non-positive interval no executor is created and nothing runs in the background;
        // close then has nothing to stop, but pruneCache still works when called.
        if (purgeIntervalMins > 0) {
            this.executor = Executors.newSingleThreadScheduledExecutor();

            // The space already taken by cache files is added to free space, so the limit does not
            // shrink just because the cache has grown.
            final long availableSpace = calculateAvailableCacheSize(cacheDir, fileMatcher);
            final long cacheSizeLimit = calculateCacheSizeLimit(limitPercentage, maximumLimit, minimumLimit, availableSpace);

            LOG.info("Limiting cache to {} out of {} available.", FileUtil.readableFileSize(cacheSizeLimit), FileUtil.readableFileSize(availableSpace));
            // First run after 10 seconds; each later run waits purgeIntervalMins * 10 - 5 seconds
            // after the previous one ends, e.g. an interval of 6 gives 55 seconds.
            executor.scheduleWithFixedDelay(() -> pruneCache(cacheSizeLimit), 10, purgeIntervalMins * 10 - 5, TimeUnit.SECONDS);
        }
    }

    private static long calculateAvailableCacheSize(final File cacheDir, final Predicate<File> cacheFileMatcher) {
        final StatFs availableSpace = new StatFs(cacheDir.getPath());
        return availableSpace.getAvailableBytes() + FileUtil.dirSize(cacheDir, cacheFileMatcher);
    }

    private long calculateCacheSizeLimit(final float limitPercentage, final long maximumLimit, final long minimumLimit, final long availableSpace) {
        // With a 0.25 share, a 1 GB maximum and a 50 MB minimum: 8 GB available gives a 2 GB
        // target, capped to 1 GB; 100 MB available gives 25 MB, raised to 50 MB.
        final long targetLimit = (long) (availableSpace * limitPercentage);
        if (targetLimit > maximumLimit) {
            return maximumLimit;
        }
        return Math.max(targetLimit, minimumLimit);
    }

    public void close() {
        if (null != executor) {
            executor.shutdown();
        }
    }

    synchronized long pruneCache(final long fileSizeLimit) {
        // listFiles returns null when the directory cannot be listed, and nothing is deleted then.
        final File[] files = cacheDir.listFiles();
        if (null == files) {
            return 0;
        }

        final List<File> cacheFiles = Lists.newArrayListWithCapacity(files.length);

        long totalCacheFileSize = 0;
        for (final File f : files) {
            if (cacheFileMatcher.test(f)) {
                cacheFiles.add(f);
                totalCacheFileSize += f.length();
            }
        }

        // At or above the limit the cache is cut to 75% of it, leaving headroom; a 1 GB limit
        // deletes the oldest files until under 768 MB. A limit of 0, as PhotoCache.purge passes,
        // gives a target of 0, so deletion continues through the whole sorted list.
        if (totalCacheFileSize < fileSizeLimit) {
            LOG.debug("No need to prune cache, only using {} out of {} limit.", FileUtil.readableFileSize(totalCacheFileSize), FileUtil.readableFileSize(fileSizeLimit));
            return 0;
        }

        final long targetFileSize = (long) (fileSizeLimit * .75f);

        LOG.info("Pruning cache to < {}, has {} files ({}) with limit {}", FileUtil.readableFileSize(targetFileSize), cacheFiles.size(), FileUtil.readableFileSize(totalCacheFileSize), FileUtil.readableFileSize(fileSizeLimit));

        cacheFiles.sort(LAST_MODIFIED_ORDER);

        int filesDeleted = 0;
        long totalBytesDeleted = 0;
        for (final File f : cacheFiles) {
            if (totalCacheFileSize < targetFileSize) {
                break;
            }
            // The size is read before deleting because length() reports 0 once the file is gone;
            // files that fail to delete keep counting toward the total.
            final long fileSize = f.length();
            if (f.delete()) {
                filesDeleted++;
                totalBytesDeleted += fileSize;
                totalCacheFileSize -= fileSize;
            }
        }

        if (filesDeleted > 0) {
            LOG.debug("Cleared {} cache files, freed {}", filesDeleted, FileUtil.readableFileSize(totalBytesDeleted));
        }

        // Bytes actually freed, or 0 when no pruning was needed.
        return totalBytesDeleted;
    }

}
