/*
 * A line chart whose view is a horizontal window over the x range, held as mLowX and a width,
 * which each x-to-pixel mapping clamps before use. Unlike the library's LineChart, it never zooms
 * or drags the y axis and draws only straight, unfilled lines.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart (the library is not served here; see README.txt beside
 * the packages). Draws each line series against the x axis and its y axis, with grid, labels,
 * limit lines, value texts and the selection marker; a horizontal window over the x range can be
 * moved by dragging or by moveViewToX and narrowed by zoom and the visible-range limits.
 */
public class LineChart extends Chart<LineData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private int mGridBackgroundColor = 0xFFF0F0F0;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mDragEnabled = true;
    /**
     * Pinch zoom, double-tap zoom and drag deceleration are only stored here. onTouchEvent handles
     * one-finger horizontal drags and taps, while the library also pinch-zooms, zooms on a double
     * tap and flings.
     */
    private boolean mPinchZoom;
    private boolean mDragDecelerationEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private float mMinOffset = 15f;

    // The visible window over the x axis: its left edge and its width (0 = the whole axis).
    private float mLowX = Float.NaN;
    private float mVisibleRange = 0f;
    // The left edge moveViewToX asked for, kept while the window narrows after it (NaN = none).
    private float mWantedLowX = Float.NaN;
    private float mMinVisibleRange = 0f;
    private float mMaxVisibleRange = Float.MAX_VALUE;

    private final RectF mContent = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mTouchStartX;
    private float mLastTouchX;
    private boolean mDragged;

    public LineChart(final Context context) {
        super(context);
    }

    public LineChart(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setGridBackgroundColor(final int color) {
        mGridBackgroundColor = color;
    }

    public boolean isScaleEnabled() {
        return mScaleXEnabled || mScaleYEnabled;
    }

    public void setScaleEnabled(final boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setScaleYEnabled(final boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragEnabled(final boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setPinchZoom(final boolean enabled) {
        mPinchZoom = enabled;
    }

    public boolean isDragDecelerationEnabled() {
        return mDragDecelerationEnabled;
    }

    public void setDragDecelerationEnabled(final boolean enabled) {
        mDragDecelerationEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(final boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public float getMinOffset() {
        return mMinOffset;
    }

    public void setMinOffset(final float offset) {
        mMinOffset = offset;
    }

    @Override
    public void notifyDataSetChanged() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float leftMin = Float.MAX_VALUE, leftMax = -Float.MAX_VALUE;
        float rightMin = Float.MAX_VALUE, rightMax = -Float.MAX_VALUE;
        if (mData != null) {
            for (final ILineDataSet set : mData.getDataSets()) {
                for (final Entry e : set.getValues()) {
                    xMin = Math.min(xMin, e.getX());
                    xMax = Math.max(xMax, e.getX());
                    if (set.getAxisDependency() == YAxis.AxisDependency.RIGHT) {
                        rightMin = Math.min(rightMin, e.getY());
                        rightMax = Math.max(rightMax, e.getY());
                    } else {
                        leftMin = Math.min(leftMin, e.getY());
                        leftMax = Math.max(leftMax, e.getY());
                    }
                }
            }
        }
        if (xMin > xMax) {
            xMin = 0f;
            xMax = 1f;
        }
        mXAxis.calculate(xMin, xMax);
        calculateY(mAxisLeft, leftMin, leftMax);
        calculateY(mAxisRight, rightMin, rightMax);
        clampWindow();
        invalidate();
    }

    // The y range takes the limit lines too, and 10% of space above and below.
    private static void calculateY(final YAxis axis, float min, float max) {
        for (final LimitLine line : axis.getLimitLines()) {
            min = Math.min(min, line.getLimit());
            max = Math.max(max, line.getLimit());
        }
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        final float space = (max - min) == 0f ? Math.max(1f, Math.abs(max) * 0.1f) : (max - min) * 0.1f;
        axis.calculate(min - space, max + space);
    }

    private float axisSpan() {
        return mXAxis.mAxisMaximum - mXAxis.mAxisMinimum;
    }

    private float windowWidth() {
        float width = mVisibleRange <= 0f ? axisSpan() : mVisibleRange;
        width = Math.max(width, mMinVisibleRange);
        width = Math.min(width, mMaxVisibleRange);
        return Math.max(width, Float.MIN_VALUE);
    }

    private void clampWindow() {
        final float width = windowWidth();
        if (Float.isNaN(mLowX)) {
            mLowX = mXAxis.mAxisMaximum - width;
        }
        if (!Float.isNaN(mWantedLowX)) {
            mLowX = mWantedLowX;
        }
        mLowX = Math.min(mLowX, mXAxis.mAxisMaximum - width);
        mLowX = Math.max(mLowX, mXAxis.mAxisMinimum);
    }

    public float getLowestVisibleX() {
        clampWindow();
        return Math.max(mXAxis.mAxisMinimum, mLowX);
    }

    public float getHighestVisibleX() {
        clampWindow();
        return Math.min(mXAxis.mAxisMaximum, mLowX + windowWidth());
    }

    public void setVisibleXRangeMinimum(final float minXRange) {
        mMinVisibleRange = minXRange;
        clampWindow();
        invalidate();
    }

    /** Narrows the window to the cap now (as the library does); a later, wider cap does not widen it again. */
    public void setVisibleXRangeMaximum(final float maxXRange) {
        mMaxVisibleRange = maxXRange;
        mVisibleRange = windowWidth();
        clampWindow();
        invalidate();
    }

    /** Shows the whole x axis, whatever visible-range maximum was set before (the next setVisibleXRangeMaximum sets one again). */
    public void fitScreen() {
        mVisibleRange = 0f;
        mMaxVisibleRange = Float.MAX_VALUE;
        mLowX = mXAxis.mAxisMinimum;
        mWantedLowX = Float.NaN;
        clampWindow();
        invalidate();
    }

    /** Puts the left edge of the visible window at the given x value, also once the window narrows after. */
    public void moveViewToX(final float xValue) {
        mWantedLowX = xValue;
        clampWindow();
        invalidate();
    }

    /** Narrows (scaleX above 1) or widens the visible window around its left edge, within the visible-range limits of now. */
    public void zoom(final float scaleX, final float scaleY, final float x, final float y) {
        // Only scaleX is used, and scaleY and the point (x, y) are ignored, whereas the library
        // zooms both axes around that point.
        if (scaleX > 0f) {
            mVisibleRange = Math.min(Math.max(windowWidth() / scaleX, mMinVisibleRange), mMaxVisibleRange);
        }
        clampWindow();
        invalidate();
    }

    private float toPixelX(final float x) {
        final float low = getLowestVisibleX();
        return mContent.left + (x - low) / windowWidth() * mContent.width();
    }

    private float toPixelY(final YAxis axis, final float y) {
        final float span = axis.mAxisMaximum - axis.mAxisMinimum;
        return mContent.bottom - (y - axis.mAxisMinimum) / (span == 0f ? 1f : span) * mContent.height();
    }

    private YAxis axisOf(final ILineDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    @Override
    protected void drawData(final Canvas canvas) {
        notifyRanges();
        final float labelSize = Utils.convertDpToPixel(10f);
        mTextPaint.setTextSize(labelSize);
        final float offset = Utils.convertDpToPixel(mMinOffset);
        final float rightLabels = mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled() ? labelsWidth(mAxisRight) + offset / 2f : 0f;
        final float leftLabels = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled() ? labelsWidth(mAxisLeft) + offset / 2f : 0f;
        final float bottomLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? labelSize * 1.6f : 0f;
        mContent.set(getPaddingLeft() + mExtraLeft + offset / 2f + leftLabels,
                getPaddingTop() + mExtraTop + offset / 2f + topLegendHeight(),
                getWidth() - getPaddingRight() - mExtraRight - offset / 2f - rightLabels,
                getHeight() - getPaddingBottom() - mExtraBottom - offset / 2f - bottomLabels);
        if (mContent.width() <= 0f || mContent.height() <= 0f) {
            return;
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        mPaint.setColor(mGridBackgroundColor);
        canvas.drawRect(mContent, mPaint);

        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);

        final int save = canvas.save();
        canvas.clipRect(mContent);
        drawLimitLines(canvas, mAxisLeft);
        drawLimitLines(canvas, mAxisRight);
        for (final ILineDataSet set : mData.getDataSets()) {
            drawSet(canvas, set);
        }
        canvas.restoreToCount(save);

        drawHighlights(canvas);
    }

    /** The room the axis's labels take beside the chart: the widest label and the gap before it. */
    private float labelsWidth(final YAxis axis) {
        mTextPaint.setTypeface(axis.getTypeface());
        float widest = 0f;
        final int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            widest = Math.max(widest, mTextPaint.measureText(axis.getFormattedLabel(labelValue(axis, i, count))));
        }
        return widest + Utils.convertDpToPixel(4f);
    }

    /** The value of the axis's label i of count, spread evenly from its minimum to its maximum. */
    private static float labelValue(final YAxis axis, final int i, final int count) {
        // Labels fall at even fractions of the padded range, so a range of -1 to 11 with 6 labels
        // reads -1, 1.4, 3.8, 6.2, 8.6, 11, while the library rounds its label step to a neat
        // interval.
        return axis.mAxisMinimum + (axis.mAxisMaximum - axis.mAxisMinimum) * i / (count - 1);
    }

    private void notifyRanges() {
        clampWindow();
    }

    private void drawYAxis(final Canvas canvas, final YAxis axis, final boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mPaint.setPathEffect(null);
        mPaint.setColor(0xFFCCCCCC);
        mTextPaint.setTypeface(axis.getTypeface());
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        final int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            final float value = labelValue(axis, i, count);
            final float y = toPixelY(axis, value);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                final float x = left ? mContent.left - Utils.convertDpToPixel(4f) : mContent.right + Utils.convertDpToPixel(4f);
                canvas.drawText(axis.getFormattedLabel(value), x, y + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(0xFF888888);
            final float x = left ? mContent.left : mContent.right;
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
    }

    private void drawXAxis(final Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mPaint.setPathEffect(null);
        mTextPaint.setTypeface(mXAxis.getTypeface());
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        final float low = getLowestVisibleX();
        final float width = windowWidth();
        int count = mXAxis.getLabelCount();
        if (!mXAxis.isForceLabelsEnabled() && mXAxis.getGranularity() > 0f) {
            count = (int) Math.max(2, Math.min(count, width / mXAxis.getGranularity() + 1));
        }
        for (int i = 0; i < count; i++) {
            // In the same way, x labels split the visible window evenly instead of sitting at
            // multiples of a rounded interval as in the library.
            final float value = low + width * i / (count - 1);
            final float x = toPixelX(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(0xFFCCCCCC);
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                final String label = mXAxis.getFormattedLabel(value);
                float textX = x;
                if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                    final float half = mTextPaint.measureText(label) / 2f;
                    textX = Math.max(textX, half);
                    textX = Math.min(textX, getWidth() - half);
                }
                canvas.drawText(label, textX, mContent.bottom + mTextPaint.getTextSize() * 1.3f, mTextPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(0xFF888888);
            canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        }
    }

    private void drawLimitLines(final Canvas canvas, final YAxis axis) {
        for (final LimitLine line : axis.getLimitLines()) {
            if (!line.isEnabled()) {
                continue;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(line.getLineColor());
            mPaint.setStrokeWidth(Utils.convertDpToPixel(line.getLineWidth()));
            mPaint.setPathEffect(line.getDashIntervals() == null ? null : new DashPathEffect(line.getDashIntervals(), 0f));
            // Limit-line labels are not drawn here, though the library writes each line's label
            // beside it.
            final float y = toPixelY(axis, line.getLimit());
            final Path path = new Path();
            path.moveTo(mContent.left, y);
            path.lineTo(mContent.right, y);
            canvas.drawPath(path, mPaint);
        }
        mPaint.setPathEffect(null);
    }

    private void drawSet(final Canvas canvas, final ILineDataSet set) {
        final List<Entry> values = set.getValues();
        if (values.isEmpty()) {
            return;
        }
        final YAxis axis = axisOf(set);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        mPaint.setPathEffect(set.isDashedLineEnabled() ? new DashPathEffect(set.getDashIntervals(), 0f) : null);
        // The set's line mode and fill are not consulted: points are always joined by straight
        // segments with nothing filled below, unlike the library's cubic, stepped and filled
        // lines.
        final Path path = new Path();
        for (int i = 0; i < values.size(); i++) {
            final float px = toPixelX(values.get(i).getX());
            final float py = toPixelY(axis, values.get(i).getY());
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        canvas.drawPath(path, mPaint);
        mPaint.setPathEffect(null);

        final float radius = Utils.convertDpToPixel(set.getCircleRadius());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()) * 0.6f);
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTypeface(set.getValueTypeface());
        for (int i = 0; i < values.size(); i++) {
            final Entry e = values.get(i);
            final float px = toPixelX(e.getX());
            final float py = toPixelY(axis, e.getY());
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, radius, mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(px, py, radius / 2f, mPaint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                // The formatter always gets data set index 0 and a null view port handler, where
                // the library passes the set's own index and its view port handler.
                final String text = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getY(), e, 0, null)
                        : String.valueOf(e.getY());
                canvas.drawText(text, px, py - radius - Utils.convertDpToPixel(2f), mTextPaint);
            }
        }
    }

    private void drawHighlights(final Canvas canvas) {
        if (mIndicesToHighlight == null || mMarker == null || mData == null) {
            return;
        }
        for (final Highlight h : mIndicesToHighlight) {
            if (h.getDataSetIndex() >= mData.getDataSetCount()) {
                continue;
            }
            final ILineDataSet set = mData.getDataSets().get(h.getDataSetIndex());
            for (final Entry e : set.getValues()) {
                if (e.getX() == h.getX() && e.getY() == h.getY()) {
                    final float px = toPixelX(e.getX());
                    final float py = toPixelY(axisOf(set), e.getY());
                    // Only the marker is drawn for a highlight here, while the library also draws
                    // highlight lines through the selected point.
                    h.setDraw(px, py);
                    mMarker.refreshContent(e, h);
                    mMarker.draw(canvas, px, py);
                    break;
                }
            }
        }
    }

    /** Selects the entry drawn nearest to the tapped point, or nothing. */
    private void selectAt(final float touchX, final float touchY) {
        if (mData == null) {
            return;
        }
        Highlight best = null;
        Entry bestEntry = null;
        float bestDistance = Utils.convertDpToPixel(24f);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            final ILineDataSet set = mData.getDataSets().get(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (final Entry e : set.getValues()) {
                final float dx = toPixelX(e.getX()) - touchX;
                final float dy = toPixelY(axisOf(set), e.getY()) - touchY;
                final float distance = (float) Math.sqrt(dx * dx + dy * dy);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), i);
                    bestEntry = e;
                }
            }
        }
        highlightValues(best == null ? null : new Highlight[]{best});
        if (mSelectionListener != null) {
            if (best == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(bestEntry, best);
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mLastTouchX = event.getX();
                mDragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragEnabled && Math.abs(event.getX() - mTouchStartX) > Utils.convertDpToPixel(8f)) {
                    mDragged = true;
                    final float dX = event.getX() - mLastTouchX;
                    mLastTouchX = event.getX();
                    mWantedLowX = Float.NaN;
                    mLowX -= dX / mContent.width() * windowWidth();
                    clampWindow();
                    invalidate();
                    if (mGestureListener != null) {
                        mGestureListener.onChartTranslate(event, dX, 0f);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (!mDragged && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (mHighlightPerTapEnabled) {
                        selectAt(event.getX(), event.getY());
                    }
                    if (mGestureListener != null) {
                        mGestureListener.onChartSingleTapped(event);
                    }
                }
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureEnd(event, mDragged ? ChartTouchListener.ChartGesture.DRAG
                            : ChartTouchListener.ChartGesture.SINGLE_TAP);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void collectLegend(final List<String> labels, final List<Integer> colors) {
        if (mData == null) {
            return;
        }
        for (final ILineDataSet set : mData.getDataSets()) {
            if (set.getLabel() != null) {
                labels.add(set.getLabel());
                colors.add(set.getColor());
            }
        }
    }
}
