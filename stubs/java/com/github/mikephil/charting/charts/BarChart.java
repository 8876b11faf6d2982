// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only), not the real
// library: only the members this app uses. A plain bar chart view: no touch, zoom or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws the bars of a BarData (stacked bars segment by segment), the left value axis with grid
 * lines and labels, and the x axis with labels from its formatter.
 */
public class BarChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";
    private static final int LABEL_COUNT = 6;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * The right axis only ever gets its axis line drawn in this stub, never labels or grid lines,
     * unlike MPAndroidChart, whose right axis shows labels and grid lines by default.
     */
    private final YAxis axisRight = new YAxis();
    /**
     * The legend and description are only handed out to callers and are never drawn here, unlike
     * MPAndroidChart, which draws both on the chart.
     */
    private final Legend legend = new Legend();
    private final Description description = new Description();

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BarData data;
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    private boolean pinchZoom = false;
    private boolean drawGridBackground = false;
    private float extraBottomOffset = 0f;

    public BarChart(final Context context) {
        super(context);
        init();
    }

    public BarChart(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChart(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        barPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(1f));
        setWillNotDraw(false);
    }

    private float dp(final float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setData(final BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawBarShadow(final boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(final boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    /**
     * Kept for the caller; this chart has no touch zoom.
     */
    public void setPinchZoom(final boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDrawGridBackground(final boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /**
     * Extra room below the chart, in dp.
     */
    public void setExtraBottomOffset(final float offset) {
        this.extraBottomOffset = offset;
    }

    private boolean hasEntries() {
        if (data == null) {
            return false;
        }
        for (final IBarDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A round step near range / count: 1, 2 or 5 times a power of ten, never below the granularity.
     */
    private static float niceStep(final float range, final int count, final float granularity) {
        final double raw = range / Math.max(1, count);
        final double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        final double fraction = raw / magnitude;
        final double nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
        return (float) Math.max(nice * magnitude, granularity);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (!hasEntries()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12f));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        // The data bounds: x with half a bar on each side, y from the lowest to the highest total.
        final float halfBar = data.getBarWidth() / 2f;
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        for (final IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                final BarEntry entry = set.getEntryForIndex(i);
                xMin = Math.min(xMin, entry.getX() - halfBar);
                xMax = Math.max(xMax, entry.getX() + halfBar);
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        final float yRange = Math.abs(yMax - yMin);
        float yTop = yMax + yRange / 100f * axisLeft.getSpaceTop();
        final float yBottom = axisLeft.isAxisMinimumCustom()
                ? axisLeft.getAxisMinimum()
                : yMin - yRange / 100f * axisLeft.getSpaceBottom();
        if (yTop <= yBottom) {
            yTop = yBottom + 1f;
        }

        // The left labels, measured first so the plot area can leave room for them.
        final float yStep = niceStep(yTop - yBottom, LABEL_COUNT, axisLeft.getGranularity());
        final boolean leftLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        textPaint.setTextSize(dp(axisLeft.getTextSize()));
        float leftLabelWidth = 0f;
        if (leftLabels) {
            for (float value = (float) Math.ceil(yBottom / yStep) * yStep; value <= yTop; value += yStep) {
                leftLabelWidth = Math.max(leftLabelWidth, textPaint.measureText(axisLeft.getFormattedLabel(value)));
            }
        }
        final boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        final float xLabelHeight = xLabels ? dp(xAxis.getTextSize()) + dp(6f) : 0f;
        final boolean xLabelsOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;

        final float left = getPaddingLeft() + dp(8f) + (leftLabels ? leftLabelWidth + dp(6f) : 0f);
        final float right = getWidth() - getPaddingRight() - dp(8f);
        final float top = getPaddingTop() + dp(8f) + (xLabelsOnTop ? xLabelHeight : 0f);
        final float bottom = getHeight() - getPaddingBottom() - dp(8f) - dp(extraBottomOffset)
                - (xLabelsOnTop ? 0f : xLabelHeight);
        if (right <= left || bottom <= top) {
            return;
        }
        final float xScale = (right - left) / (xMax - xMin);
        final float yScale = (bottom - top) / (yTop - yBottom);

        if (drawGridBackground) {
            barPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, barPaint);
        }

        // Horizontal grid lines and the left labels.
        textPaint.setColor(axisLeft.getTextColor());
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (float value = (float) Math.ceil(yBottom / yStep) * yStep; value <= yTop; value += yStep) {
            final float y = bottom - (value - yBottom) * yScale;
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                linePaint.setColor(Color.argb(90, 160, 160, 160));
                canvas.drawLine(left, y, right, y, linePaint);
            }
            if (leftLabels) {
                canvas.drawText(axisLeft.getFormattedLabel(value), left - dp(6f), y + textPaint.getTextSize() / 3f, textPaint);
            }
        }

        // The bars, each stack segment on top of the one before.
        for (final IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                final BarEntry entry = set.getEntryForIndex(i);
                final float barLeft = left + (entry.getX() - halfBar - xMin) * xScale;
                final float barRight = left + (entry.getX() + halfBar - xMin) * xScale;
                if (drawBarShadow) {
                    barPaint.setColor(Color.argb(40, 120, 120, 120));
                    canvas.drawRect(barLeft, top, barRight, bottom, barPaint);
                }
                final float[] values = entry.isStacked() ? entry.getYVals() : new float[] {entry.getY()};
                float base = Math.max(0f, yBottom);
                // Each segment starts where the one before ended, so a negative segment moves back
                // down into the stack. MPAndroidChart instead stacks negative segments downward
                // from zero, apart from the positive ones.
                for (int segment = 0; segment < values.length; segment++) {
                    final float from = base;
                    final float to = base + values[segment];
                    base = to;
                    final float yFrom = bottom - (Math.max(from, yBottom) - yBottom) * yScale;
                    final float yTo = bottom - (Math.max(to, yBottom) - yBottom) * yScale;
                    barPaint.setColor(set.getColor(segment));
                    canvas.drawRect(barLeft, Math.min(yFrom, yTo), barRight, Math.max(yFrom, yTo), barPaint);
                }
                if (data.isDrawValuesEnabled()) {
                    textPaint.setTextSize(dp(data.getValueTextSize()));
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    final float barTop = bottom - (entry.getY() - yBottom) * yScale;
                    final float textY = drawValueAboveBar ? barTop - dp(3f) : barTop + textPaint.getTextSize() + dp(2f);
                    // Bar values are formatted with the left axis's label formatter here, whereas
                    // MPAndroidChart formats them with the data set's value formatter.
                    canvas.drawText(axisLeft.getFormattedLabel(entry.getY()), (barLeft + barRight) / 2f, textY, textPaint);
                }
            }
        }

        // The zero line and the axis lines.
        if (axisLeft.isEnabled() && axisLeft.isDrawZeroLineEnabled() && yBottom <= 0f && yTop >= 0f) {
            linePaint.setColor(axisLeft.getZeroLineColor());
            final float y = bottom - (0f - yBottom) * yScale;
            canvas.drawLine(left, y, right, y, linePaint);
        }
        linePaint.setColor(Color.GRAY);
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, top, left, bottom, linePaint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(right, top, right, bottom, linePaint);
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            final float y = xLabelsOnTop ? top : bottom;
            canvas.drawLine(left, y, right, y, linePaint);
        }

        // The x labels: every granularity step, thinned out so neighbouring labels do not overlap.
        if (xLabels) {
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            final float granularity = xAxis.getGranularity() > 0f ? xAxis.getGranularity() : 1f;
            final float first = (float) Math.ceil(xMin / granularity) * granularity;
            float widest = 0f;
            int count = 0;
            for (float value = first; value <= xMax; value += granularity) {
                widest = Math.max(widest, textPaint.measureText(xAxis.getFormattedLabel(value)));
                count++;
            }
            final int fits = Math.max(1, (int) ((right - left) / (widest + dp(8f))));
            final int every = Math.max(1, (int) Math.ceil(count / (double) fits));
            final float shift = xAxis.isCenterAxisLabelsEnabled() ? granularity * every / 2f : 0f;
            final float y = xLabelsOnTop ? top - dp(6f) : bottom + dp(4f) + textPaint.getTextSize();
            int index = 0;
            for (float value = first; value <= xMax; value += granularity, index++) {
                if (index % every != 0) {
                    continue;
                }
                final float x = left + (value + shift - xMin) * xScale;
                canvas.drawText(xAxis.getFormattedLabel(value), x, y, textPaint);
            }
        }
    }
}
