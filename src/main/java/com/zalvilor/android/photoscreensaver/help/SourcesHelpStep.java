/*
 * Lists one help row for each photo provider type that reports itself visible in the current
 * activity, showing the provider's title and icon. Choosing a row opens HelpDetailsActivity with
 * the provider's name resource as title and its help asset name as content. Types that are not
 * visible get no row.
 */
package com.zalvilor.android.photoscreensaver.help;

import android.app.Activity;
import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class SourcesHelpStep extends SecondStepFragment {

    public SourcesHelpStep() {
        super(R.string.pref_sources_title, R.string.help_photo_sources_summary, R.string.help_title, R.drawable.ic_launcher_large);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // Rows follow the declaration order of PhotoProviderType.values(), so the enum order
        // decides the menu order.
        for (final PhotoProviderType type : PhotoProviderType.values()) {
            if (type.isVisible(activity)) {
                addAction(
                        new GuidedAction.Builder(activity)
                                .title(type.getTitle(activity))
                                .icon(type.getIcon())
                                .build(),
                        new OnActionListener<GuidedAction>() {
                            @Override
                            public void onButtonClicked(final GuidedAction item) {
                                // Each loop iteration has its own final type, so each listener
                                // opens the page of the provider it was built for.
                                HelpDetailsActivity.start(activity, type.getName(), type.getHelp());
                            }
                        });
            }
        }
    }
}
