/*
 * Shows one person's inbox conversations as a pull-to-refresh list with an empty-state card.
 * onCreate prepares a query for that person's conversations not flagged deleted, most recently
 * updated first, and creates the adapter's PostProcessor. getLoader combines both into a session
 * list loader, and the base class feeds the post-processed AdapterResult to the adapter created in
 * onCreateView. Sync events drive the refresh spinner, a finished inbox sync restarts the loader,
 * and onLoadFinished switches between the list and the empty card. Module actions go to mCallback,
 * which is the parent fragment when there is one.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.android.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.sync.InboxSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.cards.InboxConversationsCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.List;

public class InboxConversationsFragment extends BaseProgressCollectionFragment<ExpandedConversation> implements ModuleCallback, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = InboxConversationsFragment.class.getSimpleName();

    /**
     * Loader id derived from TAG; getLoaderId returns it so the base class can identify this
     * fragment's loader.
     */
    public static final int INBOX_LOADER_ID = Authorities.createLoaderId(
            InboxConversationsFragment.TAG,
            "inbox.loader.id");

    @BindView (R.id.module_inbox_conversations_list)
    public DelegateNonScrollEventListView mInboxList;
    @BindView (R.id.module_inbox_conversations_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefresh;

    /**
     * Returned to the base class by getScrollableContainer; its scrollable view is set to the list
     * in onCreateView.
     */
    public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();
    public InboxConversationsAdapter mAdapter;
    public InboxConversationsAdapter.PostProcessor mPostProcessor;
    /**
     * Starts as the fallback so it is never null, and onCreate replaces it with the parent
     * fragment when there is one.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Prepared once in onCreate and reused by every loader getLoader creates, so the person filter
     * stays fixed for the fragment's life.
     */
    public PreparedQuery<InboxConversation> mConversationQuery;

    @NonNull
    public static InboxConversationsFragment newInstance(@NonNull Uri uri) {
        final InboxConversationsFragment instance = new InboxConversationsFragment();
        BaseFragment.setupInstance(instance, uri, false);
        return instance;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty-state card is registered with the wrapper here, on the same uri;
        // onLoadFinished later only attaches or detaches it by its TAG.
        final CardsWrapper.Builder cardBuilder = CardsWrapper.Builder.createWithAnimation(
                ViewUtils.getLongAnimTime(getContext()));
        cardBuilder.mHeaderOrFooter = 0;
        cardBuilder.mPosition = 0;
        final InboxConversationsCardEmptyState emptyState = new InboxConversationsCardEmptyState();
        CardFragment.setupInstance(emptyState, getUri());
        cardBuilder.mCardFragment = emptyState;
        mCardsWrapper.add(cardBuilder);

        // Created here, before any loader, because getLoader passes it to every loader it creates.
        mPostProcessor = new InboxConversationsAdapter.PostProcessor(getActivity());
        // record the query
        final Uri uri = getUri();
        final Content content = Content.get();
        try {
            QueryBuilder<InboxConversation, Long> queryBuilder = ((InboxConversationDao) content
                    .getBaseDao(
                            InboxConversation.class)).queryBuilder();
            // Keeps rows whose person_local_id matches the uri's person and whose is_deleted is
            // false, sorted by updated_at descending; PostProcessor later re-sorts them by message
            // timestamp.
            queryBuilder.orderBy("updated_at", false).where()
                    .eq("person_local_id",
                            ModuleUri.getPersonId(uri)).and()
                    .eq("is_deleted", false);
            mConversationQuery = queryBuilder.prepare();
        } catch (SQLException e) {
            // If the query cannot be prepared, creation fails, because the fragment cannot load
            // without it.
            throw new RuntimeException(e);
        }

        // A parent fragment must implement ModuleCallback or this cast throws; with no parent the
        // fallback stays.
        final ModuleCallback callback = (ModuleCallback) getParentFragment();
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mInboxList and mSwipeRefresh are used only after super.onCreateView returns.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        mListViewScrollableContainer.mScrollableView = mInboxList;
        mSwipeRefresh.setSwipeableChildren(new View[]{mInboxList});

        // The spinner starts out matching a sync that may already be running.
        mSwipeRefresh.setRefreshing(SyncService.isSyncing());
        mSwipeRefresh.setOnRefreshListener(this);
        // A new adapter is made for each view, and getAdapter returns it to the base class.
        mAdapter = new InboxConversationsAdapter(getActivity());
        mCardsWrapper.attach(mInboxList, false);

        // The bottom padding view is added as a footer with no data object and cannot be selected.
        mInboxList.addFooterView(createBottomPaddingView(), null, false);

        return view;
    }

    @Override
    public List getCollectionFromResult(LoaderResult result) {
        // Reads the post-processed result rather than mRaw, so the rows are the sorted
        // ExpandedConversations.
        return (InboxConversationsAdapter.AdapterResult) result.mPostProcessResult;
    }

    @Override
    public AdapterExt getAdapter() {
        return mAdapter;
    }

    @Override
    public int getLoaderId() {
        return INBOX_LOADER_ID;
    }

    @Override
    public Loader getLoader(int id, Bundle args) {
        // Uses the query and post-processor built in onCreate, so it relies on onCreate having
        // run.
        return Content.get()
                .getSyncableDao(InboxConversation.class, true)
                .getSessionListLoader(getActivity(), mConversationQuery, true, mPostProcessor,
                        SessionController.getInstance());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_inbox_conversations;
    }

    @Override
    public void onModuleActionAsked(@NonNull Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public void onRefresh() {
        // A pull starts a full sync; onSyncChanged clears the spinner again.
        UiUtils.fullSync(requireContext());
    }

    @Override
    @Subscribe
    public void onSyncChanged(SyncEvent event) {
        // Progress 0 starts the spinner and 100 stops it, and values in between leave it alone; a
        // failed event, or one with mIsEntityGone, stops it at once.
        if (event.isSuccess() && !event.mIsEntityGone) {
            if (event.mProgress == 0) {
                mSwipeRefresh.setRefreshing(true);
            } else if (event.mProgress == 100) {
                mSwipeRefresh.setRefreshing(false);
            }
        } else {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    @Subscribe
    public void onSyncInboxChanged(InboxSyncEvent event) {
        // Only a completed, successful inbox sync reloads the list; progress events before
        // completion and failures are ignored.
        if (event.mProgress == 100) {
            if (CareDroidException.isSuccess(event.mResult)) {
                ModuleUri.getPersonId(getUri());
                restartCollectionLoaderForPerson();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        super.onLoadFinished(loader, result);
        // mCollectionCount is read after super.onLoadFinished has handled the result. Zero items
        // shows the empty card on the background color; otherwise the card is removed and the list
        // turns white.
        if (mCollectionCount == 0) {
            mInboxList.setBackgroundColor(getResources().getColor(R.color.color_background));
            mCardsWrapper.attachToView(InboxConversationsCardEmptyState.TAG);
        } else {
            mInboxList.setBackgroundColor(Color.WHITE);
            mCardsWrapper.detachFromView(InboxConversationsCardEmptyState.TAG);
        }
    }

    @Override
    public int getContentType() {
        // The delete action passes this same content type to UiUtils.sync after a local delete.
        return 23;
    }

}
