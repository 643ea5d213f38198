/*
 * Hosts one tracker viewer as a child fragment and relays module actions and back presses between
 * it and the parent. onCreate takes the callback from the parent fragment, or
 * ModuleCallback.Fallback.INSTANCE when there is no parent. onActivityCreated starts the URI
 * loader, then reuses the child found by tag or creates one by reflection and adds it. The child's
 * callback is then pointed at this host, so module actions the child asks for travel up through
 * mCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerFragment;
import com.walmart.caredroid.R;

public final class TrackerViewerHostFragment extends BaseFragment implements ModuleCallback {

    public static final String TAG = TrackerViewerHostFragment.class.getSimpleName();
    /**
     * With this tag, a child restored after recreation is found again instead of a second one
     * being added.
     */
    public static final String TAG_CHILD = TAG + ".child";

    public static TrackerViewerHostFragment newInstance(@NonNull final Uri uri)  {
        final TrackerViewerHostFragment fragment = new TrackerViewerHostFragment();
        setupInstance(fragment, uri, false);
        return fragment;
    }

    public TrackerViewerFragment mBaseViewerFragment;
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_tracking_viewer_shell;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // create inner fragment of proper type
        mUriLoader.start();

        mBaseViewerFragment = (TrackerViewerFragment) getChildFragmentManager().findFragmentByTag(TAG_CHILD);
        if (mBaseViewerFragment == null) {
            try {
                // If the reflective call fails before its result is assigned, the exception is
                // printed and the field stays null. No child is added then, and back presses
                // return false.
                mBaseViewerFragment = (TrackerViewerFragment) TrackerViewerFragment.class
                        .getMethod("newInstance", Uri.class)
                        .invoke(null, getUri());

                final FragmentManager fm = getChildFragmentManager();
                final FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.add(R.id.module_tracking_viewer_root, mBaseViewerFragment, TAG_CHILD);
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(mBaseViewerFragment != null) {
            // Set for both restored and new children, so each one reports to this host.
            mBaseViewerFragment.mCallback = this;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A parent that is not a ModuleCallback makes this cast throw ClassCastException; a null
        // parent yields the fallback.
        final ModuleCallback moduleCallback = (ModuleCallback)mParentFragment;
        mCallback = moduleCallback == null ? ModuleCallback.Fallback.INSTANCE : moduleCallback;
    }

    @Override
    public void onModuleActionAsked(@NonNull Uri moduleUri) {
        mCallback.onModuleActionAsked(moduleUri);
    }

    @Override
    public boolean onPropagateBackButtonPressed() {
        // Propagate to inner fragment
        return (mBaseViewerFragment != null) && mBaseViewerFragment.onPropagateBackButtonPressed();
    }
}
