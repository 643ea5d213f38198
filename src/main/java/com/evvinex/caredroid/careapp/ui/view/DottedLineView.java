/*
 * Draws a horizontal dashed line one dp thick. init sets up a dashed paint, onMeasure fixes the
 * height to the stroke width and rebuilds the path across the measured width, and onDraw strokes
 * that path.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.walmart.caredroid.R;

public class DottedLineView extends View {

    /**
     * Color shared by every instance and read from the resource on the first init; 0 marks it as
     * not yet loaded.
     */
    public static int DASH_COLOR = 0;

    public final Paint mPaint = new Paint();
    public final Path  mPath = new Path();
    public float       mSize;

    public DottedLineView(Context context) {
        super(context);
        init();
    }

    public DottedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DottedLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DottedLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public final void init() {
        if(DASH_COLOR == 0) {
            DASH_COLOR = getResources().getColor(R.color.color_on_surface_variant);

        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // At density 2 this gives a 2 px stroke with 12 px dashes, 8 px gaps and a 4 px phase.
        mSize= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
        float dotLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
        float spaceLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(DASH_COLOR);
        mPaint.setPathEffect(new DashPathEffect(new float[]{dotLength,spaceLength},spaceLength/2f));
        mPaint.setStrokeWidth(mSize);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height ignores heightMeasureSpec: an EXACTLY spec of mSize makes getDefaultSize return
        // mSize cast to int, so 2.625 px becomes 2.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(1, MeasureSpec.makeMeasureSpec((int) mSize, MeasureSpec.EXACTLY)));


        // The path is rebuilt here because the width is only known after measuring; y = mSize/2
        // centres the stroke in the view's height.
        mPath.reset();
        mPath.moveTo(0f,mSize/2f);
        mPath.lineTo(getMeasuredWidth(),mSize/2f);

    }
}
