/*
 * Draws the card-scan viewfinder overlay. In card mode it strokes a white border around the
 * inherited frame rect. In barcode mode it hides that border and shows a full-size CoachMarksView
 * child that paints thick corner marks in the error colour. setBarcodeMode switches the mode flag,
 * the inherited mDrawFrameAround flag and the child's visibility together under the shared sLock,
 * then requests a redraw.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ViewFinderView;
import com.walmart.caredroid.R;

public final class CardScanFinderView
    extends ViewFinderView
{
    public Paint mBorderPaint;
    public CoachMarksView mCoachMarksView;
    /**
     * This defaults to false, so the border is drawn until barcode mode is switched on.
     */
    public boolean mBarcodeMode;

    public CardScanFinderView(final Context context)
    {
        this(context, null);
    }

    public CardScanFinderView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CardScanFinderView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(final Context context)
    {
        // The paint and the hidden coach-mark child are created and attached before control passes
        // to the base init.
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStrokeWidth(6);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mCoachMarksView = new CoachMarksView(context);
        mCoachMarksView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mCoachMarksView.setVisibility(GONE);
        addView(mCoachMarksView);

        super.init(context);
    }

    @Override
    public void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);

        // The border uses the base class's mFrame and is only drawn outside barcode mode.
        if (!mBarcodeMode)
        {
            canvas.drawRect(mFrame.left, mFrame.top, mFrame.right, mFrame.bottom, mBorderPaint);
        }
    }

    public void setBarcodeMode(final boolean barcodeMode)
    {
        // All three mode-dependent values change inside one lock, so a draw guarded by sLock never
        // sees them out of step. mDrawFrameAround is always the opposite of barcode mode.
        synchronized (sLock)
        {
            mBarcodeMode = barcodeMode;
            mDrawFrameAround = !barcodeMode;
            mCoachMarksView.setVisibility(mBarcodeMode ? VISIBLE : GONE);
            invalidate();
        }
    }

    @Override
    public void setHost(final BaseScanCameraHost host)
    {
        super.setHost(host);
    }

    /**
     * A transparent full-size layer that draws four L-shaped corner marks. Its LayoutTransition
     * animates layout changes. setWillNotDraw(false) is needed because a FrameLayout otherwise
     * skips its own onDraw.
     */
    public static class CoachMarksView
        extends FrameLayout
    {
        public Paint mPaint;
        public Rect mRect = new Rect();

        public CoachMarksView(final Context context)
        {
            super(context);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStrokeWidth(40);
            mPaint.setColor(ContextCompat.getColor(context, R.color.color_error));
            mPaint.setStyle(Paint.Style.FILL);
            final LayoutTransition transition = new LayoutTransition();
            transition.enableTransitionType(LayoutTransition.CHANGING);
            setLayoutTransition(transition);

            setWillNotDraw(false);
        }

        @Override
        public void onDraw(final Canvas canvas)
        {
            // The marks span from the view's left/top to the canvas width/height. Each arm is the
            // larger of one eighth of the width and one eighth of the height; for example, a
            // 1080x1920 canvas gives max(135, 240) = 240 px.
            mRect.set(getLeft(), getTop(), canvas.getWidth(), canvas.getHeight());

            final float cornerMarkSize = Math.max(canvas.getWidth() / 8f, canvas.getHeight() / 8f);
            // top left
            canvas.drawLine(mRect.left, mRect.top, mRect.left + cornerMarkSize, mRect.top, mPaint);
            canvas.drawLine(mRect.left, mRect.top, mRect.left, mRect.top + cornerMarkSize, mPaint);
            // Drawing a point with the 40 px stroke fills the square where the two corner lines
            // meet.
            canvas.drawPoint(mRect.left, mRect.top, mPaint);

            // bottom left
            canvas.drawLine(mRect.left, mRect.bottom - cornerMarkSize, mRect.left, mRect.bottom, mPaint);
            canvas.drawLine(mRect.left, mRect.bottom, mRect.left + cornerMarkSize, mRect.bottom, mPaint);
            canvas.drawPoint(mRect.left, mRect.bottom, mPaint);

            // top right
            canvas.drawLine(mRect.right - cornerMarkSize, mRect.top, mRect.right, mRect.top, mPaint);
            canvas.drawLine(mRect.right, mRect.top, mRect.right, mRect.top + cornerMarkSize, mPaint);
            canvas.drawPoint(mRect.right, mRect.top, mPaint);

            // bottom right
            canvas.drawLine(mRect.right, mRect.bottom - cornerMarkSize, mRect.right, mRect.bottom, mPaint);
            canvas.drawLine(mRect.right - cornerMarkSize, mRect.bottom, mRect.right, mRect.bottom, mPaint);
            canvas.drawPoint(mRect.right, mRect.bottom, mPaint);
        }
    }
}
