package com.evvinex.caredroid.pods.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Starts the drags of a DragSortListView: set as the list's OnTouchListener (and as its
 * FloatViewManager), it starts a drag when a touch goes down on the drag handle (the view
 * mDragHandleId of a row; the whole row when 0) while sorting is enabled, then hands the list the
 * rest of the gesture. Rows are never removed by gestures here.
 */
public class DragSortController extends SimpleFloatViewManager implements View.OnTouchListener {

    /**
     * Drag init mode: the drag starts as the touch goes down on the handle.
     */
    public static final int ON_DOWN = 0;

    public final DragSortListView mDslv;
    public int     mDragHandleId;
    public int     mDragInitMode;
    public int     mRemoveMode;
    public int     mClickRemoveId;
    public int     mFlingHandleId;
    public boolean mSortEnabled = true;
    public boolean mRemoveEnabled = false;
    public final Rect    mTempRect = new Rect();
    public final int[]   mTempLocation = new int[2];

    public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode,
                              int clickRemoveId, int flingHandleId) {
        super(dslv);
        mDslv = dslv;
        mDragHandleId = dragHandleId;
        mDragInitMode = dragInitMode;
        mRemoveMode = removeMode;
        mClickRemoveId = clickRemoveId;
        mFlingHandleId = flingHandleId;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (mDslv.isDragging()) {
            return mDslv.onDragTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mSortEnabled && mDslv.isDragEnabled()) {
            final int position = findHandlePosition(ev);
            if (position != AdapterView.INVALID_POSITION) {
                return mDslv.startDrag(position, (int) ev.getY());
            }
        }
        return false;
    }

    /**
     * @return the list position of the row whose drag handle is under the touch, or
     * INVALID_POSITION
     */
    public int findHandlePosition(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        final int position = mDslv.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return AdapterView.INVALID_POSITION;
        }
        final View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
        if (row == null) {
            return AdapterView.INVALID_POSITION;
        }
        final View handle = mDragHandleId == 0 ? row : row.findViewById(mDragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return AdapterView.INVALID_POSITION;
        }
        // Compares window coordinates, as the handle may sit deep inside the row.
        handle.getGlobalVisibleRect(mTempRect);
        mDslv.getLocationInWindow(mTempLocation);
        if (mTempRect.contains(mTempLocation[0] + x, mTempLocation[1] + y)) {
            return position;
        }
        return AdapterView.INVALID_POSITION;
    }
}
