/*
 * Reacts to a storage broadcast by starting a photo download run for the accounts of the
 * external-storage provider type.
 */
package com.zalvilor.android.photoscreensaver.sources.file.external;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;

import org.slf4j.Logger;
import org.slf4j.b_2;

import lombok.SneakyThrows;

public class ExternalStorageMonitor extends BroadcastReceiver {

    private static final Logger LOG = b_2.a(ExternalStorageMonitor.class);

    @Override
    @SneakyThrows
    public void onReceive(final Context context, final Intent intent) {
        final SettingsHelper settingsHelper = SettingsHelper.open(context);
        // The database needs the settings and purchase helpers, so both are built first. They sit
        // outside the try, and any checked exception from them escapes through SneakyThrows.
        final PurchaseHelper purchaseHelper = new PurchaseHelper(context, settingsHelper);

        // try-with-resources closes the database once the service has been started. Failures
        // inside the block are logged and swallowed.
        try (final Database db = Database.open(context, settingsHelper, purchaseHelper)) {
            LOG.c("Received {} broadcast", intent.getAction());
            PhotoDownloadService.start(context, false, db.accounts().get(PhotoProviderType.EXTERNAL), false);
        } catch (final Exception e) {
            LOG.d("Failed to scan newly found external storage", e);
        }
    }
}
