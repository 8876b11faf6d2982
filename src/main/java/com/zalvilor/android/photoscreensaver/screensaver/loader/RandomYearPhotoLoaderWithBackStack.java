/*
 * Random slideshow loader limited to one year: the single-photo and initial-batch queries both
 * pass the year with the account, key, gallery and video options inherited from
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

public class RandomYearPhotoLoaderWithBackStack extends RandomPhotoLoaderWithBackStack {

    /**
     * Year given unchanged to both queries; the photo DAO decides which photos fall in it.
     */
    private final int year;

    public RandomYearPhotoLoaderWithBackStack(final SettingsHelper settingsHelper, final SlideshowOptions options, final Database db, final Account<?> account, final String key, final int year) {
        super(settingsHelper, options, db, account, key);
        this.year = year;
    }

    @Override
    protected Optional<Photo> getRandomPhoto(final long seed) {
        // Same filters as getInitialPhotographs plus the seed, so later picks stay in the chosen
        // year.
        return db.photos().findRandomPhotoInYear(seed, account, key, options.isGallery(), options.shouldOverrideIncludeVideos(), year);
    }

    @Override
    public List<Photo> getInitialPhotographs(final long seed, final int limit) {
        // Returns up to limit photos from the year for the first batch.
        return db.photos().findRandomPhotosInYear(seed, account, key, options.isGallery(), options.shouldOverrideIncludeVideos(), year, limit);
    }
}
