/*
 * Opens the settings fragment for one provider type passed in the launch intent. start stores the
 * enum as a serializable extra, and onCreate reads it back and asks the type's factory for the
 * fragment.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.sources;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.ui.BaseActivity;

public class ProviderSettingsActivity extends BaseActivity {

    private static final String KEY_PROVIDER = "provider";

    public static void start(final Context context, final PhotoProviderType provider) {
        final Intent intent = new Intent(context, ProviderSettingsActivity.class);
        // Java enums are Serializable, so this uses the putExtra overload for Serializable values.
        intent.putExtra(KEY_PROVIDER, provider);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent without this extra gives null here, and the next line then throws a
        // NullPointerException.
        final PhotoProviderType type = (PhotoProviderType) getIntent().getSerializableExtra(KEY_PROVIDER);
        addFragment(type.getFactory().getSettingsFragment());
    }
}
