/*
 * Ties a TabLayout's indicator to a HorizontalPagerViewGroup by listening to its scrolls. The
 * indicator moves to the screen index plus the fraction scrolled toward the next screen.
 */
package com.evvinex.caredroid.careapp.ui.components.tabs;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout whose indicator can follow a HorizontalPagerViewGroup as it is swiped.
 */
public class ComponentTabLayout extends TabLayout {

    public ComponentTabLayout(Context context) {
        super(context);
    }

    public ComponentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * While the pager scrolls, the indicator slides between the tabs of the screens in view; the
     * selected tab itself changes only when a screen is switched to.
     */
    public void setupWithHorizontalPagerViewGroup(final HorizontalPagerViewGroup pager) {
        pager.setOnScreenScrolledListenerListener(new HorizontalPagerViewGroup.OnScreenScrolledListener() {
            @Override
            public void onPageScrolled(int screen, float screenOffset) {
                // A negative screen index, or one beyond the tab count, leaves the indicator where
                // it is.
                if (screen >= 0 && screen < getTabCount()) {
                    // The false leaves the selected tab view alone and the true moves the
                    // indicator. For example, screen 1 at offset 0.5 puts the indicator halfway
                    // between tabs 1 and 2.
                    setScrollPosition(screen, screenOffset, false, true);
                }
            }
        });
    }
}
