/*
 * Builds the settings step for the hide-photos shortcut. It shows the yes/no choice for
 * Setting.ENABLE_HIDE_PHOTOS_SHORTCUT and adds an entry below it that opens HiddenPhotosActivity.
 * That entry carries a live count of hidden photos, and the actions are rebuilt on each resume so
 * the count stays current.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.fade;

import android.app.Activity;
import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.EnumStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SettingEnumStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.BooleanSettingEnum;

public class HidePhotosShortcutStepFragment extends SettingEnumStepFragment<BooleanSettingEnum> {

    public static SecondStepFragment create() {
        // The bundle ties the shared enum-selection UI to the boolean enum and to the setting it
        // reads and writes.
        final Bundle bundle = SettingEnumStepFragment.getBundle(R.string.pref_customise_screensaver_title, BooleanSettingEnum.class, Setting.ENABLE_HIDE_PHOTOS_SHORTCUT);
        return EnumStepFragment.initialise(new HidePhotosShortcutStepFragment(), bundle);
    }

    public HidePhotosShortcutStepFragment() {
    }

    @Override
    public String getDescriptionForParent(final Activity activity) {
        return getDescription(activity);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // The parent's enum choices are added first, so the hidden-photos entry always appears
        // after them.
        super.onCreateActions(savedInstanceState, activity);

        // This counts the photos whose screensaver visibility is false, which is the same filter
        // HiddenPhotosActivity lists.
        final int hiddenPhotos = db.photos().count(new PhotoQueryParameters().withVisibleInScreensaver(false));
        addAction(
                new GuidedAction.Builder(activity)
                        .title(R.string.pref_hidden_photos_title)
                        .description(activity.getResources().getQuantityString(R.plurals.pref_hidden_photos_count, hiddenPhotos, hiddenPhotos))
                        .enabled(hiddenPhotos > 0)
                        .build(),
                new OnActionListener<GuidedAction>() {
                    @Override
                    public void onButtonClicked(final GuidedAction guidedAction) {
                        HiddenPhotosActivity.start(activity);
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from HiddenPhotosActivity after unhiding photos resumes this fragment.
        // Rebuilding the actions here recomputes the count and the enabled state.
        recreateActions();
    }
}
