/*
 * A chart base built on a plain View, whereas MPAndroidChart's Chart is a ViewGroup. onDraw either
 * shows the no-data text or passes the canvas to the subclass for the data, then draws a simple
 * legend and the description at the bottom right.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's Chart (the library is not served here; see README.txt beside the
 * packages). A plain View holding the data, description, legend, marker and listeners; subclasses
 * draw the data with Canvas calls.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    public static final int PAINT_INFO = 7;
    public static final int PAINT_DESCRIPTION = 11;

    protected T mData;
    protected Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected String mNoDataText = "No chart data available.";
    protected boolean mTouchEnabled = true;
    protected boolean mHighlightPerTapEnabled = true;
    protected IMarker mMarker;
    protected OnChartGestureListener mGestureListener;
    protected OnChartValueSelectedListener mSelectionListener;
    protected Highlight[] mIndicesToHighlight;
    protected float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    protected final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(final Context context) {
        this(context, null);
    }

    public Chart(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        Utils.init(context);
        setWillNotDraw(false);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        mDescPaint.setTextSize(Utils.convertDpToPixel(8f));
        mLegendPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    public Paint getPaint(final int which) {
        switch (which) {
            case PAINT_INFO:
                return mInfoPaint;
            case PAINT_DESCRIPTION:
                return mDescPaint;
            default:
                return null;
        }
    }

    public void setData(final T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    /** Recomputes what the drawing derives from the data (ranges, for instance). */
    public abstract void notifyDataSetChanged();

    public void highlightValues(final Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    public void setNoDataText(final String text) {
        mNoDataText = text;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(final Description description) {
        mDescription = description;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setOnChartValueSelectedListener(final OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setTouchEnabled(final boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return mHighlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(final boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setMarker(final IMarker marker) {
        mMarker = marker;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    public void setOnChartGestureListener(final OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    /** Extra space around the drawing, in dp. */
    public void setExtraOffsets(final float left, final float top, final float right, final float bottom) {
        mExtraLeft = Utils.convertDpToPixel(left);
        mExtraTop = Utils.convertDpToPixel(top);
        mExtraRight = Utils.convertDpToPixel(right);
        mExtraBottom = Utils.convertDpToPixel(bottom);
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        drawData(canvas);
        drawLegend(canvas);
        if (mDescription != null && mDescription.isEnabled() && !TextUtils.isEmpty(mDescription.getText())) {
            canvas.drawText(mDescription.getText(), getWidth() - Utils.convertDpToPixel(mDescription.getXOffset()),
                    getHeight() - Utils.convertDpToPixel(mDescription.getYOffset()), mDescPaint);
        }
    }

    /** Draws the data set(s) into the canvas. */
    protected abstract void drawData(Canvas canvas);

    /** The labels and colors of the legend, in order (empty for none). */
    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    private void drawLegend(final Canvas canvas) {
        if (!mLegend.isEnabled() || mLegend.getForm() == Legend.LegendForm.NONE) {
            return;
        }
        final List<String> labels = new java.util.ArrayList<>();
        final List<Integer> colors = new java.util.ArrayList<>();
        collectLegend(labels, colors);
        if (labels.isEmpty()) {
            return;
        }
        mLegendPaint.setTypeface(mLegend.getTypeface());
        final float formSize = Utils.convertDpToPixel(8f);
        final float space = Utils.convertDpToPixel(6f);
        final float lineHeight = mLegendPaint.getTextSize() + space;
        final boolean top = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        // The legend's horizontal alignment is never read, so entries always start at the left
        // edge plus the x offset, while the library can also center them or align them right.
        float x = Utils.convertDpToPixel(mLegend.getXOffset()) + mExtraLeft;
        float y = top ? Utils.convertDpToPixel(mLegend.getYOffset()) / 2f + mExtraTop + lineHeight / 2f
                : getHeight() - Utils.convertDpToPixel(mLegend.getYOffset()) / 2f - lineHeight / 2f;
        final Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < labels.size(); i++) {
            final float width = formSize + space / 2f + mLegendPaint.measureText(labels.get(i)) + space;
            if (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL && i > 0
                    || mLegend.isWordWrapEnabled() && x + width > getWidth() && i > 0) {
                x = Utils.convertDpToPixel(mLegend.getXOffset()) + mExtraLeft;
                y += top ? lineHeight : -lineHeight;
            }
            formPaint.setColor(colors.get(i));
            // Every form but CIRCLE is drawn as a square here, while the library draws the LINE
            // form as a short stroke.
            if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + formSize / 2f, y - formSize / 2f, formSize / 2f, formPaint);
            } else {
                canvas.drawRect(x, y - formSize, x + formSize, y, formPaint);
            }
            canvas.drawText(labels.get(i), x + formSize + space / 2f, y, mLegendPaint);
            x += width;
        }
    }

    /** The height the legend takes at the top (0 when it is off or at the bottom). */
    protected float topLegendHeight() {
        if (!mLegend.isEnabled() || mLegend.getVerticalAlignment() != Legend.LegendVerticalAlignment.TOP) {
            return 0f;
        }
        final List<String> labels = new java.util.ArrayList<>();
        collectLegend(labels, new java.util.ArrayList<Integer>());
        return labels.isEmpty() ? 0f : mLegendPaint.getTextSize() + Utils.convertDpToPixel(6f)
                + Utils.convertDpToPixel(mLegend.getYOffset());
    }
}
