/*
 * Shows an MPAndroidChart bar chart of photo counts for a BarGraphType passed as an Intent extra.
 * start writes the enum name into the Intent. onCreate sets the layout, fetches the database and
 * calls setupBarChart, which gets entries from the type, styles the chart and axes, and fills the
 * titles and legend through the base class. Each provider that has data becomes one slot of a
 * stacked bar. The type records those providers in stackedBarTypes, so legend labels are only
 * valid after getBarEntries has run. That set lives on the enum constant, so every activity
 * instance using the same type shares it.
 */
package com.zalvilor.android.photoscreensaver.graphs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.api.client.util.Lists;
import com.google.api.client.util.Maps;
import com.google.api.client.util.Sets;
import com.google.common.collect.Iterators;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;

public class BarGraphActivity extends AbstractGraphActivity {

    /**
     * Used for the x-axis and y-axis label text.
     */
    private static final int TEXT_COLOR = Color.LTGRAY;
    private static final float TEXT_SIZE = 13f;
    /**
     * Rounds the x value to an hour of the day, sets that hour on the current calendar, and
     * formats it with "haaa" (12-hour clock plus AM/PM marker). For example, 14.0 becomes 14,
     * which prints as "2PM" in an English locale.
     */
    private static final ValueFormatter TIME_FORMATTER = new ValueFormatter() {
        private final DateFormat FORMAT = new SimpleDateFormat("haaa", Locale.getDefault());

        @Override
        public String getFormattedValue(final float value) {
            final int time = Math.round(value);
            final Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, time);
            return FORMAT.format(calendar.getTime());
        }
    };
    /**
     * The x value is a 1-based month, so 2.0 becomes Calendar.MONTH 1 and shows as "Feb" in
     * English. The day is set to 1 first so that setting the month cannot roll into the next month
     * when today's date is past that month's length.
     */
    private static final ValueFormatter MONTH_FORMATTER = new ValueFormatter() {
        @Override
        public String getFormattedValue(final float value) {
            final int month = Math.round(value);
            final Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, month - 1);
            return calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        }
    };
    /**
     * Rounds the value and prints it as a plain integer, with no separators.
     */
    private static final ValueFormatter YEAR_FORMATTER = new ValueFormatter() {
        @Override
        public String getFormattedValue(final float value) {
            return Integer.toString(Math.round(value));
        }
    };

    /**
     * Assigned in onCreate before setupBarChart runs, because the entries are read from it.
     */
    private Database db;

    /**
     * Builds the whole chart from one type. Colours, legend labels and stack slots are all indexed
     * in stackedBarTypes order, which keeps each bar segment aligned with its legend entry.
     */
    private void setupBarChart(final BarGraphType graphType) {
        final List<BarEntry> barEntries = graphType.getBarEntries(db);

        final List<String> legendItemLabels = Lists.newArrayList();
        final List<Integer> colours = Lists.newArrayList();

        // The first colour is always added, so an unstacked or empty chart still has one. A
        // stacked entry adds one more colour per extra slot. With three providers, the bars use
        // graph2, graph4 and graph1, and setupLegend hands out the same three colours in the same
        // order.
        final Iterator<Integer> iterator = Iterators.cycle(COLOURS);
        colours.add(getColorCompat(iterator.next()));
        // Only the first entry is checked, because getProviderCounts pads every row to the same
        // length.
        if (!barEntries.isEmpty() && barEntries.get(0).isStacked()) {
            for (int i = 1; i < barEntries.get(0).getYVals().length; ++i) {
                colours.add(getColorCompat(iterator.next()));
            }
            // Must run after getBarEntries above, since the labels come from the provider set that
            // call fills.
            legendItemLabels.addAll(graphType.getLegendLabels(this));
        }

        // The data set name never appears, because the chart's own legend is disabled below and
        // setupLegend draws the legend instead.
        final BarDataSet barDataSet = new BarDataSet(barEntries, "label");
        barDataSet.setColors(colours);

        final List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);

        final BarData barData = new BarData(dataSets);
        barData.setValueTextSize(TEXT_SIZE);
        barData.setDrawValues(false);
        // X positions are integer keys, so a width of 0.8 leaves a 0.2 gap between neighbouring
        // bars.
        barData.setBarWidth(0.8f);

        final BarChart chart = findViewById(R.id.bar_chart);
        chart.setBackgroundColor(Color.TRANSPARENT);

        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.getDescription().setEnabled(false);

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);

        // Extra bottom space so the x-axis labels are not clipped.
        chart.setExtraBottomOffset(10);

        chart.setData(barData);

        final XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setCenterAxisLabels(false);
        xAxis.setTextColor(TEXT_COLOR);
        xAxis.setTextSize(TEXT_SIZE);
        // A step of 1 keeps x labels on whole numbers, so the rounding formatters never print the
        // same label twice.
        xAxis.setGranularity(1);
        xAxis.setValueFormatter(graphType.getXAxisTitleFormatter());

        final YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setDrawLabels(false);
        // With no top or bottom padding and a minimum of 0, bars start at the zero line.
        yAxisLeft.setSpaceTop(0f);
        yAxisLeft.setSpaceBottom(0f);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setDrawZeroLine(true);
        yAxisLeft.setDrawLabels(true);
        yAxisLeft.setZeroLineColor(Color.GRAY);
        yAxisLeft.setTextColor(TEXT_COLOR);
        yAxisLeft.setTextSize(TEXT_SIZE);
        yAxisLeft.setAxisMinimum(0);

        // Needs setContentView from onCreate to have run, since these helpers look up views in the
        // inflated layout.
        setChartTitle(graphType.getTitleId());
        setXAxisTitle(graphType.getXAxisTitleId());
        setYAxisTitle(graphType.getYAxisTitleId());
        setupLegend(legendItemLabels);

        // Requests a redraw so the new data and axis settings are shown.
        chart.invalidate();
    }

    /**
     * Passes the type by name, because onCreate rebuilds it with valueOf.
     */
    public static void start(final Context context, final BarGraphType type) {
        final Intent intent = new Intent(context, BarGraphActivity.class);
        intent.putExtra(ACTIVITY_EXTRA_TYPE, type.name());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.graphs_activity_bar);

        db = PhotoScreensaverApplication.getDatabase(this);

        // valueOf throws NullPointerException if the extra is missing, and
        // IllegalArgumentException if it names no constant.
        final BarGraphType type = BarGraphType.valueOf(getIntent().getStringExtra(ACTIVITY_EXTRA_TYPE));
        setupBarChart(type);
    }

    /**
     * Each constant holds string ids for the title and both axis titles, plus a flag choosing
     * stacked per-provider counts. All five constants pass true.
     */
    public enum BarGraphType {
        PHOTO_VIEW_HISTOGRAM(R.string.help_graph_title_photo_counts_during_screensaver, R.string.help_graph_axis_title_view_counts, R.string.help_graph_axis_title_num_photos, true),
        PHOTO_VIEW_TIMES(R.string.help_graph_title_photo_counts_displayed_at_each_hour, R.string.help_graph_axis_title_hour_of_day, R.string.help_graph_axis_title_num_photos, true),
        PHOTO_TAKEN_TIMES(R.string.help_graph_title_photo_counts_taken_at_each_hour, R.string.help_graph_axis_title_hour_of_day, R.string.help_graph_axis_title_num_photos, true),
        PHOTO_TAKEN_MONTHS(R.string.help_graph_title_photo_counts_taken_at_each_month, R.string.help_graph_axis_title_month, R.string.help_graph_axis_title_num_photos, true),
        PHOTO_TAKEN_YEARS(R.string.help_graph_title_photo_counts_taken_at_each_year, R.string.help_graph_axis_title_year, R.string.help_graph_axis_title_num_photos, true);

        private final int titleId;
        private final int xAxisTitleId;
        private final int yAxisTitleId;
        private final boolean perProvider;

        // Used to find out whether the chart for this graph type is stacked (because we have multiple providers) and
        // must display a legend.
        private final SortedSet<PhotoProviderType> stackedBarTypes = Sets.newTreeSet();

        BarGraphType(final int titleId, final int xAxisTitleId, final int yAxisTitleId, final boolean perProvider) {
            this.titleId = titleId;
            this.xAxisTitleId = xAxisTitleId;
            this.yAxisTitleId = yAxisTitleId;
            this.perProvider = perProvider;
        }

        /**
         * Each map key becomes an x position. In the per-provider case, each value is a float
         * array of stack slots.
         */
        private List<BarEntry> getBarEntries(final Database db) {
            final List<BarEntry> barEntries = Lists.newArrayList();

            if (perProvider) {
                for (final Map.Entry<Integer, float[]> row : getProviderCounts(db).entrySet()) {
                    barEntries.add(new BarEntry(row.getKey(), row.getValue()));
                }
            } else {
                for (final Map.Entry<Integer, Integer> row : getCounts(db).entrySet()) {
                    barEntries.add(new BarEntry(row.getKey(), row.getValue()));
                }
            }

            return barEntries;
        }

        private Map<Integer, Integer> getCounts(final Database db) {
            return Maps.newHashMap();
        }

        /**
         * Merges per-provider maps into one row per key. For example, if provider A gives {9:3,
         * 10:1} and B gives {10:2, 14:5}, the result is {9:[3,0], 10:[1,2], 14:[0,5]}. Keys keep
         * the order in which they first appear.
         */
        private Map<Integer, float[]> getProviderCounts(final Database db) {
            // Extract counts per provider.
            stackedBarTypes.clear();
            final Map<Integer, Map<PhotoProviderType, Integer>> intermediateCounts = Maps.newLinkedHashMap();
            for (final PhotoProviderType providerType : PhotoProviderType.values()) {
                final Map<Integer, Integer> providerCounts = getProviderCounts(db, providerType);
                // A provider with no rows gets no stack slot and no legend label.
                if (providerCounts.isEmpty()) {
                    continue;
                }

                // Remember that this chart is stacked.
                stackedBarTypes.add(providerType);

                for (final Map.Entry<Integer, Integer> entry : providerCounts.entrySet()) {
                    final int key = entry.getKey();
                    final int count = entry.getValue();
                    if (intermediateCounts.containsKey(key)) {
                        intermediateCounts.get(key).put(providerType, count);
                    } else {
                        final Map<PhotoProviderType, Integer> providerMap = Maps.newLinkedHashMap();
                        providerMap.put(providerType, count);
                        intermediateCounts.put(key, providerMap);
                    }
                }
            }

            // Fill in missing counts.
            final Map<Integer, List<Integer>> finalCounts = Maps.newLinkedHashMap();
            for (final Map.Entry<Integer, Map<PhotoProviderType, Integer>> entry : intermediateCounts.entrySet()) {
                final List<Integer> row = Lists.newArrayList();
                // Iterating the sorted set fixes the slot index of each provider, matching
                // getProviderTitles.
                for (final PhotoProviderType providerType : stackedBarTypes) {
                    if (entry.getValue().containsKey(providerType)) {
                        row.add(entry.getValue().get(providerType));
                    } else {
                        row.add(0);
                    }
                }

                finalCounts.put(entry.getKey(), row);
            }

            // BarEntry takes a float array for stacked values, so the integer rows are copied into
            // float arrays here.
            final Map<Integer, float[]> floatsMap = Maps.newLinkedHashMap();
            for (final Map.Entry<Integer, List<Integer>> entry : finalCounts.entrySet()) {
                final float[] bars = new float[entry.getValue().size()];
                for (int i = 0; i < entry.getValue().size(); ++i) {
                    bars[i] = entry.getValue().get(i);
                }
                floatsMap.put(entry.getKey(), bars);
            }

            return floatsMap;
        }

        /**
         * Chooses the database query that matches this graph type. The return after the switch is
         * needed because Java does not treat a switch over enum constants as covering every path.
         */
        private Map<Integer, Integer> getProviderCounts(final Database db, final PhotoProviderType providerType) {
            switch (this) {
                case PHOTO_VIEW_HISTOGRAM:
                    return db.photos().getPhotoViewCounts(providerType);
                case PHOTO_VIEW_TIMES:
                    return db.photos().getPhotoViewCountsPerHour(providerType);
                case PHOTO_TAKEN_TIMES:
                    return db.photos().getPhotoCountsTakenPerHour(providerType);
                case PHOTO_TAKEN_MONTHS:
                    return db.photos().getPhotoCountsTakenPerMonth(providerType);
                case PHOTO_TAKEN_YEARS:
                    return db.photos().getPhotoCountsTakenPerYear(providerType);
            }
            return Maps.newHashMap();
        }

        /**
         * Provider names in stackedBarTypes order, so label i names stack slot i.
         */
        private List<String> getProviderTitles(final Context context) {
            final List<String> list = Lists.newArrayList();
            for (final PhotoProviderType type : stackedBarTypes) {
                list.add(type.getName(context));
            }
            return list;
        }

        private int getXAxisTitleId() {
            return this.xAxisTitleId;
        }

        private int getYAxisTitleId() {
            return this.yAxisTitleId;
        }

        /**
         * Reflects only the providers found by the most recent getBarEntries call on this
         * constant.
         */
        public List<String> getLegendLabels(final Context ctx) {
            if (perProvider) {
                return getProviderTitles(ctx);
            } else {
                return Collections.emptyList();
            }
        }

        public int getTitleId() {
            return this.titleId;
        }

        /**
         * The view-count histogram has no case here and falls through to null.
         */
        public ValueFormatter getXAxisTitleFormatter() {
            switch (this) {
                case PHOTO_VIEW_TIMES:
                case PHOTO_TAKEN_TIMES:
                    return TIME_FORMATTER;
                case PHOTO_TAKEN_MONTHS:
                    return MONTH_FORMATTER;
                case PHOTO_TAKEN_YEARS:
                    return YEAR_FORMATTER;
            }
            return null;
        }
    }

}
