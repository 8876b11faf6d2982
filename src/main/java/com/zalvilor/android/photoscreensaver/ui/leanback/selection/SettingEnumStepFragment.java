/*
 * Enum step tied to one Setting. The bundle from create or createForBoolean takes the setting's
 * title and description for the guidance, the given resource id as breadcrumb, and the setting's
 * name. Reads and writes then go straight through SettingsHelper.
 */
package com.zalvilor.android.photoscreensaver.ui.leanback.selection;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.BooleanSettingEnum;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.SettingEnum;

public class SettingEnumStepFragment<T extends Enum<T>> extends EnumStepFragment<T> {

    private static final String KEY_SHARED_SETTING = "key_shared_setting";

    private Setting setting;

    public static <T extends Enum<T>> EnumStepFragment<T> create(final int titleResId,
                                                                 Class<? extends SettingEnum> enumClass, Setting setting) {
        return initialise(new SettingEnumStepFragment<T>(), getBundle(titleResId, enumClass, setting));
    }

    public static <T extends Enum<T>> EnumStepFragment<T> createForBoolean(final int titleResId,
                                                                 Setting setting) {
        return initialise(new SettingEnumStepFragment<T>(), getBundle(titleResId, BooleanSettingEnum.class, setting));
    }

    protected static Bundle getBundle(int breadcrumName, Class<? extends SettingEnum> enumClass, Setting setting) {
        Bundle b = getBundle(setting.getTitle(), setting.getDescription(), breadcrumName, enumClass);
        b.putString(KEY_SHARED_SETTING, setting.name());
        return b;
    }

    @Override
    protected Object getValueFromSettings() {
        return settings.get(setting);
    }

    @Override
    protected void maybeInit(Activity context) {
        super.maybeInit(context);

        final Bundle basicArgs = getArguments();
        // Resolved after super.maybeInit, so it is unset when init() first runs; that is harmless
        // because init only builds items from the enum. It is re-read from the arguments on every
        // call.
        this.setting = Setting.valueOf(basicArgs.getString(KEY_SHARED_SETTING));
    }

    /**
     * Stores the enum constant, or a Boolean for BooleanSettingEnum, as parsed by
     * onStringValueChosen.
     */
    @Override
    protected void saveSetting(Object value) {
        settings.set(setting, value);
    }

}
