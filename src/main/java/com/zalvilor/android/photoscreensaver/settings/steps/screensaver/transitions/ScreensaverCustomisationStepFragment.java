/*
 * Builds the leanback guided-step screen for customising the screensaver: a preview button, then a
 * slideshow-style picker, then further options that depend on the stored style. Each option is a
 * child step, created through SettingEnumStepFragment or a dedicated fragment, and is bound to one
 * Setting key. The option list is read from settings when the actions are created. For that reason
 * onStart rebuilds the actions, so that coming back from the style picker shows the options for
 * the newly chosen style.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaver;
import com.zalvilor.android.photoscreensaver.screensaver.PhotoScreensaverActivity;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.ScreensaverShowInfoStepFragment;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.fade.PhotoCropStepFragment;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.fade.SlideshowDelayStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SettingEnumStepFragment;

public class ScreensaverCustomisationStepFragment extends SecondStepFragment {

    /**
     * Title resource passed to every child step. It is the same id the constructor gives as this
     * step's own title.
     */
    private static final int TITLE = R.string.pref_slideshow_transition_personalise_title;

    /**
     * Passes this step's title, its summary and a third string resource to SecondStepFragment,
     * which decides how they are used.
     */
    public ScreensaverCustomisationStepFragment() {
        super(R.string.pref_slideshow_transition_personalise_title, R.string.pref_slideshow_transition_personalise_summary,
                R.string.pref_customise_screensaver_title);
    }

    @Override
    public void onCreateActions(@Nullable Bundle savedInstanceState, @NonNull final Activity activity) {
        addAction(new GuidedAction.Builder(activity)
                .title(R.string.pref_slideshow_preview_title)
                .description(R.string.pref_slideshow_preview_summary)
                .build(), new OnActionListener<GuidedAction>() {
            @Override
            public void onButtonClicked(GuidedAction action) {
                // The preview uses a freshly constructed query object with its constructor
                // defaults, not a query built from the user's choices.
                ComplexPhotoQueryParametersForScreensaver query = new ComplexPhotoQueryParametersForScreensaver();

                // Starts the screensaver activity on top of this settings screen, using the
                // activity given to onCreateActions as the context.
                Intent intent = PhotoScreensaverActivity.createIntent(activity, query, null, null, true);
                activity.startActivity(intent);
            }
        });
        // The style picker comes right after the preview, because the actions that follow are
        // chosen from its stored value.
        addStepAction(SettingEnumStepFragment.create(TITLE, SlideshowStyle.class, Setting.SLIDESHOW_STYLE));

        // Read once each time the actions are created, so a later change of style shows up only
        // after recreateActions runs.
        SlideshowStyle style = settings.get(Setting.SLIDESHOW_STYLE);
        // Mosaic and collage share one branch, and any other style, which here means
        // SINGLE_PHOTO_FULLSCREEN, goes to default.
        switch (style) {
            case MULTIPLE_PHOTO_MOSAIC:
            case MULTIPLE_PHOTO_COLLAGE:
                final boolean isMosaic = style == SlideshowStyle.MULTIPLE_PHOTO_MOSAIC;
                // Mosaic and collage keep separate animation settings, so switching between them
                // does not carry the animation choice across.
                addStepAction(SettingEnumStepFragment.create(TITLE, MultiPhotoSlideshowAnimation.class, isMosaic
                        ? Setting.SLIDESHOW_ANIMATION_MOSAIC : Setting.SLIDESHOW_ANIMATION_COLLAGE));
                // Speed is a single setting shared by both multi-photo styles.
                addStepAction(SettingEnumStepFragment.create(TITLE, Speed.class, Setting.SLIDESHOW_TRANSITION_MULTI_PHOTOS_SPEED));
                // Mosaic offers a row count, while collage offers a photo count and a refresh
                // interval instead.
                if (isMosaic) {
                    addStepAction(SettingEnumStepFragment.create(TITLE, MosaicRows.class, Setting.SLIDESHOW_TRANSITION_MOSAIC_ROWS));
                } else {
                    addStepAction(SettingEnumStepFragment.create(TITLE, CollageNumPhotos.class, Setting.SLIDESHOW_TRANSITION_COLLAGE_SIZE));
                    addStepAction(SettingEnumStepFragment.create(TITLE, CollageRefreshTime.class, Setting.SLIDESHOW_COLLAGE_REFRESH_TIME_MINS));
                }
                // The borders setting is shared by both multi-photo styles and is offered as a
                // boolean toggle.
                addStepAction(SettingEnumStepFragment.createForBoolean(TITLE, Setting.SLIDESHOW_TRANSITION_MULTI_PHOTOS_BORDERS));
                break;
            default:
                // Single-photo options are its own animation set, a blur toggle, and dedicated
                // steps for delay, info display and cropping.
                addStepAction(SettingEnumStepFragment.create(TITLE, SinglePhotoSlideshowAnimation.class, Setting.SLIDESHOW_ANIMATION_SINGLE_PHOTO));
                addStepAction(SettingEnumStepFragment.createForBoolean(TITLE, Setting.SCREENSAVER_BLUR_BEHIND_PHOTOS));
                addStepAction(new SlideshowDelayStepFragment());
                addStepAction(new ScreensaverShowInfoStepFragment());
                addStepAction(new PhotoCropStepFragment());
                break;
        }
    }

    @Override
    public void onStart() {
        // Rebuilding the actions before super.onStart makes the list reflect a style that was
        // saved while a child step was open.
        recreateActions();
        super.onStart();
    }

}
