/*
 * Builds the settings step that shows how much disk space the photo cache uses and offers one
 * action to purge it. A PhotoCache is created in init from the inherited context, db and
 * monitoring fields, and is closed again in onDestroy. The parent screen's description and this
 * step's single action both format the current cache size through FileUtil.readableFileSize. After
 * a purge, the actions are rebuilt so the displayed size and enabled state follow the new cache
 * contents.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.cache;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.photos.cache.PhotoCache;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.zalvilor.android.photoscreensaver.util.io.FileUtil;

public class CacheStepFragment extends SecondStepFragment {

    private PhotoCache photoCache;

    public CacheStepFragment() {
        super(R.string.pref_cache_title, R.string.pref_cache_summary_extended, R.string.pref_debug_title);
    }

    @Override
    protected String getDescriptionForParent(final Activity activity) {
        // photoCache is only assigned in init, and this description can be requested on its own,
        // so maybeInit runs first; without it the field could still be null here.
        maybeInit(activity);
        return activity.getString(R.string.pref_cache_summary, FileUtil.readableFileSize(photoCache.sizeInBytes()));
    }

    @Override
    protected void init() {
        // The cache is created before delegating to super.init(), so it already exists when the
        // inherited setup continues.
        photoCache = new PhotoCache(context, db, monitoring);

        super.init();
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // The size is read once and drives both the description and the enabled flag. An empty
        // cache (0 bytes) leaves the clear action disabled.
        final long sizeInBytes = photoCache.sizeInBytes();
        final GuidedAction clearCacheAction = new GuidedAction.Builder(activity)
                .title(R.string.pref_cache_clear_title)
                .description(activity.getString(R.string.pref_cache_summary, FileUtil.readableFileSize(sizeInBytes)))
                .enabled(sizeInBytes > 0)
                .build();
        addAction(clearCacheAction, new OnActionListener<GuidedAction>() {
            @Override
            public void onButtonClicked(final GuidedAction action) {
                // purge returns the number of bytes removed, and the toast reports that number in
                // readable form.
                final long purged = photoCache.purge();
                Toast.makeText(activity, activity.getString(R.string.pref_cache_removed_toast, FileUtil.readableFileSize(purged)), Toast.LENGTH_LONG).show();
                // The actions are rebuilt so the description and enabled state come from a fresh
                // size reading instead of the pre-purge value.
                recreateActions();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This fragment owns the cache it created in init, so it releases it here once the
        // superclass teardown has run.
        photoCache.close();
    }

}
