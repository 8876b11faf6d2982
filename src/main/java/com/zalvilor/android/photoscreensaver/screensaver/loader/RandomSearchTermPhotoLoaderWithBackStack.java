/*
 * Random slideshow loader limited to photos matching one search term: the single-photo and
 * initial-batch queries both pass the term with the account, key, gallery and video options
 * inherited from RandomPhotoLoaderWithBackStack, so both draw from the same set.
 */
package com.zalvilor.android.photoscreensaver.screensaver.loader;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.entities.Account;
import com.zalvilor.android.photoscreensaver.db.entities.Photo;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.settings.SlideshowOptions;
import com.google.common.base.Optional;

import java.util.List;

public class RandomSearchTermPhotoLoaderWithBackStack extends RandomPhotoLoaderWithBackStack {

    /**
     * Passed unchanged to both queries; the photo DAO decides how it is matched.
     */
    private final String searchTerm;

    public RandomSearchTermPhotoLoaderWithBackStack(final SettingsHelper settingsHelper, final SlideshowOptions options, final Database db, final Account<?> account, final String key, final String searchTerm) {
        super(settingsHelper, options, db, account, key);
        this.searchTerm = searchTerm;
    }

    @Override
    protected Optional<Photo> getRandomPhoto(final long seed) {
        // Same filters as getInitialPhotographs plus the seed, so later picks stay within the
        // search results.
        return db.photos().findRandomPhotoWithSearchTerm(seed, account, key, options.isGallery(), options.shouldOverrideIncludeVideos(), searchTerm);
    }

    @Override
    public List<Photo> getInitialPhotographs(final long seed, final int limit) {
        // Returns up to limit matching photos for the first batch.
        return db.photos().findRandomPhotosWithSearchTerm(seed, account, key, options.isGallery(), options.shouldOverrideIncludeVideos(), searchTerm, limit);
    }
}
