/*
 * Host screen for reminder editing: it shows a toolbar titled after the tracker and places a
 * SampleRemindersEditFragment child under TAG_CHILD. Leaving through the toolbar or the back
 * button closes the screen at once when the child reports no changes. Otherwise it starts a
 * background content edit under SAMPLE_REMINDERS_UPDATER_ID with this fragment as the runnable.
 * run saves through the child and stores the result in mChanged. When the matching
 * ContentOperationEvent arrives, the person is synced if something changed, and the close action
 * is then sent to mCallback, which onCreate set to the parent fragment or a fallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.utils.RunnableExt;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

/**
 * This is just a wrapper for reminders edition form
 */
public class TrackingRemindersEditFragment extends BaseFragment implements RunnableExt
{

    //region Constants
    public static final String TAG = TrackingRemindersEditFragment.class.getSimpleName();

    // Fragments
    public static final String TAG_CHILD = new StringBuilder().append(TAG).append(".child").toString();

    // Loaders
    public static final long SAMPLE_REMINDERS_UPDATER_ID = Authorities.createLoaderId(TAG, "sample.reminders.saver");
    //endregion

    //region Members
    public ModuleCallback mCallback;
    public boolean mChanged; // Whether the last save changed anything
    /**
     * Assigned in onActivityCreated; onLeaveFragmentAsked and run call it directly, so both rely
     * on that step having run.
     */
    public SampleRemindersEditFragment mRemindersFragment;
    //endregion

    //region Children
    @BindView(R.id.ui_common_toolbar)
    public Toolbar mToolbar;
    //endregion

    //region Notifications/Callbacks
    @Subscribe
    public void onContentOperationComplete  (ContentOperationEvent event)
    {
        // Events from other loaders are ignored; only this screen's save operation leads to the
        // sync and close below.
        if (event.mLoaderId == SAMPLE_REMINDERS_UPDATER_ID)
        {
            if (mChanged)
            {
                // A sync is requested for the person only when the save actually wrote something.
                UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{22});
            }
            // The screen closes after the save finishes, whether or not anything changed.
            exitAsked();
        }
    }
    //endregion

    //region Navigation
    public void onLeaveFragmentAsked ()
    {
        if (!mRemindersFragment.isChanged())
        {
            exitAsked();
        }
        else
        {
            // Save modifications in background unless already saving
            if (!Content.get().edit().isPerforming(SAMPLE_REMINDERS_UPDATER_ID))
            {
                // The isPerforming guard above keeps repeated back presses from starting a second
                // save while one is still running.
                Content.get().edit().perform(SAMPLE_REMINDERS_UPDATER_ID, this, null);
            }
        }
    }

    public final void exitAsked ()
    {
        // The close is sent as an edit-close-cancelled action URI for the person on
        // "sample_reminders", routed through mCallback.
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                .forPerson(ModuleUri.getPersonId(getUri())).on("sample_reminders").build());
    }
    //endregion

    //region Fragment interface
    @Override
    public int getLayoutId ()
    {
        return R.layout.fragment_module_tracking_reminders_edit;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Toolbar title from the tracker name
        String identifier = ModuleUri.getEntityIdString(getUri());
        Tracker tracker = TrackingRegistry.getInstance().getTracker(identifier);
        // The title inserts the name of the tracker named by the URI entity id into the edit-title
        // string.
        String title = getString(R.string.module_tracking_sample_reminders_edit_title, getString(tracker.mNameResId));
        mToolbar.setTitle(title);

        // The toolbar navigation icon goes through the same save-or-exit path as the back button.
        mToolbar.setNavigationOnClickListener((v) -> onLeaveFragmentAsked());

        return view;
    }

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Fragment parent = getParentFragment();
        // A parent fragment is cast to ModuleCallback, so it must implement it; with no parent,
        // the Fallback instance receives the callbacks.
        mCallback = parent == null ? ModuleCallback.Fallback.INSTANCE : (ModuleCallback) parent;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        // The parent onActivityCreated only sets the framework's called flag and starts the URI
        // loader.
        super.onActivityCreated(savedInstanceState);

        // Search child fragment
        mRemindersFragment = (SampleRemindersEditFragment) getChildFragmentManager().findFragmentByTag(TAG_CHILD);
        // After a re-creation the child manager restores the child under TAG_CHILD, so a new one
        // is added only when none is found, which avoids duplicates.
        if (mRemindersFragment == null)
        {
            // Create and add it to list of fragments
            mRemindersFragment = SampleRemindersEditFragment.newInstance(getUri());

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.module_reminders_edit_root, mRemindersFragment, TAG_CHILD);
            transaction.commit();
        }
    }
    //endregion

    //region Apply changes
    @Override
    public void run ()
    {
        String identifier = ModuleUri.getEntityIdString(getUri());
        Tracker tracker = TrackingRegistry.getInstance().getTracker(identifier);
        // Runs as the background edit operation; the stored result is what
        // onContentOperationComplete later checks before syncing.
        mChanged = mRemindersFragment.resolveRemindersModifications(true);
    }
    //endregion

    //region Back navigation
    @Override
    public boolean onBackButtonPressed ()
    {
        onLeaveFragmentAsked();
        // Returning true consumes the back press, so leaving always goes through
        // onLeaveFragmentAsked.
        return true;
    }
    //endregion

    //region Creation
    public static TrackingRemindersEditFragment newInstance (@NonNull final Uri uri)
    {
        TrackingRemindersEditFragment fragment = new TrackingRemindersEditFragment();
        setupInstance(fragment, uri, false);
        return fragment;
    }
    //endregion

}
