/*
 * Builds the top-level help menu as a list of guided actions. Plain topics each open
 * HelpDetailsActivity with a title and asset name, and they are mixed with nested steps for photo
 * sources, debug options and graphs. Rows appear in the order onCreateActions adds them.
 */
package com.zalvilor.android.photoscreensaver.help;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.help.graphs.GraphsStepFragment;
import com.zalvilor.android.photoscreensaver.settings.steps.DebugStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class HelpStepFragment extends SecondStepFragment {

    public HelpStepFragment() {
        super(R.string.help_title, R.string.help_summary_extended);
    }

    /**
     * The same title resource labels the row and is passed on as the detail page title.
     * contentAssetFileName is the base name that HelpDetailsActivity resolves to help/<name>.html
     * or a language-specific copy.
     */
    private void addHelpCategory(@StringRes final int title, final String summary, final String contentAssetFileName) {
        addAction(
                new GuidedAction.Builder(context)
                        .title(title)
                        .description(summary)
                        .build(),
                new OnActionListener<GuidedAction>() {
                    @Override
                    public void onButtonClicked(final GuidedAction item) {
                        HelpDetailsActivity.start(context, title, contentAssetFileName);
                    }
                });
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity context) {
        // The order of these calls is the on-screen order; moving a line moves its row.
        addHelpCategory(R.string.help_general_title, context.getString(R.string.help_general_summary), "general");
        addStepAction(new SourcesHelpStep());
        addHelpCategory(R.string.help_privacy_title, context.getString(R.string.help_privacy_summary), "privacy");
        // Gallery and screensaver share one summary template, filled with each topic's own name,
        // so their summaries differ only by that argument.
        addHelpCategory(R.string.gallery, context.getString(R.string.help_specific_summary, context.getString(R.string.gallery)), "gallery");
        addHelpCategory(R.string.screensaver, context.getString(R.string.help_specific_summary, context.getString(R.string.screensaver)), "screensaver");
        // Debug and graph screens are reached from here as nested steps rather than detail pages.
        addStepAction(new DebugStepFragment());
        addStepAction(new GraphsStepFragment());
    }
}
