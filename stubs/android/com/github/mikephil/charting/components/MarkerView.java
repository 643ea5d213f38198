package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Stand-in for MPAndroidChart's MarkerView (the library is not served here): a layout inflated
 * once, measured on each refresh and drawn at the selected point, moved by its offset.
 */
public class MarkerView extends RelativeLayout implements IMarker {

    public MarkerView(final Context context, final int layoutResource) {
        super(context);
        final View inflated = LayoutInflater.from(context).inflate(layoutResource, this);
        inflated.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public MPPointF getOffset() {
        // Always zero here; the library's MarkerView returns the offset set through setOffset and
        // keeps the marker inside the chart when drawing.
        return MPPointF.getInstance(0f, 0f);
    }

    @Override
    public void refreshContent(final Entry e, final Highlight highlight) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void draw(final Canvas canvas, final float posX, final float posY) {
        final MPPointF offset = getOffset();
        final int saveId = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }
}
