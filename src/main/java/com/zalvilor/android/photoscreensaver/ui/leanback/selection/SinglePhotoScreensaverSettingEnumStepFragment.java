/*
 * Selection step that shows enum choices for one screensaver setting and reads and writes that
 * setting in either its gallery or its non-gallery form. The factories store the setting's enum
 * name and the gallery flag in the argument bundle. maybeInit restores both, and the value read
 * and the save both use that pair.
 */
package com.zalvilor.android.photoscreensaver.ui.leanback.selection;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.SinglePhotoScreensaverSetting;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.BooleanSettingEnum;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.SettingEnum;

public class SinglePhotoScreensaverSettingEnumStepFragment extends EnumStepFragment {

    private static final String KEY_SCREENSAVER_SETTING = "key_screensaver_setting";
    private static final String KEY_IS_GALLERY = "is_gallery";

    private SinglePhotoScreensaverSetting setting;
    private boolean isGallery;

    public static SecondStepFragment create(
            final int step,
            final Class<? extends SettingEnum> enums,
            final boolean isGallery,
            final SinglePhotoScreensaverSetting setting) {
        // The setting travels through the bundle by its enum name, so it survives the fragment
        // being recreated from its arguments.
        final Bundle args = getBundle(step, enums, isGallery, setting);

        return initialise(new SinglePhotoScreensaverSettingEnumStepFragment(), args);
    }

    /**
     * Same as create, but with the choices fixed to BooleanSettingEnum. Note that the argument
     * order here differs from create.
     */
    public static SecondStepFragment createForBoolean(
            final int step,
            final SinglePhotoScreensaverSetting setting,
            final boolean isGallery) {
        final Bundle args = getBundle(step, BooleanSettingEnum.class, isGallery, setting);

        return initialise(new SinglePhotoScreensaverSettingEnumStepFragment(), args);
    }

    protected static Bundle getBundle(final int step,
                                      final Class<? extends SettingEnum> enums,
                                      final boolean isGallery,
                                      final SinglePhotoScreensaverSetting setting) {
        final Bundle args = EnumStepFragment.getBundle(setting.getTitle(), setting.getDescription(), step, enums);
        args.putBoolean(KEY_IS_GALLERY, isGallery);
        args.putString(KEY_SCREENSAVER_SETTING, setting.name());
        return args;
    }

    @Override
    protected Object getValueFromSettings() {
        return settings.get(setting, isGallery);
    }

    @Override
    protected void maybeInit(final Activity activity) {
        super.maybeInit(activity);
        // valueOf needs a name saved by getBundle, and it throws if the stored string matches no
        // constant. Until this line runs, setting stays null, so reads and saves must come after
        // maybeInit.
        setting = SinglePhotoScreensaverSetting.valueOf(getArguments().getString(KEY_SCREENSAVER_SETTING));
        isGallery = getArguments().getBoolean(KEY_IS_GALLERY);
    }

    @Override
    protected void saveSetting(final Object value) {
        settings.set(setting, isGallery, value);
    }
}
