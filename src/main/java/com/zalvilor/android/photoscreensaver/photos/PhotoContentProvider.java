/*
 * Serves photos from the app's database to other apps through read-only content URIs. makeUri
 * builds a content URI that carries a photo id as a query parameter, and openFile reads that id
 * back through loadPhoto. openFile then picks a source sized for a 1920x1080 center-crop display,
 * has the cache produce a local file, and returns that file as a read-only descriptor. onCreate
 * must run before openFile and shutdown, because it opens the database and cache they share.
 * Query, insert, update and delete all throw, and getType reports no MIME type.
 */
package com.zalvilor.android.photoscreensaver.photos;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Size;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.photos.cache.PhotoCache;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import java.util.Optional;
import com.google.common.base.Preconditions;

import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exports photos to other apps
 */
public class PhotoContentProvider extends ContentProvider {

    /**
     * Query parameter name written by makeUri and read by loadPhoto; both sides must use the same
     * name or no URI will resolve.
     */
    private static final String PHOTO_ID = "photo";
    public static final String AUTHORITY = "com.zalvilor.android.photoscreensaver.photo";

    private static final Logger LOG = LoggerFactory.getLogger(PhotoContentProvider.class);

    // Full HD resolution
    private static final Size PHOTO_SIZE = new Size(1920, 1080);

    private Database db;
    private PhotoCache cache;

    /**
     * Returns empty when the URI has no photo parameter; otherwise it returns the database lookup
     * for that id, which may itself be empty.
     */
    private Optional<Photo> loadPhoto(final Uri uri) {
        final Optional<String> photoId = Optional.ofNullable(uri.getQueryParameter(PHOTO_ID));
        if (photoId.isPresent()) {
            return db.photos().findById(photoId.get());
        } else {
            return Optional.empty();
        }
    }

    public static Uri makeUri(final String photoId) {
        return new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY)
            .appendQueryParameter(PHOTO_ID, photoId)
            .build();
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @Override
    public String getType(final Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public boolean onCreate() {
        LOG.info("Created content provider");

        // getContext() is null until the provider is attached, so this fails fast with a
        // NullPointerException rather than opening the database with a null context.
        final Context context = Preconditions.checkNotNull(getContext());

        final SettingsHelper settings = SettingsHelper.open(context);
        db = Database.open(context, settings, PurchaseHelper.get(context, settings));
        cache = new PhotoCache(context, db, Monitoring.none());

        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {

        final Optional<Photo> photo = loadPhoto(uri);
        if (!photo.isPresent()) {
            LOG.warn("Unable to find photo for uri: {}", uri);
            throw new FileNotFoundException("No such photo: " + uri);
        }

        // Asks for the source best suited to a Full HD center-crop display; with no usable source
        // there is nothing to open, so the caller gets FileNotFoundException.
        final Optional<Source> source = photo.get().getPhotoSource(PHOTO_SIZE, ImageView.ScaleType.CENTER_CROP, true);
        if (!source.isPresent()) {
            LOG.warn("Unable to find suitable source for photo: {}", photo.get());
            throw new FileNotFoundException("No photo source for photo: " + photo.get());
        }
        // The requested mode is ignored and the file is always opened read-only. Any failure while
        // caching or opening is turned into FileNotFoundException, the only checked exception
        // openFile may throw.
        try {
            return ParcelFileDescriptor.open(
                cache.cachePhoto(photo.get().getSourceType(), source.get(), source.get().getSize(), ImageView.ScaleType.CENTER_CROP, false),
                ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (Exception e) {
            LOG.warn("Error opening photo: {}", photo.get(), e);
            throw new FileNotFoundException("Failure opening photo");
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        throw new UnsupportedOperationException("Query not supported");
    }

    @Override
    public void shutdown() {
        LOG.info("Shutting down content provider");
        // The cache is closed before the database it was built with.
        cache.close();
        db.close();
    }

    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }
}
