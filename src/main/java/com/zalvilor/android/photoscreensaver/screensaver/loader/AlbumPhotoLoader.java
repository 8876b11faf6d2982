/*
 * Builds the cursor for an album slideshow: the album's photos and videos in the album's own sort
 * mode, optionally positioned so reading resumes at a chosen photo. The cursor goes to
 * CursorPhotoLoader together with the reversed flag.
 */
package com.zalvilor.android.photoscreensaver.screensaver.loader;

import android.app.Activity;
import android.database.Cursor;
import android.support.v17.leanback.database.CursorMapper;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.PhotoDao;
import com.zalvilor.android.photoscreensaver.db.entities.Album;
import com.zalvilor.android.photoscreensaver.db.entities.Photo;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlbumPhotoLoader extends CursorPhotoLoader {

    private static final Logger LOG = LoggerFactory.getLogger(AlbumPhotoLoader.class);

    private static final CursorMapper PHOTO_MAPPER = PhotoDao.toPhoto();
    /**
     * Only these types are browsed, and a start photo of any other type is ignored.
     */
    private static final Set<Photo.Type> SUPPORTED_TYPES = ImmutableSet.of(Photo.Type.PHOTO, Photo.Type.VIDEO);

    public AlbumPhotoLoader(final Activity activity, final Database db, final String albumId, final String photoId, final boolean reversed) {
        super(activity, createPhotoCursor(db, albumId, photoId), reversed);
    }

    private static Cursor createPhotoCursor(final Database db, final String albumId, final String photoId) {
        final Optional<Album> album = db.albums().findById(albumId);

        final Cursor cursor;
        if (album.isPresent()) {
            LOG.info("Creating album photo loader for album: {}", album.get().getTitle());
            cursor = db.photos().browseInAlbum(album.get().getId(), album.get().getSortMode(), SUPPORTED_TYPES);
        } else {
            // An unknown album id gives an empty cursor, so the slideshow has nothing to show.
            cursor = DatabaseUtil.emptyCursor();
        }

        final Optional<Photo> photo;
        // A null or empty photo id means start from the beginning without searching.
        if (Strings.isNullOrEmpty(photoId)) {
            photo = Optional.absent();
        } else {
            photo = db.photos().findById(photoId);
        }

        // The cursor is moved only if the start photo exists and is a photo or video.
        if (photo.isPresent() && SUPPORTED_TYPES.contains(photo.get().getType())) {
            LOG.info("Skipping album screensaver to photo: {}", photo.get());

            // Scans forward row by row; on a match it steps back one row so that the next
            // moveToNext lands on that photo. With no match the loop ends past the last row; rows
            // that map to null are skipped.
            while (cursor.moveToNext()) {
                final Photo currentPhoto = (Photo) PHOTO_MAPPER.convert(cursor);
                if (currentPhoto != null && Objects.equals(photo.get().getId(), currentPhoto.getId())) {
                    cursor.moveToPrevious();
                    break;
                }
            }
        }

        return cursor;
    }
}
