/*
 * An image view that fills a circle with one of two colours behind its image. Both colours default
 * to the theme's primary colour and can be overridden by styled attributes. mUseFirstColor picks
 * which paint onDraw uses.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;

/**
 * Custom imageView which is round.<br/>
 *
 */
public class RoundImageView extends AppCompatImageView {

    public final Paint mColor1Paint;
    public final Paint mColor2Paint;

    public boolean      mUseFirstColor;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mColor1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColor2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Called before CareDroidTheme.getInstance() is read below.
        CareDroidTheme.createInstanceForEditMode(this);

        // Theme primary color by default
        mUseFirstColor = true;
        mColor1Paint.setColor(CareDroidTheme.getInstance().getColorPrimary());
        mColor2Paint.setColor(CareDroidTheme.getInstance().getColorPrimary());

        // Clears the will-not-draw flag so onDraw runs.
        setWillNotDraw(false);

        if (attrs != null) {
            final TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);

            if (typeArray != null) {
                // When an attribute is absent, the current colour, the theme primary, is kept.
                mColor1Paint.setColor(typeArray.getColor(R.styleable.RoundImageView_roundImageColor1, mColor1Paint.getColor()));
                mColor2Paint.setColor(typeArray.getColor(R.styleable.RoundImageView_roundImageColor2, mColor2Paint.getColor()));
                final int drawableId = typeArray.getResourceId(R.styleable.RoundImageView_roundImageSrc, 0);
                // A resource id of 0 means no image was given.
                if (drawableId != 0) {
                    setImageResource(drawableId);
                }
                typeArray.recycle();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The radius is half the width, so the circle only fits inside a square view. For example,
        // a 100×100 canvas gives a circle at (50,50) with radius 50. The image is drawn on top
        // afterwards.
        canvas.drawCircle(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f,
                          canvas.getWidth() / 2.0f, (mUseFirstColor) ? mColor1Paint : mColor2Paint);
        super.onDraw(canvas);
    }

    public void setColor1(int color1) {
        mColor1Paint.setColor(color1);
        invalidate();
    }

    public void setColor2(int color2) {
        mColor2Paint.setColor(color2);
        invalidate();
    }
}
