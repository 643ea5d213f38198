/*
 * Shows one person's notes in a grid, with an add button, pull-to-refresh and an empty-state card.
 * onCreate prepares a query for that person's non-deleted notes, newest first, and creates the
 * adapter. getLoader runs that query through NotesAdapter.PostProcessor, and the base class
 * reaches the expanded list through getCollectionFromResult and getAdapter. onLoadFinished
 * switches between the grid and the empty card and opens the first note. Sync events drive the
 * refresh spinner, and all navigation goes through mCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.android.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.sync.NotesSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.dao.NoteDao;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.NotesCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedNote;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.GridViewScrollableContainer;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.List;

/**
 * Notes listing fragment
 */
public class NotesFragment extends BaseProgressCollectionFragment
        implements View.OnClickListener, ModuleCallback, SwipeRefreshLayout.OnRefreshListener {

    /** Tag identifying this fragment. */
    public static final String TAG = NotesFragment.class.getSimpleName();

    /**
     * Id under which getLoader's loader is registered, built from TAG and a fixed name.
     */
    public static final int NOTES_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "notesListLoader");

    @BindView(R.id.module_note_toolbar)
    public Toolbar mToolbar;

    @BindView(R.id.module_note_list)
    public GridView mNotesGrid;
    @BindView(R.id.module_note_no_content)
    public ViewGroup mNoContent;
    @BindView(R.id.module_note_quick_return)
    public QuickReturnLayout mQuickReturnLayout;
    @BindView(R.id.module_note_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;

    /**
     * Created in onCreate; the view binding's click listeners read rows from it.
     */
    public NotesAdapter                   mNotesAdapter;
    /**
     * Exposed to the base class through getScrollableContainer; its grid is set in onCreateView.
     */
    public final GridViewScrollableContainer mGridViewScrollableContainer = new GridViewScrollableContainer();
    /**
     * Starts as the fallback instance and is replaced in onCreate by the parent fragment when
     * there is one, so calls on it need no null check.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Prepared in onCreate and read by getLoader, so the loader relies on onCreate having run
     * first.
     */
    public PreparedQuery<Note> mNoteQuery;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NotesFragment() {
    }

    public static NotesFragment newInstance(Uri uri) {
        NotesFragment notesFragment = new NotesFragment();
        BaseFragment.setupInstance(notesFragment, uri, false);
        return notesFragment;
    }

    @Override
    public int getContentType() {
        // Same content type number that onRefresh passes to UiUtils.sync.
        return 4;
    }

    @Override
    public AdapterExt<?> getAdapter() {
        return mNotesAdapter;
    }

    @Override
    public List<?> getCollectionFromResult(LoaderResult result) {
        // The list comes from the post-processor's output, not the raw query rows, so notes
        // dropped for a missing author are not counted.
        return (NoteQueryAdapterResult) result.mPostProcessResult;
    }

    @Override
    public Loader getLoader(int id, Bundle bundle) {
        // Session list loader over mNoteQuery; each result is expanded by
        // NotesAdapter.PostProcessor before the fragment sees it.
        return Content.get().getBaseDao(Note.class).getSessionListLoader(getActivity(), mNoteQuery, true, new NotesAdapter.PostProcessor(), SessionController.getInstance());
    }

    @Override
    public int getLoaderId() {
        return NOTES_LIST_LOADER_ID;
    }

    @Override
    public Uri getUri() {
        // Reads the URI stored under KEY_FRAGMENT_URI_ARG; the person id and every action URI
        // built in this fragment start from it.
        return getArguments().getParcelable(KEY_FRAGMENT_URI_ARG);

    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mGridViewScrollableContainer;
    }

    // --------------------------------------------------------------------------
    // Lifecycle methods & Event Subscribers
    // --------------------------------------------------------------------------

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_note;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assigned before calling super, so the base class's onActivityCreated already sees the
        // person id taken from the URI.
        mWaitForLoadCollectionForPersonId = ModuleUri.getPersonId(getUri());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Add Empty Notes cards.
        CardsWrapper.Builder builder = new CardsWrapper.Builder();
        // Registers the empty-state card with the wrapper; onLoadFinished later attaches it to or
        // detaches it from the view by its TAG.
        builder.mHeaderOrFooter = 1;
        builder.mPosition = 0;
        NotesCardEmptyState emptyState = new NotesCardEmptyState();
        CardFragment.setupInstance(emptyState, getUri());
        builder.mCardFragment = emptyState;
        mCardsWrapper.add(builder);


        Uri uri = getUri();

        //Set up notes query (sort newest to oldest)
        try {
            // Orders by created_at descending, with updated_at descending breaking ties, and keeps
            // only the URI's person's rows that are not marked deleted.
            mNoteQuery = ((NoteDao) mContent.getBaseDao(Note.class)).queryBuilder()
                    .orderBy("created_at", false)
                    .orderBy("updated_at", false)
                    .where().eq("person_local_id", ModuleUri.getPersonId(uri))
                    .and().eq("is_deleted", false)
                    .prepare();
        } catch (SQLException e) {
            // A query that cannot be prepared stops creation rather than leaving mNoteQuery null
            // for the loader.
            throw new RuntimeException(e);
        }

        // The cast fails if the parent fragment does not implement ModuleCallback; with no parent
        // the fallback callback stays.
        ModuleCallback parent = (ModuleCallback) mParentFragment;
        if (parent != null) {
            mCallback = parent;
        }

        Analytics.getInstance().trackModuleViewed("Note", ModuleUri.isEveryone(uri), null);

        mNotesAdapter = new NotesAdapter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        // The sticky bottom view must be attached before the add button inside it can be looked
        // up.
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.note_sticky_view);

        FloatingActionButton addNoteButton = (FloatingActionButton) (mQuickReturnLayout.findQuickReturnBottomView(R.id.note_sticky_view_action_add));
        addNoteButton.setOnClickListener(this);

        // Setup pull-to-refresh first
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Shows the spinner if a sync is already running when the view is built; onSyncChanged
        // keeps it in step after that.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        // Setup empty notes view
        mNoContent.removeAllViews();
        mCardsWrapper.attach(mNoContent, false);
        // The quick-return layout receives the grid's scroll events.
        mNotesGrid.setOnScrollListener(mQuickReturnLayout);
        mGridViewScrollableContainer.mScrollableView = mNotesGrid;
        // Both the grid and the empty container count as swipeable, so pull-to-refresh works
        // whether or not there are notes.
        mSwipeRefreshLayout.setSwipeableChildren(R.id.module_note_list, R.id.module_note_no_content);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toolbar navigation asks the callback to close with the edit-close-cancelled
                // action for this person.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).build());
            }
        });
        return result;
    }

    @Override
    public void onDestroyView() {
        mCardsWrapper.detach(mNoContent);
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        super.onLoadFinished(loader, result);
        // With zero notes the grid is hidden and the empty-state card shown; otherwise the
        // reverse.
        if (mCollectionCount == 0) {
            mNotesGrid.setVisibility(View.GONE);
            mNoContent.setVisibility(View.VISIBLE);
            mCardsWrapper.attachToView(NotesCardEmptyState.TAG);
        } else {
            mNotesGrid.setVisibility(View.VISIBLE);
            mNoContent.setVisibility(View.GONE);
            mCardsWrapper.detachFromView(NotesCardEmptyState.TAG);
            // After a non-empty load the first row, the newest note, is opened in the default
            // viewer, so every reload selects the top note again.
            if (mNotesAdapter.getCount() > 0) {
                ExpandedNote expandedNote = mNotesAdapter.getItem(0);
                mCallback.onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultViewerUri(getUri(), expandedNote.mParent));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.note_sticky_view_action_add:
            // Asks the callback to add a note for this person.
            mCallback.onModuleActionAsked(ModuleUri.performActionAdd().forPerson(getUri()).on("notes").build());
        default:
            break;
        }
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        // Actions from child fragments are passed on unchanged to this fragment's own callback.
        mCallback.onModuleActionAsked(uri);
    }

    @Subscribe
    @Override
    public void onSyncChanged(SyncEvent event) {
        // A failed sync, or one whose entity is gone, stops the spinner. Otherwise progress 0
        // starts it, 100 stops it, and values in between leave it as it is.
        if (!event.isSuccess() || event.mIsEntityGone) {
            // clear refreshing indicator in case of error or delete, refresh otherwise
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (event.mProgress == 0) {
            mSwipeRefreshLayout.setRefreshing(true);
        } else if (event.mProgress == 100) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /***
     * OnRefresh callback for pull-to-refresh indicator
     */
    @Override
    public void onRefresh() {
        // Starts a sync for the URI's person with the number getContentType returns; onSyncChanged
        // then follows its progress.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), 4);
    }


    @Subscribe
    public void onSyncNotesChanged(NotesSyncEvent event) {
        String message = "onSyncNotesChanged(): event: " + event;
        // Passes the notes sync result to the base class's collection handling.
        onSyncCollectionChange(event.mLocalId, event.mResult, event.mProgress);
    }
}
