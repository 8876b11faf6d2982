/*
 * Random slideshow loader limited to recent photos: the single-photo and initial-batch queries
 * both pass the timeFrom cutoff together with the account, key, gallery and video options from
 * RandomPhotoLoaderWithBackStack, so both draw from the same pool.
 */
package com.zalvilor.android.photoscreensaver.screensaver.loader;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.entities.Account;
import com.zalvilor.android.photoscreensaver.db.entities.Photo;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.settings.SlideshowOptions;
import com.google.common.base.Optional;

import java.util.List;

public class RandomRecentPhotoLoaderWithBackStack extends RandomPhotoLoaderWithBackStack {

    /**
     * Cutoff given unchanged to both queries; how it is compared is decided by the photo DAO.
     */
    private final long timeFrom;

    public RandomRecentPhotoLoaderWithBackStack(final SettingsHelper settingsHelper, final SlideshowOptions options, final Database db, final Account<?> account, final String key, final long timeFrom) {
        super(settingsHelper, options, db, account, key);
        this.timeFrom = timeFrom;
    }

    @Override
    protected Optional<Photo> getRandomPhoto(final long seed) {
        // Uses the same filters as getInitialPhotographs plus the seed, so later picks match the
        // first batch.
        return db.photos().findRandomRecentPhoto(seed, account, key, options.isGallery(), options.shouldOverrideIncludeVideos(), timeFrom);
    }

    @Override
    public List<Photo> getInitialPhotographs(final long seed, final int limit) {
        // Returns up to limit photos under the same recency cutoff.
        return db.photos().findRandomRecentPhotos(seed, account, key, options.isGallery(), options.shouldOverrideIncludeVideos(), timeFrom, limit);
    }
}
