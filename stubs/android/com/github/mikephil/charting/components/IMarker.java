package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart's IMarker (the library is not served here): what the chart draws
 * over a selected point.
 */
public interface IMarker {

    /**
     * The library's IMarker also declares getOffset and getOffsetForDrawingAtPoint.
     */
    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
