/*
 * Draws the medication scan overlay, two lines marking the bottle's left and right edge bands over
 * the camera preview. configure has to run first: it copies the host's screen and camera rects,
 * derives the two bands from the preview frame, scales them from screen to view coordinates, and
 * rebuilds the bottle bound and the clip list from the scaled bands. onDraw reads only the
 * projected bands and the cylinder top, so a draw before configure has both lines collapsed at the
 * origin.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ViewFinderView;
import com.evvinex.caredroid.careapp.ui.view.ClipperLayout;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MedicationScanFinderView extends ViewFinderView {
    /**
     * Edge bands in screen coordinates, set by configure and null until then.
     */
    public Rect mRoiLeft;

    public Rect mRoiRight;

    /**
     * Copy of the host's screen rect; its width and height are the divisors of the screen-to-view
     * scale.
     */
    public Rect mScreenRect;

    /**
     * Screen-to-view scale factors, x for width and y for height.
     */
    public PointF mProjection;

    /**
     * Bands scaled into this view's coordinates; the objects are final and refilled in place by
     * project, so a reference taken once stays current.
     */
    public final Rect mProjectedRoiLeft = new Rect();
    public final Rect mProjectedRoiRight = new Rect();

    public Paint mRoiDebugPaint;

    public Paint mRoiPaint;

    public Paint mEdgesPaint;

    public boolean mDrawEdges;

    /**
     * Clip regions, one rectangle per projected band after configure.
     */
    public LinkedList<ClipperLayout.ClipDifference> mClipList = new LinkedList<>();

    /**
     * Top y of both drawn edge lines in view coordinates; after configure it equals the bottle
     * bound's top.
     */
    public float mBottleCylinderTop = 0;

    public RectF mBottleBound = new RectF();

    public Rect mLocalCameraRect = new Rect();

    /**
     * Set to true on each draw and never reset in this class, so other code can tell the overlay
     * has been drawn at least once.
     */
    public AtomicBoolean mFinishedToDraw = new AtomicBoolean();

    public MedicationScanFinderView(Context context) {
        this(context, null);
    }

    public MedicationScanFinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MedicationScanFinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(Context context) {
        // The base frame is turned off; this view draws its own edge lines instead.
        this.mDrawFrameAround = false;

        // Thick stroke in the theme's error colour, used by onDraw for both edge lines.
        mRoiPaint = new Paint();
        mRoiPaint.setStrokeWidth(24);
        mRoiPaint.setColor(CareDroidTheme.getInstance().getColorError());
        mRoiPaint.setStyle(Paint.Style.STROKE);

        mRoiDebugPaint = new Paint();
        mRoiDebugPaint.setStrokeWidth(2);
        mRoiDebugPaint.setColor(CareDroidTheme.getInstance().getColorError());
        mRoiDebugPaint.setStyle(Paint.Style.STROKE);
        mRoiDebugPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));

        mEdgesPaint = new Paint();
        mEdgesPaint.setStrokeWidth(10);
        mEdgesPaint.setColor(Color.GREEN);
        mEdgesPaint.setStyle(Paint.Style.STROKE);

        super.init(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mFinishedToDraw.set(true);

        // Each line runs down the centre of its band, from the shared cylinder top to that band's
        // own bottom; a band spanning x 100 to 140 gives a line at x 120.
        canvas.drawLine(mProjectedRoiLeft.exactCenterX(), mBottleCylinderTop, mProjectedRoiLeft.exactCenterX(), mProjectedRoiLeft.bottom, mRoiPaint);
        canvas.drawLine(mProjectedRoiRight.exactCenterX(), mBottleCylinderTop, mProjectedRoiRight.exactCenterX(), mProjectedRoiRight.bottom, mRoiPaint);
    }

    /**
     * Places the two edge bands of the bottle on the host's framing rect (screen coordinates), the
     * left band centred on the frame's left edge and the right band on its right edge, projects
     * them onto this view, and rebuilds the bottle bound and the clips cutting the bands out.
     */
    public void configure(BaseScanCameraHost host) {
        setHost(host);
        mScreenRect = new Rect(host.mScreenRect);
        mLocalCameraRect.set(host.mCameraRect);

        // getEdgesRoi's portrait bands lie across the frame's top and bottom edges, so it is given
        // the frame with x and y swapped and its bands are swapped back.
        final Rect frame = host.mCameraUiParameters.mPreviewFrameRect;
        final Rect swappedLeft = new Rect();
        final Rect swappedRight = new Rect();
        MedicationsScanCameraHost.getEdgesRoi(new Rect(frame.top, frame.left, frame.bottom, frame.right), false, swappedLeft, swappedRight);
        mRoiLeft = new Rect(swappedLeft.top, swappedLeft.left, swappedLeft.bottom, swappedLeft.right);
        mRoiRight = new Rect(swappedRight.top, swappedRight.left, swappedRight.bottom, swappedRight.right);

        // Screen to view scale; 1 while the view is not laid out yet.
        mProjection = new PointF(getWidth() > 0 ? (float) getWidth() / mScreenRect.width() : 1f,
                getHeight() > 0 ? (float) getHeight() / mScreenRect.height() : 1f);
        project(mRoiLeft, mProjectedRoiLeft);
        project(mRoiRight, mProjectedRoiRight);

        // The bound reaches from the left band's left edge to the right band's right edge and
        // vertically covers both bands, using the higher top and the lower bottom.
        mBottleBound.set(mProjectedRoiLeft.left, Math.min(mProjectedRoiLeft.top, mProjectedRoiRight.top),
                mProjectedRoiRight.right, Math.max(mProjectedRoiLeft.bottom, mProjectedRoiRight.bottom));
        mBottleCylinderTop = mBottleBound.top;

        // Cleared first so repeated configure calls replace the clips instead of adding more.
        mClipList.clear();
        mClipList.add(new ClipperLayout.RectangleClip(new RectF(mProjectedRoiLeft)));
        mClipList.add(new ClipperLayout.RectangleClip(new RectF(mProjectedRoiRight)));
        // Requests a redraw so onDraw picks up the new band positions.
        invalidate();
    }

    /**
     * Scales each edge by its axis factor and rounds to the nearest pixel; with a view 540 wide on
     * a 1080 wide screen the x scale is 0.5, so a band at left 101 becomes left 51 (50.5 rounded
     * up).
     */
    private void project(Rect roi, Rect projected) {
        projected.set(Math.round(roi.left * mProjection.x), Math.round(roi.top * mProjection.y),
                Math.round(roi.right * mProjection.x), Math.round(roi.bottom * mProjection.y));
    }

    public void setDrawEdges(boolean drawEdges) {
        mDrawEdges = drawEdges;
    }
}
