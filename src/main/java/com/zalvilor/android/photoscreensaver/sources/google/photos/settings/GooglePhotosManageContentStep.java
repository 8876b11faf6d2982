/*
 * Content-management screen for a Google Photos account that adds a shared-albums step after the
 * parent's own actions, and folds that step's change flag into its own when it is destroyed.
 */
package com.zalvilor.android.photoscreensaver.sources.google.photos.settings;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class GooglePhotosManageContentStep extends ManageContentStep {

    private IncludeSharedAlbumsStepFragment includeSharedAlbums;

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        super.onCreateActions(savedInstanceState, activity);
        includeSharedAlbums = SecondStepFragment.createWithAccount(new IncludeSharedAlbumsStepFragment(), account);
        addStepAction(includeSharedAlbums);
    }

    @Override
    public void onDestroy() {
        // Relies on onCreateActions having run first; before that, includeSharedAlbums is still
        // null.
        if (includeSharedAlbums.hasChanged()) {
            hasChanged = true;
        }
        super.onDestroy();
    }
}
