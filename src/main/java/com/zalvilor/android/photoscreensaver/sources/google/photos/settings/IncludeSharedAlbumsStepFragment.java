/*
 * Step that lets the user toggle shared albums separately for the gallery and the screensaver. Its
 * parent drives the toggles through the visibility getters and setters here, which read and write
 * the two flags on the account's GooglePhotosAccountData. On destroy, any change is pushed to the
 * stored albums, and hasChanged is exposed so the enclosing content step can report the change
 * upward.
 */
package com.zalvilor.android.photoscreensaver.sources.google.photos.settings;

import android.app.Activity;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.IncludeInGalleryOrScreensaverStepFragment;
import com.zalvilor.android.photoscreensaver.sources.google.photos.data.GooglePhotosAccountData;

public class IncludeSharedAlbumsStepFragment extends IncludeInGalleryOrScreensaverStepFragment<GooglePhotosAccountData> {

    @Override
    public String getDescription(final Activity activity) {
        return activity.getString(R.string.source_googlephotos_include_shared_albums_summary);
    }

    @Override
    public String getDescriptionForParent(final Activity activity) {
        // Picks one of four summaries: both places, exactly one (with that place's name as the
        // argument), or neither.
        if (isVisibleInGallery() && isVisibleInScreensaver()) {
            return activity.getString(R.string.pref_include_shared_albums_in_gallery_summary_both);
        } else if (isVisibleInGallery()) {
            return activity.getString(R.string.pref_include_shared_albums_in_gallery_summary_one, activity.getString(R.string.gallery));
        } else if (isVisibleInScreensaver()) {
            return activity.getString(R.string.pref_include_shared_albums_in_gallery_summary_one, activity.getString(R.string.screensaver));
        } else {
            return activity.getString(R.string.pref_include_shared_albums_in_gallery_summary_none);
        }
    }

    @Override
    protected String getTitle(final Activity activity) {
        return activity.getString(R.string.source_googlephotos_include_shared_albums_title);
    }

    public boolean hasChanged() {
        return hasChanged;
    }

    @Override
    protected boolean isVisibleInGallery() {
        return account.getData().isIncludeSharedAlbumsInGallery();
    }

    @Override
    protected boolean isVisibleInScreensaver() {
        return account.getData().isIncludeSharedAlbumsInScreensaver();
    }

    @Override
    public void onDestroy() {
        if (hasChanged) {
            // Writes the flags to the album table only when something was toggled; the screensaver
            // flag is passed before the gallery flag.
            db.albums().updateSharedVisibility(account, isVisibleInScreensaver(), isVisibleInGallery());
        }
        super.onDestroy();
    }

    @Override
    protected void setShowInGallery(final boolean show) {
        // Changes only the in-memory account data; the albums are updated later, in onDestroy.
        account.getData().setIncludeSharedAlbumsInGallery(show);
    }

    @Override
    protected void setShowInScreensaver(final boolean show) {
        account.getData().setIncludeSharedAlbumsInScreensaver(show);
    }
}
