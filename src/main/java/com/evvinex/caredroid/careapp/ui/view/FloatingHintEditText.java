/*
 * Draws an auto-complete text field's hint a second time, shrunk to 60% of the text size, in extra
 * top padding above the entered text once the field holds any text. init adds that padding at
 * construction, and onDraw paints the small hint into it after the normal drawing. Both ask
 * isFloatingEnabled, so a subclass that returns false gets neither. An empty field shows only the
 * usual in-place hint.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Text field (with the auto-complete abilities that AddressEditText uses) whose hint floats above
 * the text, in a smaller size, once text is entered, as long as {@link #isFloatingEnabled()} says
 * so. Subclasses that want a plain hint override it to return false.
 */
public class FloatingHintEditText extends AppCompatAutoCompleteTextView {

    /**
     * Size of the floating hint relative to the text size.
     */
    private static final float FLOATING_HINT_SCALE = 0.6f;

    private final Paint mFloatingHintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingHintEditText(Context context) {
        super(context);
        init();
    }

    public FloatingHintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingHintEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The room above the text where the hint floats. Subclasses that turn floating off keep
        // their padding.
        if (isFloatingEnabled()) {
            // With a 40 px text size this adds round(40 × 0.6) = 24 px on top of whatever top
            // padding the style or layout already set.
            setPadding(getPaddingLeft(), getPaddingTop() + Math.round(getTextSize() * FLOATING_HINT_SCALE),
                    getPaddingRight(), getPaddingBottom());
        }
    }

    /**
     * @return true when the hint floats above the entered text
     */
    public boolean isFloatingEnabled() {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final CharSequence hint = getHint();
        // With no text the hint shows in place as usual.
        if (!isFloatingEnabled() || TextUtils.isEmpty(hint) || length() == 0) {
            return;
        }
        // Copying the field's own paint keeps its typeface and flags; only the size and colour
        // change, and the colour follows the current hint colour state.
        mFloatingHintPaint.set(getPaint());
        mFloatingHintPaint.setTextSize(getTextSize() * FLOATING_HINT_SCALE);
        mFloatingHintPaint.setColor(getCurrentHintTextColor());
        // Drawn in the room above the text, kept in place while the text scrolls.
        final float baseline = getScrollY() + getPaddingTop() - mFloatingHintPaint.descent();
        canvas.drawText(hint, 0, hint.length(), getScrollX() + getCompoundPaddingLeft(), baseline, mFloatingHintPaint);
    }
}
