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
import com.zalvilor.android.photoscreensaver.photos.cache.PhotoCache;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.google.common.base.Optional;
import com.google.common.base.p;

import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.b_2;

/**
 * Exports photos to other apps
 */
public class PhotoContentProvider extends ContentProvider {

    /**
     * Query parameter name for the photo id; makeUri and loadPhoto must both use it or exported
     * URIs stop resolving.
     */
    private static final String PHOTO_ID = "photo";
    public static final String AUTHORITY = "com.zalvilor.android.photoscreensaver.photo";

    private static final Logger LOG = b_2.a(PhotoContentProvider.class);

    // Full HD resolution
    private static final Size PHOTO_SIZE = new Size(1920, 1080);

    private Database db;
    private PhotoCache cache;

    /**
     * Looks up the photo named by the URI's photo query parameter, in the form makeUri builds.
     */
    private Optional<Photo> loadPhoto(final Uri uri) {
        final Optional<String> photoId = Optional.c(uri.getQueryParameter(PHOTO_ID));
        if (photoId.b()) {
            return db.photos().findById(photoId.c());
        } else {
            return Optional.f();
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
    public int delete(final Uri uri, final String s, final String[] strings) {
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
        LOG.c("Created content provider");

        final Context context = p.a(getContext());

        final SettingsHelper settings = SettingsHelper.open(context);
        // The database is opened before the cache because the cache is built on top of it.
        db = Database.open(context, settings, new PurchaseHelper(context, settings));
        cache = new PhotoCache(context, db, settings);

        // Returning true tells the system the provider started.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {

        final Optional<Photo> photo = loadPhoto(uri);
        if (!photo.b()) {
            LOG.d("Unable to find photo for uri: {}", uri);
            throw new FileNotFoundException("No such photo: " + uri);
        }

        // The source is chosen for a 1920x1080 center-crop target, whatever size the caller will
        // show it at.
        final Optional<Source> source = photo.c().getPhotoSource(PHOTO_SIZE, ImageView.ScaleType.CENTER_CROP, true);
        // A missing photo or source is reported as FileNotFoundException, the one checked
        // exception openFile may throw to callers.
        if (!source.b()) {
            LOG.d("Unable to find suitable source for photo: {}", photo.c());
            throw new FileNotFoundException("No photo source for photo: " + photo.c());
        }
        try {
            // The requested mode is not consulted; the descriptor is always opened read-only.
            return ParcelFileDescriptor.open(
                cache.cachePhoto(photo.c().getSourceType(), source.c(), source.c().getSize(), ImageView.ScaleType.CENTER_CROP, false),
                ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (Exception e) {
            // Any caching or opening failure is logged with its cause, but the thrown exception
            // does not carry that cause.
            LOG.d("Error opening photo: {}", photo.c(), e);
            throw new FileNotFoundException("Failure opening photo");
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] strings, final String s, final String[] strings1, final String s1) {
        throw new UnsupportedOperationException("Query not supported");
    }

    @Override
    public void shutdown() {
        LOG.c("Shutting down content provider");
        // Closed in reverse order of creation, the cache before the database it was built on.
        cache.close();
        db.close();
    }

    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String s, final String[] strings) {
        throw new UnsupportedOperationException("Update not supported");
    }
}
