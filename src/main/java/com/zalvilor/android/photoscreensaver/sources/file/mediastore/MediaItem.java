/*
 * Immutable record of one MediaStore row: its row id, folder path, display name, added and
 * modified times, and whether it is a photo or a video. getUri turns the row id back into a
 * content URI for reading the file.
 */
package com.zalvilor.android.photoscreensaver.sources.file.mediastore;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;

public class MediaItem {

    private final long id;
    private final Photo.Type type;

    private final String path;
    private final String filename;
    private final long dateAdded;
    private final long dateModified;

    public MediaItem(final long id,
                     final String path, final String filename, final long dateAdded, final long dateModified, final Photo.Type type) {
        this.id = id;
        this.type = type;
        this.path = path;
        this.filename = filename;
        this.dateAdded = dateAdded;
        this.dateModified = dateModified;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getFilename() {
        return filename;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public Photo.Type getType() {
        return type;
    }

    public Uri getUri() {
        // PHOTO items use the images collection and any other type uses the video collection; the
        // row id is appended, e.g. id 42 gives ".../42".
        return ContentUris.withAppendedId(type == Photo.Type.PHOTO ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }
}
