/*
 * Hosts the settings module in a single container, swapping between a main settings list and a
 * per-person notification screen as child fragments. On view creation it recovers any children the
 * child fragment manager already holds by tag. It then reads the first action parameter of its Uri
 * into settings parameters, and shows the notification screen only for a people Uri whose view
 * type asks for it; otherwise it shows the main list. Back presses return to the main list, and
 * module actions raised by children are forwarded to the parent's callback or a fallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.walmart.caredroid.R;

import java.util.List;

public class SettingsHostFragment extends BaseFragment implements ModuleCallback {
    public static final String TAG = SettingsHostFragment.class.getSimpleName();

    public static SettingsHostFragment newInstance(Uri uri) {
        SettingsHostFragment settingsHostFragment = new SettingsHostFragment();
        setupInstance(settingsHostFragment, uri, true);
        return settingsHostFragment;
    }

    public SettingsMainFragment mSettingsMainFragment;
    public SettingsAccountFragment mSettingsBelovedNotificationFragment;
    public BaseFragment mCurrentFragment;
    /**
     * Starts as the fallback so forwarding works before attachment; onAttach replaces it.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_settings;
    }

    @Nullable
    public final SettingsParameters getSettingsParameters() {
        // Only the first action parameter is read; a null or empty list yields null, which callers
        // treat as no special view type.
        List<String> actionParameters = ModuleUri.getActionParameters(getUri());
        if (actionParameters != null && actionParameters.size() > 0) {
            return SettingsParameters.fromActionParameters(actionParameters.get(0));
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reset on each attach so a host re-attached without a parent does not keep a stale parent
        // callback; a parent that does not implement ModuleCallback makes the cast throw
        // ClassCastException.
        mCallback = Fallback.INSTANCE;
        if (mParentFragment != null) {
            mCallback = (ModuleCallback) mParentFragment;
        }
    }

    @Override
    public boolean onBackButtonPressed() {
        SettingsParameters settingsParameters = getSettingsParameters();
        boolean isBelovedNotification = settingsParameters != null && settingsParameters.mViewType == SettingsParameters.ViewType.BELOVED_NOTIFICATION;

        // Back is consumed only when a child other than the main list is showing and the Uri was
        // not opened for the notification view. Example: the account fragment is current and
        // parameters are null, so main is shown and true returned; with BELOVED_NOTIFICATION
        // parameters false is returned and the caller handles back.
        boolean shouldShowMain = mCurrentFragment != mSettingsMainFragment && !isBelovedNotification;
        if (shouldShowMain) {
            showMain();
        }
        return shouldShowMain;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        FragmentManager fragmentManager = getChildFragmentManager();
        // Children surviving a recreation are looked up by tag first, so resolveModule can reuse
        // them instead of always building new instances.
        mSettingsMainFragment = (SettingsMainFragment) fragmentManager.findFragmentByTag(SettingsMainFragment.TAG);
        mSettingsBelovedNotificationFragment = (SettingsAccountFragment) fragmentManager.findFragmentByTag(SettingsAccountFragment.TAG);

        SettingsParameters settingsParameters = getSettingsParameters();
        if (ModuleUri.isPeopleUri(getUri()) && settingsParameters != null && settingsParameters.mViewType == SettingsParameters.ViewType.BELOVED_NOTIFICATION) {
            resolveModule(SettingsParameters.ViewType.BELOVED_NOTIFICATION);
        } else {
            resolveModule(SettingsParameters.ViewType.MAIN);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Drops child references so the destroyed host no longer holds them; onCreateView looks
        // them up again.
        mSettingsMainFragment = null;
        mSettingsBelovedNotificationFragment = null;
        mCurrentFragment = null;
        super.onDestroy();
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }

    public final void resolveModule(SettingsParameters.ViewType viewType) {
        switch (viewType) {
            case MAIN:
                showMain();
                break;
            case BELOVED_NOTIFICATION:
                final boolean shouldShowBelovedNotification;
                // Nothing is done when the notification fragment is already the current child.
                if (mSettingsBelovedNotificationFragment != null && mCurrentFragment == mSettingsBelovedNotificationFragment) {
                    shouldShowBelovedNotification = false;
                } else {
                    shouldShowBelovedNotification = true;
                }

                if (shouldShowBelovedNotification) {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    // A new child is built when none exists or the existing one does not hold the
                    // same Uri reference as this host.
                    if (mSettingsBelovedNotificationFragment == null || mSettingsBelovedNotificationFragment.getUri() != getUri()) {
                        mSettingsBelovedNotificationFragment = SettingsAccountFragment.newInstance(getUri());
                        mSettingsBelovedNotificationFragment.mCallback = this;
                    }

                    // replace swaps out whatever child occupies the container, and the tag lets
                    // onCreateView find it after recreation.
                    fragmentTransaction.replace(R.id.module_settings, mSettingsBelovedNotificationFragment, SettingsAccountFragment.TAG);
                    BaseActivity.commitSafely(getBaseActivity(), fragmentTransaction, true);
                    // Recorded after the commit so later back presses and resolve calls know which
                    // child is showing.
                    mCurrentFragment = mSettingsBelovedNotificationFragment;
                }
                break;
            // Any other view type leaves the current child in place.
            default:
                break;
        }
    }

    public final void showMain() {
        final boolean shouldShowMain;
        // Mirrors the notification branch: the transaction is skipped when main is already
        // current.
        if (mSettingsMainFragment != null && mCurrentFragment == mSettingsMainFragment) {
            shouldShowMain = false;
        } else {
            shouldShowMain = true;
        }

        if (shouldShowMain) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (mSettingsMainFragment == null || mSettingsMainFragment.getUri() != getUri()) {
                mSettingsMainFragment = SettingsMainFragment.newInstance(getUri());
                mSettingsMainFragment.mCallback = this;
            }

            fragmentTransaction.replace(R.id.module_settings, mSettingsMainFragment, SettingsMainFragment.TAG);
            BaseActivity.commitSafely(getBaseActivity(), fragmentTransaction, true);

            mCurrentFragment = mSettingsMainFragment;
        }
    }
}
