/*
 * Lists every photo that is hidden from the screensaver as a grid of cards and lets the user
 * unhide them. updateAdapter queries the photos whose screensaver visibility is false, oldest
 * timestamp first, and hands the resulting cursor to a MergeCursorObjectAdapter that maps rows to
 * Photo objects. Clicking a Photo card sets its visibility back to true in the database, shows a
 * toast and reruns that same query, so the photo drops out of the grid. CustomSetting cards run
 * their own action instead.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.fade;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.PhotoBaseDao;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.photos.cache.SourceCacher;
import com.zalvilor.android.photoscreensaver.ui.CustomSetting;
import com.zalvilor.android.photoscreensaver.ui.MergeCursorObjectAdapter;
import com.zalvilor.android.photoscreensaver.ui.models.AbstractGridViewActivity;
import com.zalvilor.android.photoscreensaver.ui.presenters.CardPresenter;

public class HiddenPhotosActivity extends AbstractGridViewActivity<CursorObjectAdapter> {

    public HiddenPhotosActivity() {
        // Cards are built with the photo's album shown, at the default card size.
        super(CardPresenter.builder(CardPresenter.DEFAULT_CARD_SIZE).showPhotoAlbum(true));
    }

    public static void start(final Context context) {
        context.startActivity(new Intent(context, HiddenPhotosActivity.class));
    }

    /**
     * Changes the in-memory Photo first, then writes it, so the DAO persists the new flag from the
     * object it is given.
     */
    private void updateVisibility(final Photo photo, final boolean visible) {
        photo.setVisibleInScreensaver(visible);
        db.photos().updateVisibility(photo);
    }

    @Override
    protected CursorObjectAdapter createAdapter(final CardPresenter cardPresenter) {
        // PhotoBaseDao.toPhoto() is the mapper that turns each cursor row into the Photo that the
        // click listener later receives as its item.
        return new MergeCursorObjectAdapter(cardPresenter, PhotoBaseDao.toPhoto());
    }

    @Override
    public OnItemViewClickedListener getOnItemClickedListener() {
        return ((itemViewHolder, item, rowViewHolder, row) -> {
            // The two type checks are independent, so an item that was both would run both
            // branches.
            if (item instanceof CustomSetting) {
                ((CustomSetting) item).performAction();
            }
            if (item instanceof Photo) {
                updateVisibility((Photo) item, true);
                Toast.makeText(HiddenPhotosActivity.this, R.string.screensaver_photo_unhidden, Toast.LENGTH_SHORT).show();
                // Reloading after the write means the query, which excludes visible photos, no
                // longer returns the one just unhidden.
                updateAdapter();
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vertical_grid_activity);
    }

    @Override
    public void setTitle() {
        setTitle(R.string.pref_hidden_photos_title);
    }

    @Override
    public void updateAdapter() {
        final Cursor cursor = SourceCacher.cacher(this, db).cache(
                db.photos().getPhotosCursor(
                        new PhotoQueryParameters()
                                .withVisibleInScreensaver(false)
                                .withSortMode(Photo.PhotoSortMode.TIMESTAMP_ASC)));
        // changeCursor on a Leanback CursorObjectAdapter closes the previous cursor, so each
        // reload releases the old query's cursor.
        getAdapter().changeCursor(cursor);
    }
}
