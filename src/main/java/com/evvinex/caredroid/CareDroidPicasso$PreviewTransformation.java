package com.evvinex.caredroid;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public final class CareDroidPicasso$PreviewTransformation implements Transformation {
    public final int mDestWidth;
    public final int mDestHeight;

    public CareDroidPicasso$PreviewTransformation(int width, int height) {
        mDestWidth = width;
        mDestHeight = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        final int srcWidth = source.getWidth();
        final int srcHeight = source.getHeight();
        int inSampleSize = 1;
        if (srcHeight > mDestHeight || srcWidth > mDestWidth) {
            if (srcWidth > srcHeight) {
                // Samples by the shorter side; e.g. 4000x3000 to 400x300 gives 10.
                inSampleSize = Math.round((float) srcHeight / mDestHeight);
            } else {
                inSampleSize = Math.round((float) srcWidth / mDestWidth);
            }

            final float totalPixels = srcWidth * srcHeight;
            final float totalReqPixelsCap = mDestWidth * mDestHeight * 2;

            // Raises the factor until pixels are at most twice the requested area.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        // Integer division may round the size down to 0 when the factor exceeds a dimension.
        Bitmap destination = Bitmap.createScaledBitmap(source, srcWidth / inSampleSize, srcHeight / inSampleSize, true);
        if (destination != source) {
            source.recycle();
        }
        return destination;
    }

    @Override
    public String key() {
        return "PreviewTransformation";
    }
}
