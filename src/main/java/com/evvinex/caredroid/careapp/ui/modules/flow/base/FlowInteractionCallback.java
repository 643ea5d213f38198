/*
 * Declares what a flow page needs from its parent: moving to a page by index, stepping forward or
 * back, asking whether either direction is locked, asking whether a given page is current, and
 * pushing a page's UI config. FALLBACK is a no-op implementation, and BaseFlowPageFragment holds
 * it until a real parent is set.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.base;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;

/**
 * Callback interface for parent fragments.
 * Used in {@link BaseFlowPageFragment}.
 */
public interface FlowInteractionCallback
{
    /**
     * Reports both directions as locked and no page as current. A page still holding it therefore
     * never steps through the flow, and its refreshFlowPageUi never reaches refreshUi.
     */
    FlowInteractionCallback FALLBACK = new FlowInteractionCallback()
    {
        @Override
        public void navigateToPage(final int pageIndex)
        {
            // do nothing
        }

        @Override
        public void navigateToPage(final int pageIndex, final boolean isSkipping)
        {
            // do nothing
        }

        @Override
        public void nextPage()
        {
            // do nothing
        }

        @Override
        public void previousPage()
        {
            // do nothing
        }

        @Override
        public boolean isLockedLeft()
        {
            return true;
        }

        @Override
        public boolean isLockedRight()
        {
            return true;
        }

        @Override
        public boolean isCurrentPage(final BaseFragment page)
        {
            return false;
        }

        @Override
        public void refreshUi(final FlowPageUiConfig flowPageUiConfig)
        {
            // do nothing
        }
    };

    void navigateToPage(int pageIndex);

    void navigateToPage(int pageIndex, boolean fast);

    void nextPage();

    void previousPage();

    boolean isLockedLeft();

    boolean isLockedRight();

    boolean isCurrentPage(BaseFragment pageFragment);

    /**
     * {@link BaseFlowPageFragment} use this to refresh the current Flow's UI.
     */
    void refreshUi(FlowPageUiConfig uiConfig);
}
