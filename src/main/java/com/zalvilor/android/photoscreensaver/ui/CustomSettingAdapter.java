/*
 * Base adapter for rows of setting buttons. Subclasses call addButton, which resolves string and
 * drawable resources through the stored context. It wraps them in a CustomSetting that uses the
 * shared icon scale, appends that setting to the list and returns it.
 */
package com.zalvilor.android.photoscreensaver.ui;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

import androidx.core.content.ContextCompat;

public abstract class CustomSettingAdapter extends ArrayObjectAdapter {

    private final Context context;
    private final float buttonIconScale;

    protected CustomSettingAdapter(final Context context, final Presenter presenter, final float buttonIconScale) {
        super(presenter);

        this.context = context;
        this.buttonIconScale = buttonIconScale;
    }

    protected CustomSetting addButton(@StringRes final int title,
                                      @StringRes final int description,
                                      @DrawableRes final int icon,
                                      final Runnable click, final Runnable longClick) {

        // A resource id of 0 or less means none, giving a null title or description instead of a
        // lookup that would fail.
        return addButton(title > 0 ? context.getString(title) : null,
                        description > 0 ? context.getString(description) : null,
                        icon, click, longClick);
    }

    protected CustomSetting addButton(final String title, final String description,
                                      @DrawableRes final int icon, final Runnable click, final Runnable longClick) {

        // Icon 0 or less yields a null drawable. The setting is returned so the caller can keep a
        // reference to it after it has been added.
        final CustomSetting setting = new CustomSetting(title, description, icon > 0 ? ContextCompat.getDrawable(context, icon) : null,
                                                       null, click, longClick, buttonIconScale, 2);
        add(setting);
        return setting;
    }
}
