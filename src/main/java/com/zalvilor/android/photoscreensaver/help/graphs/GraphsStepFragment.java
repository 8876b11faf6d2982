/*
 * Builds a menu of graph screens: one row for every pie chart type, followed by one row for every
 * bar graph type. Each row is titled by its type's own string resource. Picking a row starts the
 * matching graph activity with that type, so a new enum constant gets a row with no change here.
 */
package com.zalvilor.android.photoscreensaver.help.graphs;

import android.app.Activity;
import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.graphs.BarGraphActivity;
import com.zalvilor.android.photoscreensaver.graphs.PieGraphActivity;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class GraphsStepFragment extends SecondStepFragment {
    public GraphsStepFragment() {
        super(R.string.help_graphs_menu_title, R.string.help_graphs_menu_summary, R.string.help_title, R.drawable.ic_graph_bar);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // Pie rows come first and all share the pie icon; the enum declaration order sets their
        // order.
        for (final PieGraphActivity.PieChartType type : PieGraphActivity.PieChartType.values()) {
            addAction(
                    new GuidedAction.Builder(activity)
                            .title(type.getTitleId())
                            .icon(R.drawable.ic_graph_pie)
                            .build(),
                    new OnActionListener<GuidedAction>() {
                        @Override
                        public void onButtonClicked(final GuidedAction item) {
                            // The loop variable is final per iteration, so the anonymous listener
                            // keeps the pie type of its own row.
                            PieGraphActivity.start(activity, type);
                        }
                    });
        }
        // Bar rows are added after every pie row and share the bar icon.
        for (final BarGraphActivity.BarGraphType type : BarGraphActivity.BarGraphType.values()) {
            addAction(
                    new GuidedAction.Builder(activity)
                            .title(type.getTitleId())
                            .icon(R.drawable.ic_graph_bar)
                            .build(),
                    new OnActionListener<GuidedAction>() {
                        @Override
                        public void onButtonClicked(final GuidedAction item) {
                            // Starts the bar graph screen for the type captured from this row's
                            // iteration.
                            BarGraphActivity.start(activity, type);
                        }
                    });
        }
    }
}
