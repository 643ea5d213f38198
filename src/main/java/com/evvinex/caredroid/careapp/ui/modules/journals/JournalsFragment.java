/*
 * Shows one person's journal entries in a list fed by a loader, on top of a base collection
 * fragment that runs the load and reports the item count. The constructor sets a fallback
 * callback, onCreate registers an empty-state card, picks the parent fragment as callback and
 * builds the adapter, and onCreateView wires the bound views. Clicks, the add button and the
 * navigation icon become module URIs for the person and go to mCallback. Sync events drive the
 * refresh spinner and reload the collection. Each finished load either shows the empty card or
 * asks to view the first entry.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.android.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.JournalsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.JournalCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.util.List;

/**
 * Fragment displaying the list of journal entries for a contact
 */
public class JournalsFragment extends BaseProgressCollectionFragment<JournalsAdapter.ExpandedJournal> implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ModuleCallback, JournalsAdapter.Callback, SwipeRefreshLayout.OnRefreshListener {

    //region FIELDS

    //region APP

    //-- Constants

    public static final String TAG = JournalsFragment.class.getSimpleName();

    /**
     * Built from TAG and a fixed name, so every instance shares this id; getLoaderId hands it to
     * the base class.
     */
    public static final int JOURNALS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "journalsListLoader");

    //-- Fields

    /**
     * Scrollable container wrapping the journal list
     */
    public final ListViewScrollableContainer mListViewScrollableContainer;

    /**
     * Tracker of the running async tasks
     */
    public final EnhancedAsyncTask.Tracker mTracker;

    /**
     * This is the module callback
     */
    public ModuleCallback mCallback;

    //endregion APP

    //region VIEWS

    @BindView(R.id.module_journal_toolbar)
    public Toolbar mToolbar;

    @BindView(R.id.module_journal_list)
    public ListView mJournalsList;

    @BindView(R.id.module_journal_quick_return)
    public QuickReturnLayout mQuickReturnLayout;

    @BindView(R.id.module_journal_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;

    //endregion VIEWS

    //-- Adapter

    /**
     * The list adapter
     */
    public JournalsAdapter mJournalsAdapter;

    //endregion FIELDS

    //region CTOR

    /**
     * Constructor
     */
    public JournalsFragment() {
        super();

        //-- App

        this.mTracker = new EnhancedAsyncTask.Tracker();

        this.mListViewScrollableContainer = new ListViewScrollableContainer();
        // Starting with the fallback keeps mCallback non-null before onCreate replaces it with the
        // parent fragment.
        this.mCallback = ModuleCallback.Fallback.INSTANCE;
    }

    //endregion CTOR

    //region FRAGMENT MANAGEMENT / UI LIFECYCLE

    /**
     * Create a new instance of this fragment, configured with the given arguments
     * @param pUri  The URI of this module
     * @return      The new fragment, configured properly
     */
    public static JournalsFragment newInstance(final Uri pUri) {
        final JournalsFragment result = new JournalsFragment();
        // The URI is later read back by getUri, so instances should come from this factory.
        setupInstance(result, pUri, false);
        return result;
    }

    @Override
    public int getContentType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_journal;
    }

    @Override
    public AdapterExt getAdapter() {
        return this.mJournalsAdapter;
    }

    /**
     * Unchecked cast: the post-processing result must be a list, and wrong element types only fail
     * where items are used.
     */
    @Override
    public List<JournalsAdapter.ExpandedJournal> getCollectionFromResult(final LoaderResult pResult) {
        //noinspection unchecked
        return (List<JournalsAdapter.ExpandedJournal>) pResult.mPostProcessResult;
    }

    @Override
    public Loader getLoader(final int pId, final Bundle pArgs) {
        // The loader is keyed only on the person id parsed from the URI; pId and pArgs are
        // ignored.
        return JournalsAdapter.createJournalsLoader(getBaseActivity(), ModuleUri.getPersonId(getUri()));
    }

    @Override
    public int getLoaderId() {
        return JOURNALS_LIST_LOADER_ID;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    public Uri getUri() {
        // getArguments() returns null if no arguments were set, and this line then throws.
        return getArguments().getParcelable(KEY_FRAGMENT_URI_ARG);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle pSavedInstanceState) {
        // Set before super so the value is already in place while the base onActivityCreated runs.
        this.mWaitForLoadCollectionForPersonId = ModuleUri.getPersonId(getUri());

        super.onActivityCreated(pSavedInstanceState);
    }

    @Override
    public void onCreate(@Nullable final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        //-- Builds the card fragments

        final CardsWrapper.Builder Builder = new CardsWrapper.Builder();
        Builder.mHeaderOrFooter = 1;
        Builder.mPosition = 0;
        final JournalCardEmptyState EmptyState = new JournalCardEmptyState();
        // The card gets the same URI as this fragment, so it refers to the same person.
        CardFragment.setupInstance(EmptyState, getUri());
        Builder.mCardFragment = EmptyState;
        // Registered only here; onLoadFinished shows or hides it by JournalCardEmptyState.TAG.
        this.mCardsWrapper.add(Builder);

        //-- Get the parent module callback or a dummy one

        this.mCallback = (this.getParentFragment() == null) ? ModuleCallback.Fallback.INSTANCE : (ModuleCallback) this.getParentFragment();

        //-- Analytics

        Analytics.getInstance().trackModuleViewed("All Journals", ModuleUri.isEveryone(getUri()), null);

        //-- Adapters

        this.mJournalsAdapter = new JournalsAdapter(getBaseActivity(), this);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater pInflater, @Nullable final ViewGroup pContainer, @Nullable final Bundle pSavedInstanceState) {
        // Everything below uses the @BindView fields, so it relies on this call having inflated
        // and bound the views.
        final View result = super.onCreateView(pInflater, pContainer, pSavedInstanceState);

        //-- Quick return layout

        this.mQuickReturnLayout.attachQuickReturnToBottom(R.layout.journal_sticky_view);

        //-- Swipe to refresh layout

        this.mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        // The spinner starts from SyncService.isSyncing(), so a sync already running when the view
        // is created is shown.
        this.mSwipeRefreshLayout.setOnRefreshListener(this);

        //-- Sticky layout

        final FloatingActionButton stickyCtaAdd = (FloatingActionButton) this.mQuickReturnLayout.findQuickReturnBottomView(R.id.journal_sticky_view_action_add);
        stickyCtaAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View pCtaAddView) {
                // Asks the parent to open the add flow for a journal entry of this person.
                mCallback.onModuleActionAsked(ModuleUri.performActionAdd().forPerson(getUri()).on("journal").build());
            }
        });

        //-- List view

        this.mJournalsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.mJournalsList.setOnItemClickListener(this);
        this.mJournalsList.setOnItemLongClickListener(this);
        // Scrolling the list drives the quick-return layout, which owns the sticky add button.
        this.mJournalsList.setOnScrollListener(this.mQuickReturnLayout);

        //-- List helper

        this.mListViewScrollableContainer.mScrollableView = this.mJournalsList;
        // Lets getScrollableContainer expose the list to the base class.
        this.mCardsWrapper.attach(this.mJournalsList, false);

        //-- Add list padding

        this.mJournalsList.addFooterView(createBottomPaddingView(), null, false);

        //-- ActionBar

        this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View pView) {
                // The navigation icon sends a close/cancel action rather than popping the fragment
                // itself.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).build());
            }
        });

        //-- End

        return result;
    }

    @Override
    public void onDestroy() {
        // Cancels tracked async tasks before the base teardown.
        this.mTracker.cancellAllInterrupt();

        super.onDestroy();
    }

    //endregion FRAGMENT MANAGEMENT / UI LIFECYCLE

    //region JOURNAL LIST CENTRIC

    @Override
    public void onItemClick(final AdapterView<?> pAdapterView, final View pView, final int pPosition, final long pId) {
        // List positions count header views from the cards wrapper; with one header, position 1
        // maps to adapter index 0.
        final int Index = pPosition - this.mJournalsList.getHeaderViewsCount();

        final JournalsAdapter.ExpandedJournal ExpandedJournal = this.mJournalsAdapter.getItem(Index);
        // Null from getItem skips the action.
        if (ExpandedJournal != null) {
            this.mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(getUri()).on("journal").withId(ExpandedJournal.mJournal.getLocalId()).build());
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> pAdapterView, final View pView, final int pPosition, final long pId) {
        final int Index = pPosition - this.mJournalsList.getHeaderViewsCount();

        //-- Check if action mode is available

        final JournalsAdapter.ExpandedJournal ExpandedJournal = this.mJournalsAdapter.getItem(Index);
        if (ExpandedJournal != null) {
            // Entries that cannot be deleted get an info toast instead of the action mode.
            if (!ExpandedJournal.mJournal.isDeletable()) {
                CareDroidToast.showText(getBaseActivity(), R.string.module_journal_list_cannot_be_deleted, CareDroidToast.Style.INFO);
            }
            else {
                // The action mode gets a result URI carrying the entry's local id, with this
                // fragment as callback.
                final JournalActionMode Cab = new JournalActionMode(getActivity(), ModuleUri.performResult().forPerson(getUri()).on("journal").withId(ExpandedJournal.mJournal.getLocalId()).build(), this);
                startActionMode(Cab);
            }
        }

        //-- Return

        return true;
    }

    //endregion JOURNAL LIST CENTRIC

    //region JOURNAL ACTION CENTRIC

    @Override
    public void onJournalViewerAsked(final long pLocalId) {
        // Builds the same viewer URI as onItemClick, for an id supplied by the adapter.
        this.mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(getUri()).on("journal").withId(pLocalId).build());
    }

    //endregion JOURNAL ACTION CENTRIC

    //region MODULE CALLBACK

    @Override
    public void onModuleActionAsked(final Uri pUri) {
        // Forwards actions from children to the parent callback unchanged.
        this.mCallback.onModuleActionAsked(pUri);
    }

    //endregion MODULE CALLBACK

    //region SYNC HANDLING

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts a sync limited to this person.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{1});
    }

    @Subscribe
    @Override
    public void onSyncChanged(final SyncEvent pSyncEvent) {
        // Events can arrive after the views are gone; unbind nulls mQuickReturnLayout, which makes
        // this return early.
        if (this.mView == null || !isAdded() || this.mQuickReturnLayout == null) {
            return;
        }

        //-- Trace result

        if (pSyncEvent.isSuccess() && !pSyncEvent.mIsEntityGone) {
            // Progress 0 turns the spinner on and 100 turns it off; any value in between leaves it
            // as it is.
            if (pSyncEvent.mProgress == 0) {
                this.mSwipeRefreshLayout.setRefreshing(true);
            } else if (pSyncEvent.mProgress == 100) {
                this.mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            // A failed sync or a gone entity always stops the spinner.
            this.mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Check if the given person journal collection has been modified, and update the UI if it is the same
     * @param pJournalsSyncEvent    The "journal has changed" event
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onSyncJournalEntriesChanged(final JournalsSyncEvent pJournalsSyncEvent) {
        // The base class compares mLocalId with this person and reloads when they match.
        onSyncCollectionChange(pJournalsSyncEvent.mLocalId, pJournalsSyncEvent.mResult, pJournalsSyncEvent.mProgress);
    }

    //endregion SYNC HANDLING

    @Override
    public void onLoadFinished(final Loader pLoader, final LoaderResult pLoaderResult) {
        super.onLoadFinished(pLoader, pLoaderResult);

        //-- If there is no journal, display the empty card

        if (this.mCollectionCount == 0) {
            // Zero items shows the empty-state card instead of an empty list.
            this.mCardsWrapper.attachToView(JournalCardEmptyState.TAG);
        }

        //-- Display the first journal

        else {
            this.mCardsWrapper.detachFromView(JournalCardEmptyState.TAG);

            // Safe only because mCollectionCount is non-zero here, so the adapter has an item at
            // index 0.
            final long LocalId = this.mJournalsAdapter.getItem(0).mJournal.getLocalId();
            // Each non-empty load asks the parent to show the first entry, so a reload after sync
            // reopens it.
            this.mCallback.onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultViewerUri(getUri(), LocalId));
        }
    }

    //endregion
}
