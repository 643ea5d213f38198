/*
 * Shows one person's to-dos, split into not-completed and completed tabs, and lets the user open,
 * reorder, complete and add them from a bottom bar with an assignee picker. onCreate builds both
 * list queries, the helpers query and two empty-state cards. onCreateView restores the tab and the
 * pending assignment, then wires the drag-sort list and the tab selector. getLoader picks the
 * query from mState, and onLoadFinished decides whether the selector and the empty cards are
 * shown. Saves go through mContent.edit().store with saver ids, and onStoreEvent resets the bar
 * and schedules a delayed sync on a Timer.
 */
package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.android.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.sync.TodosSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Helper;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.TodosCardEmptyState;
import com.evvinex.caredroid.careapp.ui.cards.TodosNotCompletedCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.HelperPickerDialogFragment;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnSelectorView;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.networksupport.NetworkController;
import com.evvinex.caredroid.pods.dslv.DragSortController;
import com.evvinex.caredroid.pods.dslv.DragSortListView;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's adapter callback, click listener, refresh listener, tab selector callback
 * and helper picker callback, so each of those calls lands here.
 */
public class TodosFragment extends BaseProgressCollectionFragment<Todo>
        implements TodosAdapter.Callback, ModuleCallback, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        HelperPickerDialogFragment.Callback,
        SwipeRefreshLayout.OnRefreshListener,
        QuickReturnSelectorView.Callback
{
    // FIELDS ======================================================================================

    public static final String TAG = TodosFragment.class.getCanonicalName();

    // Loaders
    public static final int HELPERS_LOADER_ID = Authorities.createLoaderId(TAG, "helpersLoader");
    /**
     * Id for the async Contact restore started by restoreAssignPerson; onRestoreEvent ignores
     * restores with any other id.
     */
    public static final int ASSIGN_PERSON_LOADER_ID = Authorities.createLoaderId(TAG, "assignPersonLoader");
    /**
     * Returned by getLoaderId and restarted by refreshViewFromState when the tab changes.
     */
    public static final int TODOS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "todoListLoader");

    /**
     * Store id for a new to-do from the bottom bar; onStoreEvent compares against it so that only
     * new to-dos hide the progress dialog and reset the bar.
     */
    public static final long TODO_SAVER_ID = Authorities.createLoaderId(TAG, "todoSaverId");

    /**
     * Store id used when a listed to-do is checked or unchecked as completed.
     */
    public static final long TODO_COMPLETE_SAVER_ID = Authorities.createLoaderId(TAG, "todoCompleteSaverId");

    // Saved instance rotation constants
    public static final String KEY_ASSIGN_CONTACT_FOR_PERSON_ID = Authorities.createKeyConst(TAG, "assignContactPersonId");
    /**
     * The keys below are written in onSaveInstanceState and read back in onCreateView; they must
     * match on both sides.
     */
    public static final String KEY_IS_NEED_VOLUNTEER = Authorities.createKeyConst(TAG, "isNeedVolunteer");
    public static final String KEY_IS_NEED_ASSIGNEMENT = Authorities.createKeyConst(TAG, "isNeedAssignement");
    public static final String KEY_QUERY_STATE = Authorities.createKeyConst(TAG, "query.state");

    // Path segment count of a todo uri holding the todo id
    public static final int MODULE_TODO_EDIT_ARGS_SIZE = 4;

    // Views
    @BindView(R.id.fragment_todos_bottom_bar_activate)
    public TextView mTodoAssignBton;
    /**
     * Text of the next new to-do; onSendButtonClicked reads it and a successful store clears it.
     */
    @BindView(R.id.fragment_todos_bottom_bar_comment)
    public ClearEditText mTodoEditTxt;
    @BindView(R.id.fragment_module_todos_list_swipe_container)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;
    /**
     * Drag-sort list; its drag switch is also turned off and on by onSyncTodosChanged while a
     * to-do sync runs.
     */
    @BindView(R.id.fragment_module_todos_list_dysnc_listview)
    public DragSortListView mTodoList;
    @BindView(R.id.fragment_common_quick_refresh_layout)
    public QuickReturnLayout mQuickReturnLayout;
    @BindView(R.id.fragment_module_todos_toolbar)
    public Toolbar mToolbar;
    /**
     * Built in code rather than bound; onLoadFinished adds it to or removes it from the
     * quick-return top views.
     */
    public QuickReturnSelectorView mSelectorView;

    // Others
    public TodosAdapter mAdapter;
    /**
     * Holds the pending delayed sync; each successful store replaces it, so a burst of edits leads
     * to a single sync.
     */
    public Timer mTimer;
    /**
     * Starts as the fallback so callbacks made before onCreate still have a target.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Kept so onResume can re-attach this fragment to a dialog that survived recreation and
     * onDestroyView can detach it.
     */
    public HelperPickerDialogFragment mHelperPickerDialogFragment;
    /**
     * getLoader picks this query or the completed one from mState.mNotCompleted.
     */
    public PreparedQuery<Todo> mUncompletedTodosQuery;
    public PreparedQuery<Todo> mCompletedTodosQuery;
    /**
     * Feeds HELPERS_LOADER_ID; the row count it returns decides whether the assign button is
     * visible.
     */
    public PreparedQuery<Helper> mHelperQuery;
    /**
     * Passed to the list loader; its output comes back as a Long in
     * LoaderResult.mPostProcessResult.
     */
    public TodosAdapter.TodosPostLoaderProcessor mTodosPostLoaderProcessor;
    /**
     * Which tab is shown; created or restored in onCreateView and parcelled in
     * onSaveInstanceState.
     */
    public State mState;

    /**
     * Assignment for the next new to-do. A picked person sets the id and makes assignment
     * required. "Needs volunteer" sets both flags with the invalid id. "Unassigned" clears both
     * flags with the invalid id.
     */
    public String mAssignPersonId = BaseCachedModel.INVALID_SERVER_ID;
    public boolean mIsNeedVolunteer = false;
    public boolean mIsAssignementRequired = false;

    // Scrollable container
    public final ListViewScrollableContainer mScrollableContainer = new ListViewScrollableContainer();

    // METHODS =====================================================================================

    /**
     * Instanciate a fragment object for the given uri.
     *
     * @param uri - Uri to start from.
     * @return new instance of <code>TodosFragment</code>.
     */
    public static TodosFragment newInstance(Uri uri) {
        // setupInstance binds the uri; every later query reads the person id back through
        // getUri().
        final TodosFragment fragment = new TodosFragment();
        BaseFragment.setupInstance(fragment, uri, false);
        return fragment;
    }

    // Getters
    @Override
    public AdapterExt<List<Todo>> getAdapter() {
        // Null until onCreate has built the adapter.
        return mAdapter;
    }

    // Overriden methods

    // Overriden methods - Fragment
    // -----------------------------------------------------------------------------------------------

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Both empty-state cards are registered with the same header/footer and position values;
        // onLoadFinished attaches at most one of them at a time.
        super.onCreate(savedInstanceState);

        // Configure card to display
        CardsWrapper.Builder emptyStateBuilder = new CardsWrapper.Builder();
        emptyStateBuilder.mHeaderOrFooter = 1;
        emptyStateBuilder.mPosition = 0;
        TodosCardEmptyState emptyState = new TodosCardEmptyState();
        CardFragment.setupInstance(emptyState, getUri());
        emptyStateBuilder.mCardFragment = emptyState;
        mCardsWrapper.add(emptyStateBuilder);

        CardsWrapper.Builder notCompletedEmptyStateBuilder = new CardsWrapper.Builder();
        notCompletedEmptyStateBuilder.mHeaderOrFooter = 1;
        notCompletedEmptyStateBuilder.mPosition = 0;
        TodosNotCompletedCardEmptyState notCompletedEmptyState = new TodosNotCompletedCardEmptyState();
        CardFragment.setupInstance(notCompletedEmptyState, getUri());
        notCompletedEmptyStateBuilder.mCardFragment = notCompletedEmptyState;
        mCardsWrapper.add(notCompletedEmptyStateBuilder);

        // Create adapter
        mAdapter = new TodosAdapter(getBaseActivity(), this);

        // Configure callback
        mCallback = mParentFragment == null ? ModuleCallback.Fallback.INSTANCE : (ModuleCallback) mParentFragment;

        // Track analytic event
        Analytics.getInstance().trackModuleViewed("To-do", ModuleUri.isEveryone(getUri()), null);

        // Prepare queries
        final String me = SessionController.getInstance().getPersonId();
        // The uri's person owns the to-dos, and the session person is passed to the helpers query
        // as well.
        final long personId = ModuleUri.getPersonId(getUri());

        mHelperQuery = ViewGroupUtilsApi14.prepareHelpersQuery(personId, me);
        // Both tab queries are prepared once, so switching tabs only restarts the loader.
        mCompletedTodosQuery = TodosAdapter.prepareTodosQuery(true, personId);
        mUncompletedTodosQuery = TodosAdapter.prepareTodosQuery(false, personId);

        // Built after mContent is available, with the fragment uri.
        mTodosPostLoaderProcessor = new TodosAdapter.TodosPostLoaderProcessor(mContent, getUri());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_todo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every bound view used below comes from this call, so configuration must follow it.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Retreive previous state
        if(savedInstanceState != null) {
            // Restores the tab and the pending assignment, so a half-written to-do keeps its
            // assignee across recreation.
            mState = savedInstanceState.getParcelable(KEY_QUERY_STATE);
            mAssignPersonId = savedInstanceState.getString(KEY_ASSIGN_CONTACT_FOR_PERSON_ID);
            mIsNeedVolunteer = savedInstanceState.getBoolean(KEY_IS_NEED_VOLUNTEER);
            mIsAssignementRequired = savedInstanceState.getBoolean(KEY_IS_NEED_ASSIGNEMENT);
        } else {
            // A fresh start opens on the not-completed tab.
            mState = new State(true);
        }

        // Configure view
        mSelectorView = new QuickReturnSelectorView(getActivity());
        // Index 0 is not-completed and 1 is completed, the same mapping
        // onQuickReturnSelectorSelectionChanged uses.
        mSelectorView.setItems(getResources().getStringArray(R.array.todos_quick_view_selector), mState.mNotCompleted ? 0 : 1);
        mSelectorView.setCallback(this);

        // Pull-to-refresh starts locked; onLoadFinished unlocks it only when the post-processor
        // reports 0.
        mSwipeRefreshLayout.setLocked(true);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Shows the spinner at once if a sync is already running.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        DragSortController controller = new DragSortController(mTodoList, 0, 0, 1, 0, 0);
        // Drags start from each row's reorder button.
        controller.mDragHandleId = R.id.list_item_todo_reorder_bton;
        // The controller may move rows but not remove them.
        controller.mRemoveEnabled = false;
        controller.mDragInitMode = 0;

        // The controller is both touch listener and float view manager, so it fully drives
        // dragging.
        mTodoList.setOnTouchListener(controller);
        mTodoList.setFloatViewManager(controller);
        mTodoList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mTodoList.setDragEnabled(true);
        mTodoList.setOnItemClickListener(this);
        mTodoList.setOnItemLongClickListener(this);
        // Scrolling the list lets QuickReturnLayout show or hide its top views.
        mTodoList.setOnScrollListener(mQuickReturnLayout);
        // With null data the header row's item is null, so the click handlers skip it through
        // their null checks.
        mTodoList.addHeaderView(createTopPaddingView(), null, false);
        mCardsWrapper.attach(mTodoList, false);
        // Exposes the list to the base class through getScrollableContainer.
        mScrollableContainer.mScrollableView = mTodoList;

        // restore previous state UI
        if(!TextUtils.isEmpty(mAssignPersonId)) {
            restoreAssignPerson();
        }
        // Sets the label for the unassigned or volunteer case when no person id is held.
        refreshAssignmentState();

        // Sort is enable if only we are looking for not completed todo.
        controller.mSortEnabled = mState.mNotCompleted;

        // Manage toolbar
        mToolbar.setNavigationOnClickListener((v1) -> mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).build()));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Refresh the view from the current state.
        super.onViewCreated(view, savedInstanceState);
        // With false, no loader is restarted here.
        refreshViewFromState(false);
    }

    @Override
    public void onResume()
    {
        // The picker may have outlived the previous fragment instance, so its callback is pointed
        // back at this one.
        if(mHelperPickerDialogFragment != null) {
            mHelperPickerDialogFragment.setCallback(this);
        }
        super.onResume();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle)
    {
        // Every id other than HELPERS_LOADER_ID keeps the base class loader.
        Loader<LoaderResult> loader = super.onCreateLoader(id, bundle);

        // Helper for care team dialog
        if(HELPERS_LOADER_ID == id) {
            // Runs mHelperQuery with the session controller; onLoadFinished reads only its count.
            return OrmliteLoader.createLoader(getActivity(), Helper.class, mHelperQuery, SessionController.getInstance());
        }

        return loader;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The base onActivityCreated starts the URI loader. The helpers loader is started here
        // because mHelperQuery is prepared in onCreate.
        mWaitForLoadCollectionForPersonId = ModuleUri.getPersonId(getUri());
        // Found by tag so a picker left open before recreation is reused.
        mHelperPickerDialogFragment = (HelperPickerDialogFragment) mFragmentManager.findFragmentByTag(HelperPickerDialogFragment.TAG);

        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id instead of querying again.
        LoaderManager.getInstance(this).initLoader(HELPERS_LOADER_ID, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Each value written here is read back in onCreateView under the same key.
        outState.putParcelable(KEY_QUERY_STATE, mState);
        outState.putString(KEY_ASSIGN_CONTACT_FOR_PERSON_ID, mAssignPersonId);
        outState.putBoolean(KEY_IS_NEED_VOLUNTEER, mIsNeedVolunteer);
        outState.putBoolean(KEY_IS_NEED_ASSIGNEMENT, mIsAssignementRequired);
    }

    @Override
    public void onDestroyView()
    {
        // Pairs with initLoader in onActivityCreated. The picker callback is cleared so a
        // still-open dialog cannot call into a fragment without a view.
        LoaderManager.getInstance(this).destroyLoader(HELPERS_LOADER_ID);
        if(mHelperPickerDialogFragment != null) {
            mHelperPickerDialogFragment.setCallback(null);
        }
        super.onDestroyView();
    }

    // Overriden methods - BaseProgressCollectionFragment
    // -----------------------------------------------------------------------------------------------

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mScrollableContainer;
    }

    @Override
    public int getContentType() {
        // The same value is passed as the sync type in onRefresh and SyncTodosTask.
        return 5;
    }

    @Override
    public int getLoaderId() {
        return TODOS_LIST_LOADER_ID;
    }

    @Override
    public List<Todo> getCollectionFromResult(LoaderResult loaderResult) {
        return (List<Todo>) loaderResult.mRaw;
    }

    @Override
    public Loader getLoader(int id, Bundle args)
    {
        Loader loader = null;

        if(TODOS_LIST_LOADER_ID == id) {
            // Runs again on each restart, so a tab switch picks the other prepared query.
            loader = OrmliteLoader.createLoader(getActivity(), Todo.class, mState.mNotCompleted ? mUncompletedTodosQuery : mCompletedTodosQuery, mTodosPostLoaderProcessor, SessionController.getInstance());
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result)
    {
        // List results go through the base class first, then the extra UI state is set here.
        if(TODOS_LIST_LOADER_ID == loader.getId()) {
            super.onLoadFinished(loader, result);

            // A null result or any value other than 0 goes to the else branch.
            Long postProcessResult = (Long) result.mPostProcessResult;
            if(postProcessResult != null && postProcessResult == 0) {
                mSwipeRefreshLayout.setLocked(false);

                // Remove the selector from the top views
                mQuickReturnLayout.mTopViewsContainer.removeView(mSelectorView);
                int childCount = mQuickReturnLayout.mTopViewsContainer.getChildCount();
                if(childCount > 0) {
                    mQuickReturnLayout.mQuickReturnTopViewInfo.mView = mQuickReturnLayout.mTopViewsContainer.getChildAt(childCount - 1);
                }

                mCardsWrapper.attachToView(TodosCardEmptyState.TAG);
                mCardsWrapper.detachFromView(TodosNotCompletedCardEmptyState.TAG);
            } else {
                // Any other post-process result locks refresh again.
                mSwipeRefreshLayout.setLocked(true);
                // A null parent means the selector isn't attached, which keeps it from being added
                // twice.
                if(mSelectorView.getParent() == null) {
                    // Add the selector as shown top view
                    LinearLayout topViewsContainer = mQuickReturnLayout.mTopViewsContainer;
                    mSelectorView.setClickable(true);
                    // The quick-return info is pointed at the selector even when there is no
                    // container.
                    if(topViewsContainer != null) {
                        topViewsContainer.addView(mSelectorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    QuickReturnView.Info topViewInfo = mQuickReturnLayout.mQuickReturnTopViewInfo;
                    topViewInfo.mView = mSelectorView;
                    topViewInfo.mIsShowing = true;
                }
                // The current tab has no rows.
                if(mCollectionCount == 0) {
                    // For a uri with 4 segments whose third is "to-dos", the fourth is the local
                    // id, e.g. [a, b, "to-dos", "42"] highlights to-do 42; that segment must be
                    // numeric or Long.valueOf throws.
                    List<String> pathSegments = getUri().getPathSegments();
                    if(pathSegments.size() == MODULE_TODO_EDIT_ARGS_SIZE && pathSegments.get(2).equals("to-dos")) {
                        mAdapter.mHighlightedTodoLocalId = Long.valueOf(pathSegments.get(3));
                    }
                    // The not-completed tab shows its own empty card, and the completed tab shows
                    // the general one.
                    if(mState.mNotCompleted) {
                        mCardsWrapper.detachFromView(TodosCardEmptyState.TAG);
                        mCardsWrapper.attachToView(TodosNotCompletedCardEmptyState.TAG);
                    } else {
                        mCardsWrapper.attachToView(TodosCardEmptyState.TAG);
                        mCardsWrapper.detachFromView(TodosNotCompletedCardEmptyState.TAG);
                    }
                } else {
                    // Rows exist, so neither empty card is shown.
                    mCardsWrapper.detachFromView(TodosCardEmptyState.TAG);
                    mCardsWrapper.detachFromView(TodosNotCompletedCardEmptyState.TAG);
                }
            }
        }
        else if(HELPERS_LOADER_ID == loader.getId()){
            // The assign button is visible only when the helpers query returned at least one row.
            ViewUtils.toggleVisibility(result.mCount > 0L, mTodoAssignBton);
        }
    }

    // Overriden methods - TodosAdapter.Callback
    // ------------------------------------------------------------------------------------------------------------------

    @Override
    public void onTodoCompletedInListAsked(TodosAdapter.TodoItemArgs args, boolean isChecked) {
        // When network editing isn't allowed, only the offline toast is shown and the to-do is
        // left as it was.
        if (UiUtils.allowNetworkEdition()) {
        Todo t = args.mTodo;

        // Ensure todo existe
        if(t != null) {
            // Update model
            t.setIsCompleted(isChecked);
            // The completion time is set to now whichever way the box went.
            t.setCompletedAt(ViewGroupUtilsApi14.getTimeNowUTCStr());

            // Store
            mContent.edit().store(TODO_COMPLETE_SAVER_ID, Todo.class, t);

            // Only a completion is tracked, not an uncheck; a JSON failure just skips the event.
            try {
                JSONObject params = new JSONObject();

                if(t.isCompleted()) {
                    params.put("To-do action", "Completed to-do");
                    Analytics.getInstance().trackModuleEvent("Item edited", "To-do", params);
                }
            } catch (JSONException joe) {
                // Do nothing on error.
            }
        }
        } else {
            // Shown instead of editing while offline editing isn't allowed.
            CareDroidToast.showText(getBaseActivity(), R.string.offline_content_edition_start, CareDroidToast.Style.INFO);
        }
    }

    // Overriden methods - OnItemClickListener
    // ------------------------------------------------------------------------------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        if(adapterView.getAdapter() != null) {

            // Guarded below because the header row yields null.
            final BaseCachedModel todo = (Todo) adapterView.getAdapter().getItem(position);

            if (todo != null) {
                // Consume
                mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(getUri()).on("to-dos").withId(todo.getLocalId()).build());
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Opens the action mode for the long-pressed to-do, addressed by a result uri carrying its
        // local id.
        if(adapterView.getAdapter() != null) {
            BaseCachedModel todo = (Todo) adapterView.getAdapter().getItem(position);

            if (todo != null) {
                startActionMode(new TodoActionMode(getActivity(), ModuleUri.performResult().forPerson(getUri()).on("to-dos").withId(todo.getLocalId()).build(), this));
            }
        }

        // Returning true consumes the long press, so onItemClick doesn't also fire for it.
        return true;
    }

    // Overriden methods - ModuleCallback
    // -----------------------------------------------------------------------------------------------

    @Override
    public void onModuleActionAsked(Uri moduleActionUri)
    {
        // Forwards actions raised by child parts of the module to the parent callback.
        mCallback.onModuleActionAsked(moduleActionUri);
    }

    // Sync events
    // -----------------------------------------------------------------------------------------------

    @Override
    @Subscribe
    public void onSyncChanged(SyncEvent syncEvent)
    {
        // Sync events can arrive after the view is gone, so nothing is touched without it.
        if(mView != null && isAdded() && mQuickReturnLayout != null) { // If the view is available
            // Progress 0 starts the spinner and 100 stops it; values in between leave it as it is.
            // A failure or a gone entity always stops it.
            if(syncEvent.isSuccess() && !syncEvent.mIsEntityGone) {
                if(syncEvent.mProgress == 0) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
                else if(syncEvent.mProgress == 100){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Subscribe
    public void onSyncTodosChanged(TodosSyncEvent event) {
        // While a to-do sync for this person runs with a null result, dragging is off, e.g.
        // progress 40 gives false and 100 gives true.
        if(event.mResult == null && mWaitForLoadCollectionForPersonId == event.mLocalId && mTodoList != null && mView != null) {
            mTodoList.setDragEnabled(event.mProgress == 100);
        }
        // Every to-do sync event reaches the base class, whoever it is for.
        onSyncCollectionChange(event.mLocalId, event.mResult, event.mProgress);
    }

    // Overriden methods - SwipeRefreshLayout.OnRefreshListener
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onRefresh()
    {
        // Pull-to-refresh syncs only the uri's person, with the same sync type used in
        // SyncTodosTask.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{5});
    }

    // Overriden methods - QuickReturnSelectorView.Callback
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onQuickReturnSelectorItemAsked(int position)
    {
        // Does nothing here. Selection changes are handled in onQuickReturnSelectorSelectionChanged.
    }

    @Override
    public void onQuickReturnSelectorSelectionChanged(int selectedItemId)
    {
        // Only a real change restarts the loader. On not-completed (true), picking 1 sets false
        // and reloads, while picking 0 again does nothing.
        if(selectedItemId == 0 && !mState.mNotCompleted) {
            mState.mNotCompleted = true;
            refreshViewFromState(true);
        } else if(selectedItemId == 1 && mState.mNotCompleted) {
            mState.mNotCompleted = false;
            refreshViewFromState(true);
        }
    }

    // Overriden methods - HelperPickerDialogFragment.Callback
    // -----------------------------------------------------------------------------------------------

    @Override
    public void onHelperPickedNeedsVolunteerAsked(Bundle args)
    {
        // "Needs volunteer": no person, with both flags set.
        mAssignPersonId = BaseCachedModel.INVALID_SERVER_ID;
        mIsNeedVolunteer = true;
        mIsAssignementRequired = true;
        // refreshAssignmentState changes the label only when the held id is empty.
        refreshAssignmentState();
    }

    @Override
    public void onHelperPickedUnassignedAsked(Bundle args)
    {
        // "Unassigned": no person and no flags.
        mAssignPersonId = BaseCachedModel.INVALID_SERVER_ID;
        mIsNeedVolunteer = false;
        mIsAssignementRequired = false;
        refreshAssignmentState();
    }

    @Override
    public void onHelperPickedAsked(String personId, Bundle args)
    {
        // Without a view there is no button to label, so the choice is dropped.
        if(mView != null) {
            mAssignPersonId = personId;
            mIsNeedVolunteer = false;
            mIsAssignementRequired = true;

            // The name arrives asynchronously in onRestoreEvent, which sets the label.
            restoreAssignPerson();
            refreshAssignmentState();
        }
    }

    @Override
    public void onHelperPickedYouAsked(String personId, Bundle args)
    {
        // The volunteer flag is cleared even when the view is gone, unlike the other fields.
        mIsNeedVolunteer = false;

        if(mView != null) {
            mAssignPersonId = personId;
            mIsAssignementRequired = true;

            restoreAssignPerson();
            refreshAssignmentState();
        }
    }

    // Bottom bar clicks
    // ------------------------------------------------------------------------------------------------------------------

    /**
     * Opens the helper picker to choose who the next to-do is assigned to. Skipped while paused,
     * since a fragment transaction may then fail once state has been saved.
     */
    void onAssignButtonClicked()
    {
        if (!mIsPaused) {
            // Any earlier picker is removed in the same transaction as the new show, so only one
            // instance exists.
            Fragment previous = mFragmentManager.findFragmentByTag(HelperPickerDialogFragment.TAG);

            final FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if (previous != null) {
                transaction.remove(previous);
            }

            // Passes the current assignee and volunteer flag to the new picker.
            mHelperPickerDialogFragment = HelperPickerDialogFragment.newInstance(0, ModuleUri.getPersonId(getUri()), mAssignPersonId,
                    mIsNeedVolunteer, null);
            // Set before showing so picks reach this fragment immediately.
            mHelperPickerDialogFragment.setCallback(this);
            mHelperPickerDialogFragment.show(transaction, HelperPickerDialogFragment.TAG, false);
        }
    }

    /**
     * Saves the typed text as a new to-do of the person, with the assignment chosen in the bottom
     * bar; onStoreEvent then resets the bar and syncs. Empty text saves nothing.
     */
    void onSendButtonClicked()
    {
        // Null text counts as empty, and the text is trimmed: "  buy milk " becomes "buy milk",
        // and whitespace alone returns early.
        final String description = mTodoEditTxt.getText() == null ? "" : mTodoEditTxt.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            return;
        }

        final long personLocalId = ModuleUri.getPersonId(getUri());
        final Person person = OrmLiteUtils.queryPersonById(personLocalId);
        final Todo todo = Todo.create(personLocalId);
        if (person != null) {
            todo.setPersonId(person.getId());
        }
        // The session person is the author, and the assignment comes from the bottom bar state.
        todo.setAuthorId(SessionController.getInstance().getPersonId());
        todo.setDescription(description);
        todo.setResponsiblePersonId(mAssignPersonId);
        todo.setIsNeedsVolunteer(mIsNeedVolunteer);
        todo.setIsAssignmentRequired(mIsAssignementRequired);
        todo.setCreatedAt(ViewGroupUtilsApi14.getTimeNowUTCStr());

        showProgressDialog(false, R.string.module_todo_list_edit_add_something);
        mContent.edit().store(TODO_SAVER_ID, Todo.class, todo);
    }

    // Event subscribtion
    // ------------------------------------------------------------------------------------------------------------------

    @Subscribe
    public void onRestoreEvent(RestoreContentEvent event) {
        // Only a successful restore for the assignee query updates the button.
        if(event.mLoaderId == ASSIGN_PERSON_LOADER_ID && CareAppException.isSuccess(event.mResult)) {
            Contact contact;
            // A missing contact leaves the current label.
            if((contact = (Contact) event.mContent) != null) {
                // Passes the contact's own person id, the session person and the "you" string
                // together with the best name.
                String contactName = Contact.resolveNameFromSession(getBaseActivity(),
                        contact.getContactForPersonId(),
                        SessionController.getInstance().getPersonId(),
                        contact.getBestName(),
                        R.string.you);
                mTodoAssignBton.setText(getString(R.string.module_todo_list_assigned,
                        contactName));
            }
        }
    }

    @Subscribe
    public void onStoreEvent(StoreContentEvent event) {

        // Both saver ids share the success and sync path; the bar reset applies only to new
        // to-dos.
        if(event.mLoaderId == TODO_SAVER_ID || event.mLoaderId == TODO_COMPLETE_SAVER_ID) {
            final boolean isNewTodo = event.mLoaderId == TODO_SAVER_ID;
            if (isNewTodo) {
                // Hidden before the view check so the dialog never stays up.
                hideProgressDialog();
            }

            // Refresh only if the view is still available
            if(ensureView() && CareDroidException.isSuccess(event.mResult)) {

                if (isNewTodo) {
                    // An offline save gets an explicit success toast.
                    if (!NetworkController.getInstance().isOnline()) {
                        CareDroidToast.showText(getActivity(), R.string.module_todo_list_save_succeed, CareDroidToast.Style.INFO);
                    }

                    // Clears the bar so the next to-do starts unassigned.
                    mAssignPersonId = BaseCachedModel.INVALID_SERVER_ID;
                    mTodoEditTxt.setText("");
                    mTodoAssignBton.setText(getString(R.string.module_todo_list_add_assign));
                    mIsNeedVolunteer = false;
                    mIsAssignementRequired = false;
                }

                // Cancel previous action
                if(mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                }

                // Start new action
                mTimer = new Timer();
                SyncTodosTask task = new SyncTodosTask();
                mTimer.schedule(task, TimeUnit.SECONDS.toMillis(2));
            } else {
                // Shown on a failed store, and also when the view is gone.
                CareDroidToast.showText(getActivity(), R.string.module_todo_list_save_error, CareDroidToast.Style.ALERT);
            }
        }
    }

    // View informations
    // -----------------------------------------------------------------------------------------------

    public final void refreshAssignmentState()
    {
        // Only acts when no person id is held; a picked person's label comes from onRestoreEvent.
        if(TextUtils.isEmpty(mAssignPersonId)) {
            if(!mIsNeedVolunteer) {
                mTodoAssignBton.setText(getString(R.string.module_todo_list_add_assign));
            } else {
                mTodoAssignBton.setText(getString(R.string.helper_picker_dialog_needs_volunteer));
            }
        }
    }

    public final void refreshViewFromState(boolean restart)
    {
        // Refresh adapter
        if(restart && mScrollableContainer != null && mAdapter != null) {
            LoaderManager.getInstance(this).restartLoader(TODOS_LIST_LOADER_ID, null, this);
        }
    }

    public final void restoreAssignPerson()
    {
        try {
            // Looks up the Contact whose contact_for_person_id matches the held assignee; the
            // result arrives in onRestoreEvent.
            QueryBuilder builder = mContent.getBaseDao(Contact.class).queryBuilder();
            builder.where().eq("contact_for_person_id", mAssignPersonId);
            mContent.edit().restore(ASSIGN_PERSON_LOADER_ID, Contact.class, builder, null);
        } catch (SQLException sqle) {
            // A query that can't be built is only logged, and the label stays unchanged.
            Log.w(TAG, "Failed to prepare query to retreive helper info.");
        }
    }
    // Helpers
    // ------------------------------------------------------------------------------------------------------------------

    public static void trackAnalyticsTodoReordered() {
        // Records a reorder event; a JSON failure drops the event quietly.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("To-do action", "Reordered to-do");
            Analytics.getInstance().trackModuleEvent("Item edited", "To-do", jsonObject);
        } catch (JSONException e) {
        }
    }

    // INNER CLASSES ===============================================================================

    public static final class State implements Parcelable {

        // Creator
        public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator() {
            // Rebuilds a State with the Parcel constructor, which reads the one byte writeToParcel
            // wrote.
            public State createFromParcel(Parcel in) {
                return new State(in);
            }

            public State[] newArray(int size) {
                return new State[size];
            }
        };

        // Fields
        public boolean mNotCompleted = true;

        // Constructor
        public State(boolean notCompleted)
        {
            // Parcels only the tab flag.
            super();
            mNotCompleted = notCompleted;
        }

        // Methods - Parcelable
        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // One byte, 1 for the not-completed tab; the Parcel constructor reads the same byte
            // back.
            dest.writeByte((byte) (mNotCompleted ? 1 : 0));
        }

        public State(Parcel src)
        {
            // Any nonzero byte means the not-completed tab.
            mNotCompleted = src.readByte() != 0;
        }
    }

    /**
     * Runs on the Timer's background thread, so UI and sync work are posted to the main looper.
     */
    public class SyncTodosTask extends TimerTask {
        @Override
        public void run()
        {
            // Checked first to skip posting when the view is already gone.
            if(ensureView()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    // Checked again on the main thread because the view may have gone while
                    // waiting.
                    if (ensureView()) {
                        long personId = ModuleUri.getPersonId(getUri());
                        // Notify todo content changes, then sync todos
                        Content.get().getSyncableDao(Todo.class, false).notifyContentChanges();
                        UiUtils.sync(getBaseActivity(), personId, new Integer[]{5});
                    }
                });
            }
        }
    }
}
