/*
 * Runs the photo slideshow as an Android screensaver. When attached to a window it sets up a
 * full-screen interactive view and builds a screensaver from the application's shared database,
 * settings and monitoring. It uses slideshow options for the stored style and a batch photo
 * loader. Dreaming start and stop are passed on to the screensaver, and detaching ends the
 * monitoring view and destroys it, so onAttachedToWindow must run before the other callbacks.
 */
package com.zalvilor.android.photoscreensaver;

import android.service.dreams.DreamService;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaver;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.screensaver.Screensaver;
import com.zalvilor.android.photoscreensaver.screensaver.loader.BatchPhotoLoaderWithBackStack;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.settings.SlideshowOptions;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SlideshowStyle;

public class PhotoScreensaverDreamService extends DreamService {

    private Screensaver screensaver;
    private Monitoring monitoring;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Interactive mode delivers touches to the dream instead of ending it, so the screensaver
        // decides how to react.
        setInteractive(true);
        setFullscreen(true);
        setScreenBright(true);
        setContentView(R.layout.photo_activity);

        final Database db = PhotoScreensaverApplication.getDatabase(this);
        final SettingsHelper settings = PhotoScreensaverApplication.getSettings(this);
        monitoring = PhotoScreensaverApplication.getMonitoring(this);
        final SlideshowStyle slideshowStyle = settings.get(Setting.SLIDESHOW_STYLE);
        final ComplexPhotoQueryParametersForScreensaver qp = new ComplexPhotoQueryParametersForScreensaver();
        // The same options object goes to both the loader and the screensaver factory, so both
        // work from one style.
        final SlideshowOptions slideshowOptions = SlideshowOptions.forScreensaver(settings, slideshowStyle);

        screensaver = slideshowOptions.createScreensaver(
                getWindow(),
                db,
                settings,
                monitoring,
                new BatchPhotoLoaderWithBackStack(this, settings, slideshowOptions, db, qp),
                this::finish
        );

        monitoring.startView(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Ends the view that onAttachedToWindow started.
        monitoring.endView(this);
        screensaver.onDestroy();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        screensaver.onStart(true);
    }

    @Override
    public void onDreamingStopped() {
        screensaver.onStop();
        super.onDreamingStopped();
    }
}
