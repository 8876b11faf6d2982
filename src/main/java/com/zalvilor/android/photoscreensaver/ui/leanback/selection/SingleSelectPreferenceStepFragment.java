/*
 * Single-choice step: a row is checked when its value equals getStringValue, and a newly checked
 * value goes to onStringValueChosen.
 */
package com.zalvilor.android.photoscreensaver.ui.leanback.selection;

import android.app.Activity;

import java.util.Objects;

public abstract class SingleSelectPreferenceStepFragment extends SelectPreferenceStepFragment {

    protected SingleSelectPreferenceStepFragment(final int titleResId, final int descriptionResId, final int breadcrumbResId, final int iconResId, final int entriesResId, final int valuesResId) {
        this(titleResId, descriptionResId, breadcrumbResId, iconResId, entriesResId, valuesResId, -1);
    }

    protected SingleSelectPreferenceStepFragment(final int titleResId, final int descriptionResId, final int breadcrumbResId, final int iconResId, final int entriesResId, final int valuesResId, final int descriptionsResId) {
        super(titleResId, descriptionResId, breadcrumbResId, iconResId, entriesResId, valuesResId, descriptionsResId,false);
    }

    protected abstract String getStringValue();

    @Override
    protected boolean isSelected(String itemValue) {
        return Objects.equals(getStringValue(), itemValue);
    }

    /**
     * Shows the stored item's title under the parent row, or null when the stored value matches no
     * item; maybeInit first makes sure items is built.
     */
    @Override
    public String getDescriptionForParent(Activity context) {
        maybeInit(context);
        Item i = items.get(getStringValue());
        return i == null? null : i.getTitle() ;
    }

    @Override
    protected void onItemClicked(String itemValue, boolean isSelected) {
        // Clicks that leave the row unchecked are ignored.
        if (isSelected) {
            onStringValueChosen(itemValue);
        }
    }

    protected abstract void onStringValueChosen(String value);
}
