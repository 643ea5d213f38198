package com.evvinex.caredroid.pods.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to another place. A drag starts through startDrag (see
 * DragSortController, which starts it from a row's drag handle); the row then floats under the
 * finger, the list scrolls when the finger nears its top or bottom edge, and on release the
 * adapter, when it is a DragSortListener, is told drop(from, to) with positions counted without
 * the header views.
 */
public class DragSortListView extends ListView {

    /**
     * Share of the list's height, at each edge, where a dragged row scrolls the list.
     */
    public static final float SCROLL_EDGE_FRACTION = 0.15f;

    public FloatViewManager mFloatViewManager;
    public DragSortListener mDragSortListener;
    public boolean          mDragEnabled = true;
    public boolean          mDragging;
    public View             mFloatView;
    /**
     * List positions (headers included) of the dragged row and of the place it would drop to.
     */
    public int              mSrcPos = INVALID_POSITION;
    public int              mFloatPos = INVALID_POSITION;
    /**
     * Top of the float view, and the distance from it to the finger.
     */
    public int              mFloatTop;
    public int              mTouchOffsetY;
    public int              mLastY;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    /**
     * An adapter that is a DragSortListener gets the drag, drop and remove calls.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        mDragSortListener = adapter instanceof DragSortListener ? (DragSortListener) adapter : null;
        super.setAdapter(adapter);
    }

    public boolean isDragging() {
        return mDragging;
    }

    /**
     * Starts dragging the row at position (a list position, headers included) held at touchY.
     *
     * @return false when the row cannot be dragged (a header or footer, no row view or no float
     * view manager)
     */
    public boolean startDrag(int position, int touchY) {
        if (!mDragEnabled || mDragging || mFloatViewManager == null) {
            return false;
        }
        final int headers = getHeaderViewsCount();
        if (position < headers || position >= getCount() - getFooterViewsCount()) {
            return false;
        }
        final View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        mFloatView = mFloatViewManager.onCreateFloatView(this, position);
        if (mFloatView == null) {
            return false;
        }
        mFloatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        mFloatView.layout(0, 0, row.getWidth(), row.getHeight());
        mSrcPos = position;
        mFloatPos = position;
        mFloatTop = row.getTop();
        mTouchOffsetY = touchY - row.getTop();
        mLastY = touchY;
        mDragging = true;
        row.setVisibility(View.INVISIBLE);
        if (mDragSortListener != null) {
            mDragSortListener.drag(position - headers, position - headers);
        }
        requestDisallowInterceptTouchEvent(true);
        invalidate();
        return true;
    }

    /**
     * Moves the float view with the finger; on release or cancel the drag ends.
     *
     * @return true while a drag takes the event
     */
    public boolean onDragTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mLastY = (int) ev.getY();
                updateFloat();
                break;
            case MotionEvent.ACTION_UP:
                mLastY = (int) ev.getY();
                updateFloat();
                stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(false);
                break;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragging) {
            return onDragTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragging || super.onInterceptTouchEvent(ev);
    }

    public void updateFloat() {
        final int height = getHeight();
        final int floatHeight = mFloatView.getHeight();
        mFloatTop = Math.max(0, Math.min(height - floatHeight, mLastY - mTouchOffsetY));

        // Near an edge the list scrolls towards it, faster the closer the finger.
        final float edge = height * SCROLL_EDGE_FRACTION;
        if (mLastY < edge) {
            smoothScrollBy(-(int) ((edge - mLastY) / 2) - 1, 0);
        } else if (mLastY > height - edge) {
            smoothScrollBy((int) ((mLastY - (height - edge)) / 2) + 1, 0);
        }

        final int position = pointToPosition(getWidth() / 2, mFloatTop + floatHeight / 2);
        final int first = getHeaderViewsCount();
        final int last = getCount() - getFooterViewsCount() - 1;
        if (position != INVALID_POSITION) {
            final int clamped = Math.max(first, Math.min(last, position));
            if (clamped != mFloatPos) {
                mFloatPos = clamped;
                if (mDragSortListener != null) {
                    mDragSortListener.drag(mSrcPos - first, mFloatPos - first);
                }
            }
        }
        invalidate();
    }

    /**
     * Ends the drag; with drop the adapter is told where the row went.
     */
    public void stopDrag(boolean drop) {
        if (!mDragging) {
            return;
        }
        mDragging = false;
        final View row = getChildAt(mSrcPos - getFirstVisiblePosition());
        if (row != null) {
            row.setVisibility(View.VISIBLE);
        }
        // Rows may have been recycled while scrolling, so every shown row is made visible again.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        if (mFloatViewManager != null) {
            mFloatViewManager.onDestroyFloatView(mFloatView);
        }
        mFloatView = null;
        final int headers = getHeaderViewsCount();
        if (drop && mDragSortListener != null) {
            mDragSortListener.drop(mSrcPos - headers, mFloatPos - headers);
        }
        mSrcPos = INVALID_POSITION;
        mFloatPos = INVALID_POSITION;
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragging && mFloatView != null) {
            final int save = canvas.save();
            canvas.translate(0, mFloatTop);
            mFloatView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    /**
     * Told about the drag of a row; positions are counted without the header views.
     */
    public interface DragSortListener {
        /**
         * The dragged row from position from is over position to.
         */
        void drag(int from, int to);

        /**
         * The row from position from was dropped at position to.
         */
        void drop(int from, int to);

        /**
         * The row at position which was removed.
         */
        void remove(int which);
    }

    /**
     * Makes the view that floats under the finger while a row is dragged. By default it is a
     * snapshot of the row.
     */
    public interface FloatViewManager {

        default View onCreateFloatView(ListView listView, int position) {
            final View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
            if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
                return null;
            }
            row.setPressed(false);
            final Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(bitmap));
            final ImageView imageView = new ImageView(listView.getContext());
            imageView.setImageBitmap(bitmap);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(row.getWidth(), row.getHeight()));
            return imageView;
        }

        default void onDestroyFloatView(View floatView) {
            if (floatView instanceof ImageView) {
                ((ImageView) floatView).setImageDrawable(null);
            }
        }
    }
}
