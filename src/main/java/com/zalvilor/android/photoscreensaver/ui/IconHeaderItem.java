/*
 * Leanback header item that carries a drawable resource id next to its name, read back through
 * getIconResId.
 */
package com.zalvilor.android.photoscreensaver.ui;

import androidx.annotation.DrawableRes;
import androidx.leanback.widget.HeaderItem;

public class IconHeaderItem extends HeaderItem {

    private final int iconResId;

    public IconHeaderItem(final String name, @DrawableRes final int iconResId) {
        super(name);
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return this.iconResId;
    }

}
