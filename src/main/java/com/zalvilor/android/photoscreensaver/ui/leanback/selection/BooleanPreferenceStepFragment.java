/*
 * Adapts an enum step to a boolean preference: the current value comes from getBooleanValue. The
 * chosen value, already parsed to a Boolean by EnumStepFragment for BooleanSettingEnum, goes to
 * onBooleanValueChosen.
 */
package com.zalvilor.android.photoscreensaver.ui.leanback.selection;

import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.BooleanSettingEnum;

public abstract class BooleanPreferenceStepFragment extends EnumStepFragment<BooleanSettingEnum> {


    protected BooleanPreferenceStepFragment(int titleResId, int descriptionResId, int breadcrumbResId, int iconResId) {
        super(BooleanSettingEnum.class, titleResId, descriptionResId, breadcrumbResId, iconResId);
    }

    protected abstract boolean getBooleanValue();

    protected abstract void onBooleanValueChosen(boolean value);


    @Override
    protected Object getValueFromSettings() {
        return getBooleanValue();
    }

    @Override
    protected void saveSetting(Object value) {
        onBooleanValueChosen((Boolean) value);
    }
}
