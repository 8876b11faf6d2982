/*
 * Shows an androidplot pie chart of photo or album counts per provider, chosen by a PieChartType
 * passed as an Intent extra. onCreate adds one segment per provider with a nonzero count, moves
 * each segment's title into the shared legend, and colours segments and legend items from the
 * start of the same palette. onStart then sweeps the pie open from 0 to 360 degrees every time the
 * activity becomes visible.
 */
package com.zalvilor.android.photoscreensaver.graphs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.androidplot.pie.PieChart;
import com.androidplot.pie.PieRenderer;
import com.androidplot.pie.Segment;
import com.androidplot.pie.SegmentFormatter;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PieGraphActivity extends AbstractGraphActivity {

    /**
     * Duration in milliseconds, as ValueAnimator.setDuration expects.
     */
    private static final int ANIMATION_DURATION = 500;

    /**
     * Assigned in onCreate and used by animatePie from onStart, which the lifecycle calls after
     * onCreate.
     */
    private PieChart pie;

    /**
     * The extent is reset to 0 before starting, so the pie begins hidden. Each frame sets the
     * extent to fraction times 360 (fraction 0.25 gives 90 degrees) and redraws so the new extent
     * is painted.
     */
    private void animatePie() {
        final PieRenderer renderer = pie.getRenderer(PieRenderer.class);
        // Without a PieRenderer there is nothing to animate, and the extent keeps whatever value
        // it already had.
        if (renderer == null) {
            return;
        }

        renderer.setExtentDegs(0.0f);
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(valueAnimator -> {
            renderer.setExtentDegs(valueAnimator.getAnimatedFraction() * 360f);
            pie.redraw();
        });
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

    /**
     * Fills a segment with the given palette colour, draws the outer edge with zero width, and
     * sets the dark background colour on the radial edges.
     */
    private SegmentFormatter getSegmentFormatter(final Integer colourId) {
        final SegmentFormatter formatter = new SegmentFormatter(getColorCompat(colourId));
        formatter.getOuterEdgePaint().setStrokeWidth(0);
        formatter.getRadialEdgePaint().setStrokeWidth(0);
        formatter.getRadialEdgePaint().setColor(getColorCompat(R.color.lb_guidedactions_background_dark));
        return formatter;
    }

    public static void start(final Context ctx, final PieChartType chartType) {
        final Intent intent = new Intent(ctx, PieGraphActivity.class);
        intent.putExtra(ACTIVITY_EXTRA_TYPE, chartType.name());
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.graphs_activity_pie);

        final Database db = PhotoScreensaverApplication.getDatabase(this);

        final PieChartType type = PieChartType.valueOf(getIntent().getStringExtra(ACTIVITY_EXTRA_TYPE));

        pie = findViewById(R.id.pie_graph);

        // Add a segment for each provider.
        final Iterator<Integer> iterator = Iterators.cycle(COLOURS);
        final List<String> legendItemLabels = Lists.newArrayList();
        for (final Segment segment : type.getSegments(db, this)) {
            // If this segment has no data, it will be omitted from the pie graph.
            if (segment.getValue().intValue() == 0) {
                continue;
            }

            legendItemLabels.add(segment.getTitle());
            // The title, such as "Name: 5", is shown only in the legend, so it is blanked to keep
            // it off the pie.
            segment.setTitle("");
            pie.addSegment(
                    segment,
                    getSegmentFormatter(iterator.next())
            );
        }

        pie.getBorderPaint().setColor(Color.TRANSPARENT);
        pie.getBackgroundPaint().setColor(Color.TRANSPARENT);

        final PieRenderer renderer = pie.getRenderer(PieRenderer.class);
        if (renderer != null) {
            // Starts drawing at 90 degrees. A donut size of 0 percent draws a solid pie with no
            // hole.
            renderer.setStartDegs(90f);
            renderer.setDonutSize(0f, PieRenderer.DonutMode.PERCENT);
        }

        setChartTitle(type.getTitleId());
        setupLegend(legendItemLabels);
    }

    @Override
    public void onStart() {
        super.onStart();
        animatePie();
    }

    public enum PieChartType {
        PHOTO_COUNT_PER_SOURCE(R.string.help_graph_title_photo_count_per_provider),
        ALBUM_COUNT_PER_SOURCE(R.string.help_graph_title_album_count_per_provider);

        private final int titleId;

        PieChartType(final int titleId) {
            this.titleId = titleId;
        }

        /**
         * Returns one segment per provider in enum order, including zero counts, which onCreate
         * then drops. Each title is the provider name, a colon and the count.
         */
        private Collection<Segment> getSegments(final Database db, final Context context) {
            final List<Segment> segments = Lists.newArrayList();
            for (final PhotoProviderType providerType : PhotoProviderType.values()) {

                final int count = getValueForProvider(db, providerType);

                final String title = providerType.getName(context) + ": " + count;
                segments.add(new Segment(title, count));
            }
            return segments;
        }

        /**
         * Counts photos or albums for one provider. The trailing return 0 satisfies Java, because
         * a switch over enum constants is not treated as covering every path.
         */
        private int getValueForProvider(final Database db, final PhotoProviderType type) {
            switch (this) {
                case PHOTO_COUNT_PER_SOURCE:
                    return db.photos().count(new PhotoQueryParameters().withProvider(type));
                case ALBUM_COUNT_PER_SOURCE:
                    return db.albums().count(new AlbumQueryParameters().withProvider(type));
            }
            return 0;
        }

        public int getTitleId() {
            return this.titleId;
        }
    }

}
