/*
 * Shows one person's uploaded files in a list backed by an ORMLite query, with swipe-to-refresh
 * sync, a floating add button and an empty-state card. onCreate builds the query, the adapter and
 * the empty card and resolves the parent callback, and onCreateView then wires the views, so the
 * loader and the views find those objects ready. Tapping a row starts a download held in a single
 * field, so a new tap or destroying the view cancels the previous one. A long press opens an
 * action mode that carries a removal analytics event. Sync events from the event bus drive the
 * refresh spinner and per-item updates. Each finished load either shows the empty card or asks the
 * callback to open the first upload.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.analytics.AnalyticsEvent;
import com.evvinex.caredroid.analytics.AnalyticsProperty;
import com.evvinex.caredroid.android.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.content.manager.DownloadManager;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.sync.UploadsSyncEvent;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.UploadsCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.util.List;

public class UploadsFragment extends BaseProgressCollectionFragment<Upload>
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
                   View.OnClickListener, ModuleCallback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Besides naming the class, TAG feeds the loader id below and the debug log in
     * onSyncUploadsChanged.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final String TAG = UploadsFragment.class.getSimpleName();

    // Loaders
    public static final int UPLOAD_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "notesListLoader");

    // Views
    public QuickReturnLayout mQuickReturnLayout;
    public ListView          mUploadsList;
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    // Adapter
    public UploadsAdapter mUploadsAdapter;

    // Container
    public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    // Query
    public PreparedQuery<Upload> mUploadsQuery;

    // Call
    public ModuleCallback mCallback = Fallback.INSTANCE;

    // Download manager
    public DownloadManager mDownloadManager;

    /**
     * Create a fragment for upload's display
     */
    public static UploadsFragment newInstance(Uri uri) {
        UploadsFragment fragment = new UploadsFragment();
        // getUri later reads the URI back from the fragment arguments, so the fragment must be
        // created here for the person and module lookups to work.
        setupInstance(fragment, uri, false);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_upload;
    }

    @Override
    public Loader getLoader(int id, Bundle args) {
        // The loader runs mUploadsQuery, which is only built in onCreate, so the loader must not
        // be requested before onCreate has run.
        return OrmliteLoader.createLoader(getActivity(), Upload.class, mUploadsQuery, SessionController.getInstance());
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getLoaderId() {
        return UPLOAD_LIST_LOADER_ID;
    }

    @Override
    public AdapterExt<List<Upload>> getAdapter() {
        // This is null until onCreate creates the adapter.
        return mUploadsAdapter;
    }

    @Override
    public int getContentType() {
        // This is the same content type value that onRefresh passes to UiUtils.sync.
        return 6;
    }

    @Override
    public List<Upload> getCollectionFromResult(LoaderResult result) {
        //noinspection unchecked
        return (List<Upload>) result.mRaw;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        // The container has no list until onCreateView sets its mScrollableView.
        return mListViewScrollableContainer;
    }

    @Override
    public Uri getUri() {
        // Every person-scoped value, including the query, the empty card, the sync and the action
        // URIs, is derived from this URI.
        return (Uri) getArguments().getParcelable(KEY_FRAGMENT_URI_ARG);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Wait for the collection of this person
        mWaitForLoadCollectionForPersonId = ModuleUri.getPersonId(getUri());

        // The person id is set before the super call so the base class already knows which
        // person's collection to wait for when it starts.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int action = view.getId();
        // In the shown code, only the floating add button registers this fragment as a click
        // listener; it asks for an add action on "files" for this person.
        if (action == R.id.upload_sticky_view_action_add) {
            mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
                    .forPerson(getUri())
                    .on("files").build());
        }
    }

    @Override
    @SuppressWarnings("WrongConstant")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Empty state
        CardsWrapper.Builder builder = new CardsWrapper.Builder();
        builder.mHeaderOrFooter = 1;
        // The empty-state card is registered at position 0 of the cards wrapper; onLoadFinished
        // attaches or detaches it by its TAG.
        builder.mPosition = 0;
        UploadsCardEmptyState emptyState = new UploadsCardEmptyState();
        // The card gets the same URI, so it is scoped to the same person.
        CardFragment.setupInstance(emptyState, getUri());
        builder.mCardFragment = emptyState;
        mCardsWrapper.add(builder);

        // Parent
        ModuleCallback parent = (ModuleCallback) getParentFragment();
        // A parent that is not a ModuleCallback fails the cast above; with no parent the Fallback
        // instance is used, so mCallback is never null after this.
        mCallback = parent == null ? Fallback.INSTANCE : parent;

        // Track
        Analytics.getInstance().trackModuleViewed("Upload", ModuleUri.isEveryone(getUri()), null);

        // Query
        mUploadsQuery = UploadsAdapter.prepareUploadsQuery(ModuleUri.getPersonId(getUri()));

        // Adapter
        mUploadsAdapter = new UploadsAdapter(getContext(), mCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout from getLayoutId, and the findViewById calls below
        // depend on that layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Sticky
        mQuickReturnLayout = (QuickReturnLayout) view.findViewById(R.id.module_upload_quick_return);
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.upload_sticky_view);
        // The add button lives inside the sticky bottom view attached on the line above, so it is
        // looked up through the quick-return layout.
        final FloatingActionButton actionButton = (FloatingActionButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.upload_sticky_view_action_add);
        actionButton.setOnClickListener(this);

        // Swipe Refresh
        mSwipeRefreshLayout = (SwipeRefreshLayoutExt) view.findViewById(R.id.module_upload_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The initial spinner state mirrors SyncService.isSyncing(), so a sync that started before
        // this view existed still shows as running.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        // Uploads list view
        mUploadsList = (ListView) view.findViewById(R.id.module_upload_list);
        mUploadsList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mUploadsList.setItemsCanFocus(true);
        mUploadsList.setOnItemClickListener(this);
        mUploadsList.setOnItemLongClickListener(this);
        // The quick-return layout receives the list's scroll events, which lets it react as the
        // user scrolls.
        mUploadsList.setOnScrollListener(mQuickReturnLayout);

        // The cards wrapper is attached to the list, and clicks therefore subtract
        // getHeaderViewsCount to turn a list position into an adapter index.
        mCardsWrapper.attach(mUploadsList, false);

        // Attach the padding
        mUploadsList.addFooterView(createBottomPaddingView(), null, false);

        // Configure scrollable container
        mListViewScrollableContainer.mScrollableView = mUploadsList;

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon sends an edit-close-cancelled action for this person to the
                // callback.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).build());
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancel any ongoing download
        if (mDownloadManager != null) {
            mDownloadManager.cancel();
            // Clearing the field stops a later tap from cancelling a manager that belonged to a
            // destroyed view.
            mDownloadManager = null;
        }

        // Clean up
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Upload ?
        Upload upload = (Upload) mUploadsAdapter.getItem(position - mUploadsList.getHeaderViewsCount());
        if (upload == null) {
            // Nothing happens when the adapter has no upload at that index.
            return;
        }

        // A download is already ongoing
        if (mDownloadManager != null) {
            // Only one download runs at a time, and the cancelled manager is replaced below.
            mDownloadManager.cancel();
        }

        // Download progress
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.list_item_upload_progress_indicator);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Track user intent to view upload document
        AnalyticsProperty property = new AnalyticsEvent.Builder().itemViewed("Upload");
        property.customProperty("Partner", upload.getPartner());
        property.customProperty("Content tag", upload.getPrepopulatedContentTag());
        Analytics.getInstance().trackEvent(property.build());

        // Setup manager
        mDownloadManager = new DownloadManager(getBaseActivity()) {
            @Override
            public void onDownloadComplete() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDownloadCancelled() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        };

        // Start download and open action when done
        mDownloadManager.downloadFile(upload, true);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Upload ?
        Upload upload = (Upload) mUploadsAdapter.getItem(position - mUploadsList.getHeaderViewsCount());
        if (upload == null) {
            // Returning true consumes the long press even with no upload, so no click event
            // follows it.
            return true;
        }

        // Extract dimensions
        String partner = upload.getPartner();
        String itemtype = upload.getPrepopulatedContentTag();

        // Track
        AnalyticsProperty property = new AnalyticsEvent.Builder().itemRemoved("Upload");
        property.customProperty("Partner", partner);
        property.customProperty("Content tag", itemtype);
        // The event is handed to the action mode instead of being tracked here.
        AnalyticsEvent event = property.build();

        // Start action mode
        startActionMode(new UploadActionMode(getActivity(), ModuleUri
                .performResult()
                .forPerson(getUri())
                .on("files")
                .withId(upload.getLocalId())
                .build(), this, event));

        return true;
    }

    @Override
    public void onModuleActionAsked(Uri result) {
        // Results coming from the action mode or the adapter are forwarded unchanged to the parent
        // callback.
        mCallback.onModuleActionAsked(result);
    }

    @Override
    public void onRefresh() {
        // Only the sync is requested here; the spinner is updated by onSyncChanged as progress
        // events arrive.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), 6);
    }

    @Subscribe
    @Override
    public void onSyncChanged(SyncEvent event) {
        // Only successful events for an entity that still exists drive the spinner: progress 0
        // starts it, 100 stops it, and other values leave it unchanged. A failure or a gone entity
        // stops it.
        if (event.isSuccess() && !event.mIsEntityGone) {
            switch (event.mProgress) {
                case 0:
                    mSwipeRefreshLayout.setRefreshing(true);
                    break;
                case 100:
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                default:
                    // Empty
            }
        } else {
            // Stop refresh
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onSyncUploadsChanged(UploadsSyncEvent event) {
        Log.d(TAG, "onSyncUploadsChanged(): event: " + event);
        // Per-item sync changes are handed to the base class, keyed by the upload's local id.
        onSyncCollectionChange(event.mLocalId, event.mResult, event.mProgress);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LoaderResult> loader, LoaderResult result) {
        // Parent
        super.onLoadFinished(loader, result);

        // mCollectionCount is updated by the super call, which is why super.onLoadFinished runs
        // first.
        if (mCollectionCount == 0) {
            mCardsWrapper.attachToView(UploadsCardEmptyState.TAG);
        } else {
            mCardsWrapper.detachFromView(UploadsCardEmptyState.TAG);

            // Open the first upload in the viewer
            Upload upload = (Upload) mUploadsAdapter.getItem(0);
            // Index 0 is an adapter index, so no header offset applies; the first upload is opened
            // after every non-empty load, including reloads after a sync.
            mCallback.onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultViewerUri(getUri(), upload.getLocalId()));
        }
    }
}
