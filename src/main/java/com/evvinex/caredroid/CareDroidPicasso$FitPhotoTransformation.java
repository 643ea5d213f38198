package com.evvinex.caredroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewConfiguration;

import com.squareup.picasso.Transformation;

/**
 * Picasso transform scaling an image to the width of the view (or of the screen), capped by the maximum photo width
 * and by the maximum drawing cache size, while preserving its aspect ratio.
 */
public final class CareDroidPicasso$FitPhotoTransformation implements Transformation {

    /** Application Context */
    public final Context mContext;

    public final View mView;

    public final int mMaxPhotoWidth;

    public CareDroidPicasso$FitPhotoTransformation(Context context, View view) {
        mContext = context;
        mView = view;
        mMaxPhotoWidth = Integer.MAX_VALUE;
    }

    public CareDroidPicasso$FitPhotoTransformation(Context context, View view, int width) {
        mContext = context;
        mView = view;
        mMaxPhotoWidth = width;
    }

    /**
     * Compute the ideal width.
     *
     * @return the width
     */
    public final int getIdealWidth() {
        // Before layout the measured width is 0, so the screen width is used instead.
        final int width = mView.getMeasuredWidth() != 0 ? mView.getMeasuredWidth() : mContext.getResources().getDisplayMetrics().widthPixels; // Ensure we don't
        // exceed the maximum photo width
        return Math.min(width, mMaxPhotoWidth);
    }

    @Override
    public String key() {
        final StringBuilder builder = new StringBuilder("FitPhotoTransformation:");
        // The key includes the width so cached results differ per target size.
        builder.append(getIdealWidth());
        return builder.toString();
    }

    @Override
    public Bitmap transform(Bitmap source) {
        final int sourceWidth = source.getWidth();
        final int sourceHeight = source.getHeight();
        final ViewConfiguration config = ViewConfiguration.get(mContext);
        final int maxMemory = config.getScaledMaximumDrawingCacheSize();
        int width = getIdealWidth(); // Compute ideal bitmap resolution
        int height = (int)(width * ((float) sourceHeight) / sourceWidth); // Compute ideal height preserving aspect ratio
        // Assumes 4 bytes per pixel; e.g. 1000x1500 is 6,000,000 bytes.
        if (width * height * 4 > maxMemory) {
            // Shrink the width so that the scaled bitmap fits in the drawing cache
            width = (int) Math.floor(Math.sqrt(maxMemory * ((float) sourceWidth) / sourceHeight / 4.0f));
            height = (int)(width * ((float) sourceHeight) / sourceWidth);
        }
        Bitmap destination = Bitmap.createScaledBitmap(source, width, height, true);
        if (destination != source) {
            source.recycle();
        }
        return destination;
    }
}
