/*
 * Runs a single-choice settings step for the maximum cache size: the current CACHE_SIZE_MAX value
 * is turned into a string to match against the option values, and a chosen option string is parsed
 * back into a long and stored.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.cache;

import androidx.annotation.NonNull;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SingleSelectPreferenceStepFragment;

public class CacheMaxSizeStepFragment extends SingleSelectPreferenceStepFragment {
    public CacheMaxSizeStepFragment() {
        super(R.string.pref_cache_size_max_title, R.string.pref_cache_size_max_summary, R.string.pref_cache_title, R.drawable.ic_launcher_large, R.array.pref_cache_size_entries, R.array.pref_cache_size_values);
    }

    @Override
    protected String getStringValue() {
        return String.valueOf(settings.get(Setting.CACHE_SIZE_MAX));
    }

    @Override
    protected void onStringValueChosen(@NonNull String value) {
        // Long.parseLong throws NumberFormatException unless the option value is a plain integer,
        // so every entry in the values array must be one.
        long longValue = Long.parseLong(value);
        settings.set(Setting.CACHE_SIZE_MAX, longValue);
    }
}
