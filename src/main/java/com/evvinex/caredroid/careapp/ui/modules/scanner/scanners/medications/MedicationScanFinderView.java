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
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ViewFinderView;
import com.evvinex.caredroid.careapp.ui.view.ClipperLayout;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Camera view finder for medication scans. It draws two vertical guide lines, one through the
 * centre of each projected ROI, from mBottleCylinderTop down to that ROI's bottom.
 */
public final class MedicationScanFinderView extends ViewFinderView {
    public Rect mRoiLeft;

    public Rect mRoiRight;

    public Rect mScreenRect;

    public PointF mProjection;

    public final Rect mProjectedRoiLeft = new Rect();
    public final Rect mProjectedRoiRight = new Rect();

    public Paint mRoiDebugPaint;

    public Paint mRoiPaint;

    public Paint mEdgesPaint;

    public boolean mDrawEdges;

    public LinkedList<ClipperLayout.ClipDifference> mClipList = new LinkedList<>();

    public float mBottleCylinderTop = 0;

    public RectF mBottleBound = new RectF();

    public Rect mLocalCameraRect = new Rect();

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
        this.mDrawFrameAround = false;

        mRoiPaint = new Paint();
        // The thick stroke is the visible guide line. The 2 px dashed paint below (10 on, 20 off)
        // is a thinner debug outline.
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

        // Paints are created before super.init so they already exist if the parent's init triggers
        // drawing.
        super.init(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is set before the guide lines are drawn, so it only signals that onDraw has been
        // entered at least once.
        mFinishedToDraw.set(true);

        // Both lines use the projected ROI rectangles. If nothing has filled them yet, both
        // rectangles are empty and the lines collapse to a point at x = 0.
        canvas.drawLine(mProjectedRoiLeft.exactCenterX(), mBottleCylinderTop, mProjectedRoiLeft.exactCenterX(), mProjectedRoiLeft.bottom, mRoiPaint);
        canvas.drawLine(mProjectedRoiRight.exactCenterX(), mBottleCylinderTop, mProjectedRoiRight.exactCenterX(), mProjectedRoiRight.bottom, mRoiPaint);
    }

    public void setDrawEdges(boolean drawEdges) {
        mDrawEdges = drawEdges;
    }
}
