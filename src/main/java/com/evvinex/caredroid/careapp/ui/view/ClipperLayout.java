/*
 * FrameLayout that can hide parts of itself and its children: draw applies every Clip in
 * mClipRegionList to the canvas before normal drawing. RectangleClip is the concrete clip shown
 * here; it removes a rectangle, since ClipDifference uses the DIFFERENCE operator.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ClipperLayout extends FrameLayout {

    /**
     * Applied in list order on each draw, and an empty list draws with no clipping. Editing the
     * list does not redraw the view by itself.
     */
    public List<Clip> mClipRegionList = new ArrayList<Clip>();

    public abstract static class ClipDifference extends Clip {
        public ClipDifference() {
            mOperator = Region.Op.DIFFERENCE;
        }
    }

    public static class RectangleClip extends ClipDifference {
        /**
         * The rectangle is in this view's drawing coordinates. The path is built once here, so
         * later changes to inRect do not move the clip.
         */
        public RectangleClip(RectF inRect) {
            mRect = inRect;

            mPath.addRect(mRect, Path.Direction.CW);
            mPath.close();
        }

        @SuppressWarnings("unused")
        public RectF mRect;
    }

    public static abstract class Clip {
        public Path mPath = new Path();
        public Region.Op mOperator;
    }

    public ClipperLayout(Context context) {
        super(context);
    }

    public ClipperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClipperLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mClipRegionList.size() == 0) {
            super.draw(canvas);
        } else {
            // Saving first lets restore drop the clips, so they do not affect drawing that happens
            // after this view.
            canvas.save();

            // Apply all the clips to the Canvas.
            for (Clip clip : mClipRegionList) {
                canvas.clipPath(clip.mPath, clip.mOperator);
            }

            // Call the superclass method to render the content.
            super.draw(canvas);

            // Restore the canvas.
            canvas.restore();
        }
    }
}
