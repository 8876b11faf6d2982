/*
 * Stand-in for Android's media provider (the "media" authority), which Robolectric lacks; not the
 * real one: written from the app's callers only. It indexes the image and video files of the
 * mounted storage volumes (hidden folders and folders holding a .nomedia file left out, as the
 * media scanner does) and answers queries on content://media/<volume>/(images|video)/media[/id],
 * where "external" is every volume; it opens the files that those rows name.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

public class MediaProvider extends ContentProvider {

    /** The scanner's file types by extension (Robolectric's MimeTypeMap knows none). */
    private static final Map<String, String> MIME_TYPES = Map.of(
            "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "webp", "image/webp",
            "bmp", "image/bmp", "mp4", "video/mp4", "m4v", "video/mp4", "mov", "video/quicktime", "3gp", "video/3gpp");

    /** One indexed file: the volume it lies on and the file. */
    private static final class Item {
        final File root;
        final File file;

        Item(final File root, final File file) {
            this.root = root;
            this.file = file;
        }

        /**
         * _ID in this stub is a CRC32 of the absolute path masked to 31 bits, unlike Android's
         * media store, whose ids are database row ids; a file at a new path gets a new id.
         */
        long id() {
            final CRC32 crc = new CRC32();
            crc.update(file.getAbsolutePath().getBytes());
            return crc.getValue() & 0x7fffffffL;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Files of the kind ("images" or "video") on the volume named, or on every volume for "external". */
    private List<Item> index(final String volumeName, final String kind) {
        final List<Item> items = new ArrayList<>();
        final StorageManager storage = (StorageManager) getContext().getSystemService(Context.STORAGE_SERVICE);
        for (final StorageVolume volume : storage.getStorageVolumes()) {
            if (volume.getDirectory() != null
                    && (MediaStore.VOLUME_EXTERNAL.equals(volumeName) || volumeName.equals(volume.getMediaStoreVolumeName()))) {
                scan(volume.getDirectory(), volume.getDirectory(), kind, items);
            }
        }
        return items;
    }

    private static void scan(final File root, final File dir, final String kind, final List<Item> items) {
        final File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        Arrays.sort(files);
        for (final File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(root, file, kind, items);
            } else if (mimeType(file).startsWith("images".equals(kind) ? "image/" : "video/")) {
                items.add(new Item(root, file));
            }
        }
    }

    private static String mimeType(final File file) {
        final String name = file.getName();
        final String type = MIME_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        return type == null ? "" : type;
    }

    /** The rows that a uri names: all of its collection, or the one with its trailing id. */
    private List<Item> items(final Uri uri) {
        final List<String> segments = uri.getPathSegments();
        final List<Item> items = index(segments.get(0), segments.get(1));
        if (segments.size() > 3) {
            final long id = Long.parseLong(segments.get(3));
            items.removeIf(item -> item.id() != id);
        }
        return items;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        // Selection, its arguments and the sort order are ignored in this stub, so every row of
        // the uri comes back in the order the file tree was walked, unlike Android's media store,
        // which filters and sorts by them.
        final String[] columns = projection != null ? projection
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        final MatrixCursor cursor = new MatrixCursor(columns);
        for (final Item item : items(uri)) {
            final Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(item, columns[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(final Item item, final String column) {
        switch (column) {
            case MediaStore.MediaColumns._ID:
                return item.id();
            case MediaStore.MediaColumns.DATA:
                return item.file.getAbsolutePath();
            case MediaStore.MediaColumns.DISPLAY_NAME:
                return item.file.getName();
            case MediaStore.MediaColumns.DATE_ADDED:
            case MediaStore.MediaColumns.DATE_MODIFIED:
                return item.file.lastModified() / 1000;
            case MediaStore.MediaColumns.RELATIVE_PATH:
                final String parent = item.file.getParentFile().getAbsolutePath();
                final String root = item.root.getAbsolutePath();
                return parent.equals(root) ? "" : parent.substring(root.length() + 1) + File.separator;
            case MediaStore.MediaColumns.MIME_TYPE:
                return mimeType(item.file);
            case MediaStore.MediaColumns.SIZE:
                return item.file.length();
            default:
                throw new IllegalArgumentException("Unknown column: " + column);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        final List<Item> items = items(uri);
        if (items.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        // The mode is ignored and the file always opens read-only, unlike Android's media store,
        // which also opens files for writing.
        return ParcelFileDescriptor.open(items.get(0).file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(final Uri uri) {
        final List<Item> items = items(uri);
        return items.size() == 1 ? mimeType(items.get(0).file) : null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // Writes throw in this stub, unlike Android's media store, which inserts, deletes and
        // updates rows.
        throw new UnsupportedOperationException("The media store stand-in is read-only");
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("The media store stand-in is read-only");
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("The media store stand-in is read-only");
    }
}
