/*
 * Extends the content-management step with three account-bound Google settings (date albums, the
 * all-photos album, archived photos) added after the base actions, and on destroy folds the three
 * child change flags into its own hasChanged.
 */
package com.zalvilor.android.photoscreensaver.sources.google.settings;

import android.content.Context;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;

public class GoogleManageContentStep extends ManageContentStep {

    /**
     * Kept as fields so onDestroy can ask each child step whether its value changed.
     */
    private IncludeDateAlbumStepFragment includeDateAlbumsStep;
    private IncludeAllPhotosAlbumStepFragment includeAllPhotosAlbumStep;
    private IncludeArchivedPhotosStepFragment includeArchivedPhotosStep;

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Context context) {
        // Base actions are added first, so the three Google settings follow them.
        super.onCreateActions(savedInstanceState, context);

        includeDateAlbumsStep = createWithAccount(new IncludeDateAlbumStepFragment(), account);
        addStepAction(includeDateAlbumsStep);

        includeAllPhotosAlbumStep = createWithAccount(new IncludeAllPhotosAlbumStepFragment(), account);
        addStepAction(includeAllPhotosAlbumStep);

        includeArchivedPhotosStep = createWithAccount(new IncludeArchivedPhotosStepFragment(), account);
        addStepAction(includeArchivedPhotosStep);
    }

    @Override
    public void onDestroy() {
        // One changed child is enough to mark the whole step changed, and the flag is set before
        // super.onDestroy runs; the fields are only assigned in onCreateActions, so this relies on
        // that having run first.
        if (includeDateAlbumsStep.hasChanged() || includeAllPhotosAlbumStep.hasChanged() || includeArchivedPhotosStep.hasChanged()) {
            hasChanged = true;
        }

        super.onDestroy();
    }

}
