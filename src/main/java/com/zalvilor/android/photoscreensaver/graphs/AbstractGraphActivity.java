/*
 * Shared base for the graph screens. It defines the Intent extra key that carries the chart type,
 * a fixed colour palette, and helpers that fill the title, axis-label and legend views of whatever
 * layout the subclass has set. Subclasses must call setContentView before using these helpers,
 * because each helper looks up its view by id in the current layout.
 */
package com.zalvilor.android.photoscreensaver.graphs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.BaseActivity;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractGraphActivity extends BaseActivity {

    /**
     * The start methods store the enum constant's name under this key, and onCreate passes it back
     * to valueOf.
     */
    static final String ACTIVITY_EXTRA_TYPE = "extra_type";

    /**
     * Colour resource ids that charts and legends consume in order through Iterators.cycle. With
     * 11 entries, the twelfth series gets the first colour again.
     */
    static final List<Integer> COLOURS = ImmutableList.of(
            R.color.graph2,
            R.color.graph4,
            R.color.graph1,
            R.color.graph6,
            R.color.graph5,
            R.color.graph3,
            R.color.graph8,
            R.color.graph9,
            R.color.graph10,
            R.color.graph11,
            R.color.graph7
    );

    protected void setChartTitle(final int title) {
        final TextView titleView = findViewById(R.id.chart_title);
        titleView.setText(getString(title));
    }

    protected void setXAxisTitle(final int title) {
        final TextView xAxisLabel = findViewById(R.id.xaxis_label);
        xAxisLabel.setText(getString(title));
    }

    protected void setYAxisTitle(final int title) {
        final TextView yAxisLabel = findViewById(R.id.yaxis_label);
        yAxisLabel.setText(getString(title));
    }

    /**
     * Legend item i gets the i-th palette colour. It therefore matches series i only if the chart
     * also took its colours from the start of COLOURS. An empty list returns before the legend
     * view is touched, so its visibility stays as the layout set it.
     */
    protected void setupLegend(final List<String> legendItemLabels) {
        if (legendItemLabels.isEmpty()) {
            return;
        }

        final LinearLayout legend = findViewById(R.id.legend);
        legend.setVisibility(View.VISIBLE);

        final LayoutInflater inflater = LayoutInflater.from(this);
        final Iterator<Integer> colourIterator = Iterators.cycle(COLOURS);
        for (final String legendItemLabel : legendItemLabels) {
            // Inflated with attachToRoot false so the legend's layout params apply, then attached
            // by the explicit addView below.
            final View view = inflater.inflate(R.layout.graphs_legend_item, legend, false);

            final ImageView colourBox = view.findViewById(R.id.colour_box);
            colourBox.setBackgroundColor(getColorCompat(colourIterator.next()));

            final TextView label = view.findViewById(R.id.label);
            label.setText(legendItemLabel);

            legend.addView(view);
        }
    }

}
