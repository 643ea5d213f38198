package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieChart (the library is not served here; see README.txt beside
 * the packages). Draws the slices of its one data set as a ring (or a full pie when the hole is
 * off), one color per slice, starting at the right and going clockwise.
 */
public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues;
    private int mHoleColor = Color.WHITE;
    private boolean mRotationEnabled = true;
    private boolean mDrawHole = true;
    private float mHoleRadiusPercent = 50f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public PieChart(final Context context) {
        super(context);
    }

    public PieChart(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stored: drawData never reads it and draws no slice values, while the library's PieChart
     * shows values as percentages when this is on.
     */
    public void setUsePercentValues(final boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setHoleColor(final int color) {
        mHoleColor = color;
    }

    public boolean isRotationEnabled() {
        return mRotationEnabled;
    }

    public void setRotationEnabled(final boolean enabled) {
        mRotationEnabled = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setDrawHoleEnabled(final boolean enabled) {
        mDrawHole = enabled;
    }

    public float getHoleRadius() {
        return mHoleRadiusPercent;
    }

    public void setHoleRadius(final float percent) {
        mHoleRadiusPercent = percent;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only asks for a redraw, whereas the library's PieChart also recomputes data bounds and
        // offsets here.
        invalidate();
    }

    @Override
    protected void drawData(final Canvas canvas) {
        final PieDataSet set = mData.getDataSet();
        if (set == null) {
            return;
        }
        final List<PieEntry> entries = set.getValues();
        float total = 0f;
        for (final PieEntry e : entries) {
            total += Math.abs(e.getValue());
        }
        if (total <= 0f) {
            return;
        }
        final float left = getPaddingLeft() + mExtraLeft;
        final float top = getPaddingTop() + mExtraTop;
        final float right = getWidth() - getPaddingRight() - mExtraRight;
        final float bottom = getHeight() - getPaddingBottom() - mExtraBottom;
        final float radius = Math.min(right - left, bottom - top) / 2f;
        if (radius <= 0f) {
            return;
        }
        final float cx = (left + right) / 2f;
        final float cy = (top + bottom) / 2f;
        final float hole = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0f;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(radius - hole);
        final float middle = (radius + hole) / 2f;
        mOval.set(cx - middle, cy - middle, cx + middle, cy + middle);
        // Slices start at 0 degrees, on the right; the library's default rotation angle is 270, so
        // its first slice starts at the top.
        float angle = 0f;
        for (int i = 0; i < entries.size(); i++) {
            final float sweep = Math.abs(entries.get(i).getValue()) / total * 360f;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(mOval, angle, sweep, false, mPaint);
            angle += sweep;
        }
        if (mDrawHole && Color.alpha(mHoleColor) != 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, hole, mPaint);
        }
    }

    @Override
    protected void collectLegend(final List<String> labels, final List<Integer> colors) {
        // Slices carry no labels here, so the legend shows nothing.
    }
}
