/*
 * Broadcast receiver that, on any intent it receives, asks the download service to refresh every
 * account of the external, local and media store provider types. It opens its own settings,
 * purchase helper and database for the call, and the database is closed by try-with-resources.
 */
package com.zalvilor.android.photoscreensaver.sources.file;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileStorageMonitor extends BroadcastReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(FileStorageMonitor.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final SettingsHelper settings = SettingsHelper.open(context);
        final PurchaseHelper purchases = PurchaseHelper.get(context, settings);

        try (final Database db = Database.open(context, settings, purchases)) {
            final Collection accounts = db.accounts().get(PhotoProviderType.EXTERNAL, PhotoProviderType.LOCAL, PhotoProviderType.MEDIA_STORE);
            LOG.debug("Received {} broadcast, triggering refresh for: {}", intent.getAction(), accounts);
            PhotoDownloadService.start(context, false, accounts, false);
        } catch (final Exception e) {
            LOG.error("Failed to scan newly found external storage", e);
        }
    }
}
