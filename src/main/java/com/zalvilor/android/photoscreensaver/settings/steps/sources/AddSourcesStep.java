/*
 * Lists one settings step for each provider type that reports itself visible on this device, using
 * the fragment its factory builds. An exception from any one type is logged and that type is
 * skipped, so the rest still appear.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.sources;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddSourcesStep extends SecondStepFragment {

    private static final Logger LOG = LoggerFactory.getLogger(AddSourcesStep.class);

    public AddSourcesStep() {
        super(R.string.pref_sources_title, R.string.pref_sources_summary_extended, R.string.pref_title);
    }

    private void addSourceStep(final Activity activity, final PhotoProviderType type, final SecondStepFragment stepFragment) {
        // The fragment has already been built by the caller even when the type is hidden. It is
        // then simply not added.
        if (type.isVisible(activity)) {
            addStepAction(stepFragment);
        }
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        for (final PhotoProviderType type : PhotoProviderType.values()) {
            // The try is inside the loop, so one failing factory or isVisible check only drops
            // that type.
            try {
                addSourceStep(activity, type, type.getFactory().getSettingsFragment());
            } catch (Exception e) {
                LOG.error("Failed to add source step: {}", type, e);
            }
        }
    }

    @Override
    public String getDescriptionForParent(final Activity activity) {
        // The parent screen shows the short summary, while this step's own header uses the
        // extended one.
        return activity.getString(R.string.pref_sources_summary);
    }

}
