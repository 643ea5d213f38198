/*
 * Lets a bottom sheet behavior ask a swappable scrollable container whether its content can still
 * scroll toward the top, so the sheet's drag handling can defer to that content.
 */
package com.evvinex.caredroid.careapp.ui.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evvinex.caredroid.androidx.widget.BottomSheetBehavior;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;

public class ContainerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Starts as FALLBACK, whose view is null, so letContentScrollUp reports false until
     * setScrollableContainer supplies a real container.
     */
    public BaseScrollableContainer mScrollableContainer = BaseScrollableContainer.FALLBACK;

    @SuppressWarnings("unused")
    public ContainerBottomSheetBehavior() {
    }

    @SuppressWarnings("unused")
    public ContainerBottomSheetBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollableContainer(final BaseScrollableContainer scrollableContainer) {
        mScrollableContainer = scrollableContainer;
    }

    @Override
    public boolean letContentScrollUp() {
        // canScrollVertically(-1) is true while content sits below its top edge, and the null
        // check covers containers with no view attached.
        return (mScrollableContainer.getView() != null) && mScrollableContainer.getView().canScrollVertically(-1);
    }
}
