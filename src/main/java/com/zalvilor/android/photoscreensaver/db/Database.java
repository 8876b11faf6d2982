/*
 * Owns one SQLite database opened through DatabaseOpenHelper and hands out one write DAO per
 * table. Each DAO is built over the helper's writable database when the Database is constructed,
 * and open is the only public way to construct it. clean first deletes accounts whose provider
 * type is not visible in this context. It then deletes albums, photos, contacts and reports whose
 * account_id no longer matches an account, so rows of the removed accounts go in the later steps.
 * close closes the helper, and sizeInBytes reports the database file's length.
 */
package com.zalvilor.android.photoscreensaver.db;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.db.dao.account.AccountWriteDao;
import com.zalvilor.android.photoscreensaver.db.dao.address.AddressWriteDao;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumWriteDao;
import com.zalvilor.android.photoscreensaver.db.dao.contact.ContactWriteDao;
import com.zalvilor.android.photoscreensaver.db.dao.mediaidmapping.MediaIdMappingWriteDao;
import com.zalvilor.android.photoscreensaver.db.dao.photo.PhotoWriteDao;
import com.zalvilor.android.photoscreensaver.db.dao.report.ReportWriteDao;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadTask;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Database implements AutoCloseable {

    private static final Logger LOG = LoggerFactory.getLogger(Database.class);

    private final Context context;
    private final DatabaseOpenHelper helper;

    private final AccountWriteDao accountDao;
    private final AddressWriteDao addressDao;
    private final AlbumWriteDao albumDao;
    private final PhotoWriteDao photoDao;
    private final ReportWriteDao reportDao;
    private final MediaIdMappingWriteDao mediaIdMappingDao;
    private final ContactWriteDao contactDao;

    private Database(final Context context,
                     final SettingsHelper settings,
                     final PurchaseHelper purchases) {
        this.context = context;

        // Creating the helper does not open the file. The first getWritableDatabase below opens it
        // and runs onCreate or onUpgrade when needed.
        helper = new DatabaseOpenHelper(context);

        // SQLiteOpenHelper keeps the opened database and returns it on later calls, so all DAOs
        // share one connection.
        addressDao = new AddressWriteDao(this.helper.getWritableDatabase());
        albumDao = new AlbumWriteDao(this.helper.getWritableDatabase());
        // The photo DAO is the only one that also receives settings and purchases.
        photoDao = new PhotoWriteDao(this.helper.getWritableDatabase(), settings, purchases);
        reportDao = new ReportWriteDao(this.helper.getWritableDatabase());
        contactDao = new ContactWriteDao(this.helper.getWritableDatabase());
        mediaIdMappingDao = new MediaIdMappingWriteDao(this.helper.getWritableDatabase());

        accountDao = new AccountWriteDao(this.helper.getWritableDatabase());
    }

    public static Database open(final Context context,
                                final SettingsHelper settings,
                                final PurchaseHelper purchases) {
        return new Database(context, settings, purchases);
    }

    public AccountWriteDao accounts() {
        return accountDao;
    }

    public AddressWriteDao addresses() {
        return addressDao;
    }

    public AlbumWriteDao albums() {
        return albumDao;
    }

    public void clean() {
        final SQLiteDatabase db = helper.getWritableDatabase();
        // These are the names of the visible provider types, bound as args of the NOT IN list. For
        // example, two visible types give "provider NOT IN(?, ?)".
        final String[] providerArgs = Arrays.stream(PhotoProviderType.values()).filter(p -> p.isVisible(context)).map(Enum::name).toArray(String[]::new);
        try {
            // Clean up accounts whose providers are unknown or not visible
            final int accountsDeleted = db.delete("account", "provider NOT IN(" + DatabaseUtil.makePlaceholders(providerArgs.length) + ")", providerArgs);
            if (accountsDeleted > 0) {
                LOG.info("Deleted {} unknown accounts", accountsDeleted);
            }

            // Clean up orphaned albums
            final int deletedAlbums = db.delete("album", "account_id NOT IN(SELECT id FROM account)", null);
            if (deletedAlbums > 0) {
                LOG.info("Deleted {} orphaned albums", deletedAlbums);

                // Send a broadcast to notify that albums were deleted
                context.sendBroadcast(new Intent(PhotoDownloadTask.ACTION_ALBUMS_DELETED));
            }

            // Clean up orphaned photos
            final int deletedPhotos = db.delete("photo", "account_id NOT IN(SELECT id FROM account)", null);
            if (deletedPhotos > 0) {
                LOG.info("Deleted {} orphaned photos", deletedPhotos);
            }

            // Clean up orphaned contacts
            final int deletedContacts = db.delete("contact", "account_id NOT IN(SELECT id FROM account)", null);
            if (deletedContacts > 0) {
                LOG.info("Deleted {} orphaned contacts", deletedContacts);
            }

            // Clean up orphaned reports
            final int deletedReports = db.delete("report", "account_id NOT IN(SELECT id FROM account)", null);
            if (deletedReports > 0) {
                LOG.info("Deleted {} orphaned reports", deletedReports);
            }
        } catch (Exception e) {
            // An exception skips the remaining steps. Deletes that already ran stay, because no
            // transaction wraps them.
            LOG.error("Failed to cleanup database", e);
        }
    }

    @Override
    public void close() {
        // Closes the connection shared by every DAO, so none of them can be used afterwards.
        helper.close();
    }

    public ContactWriteDao contacts() {
        return contactDao;
    }

    public MediaIdMappingWriteDao mediaIdMapping() {
        return mediaIdMappingDao;
    }

    public PhotoWriteDao photos() {
        return photoDao;
    }

    public ReportWriteDao reports() {
        return reportDao;
    }

    public long sizeInBytes() {
        return helper.sizeInBytes();
    }
}
