/*
 * Draws a translucent mask over everything outside a scan rectangle. The rectangle is the attached
 * host's preview frame when that frame is set, otherwise a centred rectangle five eighths of the
 * view's size. setHost and onDraw share sLock, so swapping the host never interleaves with reading
 * its frame. An optional counter in onDraw measures redraws per second.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Overlay over the camera preview: it dims everything outside the scan frame, which is the preview
 * frame the camera host computed for the screen (the middle of the view until a host gives one).
 */
public class ViewFinderView extends FrameLayout {

    /**
     * Static, so every instance of this view shares one lock.
     */
    public static final Object sLock = new Object();

    /**
     * Reused on every draw, so no Rect is allocated per frame.
     */
    public final Rect mFrame = new Rect();
    public boolean mDrawFrameAround = true;
    public BaseScanCameraHost mHost;
    public Paint mMaskPaint;
    public boolean mDisplayFps;
    public Paint mFpsPaint;
    public long mFpsWindowStart;
    public int mFramesInWindow;
    public int mFps;

    public ViewFinderView(final Context context) {
        this(context, null);
    }

    public ViewFinderView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewFinderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /** Sets up the paints; subclasses add their own children and paints first. */
    public void init(final Context context) {
        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An alpha of 0x99 makes the mask about 60 percent opaque black.
        mMaskPaint.setColor(0x99000000);
        mMaskPaint.setStyle(Paint.Style.FILL);
        mFpsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFpsPaint.setColor(0xFFFFFFFF);
        // 14 is scaled by the display density, so the text keeps the same physical size on every
        // screen.
        mFpsPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
        // A FrameLayout skips onDraw by default, so without this the mask would never be painted.
        setWillNotDraw(false);
    }

    /** Shows or hides, in the top left corner, how many times a second the overlay is drawn. */
    public void setDisplayFps(final boolean displayFps) {
        mDisplayFps = displayFps;
        // Restarting the window keeps the time spent with the counter off out of the next reading.
        mFpsWindowStart = 0;
        mFramesInWindow = 0;
        invalidate();
    }

    public void setHost(final BaseScanCameraHost host) {
        synchronized (sLock) {
            mHost = host;
        }
        invalidate();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        synchronized (sLock) {
            // The frame in screen pixels; mPreviewFrameUiRect holds the same frame in the camera's
            // preview pixels.
            final Rect uiFrame = mHost != null ? mHost.mCameraUiParameters.mPreviewFrameRect : null;
            if (uiFrame != null && !uiFrame.isEmpty()) {
                mFrame.set(uiFrame);
            } else {
                // Fallback frame: on a 1080x1920 view it is 675x1200, inset 202 px horizontally
                // and 360 px vertically.
                final int width = getWidth() * 5 / 8;
                final int height = getHeight() * 5 / 8;
                mFrame.set((getWidth() - width) / 2, (getHeight() - height) / 2,
                        (getWidth() + width) / 2, (getHeight() + height) / 2);
            }
            if (mDrawFrameAround) {
                // Four bands (top, left, right and bottom) cover the view without overlapping and
                // leave the frame itself clear.
                canvas.drawRect(0, 0, getWidth(), mFrame.top, mMaskPaint);
                canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mMaskPaint);
                canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mMaskPaint);
                canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mMaskPaint);
            }
        }
        if (mDisplayFps) {
            final long now = android.os.SystemClock.uptimeMillis();
            if (mFpsWindowStart == 0) {
                mFpsWindowStart = now;
            }
            mFramesInWindow++;
            if (now - mFpsWindowStart >= 1000) {
                // Frames are counted over at least one second: 45 draws in 1500 ms give 30 fps.
                mFps = (int) (mFramesInWindow * 1000L / (now - mFpsWindowStart));
                mFpsWindowStart = now;
                mFramesInWindow = 0;
            }
            canvas.drawText(mFps + " fps", mFpsPaint.getTextSize(), mFpsPaint.getTextSize() * 2, mFpsPaint);
        }
    }
}
