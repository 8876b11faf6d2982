/*
 * Builds a single-select step whose rows are the constants of a SettingEnum enum. Each constant's
 * name is its stored value, and its title and description resource ids give the row text. The enum
 * class and guidance ids come from a constructor or from a getBundle argument bundle, which
 * maybeInit applies before the base initialisation builds the items. Subclasses supply the current
 * value and persist the chosen one, with booleans mapped through BooleanSettingEnum constant
 * names.
 */
package com.zalvilor.android.photoscreensaver.ui.leanback.selection;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.BooleanSettingEnum;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.SettingEnum;
import com.google.common.base.Strings;

public abstract class EnumStepFragment<T extends Enum<T>> extends SingleSelectPreferenceStepFragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_BREADCRUMB = "breadcrumb";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_ENUM = "settingable_enum";

    private Class<T> enumClass;

    /**
     * Leaves every id at 0 and enumClass unset, so such instances rely on arguments carrying the
     * title key for maybeInit to fill them in.
     */
    public EnumStepFragment() {
        super(0, 0, 0, 0, 0, 0, 0);
    }

    protected EnumStepFragment(Class<T> enumClass, int titleResId, int descriptionResId, int breadcrumbResId, int iconResId) {
        super(titleResId, descriptionResId, breadcrumbResId, iconResId, -1, -1);
        this.enumClass = enumClass;
    }

    protected static Bundle getBundle(int titleResId, int descriptionResId, int breadcrumbResId, Class<? extends SettingEnum> enumClass) {
        Bundle b = new Bundle();
        b.putInt(KEY_TITLE, titleResId);
        b.putInt(KEY_DESCRIPTION, descriptionResId);
        b.putInt(KEY_BREADCRUMB, breadcrumbResId);
        b.putString(KEY_ENUM, enumClass.getName());
        return b;
    }

    /**
     * The cast succeeds only when the enum implements SettingEnum, because its constants array is
     * then a SettingEnum array.
     */
    private SettingEnum[] getEnumConstants() {
        return (SettingEnum[]) EnumStepFragment.this.enumClass.getEnumConstants();
    }

    protected static <T extends Enum<T>> EnumStepFragment<T> initialise(EnumStepFragment<T> fragment, Bundle b) {
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected String[] getDescriptions() {
        final SettingEnum[] settingEnums = getEnumConstants();
        final String[] descriptions = new String[settingEnums.length];

        for (int i = 0; i < settingEnums.length; i++) {
            final int descriptionId = settingEnums[i].getDescription();
            descriptions[i] = descriptionId > 0 ? context.getString(descriptionId) : null;
        }

        return descriptions;
    }

    @Override
    protected String[] getEntries() {
        final SettingEnum[] settingEnums = getEnumConstants();
        final String[] entries = new String[settingEnums.length];

        for (int i = 0; i < settingEnums.length; i++) {
            entries[i] = context.getString(settingEnums[i].getTitle());
        }

        return entries;
    }

    /**
     * A Boolean is upper-cased, so true becomes "TRUE" and is checked only if the enum has a
     * constant of that name. Any other value is cast to the enum and gives its constant name.
     */
    @Override
    protected final String getStringValue() {
        final Object valueFromSettings = getValueFromSettings();
        return valueFromSettings instanceof Boolean
                ? Boolean.toString((boolean) valueFromSettings).toUpperCase()
                : ((T) valueFromSettings).name();
    }

    protected abstract Object getValueFromSettings();

    @Override
    protected String[] getValues() {
        final SettingEnum[] settingEnums = getEnumConstants();
        final String[] values = new String[settingEnums.length];

        for (int i = 0; i < settingEnums.length; i++) {
            values[i] = ((Enum) settingEnums[i]).name();
        }

        return values;
    }

    /**
     * Reapplies the bundle on every call, before super.maybeInit, so enumClass is set by the time
     * init() builds items from it. An unknown class name ends in IllegalStateException.
     */
    @Override
    protected void maybeInit(Activity context) {
        final Bundle basicArgs = getArguments();
        if (basicArgs != null && basicArgs.containsKey(KEY_TITLE)) {
            setTitleResId(basicArgs.getInt(KEY_TITLE));
            setBreadcrumbResId(basicArgs.getInt(KEY_BREADCRUMB));
            setDescriptionResId(basicArgs.getInt(KEY_DESCRIPTION));
            setIconResId(R.drawable.ic_launcher_large);

            final String className = basicArgs.getString(KEY_ENUM);
            if (!Strings.isNullOrEmpty(className)) {
                try {
                    this.enumClass = (Class<T>) Class.forName(className);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("Provide SettingEnum class! " + className);
                }
            }
        }

        super.maybeInit(context);
    }

    protected abstract void saveSetting(Object value);

    @Override
    protected final void onStringValueChosen(final String value) {
        // For BooleanSettingEnum the name is parsed case-insensitively, so "TRUE" gives true and
        // any other name gives false. Otherwise Enum.valueOf maps the name back to its constant.
        if (this.enumClass.getName().equals(BooleanSettingEnum.class.getName())) {
            saveSetting(Boolean.parseBoolean(value));
        } else {
            T chosenValue = Enum.valueOf(this.enumClass, value);
            saveSetting(chosenValue);
        }
    }

}
