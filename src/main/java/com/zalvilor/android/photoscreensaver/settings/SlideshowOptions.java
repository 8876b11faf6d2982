/*
 * Answers slideshow display questions for either the gallery or the screensaver by choosing
 * between GALLERY_* and SCREENSAVER_* settings, read from a SettingsHelper on every call. The
 * private constructor means instances come only from forGallery and forScreensaver, whose
 * anonymous subclasses fix mode-specific behaviour such as style, animation, view counting and
 * sync-error warnings. createScreensaver then uses getStyle to pick the screensaver implementation
 * and hands it this object, so the screensaver reads its options through the same instance.
 */
package com.zalvilor.android.photoscreensaver.settings;

import android.view.Window;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.photos.entities.RenderedPhoto;
import com.zalvilor.android.photoscreensaver.screensaver.Screensaver;
import com.zalvilor.android.photoscreensaver.screensaver.collage.CollageScreensaver;
import com.zalvilor.android.photoscreensaver.screensaver.fullscreen.FullscreenScreensaver;
import com.zalvilor.android.photoscreensaver.screensaver.loader.PhotoLoader;
import com.zalvilor.android.photoscreensaver.screensaver.mosaic.MosaicScreensaver;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.CollageRefreshTime;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.MultiPhotoSlideshowAnimation;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SinglePhotoSlideshowAnimation;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SlideshowStyle;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.Speed;
import com.zalvilor.android.photoscreensaver.ui.animation.AnimationType;
import com.zalvilor.android.photoscreensaver.ui.animation.PhotoAnimation;
import com.zalvilor.android.photoscreensaver.ui.animation.ResourceAnimation;

import java.util.concurrent.ThreadLocalRandom;

public abstract class SlideshowOptions {

    /**
     * One fade animation shared by every gallery instance, returned whatever the animation
     * settings say.
     */
    private static final ResourceAnimation GALLERY_ANIMATION = new ResourceAnimation(AnimationType.FADE);

    private final SettingsHelper settings;
    /**
     * Selects the GALLERY_* or SCREENSAVER_* key in each mode-dependent getter.
     */
    private final boolean isGallery;

    private SlideshowOptions(final SettingsHelper settings, final boolean isGallery) {
        this.settings = settings;
        this.isGallery = isGallery;
    }

    public static SlideshowOptions forGallery(final SettingsHelper settings) {
        return new SlideshowOptions(settings, true) {
            @Override
            public boolean isShowVideoProgressBar() {
                return true;
            }

            @Override
            public boolean isWarnAboutSyncErrors() {
                return false;
            }

            @Override
            public boolean shouldUpdateViewCount() {
                return false;
            }

            @Override
            public SlideshowStyle getStyle() {
                // The gallery is always a single fullscreen photo, so createScreensaver builds a
                // FullscreenScreensaver for it.
                return SlideshowStyle.SINGLE_PHOTO_FULLSCREEN;
            }

            @Override
            public PhotoAnimation getAnimation() {
                return GALLERY_ANIMATION;
            }
        };
    }

    /**
     * The style comes from the caller rather than from the SLIDESHOW_STYLE setting, and getStyle,
     * getAnimation, the delay and createScreensaver all follow it.
     */
    public static SlideshowOptions forScreensaver(final SettingsHelper settings, final SlideshowStyle style) {
        return new SlideshowOptions(settings, false) {
            @Override
            public boolean shouldUpdateViewCount() {
                return true;
            }

            @Override
            public boolean isWarnAboutSyncErrors() {
                return settings.get(Setting.SHOW_SCREENSAVER_SYNC_ERRORS);
            }

            @Override
            public int getSlideshowDelaySecs() {
                // Multi-photo styles draw a fresh random delay on each call from the shared speed
                // setting and ignore SCREENSAVER_DELAY_SECS.
                if (style == SlideshowStyle.MULTIPLE_PHOTO_MOSAIC || style == SlideshowStyle.MULTIPLE_PHOTO_COLLAGE) {
                    final Speed speed = settings.get(Setting.SLIDESHOW_TRANSITION_MULTI_PHOTOS_SPEED);
                    // The upper bound of nextInt is exclusive, hence the +1: with min 5 and max 10
                    // the call is nextInt(5, 11) and yields 5 to 10 inclusive. getMin must not
                    // exceed getMax, or nextInt throws.
                    return ThreadLocalRandom.current().nextInt(speed.getMin(), speed.getMax() + 1);
                } else {
                    // Single-photo styles use the fixed SCREENSAVER_DELAY_SECS, since isGallery is
                    // false here.
                    return super.getSlideshowDelaySecs();
                }
            }

            @Override
            public boolean isShowVideoProgressBar() {
                return false;
            }

            @Override
            public SlideshowStyle getStyle() {
                return style;
            }
        };
    }

    public boolean isGallery() {
        return isGallery;
    }

    public boolean isShowFilename() {
        return settings.get(isGallery ? Setting.GALLERY_SHOW_FILENAME : Setting.SCREENSAVER_SHOW_FILENAME);
    }

    public boolean isShowPhotoDate() {
        return settings.get(isGallery ? Setting.GALLERY_SHOW_DATE :Setting.SCREENSAVER_SHOW_DATE);
    }

    public boolean isShowPhotoLocation() {
        return settings.get(isGallery ? Setting.GALLERY_SHOW_LOCATION : Setting.SCREENSAVER_SHOW_LOCATION);
    }

    public boolean isShowPhotoDescription() {
        return settings.get(isGallery ? Setting.GALLERY_SHOW_DESCRIPTION : Setting.SCREENSAVER_SHOW_DESCRIPTION);
    }

    public boolean isShowPhotographer(final RenderedPhoto item) {
        // && binds tighter than ||, so the photographer shows when its own setting is on, or when
        // descriptions are shown and the photo's provider requires credit. For example, setting
        // off, description on and a provider requiring credit gives true.
        return settings.get(isGallery ? Setting.GALLERY_SHOW_PHOTOGRAPHER : Setting.SCREENSAVER_SHOW_PHOTOGRAPHER) ||
                isShowPhotoDescription() && item.getProvider().isMustShowPhotographer();
    }

    public boolean isShowDebugInformation() {
        // Shared by both modes, unlike the EXIF flag below.
        return settings.get(Setting.SHOW_DEBUG_INFORMATION);
    }

    public boolean isShowExifInformation() {
        return settings.get(isGallery ? Setting.GALLERY_SHOW_EXIF : Setting.SCREENSAVER_SHOW_EXIF);
    }

    public boolean isBlurBehindPhotos() {
        return settings.get(isGallery ? Setting.GALLERY_BLUR_BEHIND_PHOTOS : Setting.SCREENSAVER_BLUR_BEHIND_PHOTOS);
    }

    public boolean isMuteVideo() {
        return settings.get(isGallery ? Setting.GALLERY_MUTE_VIDEO : Setting.SCREENSAVER_MUTE_VIDEO);
    }

    /**
     * Four separate settings, chosen by mode and then by whether the photo is portrait.
     */
    public ImageView.ScaleType getCropMode(final boolean portrait) {
        if (isGallery) {
            return portrait ? settings.get(Setting.GALLERY_PORTRAIT_CROP_MODE) : settings.get(Setting.GALLERY_LANDSCAPE_CROP_MODE);
        } else {
            return portrait ? settings.get(Setting.SCREENSAVER_PORTRAIT_CROP_MODE) : settings.get(Setting.SCREENSAVER_LANDSCAPE_CROP_MODE);
        }
    }

    public abstract boolean isWarnAboutSyncErrors();

    public abstract boolean shouldUpdateViewCount();

    public int getSlideshowDelaySecs() {
        return settings.get(isGallery ? Setting.GALLERY_DELAY_SECS : Setting.SCREENSAVER_DELAY_SECS);
    }

    public abstract boolean isShowVideoProgressBar();

    public SlideshowStyle getStyle() {
        return settings.get(Setting.SLIDESHOW_STYLE);
    }

    public PhotoAnimation getAnimation() {
        // Gallery instances override this method, so the switch only serves screensaver options;
        // any style other than mosaic or collage uses the single-photo animation setting.
        switch (getStyle()) {
            case MULTIPLE_PHOTO_MOSAIC:
                return settings.get(Setting.SLIDESHOW_ANIMATION_MOSAIC).getAnimation();

            case MULTIPLE_PHOTO_COLLAGE:
                return settings.get(Setting.SLIDESHOW_ANIMATION_COLLAGE).getAnimation();

            default:
                return settings.get(Setting.SLIDESHOW_ANIMATION_SINGLE_PHOTO).getAnimation();
        }
    }

    public CollageRefreshTime getCollageRefreshFrequency() {
        // Has no gallery counterpart; both modes read the same key.
        return settings.get(Setting.SLIDESHOW_COLLAGE_REFRESH_TIME_MINS);
    }

    public void setShowDebugInformation(final boolean enabled) {
        settings.set(Setting.SHOW_DEBUG_INFORMATION, enabled);
    }

    public void setShowExifInformation(final boolean enabled) {
        // Writes the same mode-specific key that isShowExifInformation reads, so a toggle in one
        // mode leaves the other unchanged.
        settings.set(isGallery ? Setting.GALLERY_SHOW_EXIF : Setting.SCREENSAVER_SHOW_EXIF, enabled);
    }

    public Screensaver createScreensaver(final Window window, final Database db, final SettingsHelper settings, final Monitoring monitoring, final PhotoLoader loader, final Runnable onFinish) {
        // The dispatch mirrors getAnimation: mosaic and collage get their own screensavers and
        // every other style falls to FullscreenScreensaver. The settings argument, not the field,
        // is passed on to the screensaver.
        switch (getStyle()) {
            case MULTIPLE_PHOTO_MOSAIC:
                return new MosaicScreensaver(window, db, settings, monitoring, this, loader, onFinish);

            case MULTIPLE_PHOTO_COLLAGE:
                return new CollageScreensaver(window, db, settings, monitoring, this, loader, onFinish);

            default:
                return new FullscreenScreensaver(window, db, settings, monitoring, this, loader, onFinish);
        }
    }

}
