/*
 * Shows the medication share previews for the current person in a grid, with a cards panel in
 * place of the grid when none can be shown. Each time the person loads and no fetch is tracked, it
 * rebuilds four previews, resets the adapter and starts MedicationSharePreviewsFetchTask. The
 * task's callbacks then add available previews to the adapter and, at the end, switch between the
 * grid and the no-content panel by the success count. Tapping an available preview serialises it
 * to JSON and forwards a viewer action Uri to the parent's ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.cards.CardScanUpload;
import com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScanPromoteStatic;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.List;

import app.helpers.AppHelper;

public class MedicationSharePreviewsFragment extends BaseFragment
        implements ModuleCallback, MedicationSharePreviewsFetchTask.Callback
{
    public static final String TAG = MedicationSharePreviewsFragment.class.getSimpleName();

    /**
     * Used in onDestroyView to destroy this loader before the view goes away.
     */
    public static final int SELECTED_PERSON_LOADER_ID = Authorities.createLoaderId(TAG, "selectedPersonLoaderId");

    public static MedicationSharePreviewsFragment newInstance(Uri medicationsCiUri)
    {
        MedicationSharePreviewsFragment fragment = new MedicationSharePreviewsFragment();
        Bundle args = new Bundle();
        // The Uri is stored under the base fragment's argument key, where the base class can read
        // it back.
        args.putParcelable(KEY_FRAGMENT_URI_ARG, medicationsCiUri);
        fragment.setArguments(args);

        return fragment;
    }

    @BindView(R.id.module_medications_share_previews_list)
    public GridView mPreviewsView;

    @BindView(R.id.module_medications_share_previews_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;

    @BindView(R.id.module_medications_share_previews_no_content)
    public ViewGroup mNoContent;

    @BindView(R.id.module_medications_share_previews_toolbar)
    public Toolbar mToolbar;

    @BindView(R.id.module_medications_share_previews_content_switcher)
    public FrameLayout mNoContentSwitcher;

    public Person mSelectedPerson;

    public final List<Preview> mPreviews = new ArrayList<>();

    public MedicationSharePreviewsAdapter mMedicationSharePreviewsAdapter;

    public MedicationSharePreviewsFetchTask mPreviewCheckTask;

    /**
     * Starts as the fallback so callbacks never hit null, and onCreate replaces it with the parent
     * fragment when there is one.
     */
    public ModuleCallback mCallback = Fallback.INSTANCE;

    public EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();

    /**
     * Constructor.
     */
    public MedicationSharePreviewsFragment()
    {
    }

    // region BaseFragment
    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_module_medication_share_previews;
    }

    @Override
    public boolean observeCurrentPerson()
    {
        return true;
    }

    @Override
    public boolean loadModuleUriComponents()
    {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Restarting the Uri loader after a configuration change reloads the module Uri components
        // for the new configuration.
        mUriLoader.restart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final long animationDuration = ViewUtils.getLongAnimTime(getActivity());

        final CardsWrapper.Builder promoteBuilder = CardsWrapper.Builder.createWithAnimation(animationDuration);
        // The promote card takes position 0 and the upload card position 1, so they keep that
        // order inside the no-content panel.
        promoteBuilder.mHeaderOrFooter = 0;
        promoteBuilder.mPosition = 0;
        final MedicationsCardScanPromoteStatic promoteCard = new MedicationsCardScanPromoteStatic();
        CardFragment.setupInstance(promoteCard, getUri());
        promoteBuilder.mCardFragment = promoteCard;
        mCardsWrapper.add(promoteBuilder);

        final CardsWrapper.Builder uploadBuilder = CardsWrapper.Builder.createWithAnimation(animationDuration);
        uploadBuilder.mHeaderOrFooter = 0;
        uploadBuilder.mPosition = 1;
        final CardScanUpload uploadCard = new CardScanUpload();
        CardFragment.setupInstance(uploadCard, getUri());
        uploadBuilder.mCardFragment = uploadCard;
        mCardsWrapper.add(uploadBuilder);

        Fragment parentFragment = getParentFragment();
        // The parent is cast without a check, so any parent fragment must implement ModuleCallback
        // or onCreate throws ClassCastException.
        mCallback = (parentFragment == null) ? Fallback.INSTANCE : (ModuleCallback) parentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        // Setup toolbar
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The navigation button closes the module by reporting a cancelled edit to the
                // parent callback.
                AppHelper.sendEditCloseCancelled(mCallback);
            }
        });

        mNoContent.removeAllViews();
        // Clearing the container first keeps cards from a previous view from being attached twice.
        mCardsWrapper.attach(mNoContent, false);

        // The swipe refresh is only used to visualize the state of the fragment, not to handle pull down gesture
        mSwipeRefreshLayout.setLocked(true);

        // Setup the preview list view adapter
        mMedicationSharePreviewsAdapter = new MedicationSharePreviewsAdapter(getActivity());
        mPreviewsView.setAdapter(mMedicationSharePreviewsAdapter);

        return result;
    }

    @OnItemClick(R.id.module_medications_share_previews_list)
    void onPreviewClickAsked(int position)
    {
        final MedicationSharePreviewsAdapter medicationSharePreviewsAdapter = mMedicationSharePreviewsAdapter;
        final Preview preview = medicationSharePreviewsAdapter.mPreviewList.get(position);
        // Only previews that fetched without m500Error open the viewer; the others ignore taps.
        if(preview != null && preview.mAvailable && !preview.m500Error)
        {
            // The whole preview, including its fetched HTML, is passed to the viewer as JSON
            // inside the action Uri rather than looked up again.
            final String cachedPreview = GsonFactory.getCacheFactory().toJson(preview);
            final Uri actionUri = ModuleUri.performActionViewer(cachedPreview)
                    .forPerson(preview.mPerson.getLocalId())
                    .on("medications_share_previews")
                    .build();

            mCallback.onModuleActionAsked(actionUri);
        }
    }

    @Override
    public void onCurrentPersonLoaded(Person person)
    {
        mSelectedPerson = person;

        // While a fetch is still tracked, a new person load only updates mSelectedPerson and does
        // not restart the fetch.
        if (!mTracker.containsTask(mPreviewCheckTask))
        {
            //Populate the list with the possible preview uri.
            mPreviews.clear();
            // The list order here sets the order the task fetches in, and so the usual order of
            // cells in the grid.
            mPreviews.add(new Preview(person, "print_schedule", R.string.module_medication_share_preview_schedule));
            mPreviews.add(new Preview(person, "print_list", R.string.module_medication_share_preview_list));
            mPreviews.add(new Preview(person, "print_list_detail", R.string.module_medication_share_preview_list_details));
            mPreviews.add(new Preview(person, "print_wallet", R.string.module_medication_share_preview_wallet));

            mPreviewCheckTask = new MedicationSharePreviewsFetchTask(getBaseActivity(), mTracker, mPreviews, this);

            // The locked swipe layout's spinner stands in for a progress indicator until
            // onPreviewFetchCompleted turns it off.
            mSwipeRefreshLayout.setRefreshing(true);

            //Reset the adapter
            mMedicationSharePreviewsAdapter.mPreviewList.clear();
            // Clearing the adapter and setting mInvalidate together makes every row built during
            // this fetch inflate afresh instead of reusing a row from the previous person.
            mMedicationSharePreviewsAdapter.mInvalidate = true;
            mMedicationSharePreviewsAdapter.notifyDataSetChanged();

            //Trigger the fetch
            mPreviewCheckTask.executeParallel();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Cancels every task registered with the tracker, so callbacks are not delivered to a
        // destroyed fragment.
        mTracker.cancellAllInterrupt();
    }

    @Override
    public void onDestroyView()
    {
        mCardsWrapper.detach(mNoContent);
        // The cards are detached and the loader destroyed before super, while the bound views
        // still exist.
        LoaderManager.getInstance(this).destroyLoader(SELECTED_PERSON_LOADER_ID);

        super.onDestroyView();
    }
    // endregion

    // region ModuleCallback
    @Override
    public void onModuleActionAsked(Uri actionUri)
    {
        mCallback.onModuleActionAsked(actionUri);
    }
    // endregion

    // region MedicationSharePreviewsFetchTask.Callback
    @Override
    public void onPreviewAvailable(Preview preview)
    {
        // Only available previews join the grid, but the adapter is notified either way.
        if (preview.mAvailable)
        {
            mMedicationSharePreviewsAdapter.mPreviewList.add(preview);
        }
        mMedicationSharePreviewsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPreviewFetchCompleted(int statusCode)
    {
        // Once the fetch ends, later scrolling may reuse recycled rows again.
        mMedicationSharePreviewsAdapter.mInvalidate = false;
        mSwipeRefreshLayout.setRefreshing(false);
        // The parameter is the success count from the task; a count of 0 shows the no-content
        // panel with the promote card, and any higher count shows the grid.
        if(statusCode == 0)
        {
            mPreviewsView.setVisibility(View.GONE);
            mNoContent.setVisibility(View.VISIBLE);
            mNoContentSwitcher.bringChildToFront(mNoContent);
            mCardsWrapper.attachToView(MedicationsCardScanPromoteStatic.TAG);
        }
        else
        {
            mPreviewsView.setVisibility(View.VISIBLE);
            mNoContent.setVisibility(View.GONE);
            mNoContentSwitcher.bringChildToFront(mPreviewsView);
            mCardsWrapper.detachFromView(MedicationsCardScanPromoteStatic.TAG);
        }
    }
    // endregion
}
