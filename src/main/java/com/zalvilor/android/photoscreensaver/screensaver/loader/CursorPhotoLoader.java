/*
 * Steps through photos held in a database Cursor, mapping the current row to a Photo with the
 * shared leanback mapper. The constructor positions the cursor one row before an optional start
 * photo, so the first forward move lands on it. Moves past either end wrap around when repeat is
 * set. Otherwise, moving back stops at the first row, and moving forward past the end finishes the
 * activity. Peeking ahead and removing photos are not supported and throw.
 */
package com.zalvilor.android.photoscreensaver.screensaver.loader;

import android.app.Activity;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

import androidx.leanback.database.CursorMapper;

import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.PhotoBaseDao;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class CursorPhotoLoader extends PhotoLoader {

    private static final CursorMapper PHOTO_MAPPER = PhotoBaseDao.toPhoto();


    private final Activity activity;
    private final Cursor cursor;
    private final boolean repeat;

    public CursorPhotoLoader(final Activity activity, final Cursor cursor, final Photo startPhoto, final boolean repeat) {
        this.activity = activity;
        this.cursor = cursor;
        this.repeat = repeat;

        // Scans forward from the cursor's current position, comparing ids, and on a match steps
        // back one row. If no row matches, the scan leaves the cursor past the last row.
        if (startPhoto != null) {
            while (cursor.moveToNext()) {
                final Photo photo = (Photo) PHOTO_MAPPER.convert(cursor);
                if (photo != null && Objects.equals(startPhoto.getId(), photo.getId())) {
                    cursor.moveToPrevious();
                    break;
                }
            }
        }
    }

    @Override
    protected boolean doMoveBackwards() {
        // Returning false leaves the cursor on the first row and tells moveBackwards not to
        // redisplay anything.
        if (cursor.moveToPrevious() || (repeat && cursor.moveToLast())) {
            return true;
        } else {
            cursor.moveToFirst();
            return false;
        }
    }

    @Override
    protected void doMoveForwards() {
        // Without repeat, running off the end parks the cursor on the last row and finishes the
        // activity. moveForwards still displays the current row afterwards.
        if (cursor.moveToNext() || (repeat && cursor.moveToFirst())) {
            // nothing to do
        } else {
            cursor.moveToLast();
            activity.finish();
        }
    }

    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public Optional<Photo> getCurrentPhoto() {
        try {
            // Reading a position outside the rows throws CursorIndexOutOfBoundsException, which is
            // reported here as no photo.
            return Optional.ofNullable((Photo) PHOTO_MAPPER.convert(cursor));
        } catch (final CursorIndexOutOfBoundsException e) {
            return Optional.empty();
        }
    }

    public int getPosition() {
        return cursor.getPosition();
    }

    @Override
    public List<Photo> peekAtNextPhotos(int n) {
        throw new UnsupportedOperationException("Cursor photo loader shouldn't be asked for next photos");
    }

    @Override
    public void removePhoto(final Photo photo) {
        throw new UnsupportedOperationException("Cursor photo loader shouldn't be asking to remove a photo");
    }
}
