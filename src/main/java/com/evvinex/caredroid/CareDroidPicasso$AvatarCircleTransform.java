package com.evvinex.caredroid;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation cropping an image into a circle.
 */
public class CareDroidPicasso$AvatarCircleTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        final float srcWidth = source.getWidth();
        final float srcHeight = source.getHeight();
        final float size = Math.min(srcHeight, srcWidth);

        // Crop source as a square
        Bitmap squared = Bitmap.createBitmap(source, (int) ((srcWidth - size) / 2), (int) ((srcHeight - size) / 2), (int) size, (int) size);
        if (squared != source) {
            // The source is recycled once the square copy exists; afterwards only its config is
            // read.
            source.recycle();
        }

        // Create our resulting bitmap
        Bitmap bitmap = Bitmap.createBitmap((int) size, (int) size, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);

        // Prepare our drawing paint tools
        BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // Draw a circle in our bitmap
        float radius = size / 2;
        canvas.drawCircle(radius, radius, radius, paint);
        // The square is recycled after drawing because the shader has already painted it into the
        // result.
        squared.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "AvatarCircleTransform";
    }
}
