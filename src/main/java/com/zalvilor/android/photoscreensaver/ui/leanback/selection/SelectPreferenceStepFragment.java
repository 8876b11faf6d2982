/*
 * Turns parallel entry, value and description arrays into a value-keyed item map, built once by
 * init, and shows each item as a checkable row checked by isSelected. Clicking a row marks the
 * step changed and passes the value and its checked state to onItemClicked. For single selection
 * it then closes the step unless shouldCloseOnSelect returns false. The arrays come from resource
 * ids unless subclasses override the getters.
 */
package com.zalvilor.android.photoscreensaver.ui.leanback.selection;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.LinkedHashMap;

public abstract class SelectPreferenceStepFragment extends SecondStepFragment {

    /**
     * Keyed by value in array order; a repeated value replaces the earlier item but keeps its
     * first position.
     */
    protected LinkedHashMap<String, Item> items;
    private final int entriesResId;
    private final int valuesResId;
    private final int descriptionsResId;
    private final boolean isMultiSelect;
    /**
     * Set by any row click, even one that leaves the selection as it was.
     */
    private boolean hasChanged;

    public SelectPreferenceStepFragment(final int titleResId, final int descriptionResId, final int breadcrumbResId, final int iconResId, final int entriesResId, final int valuesResId, final int descriptionsResId, final boolean isMultiSelect) {
        super(titleResId, descriptionResId, breadcrumbResId, iconResId);

        this.entriesResId = entriesResId;
        this.valuesResId = valuesResId;
        this.descriptionsResId = descriptionsResId;
        this.isMultiSelect = isMultiSelect;
    }

    protected String[] getDescriptions() {
        // A negative id means no description array, so init fills in nulls.
        return descriptionsResId > -1 ? context.getResources().getStringArray(descriptionsResId) : null;
    }

    protected String[] getEntries() {
        return context.getResources().getStringArray(entriesResId);
    }

    protected String[] getValues() {
        return context.getResources().getStringArray(valuesResId);
    }

    public boolean hasChanged() {
        return this.hasChanged;
    }

    @Override
    protected void init() {
        // Runs only while items is null. Missing descriptions become an array of nulls sized to
        // values, and an entries/values length mismatch throws IllegalArgumentException.
        if (items == null) {
            final String[] entries = getEntries();
            final String[] values = getValues();
            String[] descriptions = getDescriptions();
            if (descriptions == null) {
                descriptions = new String[values.length];
            }

            Preconditions.checkArgument(entries.length == values.length, "Entries and values must be the same length");

            items = Maps.newLinkedHashMap();
            for (int index = 0; index < entries.length; index++) {
                final Item item = new Item(entries[index], values[index], descriptions[index]);
                items.put(values[index], item);
            }
        }
    }

    protected abstract boolean isSelected(String itemValue);

    @Override
    protected void onCreateActions(@Nullable final Bundle savedInstanceState, final Activity context) {
        for (final Item item : items.values()) {
            // Multi-select rows join the checkbox set; single-select rows share the default set,
            // so one is checked at a time.
            final GuidedAction action = new GuidedAction.Builder(context)
                    .checkSetId(isMultiSelect ? GuidedAction.CHECKBOX_CHECK_SET_ID : GuidedAction.DEFAULT_CHECK_SET_ID)
                    .title(item.title)
                    .description(item.description)
                    .checked(isSelected(item.value))
                    .icon(item.getIconDrawable(context))
                    .build();

            addAction(action, new OnActionListener<GuidedAction>() {
                @Override
                public void onButtonClicked(GuidedAction action) {
                    hasChanged = true;
                    // Reports the checked state as read when the click is handled.
                    onItemClicked(item.value, action.isChecked());
                    if (!isMultiSelect && shouldCloseOnSelect()) {
                        close();
                    }
                }
            });
        }
    }

    protected abstract void onItemClicked(String itemValue, boolean isSelected);

    protected boolean shouldCloseOnSelect() {
        return true;
    }

    /**
     * Display data for one choice; an icon of -1 means no drawable.
     */
    public static class Item {

        private final String title;
        private final String value;
        private final String description;
        private final int icon;

        public Item(final String title, final String value, final String description) {
            this(title, value, description, -1);
        }

        public Item(final String title, final String value, final String description, final int icon) {
            this.title = title;
            this.value = value;
            this.description = description;
            this.icon = icon;
        }

        private Drawable getIconDrawable(final Context context) {
            return icon == -1 ? null : context.getDrawable(icon);
        }

        protected String getTitle() {
            return this.title;
        }
    }
}
