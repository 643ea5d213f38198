package com.evvinex.caredroid.careapp.ui.modules.flow.base;

import android.os.Bundle;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;

/**
 * Base for a single page inside a flow; talks to the hosting flow through FlowInteractionCallback.
 */
public abstract class BaseFlowPageFragment extends BaseFragment
{
    /**
     * Starts on the fallback, which is locked both ways and never current, so calls before
     * attachment are no-ops.
     */
    public FlowInteractionCallback mFlowInteractionCallback = FlowInteractionCallback.FALLBACK;
    public ModuleCallback mModuleCallback = ModuleCallback.Fallback.INSTANCE;

    public boolean mPageViewedActionPending;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without a parent fragment the module callback stays on the fallback; otherwise the
        // parent must implement ModuleCallback or this cast throws.
        mModuleCallback = mParentFragment == null
                ? ModuleCallback.Fallback.INSTANCE
                : (ModuleCallback) mParentFragment;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Run a page-visible action that was postponed until the view existed.
        if (mPageViewedActionPending && ensureView() && mPageViewedActionPending)
        {
            // The flag is cleared only after the action runs, so the postponed action fires at
            // most once per request.
            onPageVisible();
            mPageViewedActionPending = false;
        }
    }

    /**
     * This will be invoked whenever the user clics on the "next" button from the current view.
     */
    public void onNextPageAsked()
    {
        // Does nothing while the flow is locked on the right.
        if (!mFlowInteractionCallback.isLockedRight())
        {
            mFlowInteractionCallback.nextPage();
        }
    }

    /**
     * This will be invoked on page visible (at first page creation or after page selection)
     * Invoked AFTER {@link #onViewCreated(View, Bundle)}
     */
    public void onPageVisible()
    {
        // Refresh fragment's UI
        refreshFlowPageUi();
    }

    /**
     * This will be invoked when the user leaves this page for another one of the flow. Pages
     * override it to act on leaving; by default nothing happens.
     */
    public void onPageClosing()
    {
    }

    public abstract FlowPageUiConfig getFlowPageUiConfig();

    /**
     * This will be invoked whenever the user clics on the "previous" button from the current view.
     */
    public void onPreviousPageAsked()
    {
        // Does nothing while the flow is locked on the left.
        if (!mFlowInteractionCallback.isLockedLeft())
        {
            mFlowInteractionCallback.previousPage();
        }
    }

    public void refreshFlowPageUi()
    {
        // Only the current page may push its UI config, so off-screen pages cannot overwrite the
        // visible state.
        if (mFlowInteractionCallback.isCurrentPage(this))
        {
            mFlowInteractionCallback.refreshUi(getFlowPageUiConfig());
        }
    }
}
