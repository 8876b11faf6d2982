/*
 * Builds the gallery customisation screen as a list of actions, added in a fixed order. One plain
 * action opens the activity for hiding gallery albums. The remaining entries are child steps:
 * boolean toggles for video autoplay, video mute, blur behind photos and album repeat, plus
 * dedicated steps for slideshow delay, info overlay and photo cropping. Every boolean toggle is
 * built through SettingEnumStepFragment.createForBoolean with this screen's title as its first
 * argument, so only the Setting constant differs between them. The child steps read and write
 * their own settings.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.gallery;

import android.app.Activity;
import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.steps.HideGalleryAlbumsActivity;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SettingEnumStepFragment;

public class CustomiseGalleryStepFragment extends SecondStepFragment {

    public CustomiseGalleryStepFragment() {
        super(R.string.pref_customise_gallery_title, R.string.pref_customise_gallery_summary, R.string.pref_title);
    }

    @Override
    public void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        addAction(new GuidedAction.Builder(activity)
                        .title(R.string.pref_manage_albums_title)
                        .description(R.string.pref_manage_albums_summary)
                        .build(),
                new OnActionListener<GuidedAction>() {
                    @Override
                    public void onButtonClicked(final GuidedAction action) {
                        // The album-hiding activity is started with null as its second argument
                        // and no result is handled here.
                        HideGalleryAlbumsActivity.start(activity, null);
                    }
                });

        // Each createForBoolean call pairs this screen's title with one Boolean Setting. The
        // position of each addStepAction call sets where that step appears in the list.
        addStepAction(SettingEnumStepFragment.createForBoolean(R.string.pref_customise_gallery_title, Setting.AUTO_PLAY_VIDEO));

        addStepAction(SettingEnumStepFragment.createForBoolean(R.string.pref_customise_gallery_title, Setting.GALLERY_MUTE_VIDEO));

        addStepAction(SettingEnumStepFragment.createForBoolean(R.string.pref_customise_gallery_title, Setting.GALLERY_BLUR_BEHIND_PHOTOS));

        addStepAction(new SlideshowDelayStepFragment());

        addStepAction(SettingEnumStepFragment.createForBoolean(R.string.pref_customise_gallery_title, Setting.REPEAT_ALBUM_SCREENSAVER));

        addStepAction(new GalleryShowInfoStepFragment());

        addStepAction(new PhotoCropStepFragment());
    }

}
