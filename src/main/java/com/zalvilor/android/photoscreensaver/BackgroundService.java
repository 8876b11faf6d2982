/*
 * Handles two system broadcasts. After boot it asks PhotoDownloadService to start scheduling the
 * downloader. When device storage runs low it opens the database and photo cache, but only to log
 * the free, total and cache-used space; nothing is deleted here.
 */
package com.zalvilor.android.photoscreensaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.StatFs;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.photos.cache.PhotoCache;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import com.google.common.base.Strings;

import org.slf4j.Logger;
import org.slf4j.b_2;

import lombok.SneakyThrows;

public class BackgroundService extends BroadcastReceiver {

    private static final Logger LOG = b_2.a(BackgroundService.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // nullToEmpty lets a broadcast with no action fall through the switch without an
        // exception; any action other than these two is ignored.
        switch (Strings.nullToEmpty(intent.getAction())) {
            case Intent.ACTION_BOOT_COMPLETED:  onBootCompleted(context); break;
            case Intent.ACTION_DEVICE_STORAGE_LOW: onDeviceStorageLow(context); break;
        }
    }

    private void onBootCompleted(final Context context) {
        LOG.c("Boot completed, scheduling downloader.");
        PhotoDownloadService.startSchedulingDownloader(context, true);
    }

    /**
     * Lombok's SneakyThrows rethrows checked exceptions from opening or closing the database and
     * cache without wrapping them, because onReceive cannot declare them.
     */
    @SneakyThrows
    private void onDeviceStorageLow(final Context context) {
        final SettingsHelper settings = SettingsHelper.load(context);
        // Try-with-resources closes the cache first and the database second, so the cache, which
        // was built on the database, never outlives it.
        try (Database database = Database.open(context); PhotoCache cache = new PhotoCache(database, settings, context)) {
            // StatFs measures the filesystem that holds the cache directory, so the free and total
            // figures are for that volume and not for the whole device.
            final StatFs stat = new StatFs(cache.getLocation().getAbsolutePath());
            final String availableSize = FileUtil.readableFileSize(stat.getAvailableBytes());
            final String totalSize = FileUtil.readableFileSize(stat.getTotalBytes());
            final String usedSpace = FileUtil.readableFileSize(cache.sizeInBytes());
            LOG.d("Device storage running low! {}/{} free ({} used for cache).", availableSize, totalSize, usedSpace);
        }
    }
}
