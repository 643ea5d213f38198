/*
 * Shows an add action, a refresh button and a settings button, whose clicks are wired in the view
 * binding, and spins the refresh icon while a sync runs. onCreateView prepares an endless
 * rotation, and the sync subscriber starts it or stops it according to each event's progress and
 * outcome.
 */
package com.evvinex.caredroid.careapp.ui.modules.evvinex;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

public class NoEvviNexFragment extends BaseFragment {

    @BindView(R.id.module_no_evvinex_add_action)
    public TextView mActionAddView;

    @BindView(R.id.fragment_module_no_evvinex_banner_refresh_bton)
    public ImageView mRefreshBton;

    /**
     * Created in onCreateView; onSyncChanged only starts it on the refresh button or clears it.
     */
    public Animation mRefreshAnimation;

    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * @return A new instance of fragment NoEvviNexFragment.
     */
    public static NoEvviNexFragment newInstance(final Uri moduleUri) {
        final NoEvviNexFragment fragment = new NoEvviNexFragment();
        BaseFragment.setupInstance(fragment, moduleUri, false);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_no_evvinex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in EvviNexFragment, a parent fragment must implement ModuleCallback; otherwise the
        // fallback is used.
        mCallback = mParentFragment == null ? ModuleCallback.Fallback.INSTANCE : (ModuleCallback) mParentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        mRefreshAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_clockwise);
        // Restarts each cycle and repeats without end, so the icon keeps spinning until
        // clearAnimation is called.
        mRefreshAnimation.setRepeatMode(Animation.RESTART);
        mRefreshAnimation.setRepeatCount(Animation.INFINITE);
        return result;
    }

    @Subscribe
    public void onSyncChanged(SyncEvent syncEvent) {
        // Only successful events for an entity that still exists change the spin by progress: 0
        // starts it, 100 stops it, and any other value leaves it as it is. Any other event stops
        // it. For example, 0 then 50 keeps it spinning, and 100 stops it.
        if (syncEvent.isSuccess() && !syncEvent.mIsEntityGone) {
            switch (syncEvent.mProgress) {
                case 0:
                    // Clearing first makes a repeated 0 restart the rotation from the beginning.
                    mRefreshBton.clearAnimation();
                    mRefreshBton.startAnimation(mRefreshAnimation);
                    break;
                case 100:
                    mRefreshBton.clearAnimation();
                    break;
            }
        } else {
            mRefreshBton.clearAnimation();
        }
    }
}
