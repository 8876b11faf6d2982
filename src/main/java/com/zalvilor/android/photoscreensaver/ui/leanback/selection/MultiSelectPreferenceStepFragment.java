/*
 * Select step whose rows use the checkbox check set, so several can be checked at once and a click
 * never closes the step.
 */
package com.zalvilor.android.photoscreensaver.ui.leanback.selection;

public abstract class MultiSelectPreferenceStepFragment extends SelectPreferenceStepFragment {

    protected MultiSelectPreferenceStepFragment(final int titleResId, final int descriptionResId, final int breadcrumbResId, final int iconResId) {
        // -1 for the description array makes getDescriptions return null.
        this(titleResId, descriptionResId, breadcrumbResId, iconResId, -1, -1, -1);
    }
    protected MultiSelectPreferenceStepFragment(final int titleResId, final int descriptionResId, final int breadcrumbResId, final int iconResId, final int entriesResId, final int valuesResId, final int descriptionsResId) {
        super(titleResId, descriptionResId, breadcrumbResId, iconResId, entriesResId, valuesResId, descriptionsResId,true);
    }
}
