/*
 * Shows one post as a list header above its comments, with a fixed comment input and pull-to-sync.
 * Two loaders run. The post loader starts in onActivityCreated, and its single-row result goes
 * through getPost and bindPostView. The comments loader does not start on its own:
 * onSegmentUserLoaded starts it once the current user is known, and its results go through the
 * superclass collection handling. Sync events turn the refresh spinner on and off, and a module
 * sync that finishes or fails restarts both loaders. While the view exists, the window's soft
 * input mode is set to adjust-resize, and onDestroyView restores the saved mode.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.android.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.util.List;

import app.helpers.AppHelper;

/**
 * POST is the type of the single header item and COMMENT the type of each list row. Subclasses
 * supply the post loader, the header view and its binding, draft saving and delete handling.
 */
public abstract class BasePostCommentsEditFragment<POST, COMMENT> extends BaseProgressCollectionFragment<COMMENT> implements BasePostCommentAdapter.ViewCallback<COMMENT>, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = BasePostCommentsEditFragment.class.getSimpleName();

    /**
     * Each id comes from TAG and a key, so every subclass shares the same values; COMMENT_SAVER_ID
     * is built by the same factory but stored as a long.
     */
    public static final int POST_LOADER_ID = Authorities.createLoaderId(TAG, "post.loader.id");
    public static final int COMMENTS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "comments.loader.id");
    public static final long COMMENT_SAVER_ID = Authorities.createLoaderId(TAG, "comments.saver.id");

    /**
     * Starts as the fallback so the callback is never null before onCreate; onCreate replaces it
     * with the parent fragment when there is one.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Wraps the comments list for the superclass's scrolling handling; onCreateView sets its
     * scrollable view.
     */
    public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    public BasePostCommentAdapter<COMMENT> mAdapter;

    public POST mPost;
    /**
     * Set by onCurrentPersonLoaded.
     */
    public Person mPersonSelected;
    /**
     * Set by onSegmentUserLoaded, the same callback that starts the comments loader.
     */
    public Person mPersonYou;

    public View mPostView;

    /**
     * Holds the window's soft input mode from before onCreateView changed it, so onDestroyView can
     * restore it.
     */
    public int mPreviousInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;

    @BindView(R.id.module_base_post_comment_edit_toolbar) public Toolbar mToolbar;
    @BindView(R.id.module_base_post_comment_edit_swipe_refresh) public SwipeRefreshLayoutExt mSwipeRefreshLayout;
    @BindView(R.id.module_base_post_comment_edit_list) public ListView mPostCommentsList;
    @BindView(R.id.post_comment_sticky_edit) public ClearEditText mPostCommentEdit;
    @BindView(R.id.post_comment_sticky_send) public ImageView mPostCommentSendBton;

    public int mColorPrimary;
    public LayoutInflater mInflater;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_base_post_comment_edit;
    }

    @Override
    public AdapterExt getAdapter() {
        return mAdapter;
    }

    @Override
    public int getLoaderId() {
        return COMMENTS_LIST_LOADER_ID;
    }

    @Override
    public boolean observeCurrentPerson() {
        return true;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public boolean shouldLoaderAutoStart() {
        // Returning false stops the superclass from starting the comments loader itself;
        // onSegmentUserLoaded starts it once the current user is known.
        return false;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Routes by id: the post loader comes from the subclass, the comments loader from the
        // superclass, and any other id gets null.
        if (id == POST_LOADER_ID) {
            return getPostLoader();
        } else if (id == COMMENTS_LIST_LOADER_ID) {
            return super.onCreateLoader(id, args);
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The parent fragment is cast to ModuleCallback, so any parent must implement it; with no
        // parent the fallback is kept.
        mCallback = getParentFragment() == null ? ModuleCallback.Fallback.INSTANCE : (ModuleCallback) getParentFragment();
        mAdapter = new BasePostCommentAdapter<>(this);
        mInflater = CareDroidTheme.from(getActivity());
        mColorPrimary = CareDroidTheme.getInstance().getColorPrimary();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Toolbar
        mToolbar.inflateMenu(R.menu.toolbar_viewer);
        // Reuses the viewer menu with its edit item hidden; the click handler below acts only on
        // delete and reports every other item as unhandled.
        mToolbar.getMenu().findItem(R.id.menu_edit).setVisible(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.sendEditCloseCancelled(mCallback);
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                case R.id.menu_delete:
                    onDeletePostAsked();
                    return true;
                default:
                    break;
                }
                return false;
            }
        });

        // Swipe
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Shows a sync that is already running when the view is rebuilt; later changes arrive
        // through onSyncChanged.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        // Post view
        mPostView = newPostView(mPostCommentsList);
        // A subclass may return null for no header; scrollToLastEntry then counts zero header
        // rows.
        if (mPostView != null) {
            mPostCommentsList.addHeaderView(mPostView);
        }
        mListViewScrollableContainer.mScrollableView = mPostCommentsList;

        // The send button starts disabled; the text watcher in the view binding updates it after
        // each edit.
        activateCommentEdit(false);

        final Window window = getActivity().getWindow();
        if (window != null) {
            // The current mode is saved before it is overwritten, so onDestroyView can put it
            // back.
            mPreviousInputMode = window.getAttributes().softInputMode;
            ViewUtils.setSoftInputMode(window, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets the person whose collection to wait for and starts the post loader, both before the
        // superclass runs.
        mWaitForLoadCollectionForPersonId = ModuleUri.getPersonId(getUri());
        LoaderManager.getInstance(this).initLoader(POST_LOADER_ID, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // getActivity can be null at this point, so the window lookup is guarded.
        final Window window = getActivity() == null ? null : getActivity().getWindow();
        if (window != null) {
            ViewUtils.setSoftInputMode(window, mPreviousInputMode);
        }
        // Removes the post loader, so a rebuilt view gets a fresh one from initLoader in
        // onActivityCreated.
        LoaderManager.getInstance(this).destroyLoader(POST_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    public void onCurrentPersonLoaded(Person person) {
        mPersonSelected = person;
    }

    @Override
    public void onSegmentUserLoaded(Person person) {
        mPersonYou = person;
        // initLoader reuses a comments loader that already exists, so repeated calls do not
        // restart it.
        LoaderManager.getInstance(this).initLoader(COMMENTS_LIST_LOADER_ID, null, this);
    }

    @Override
    public void onRefresh() {
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), getContentType());
    }

    @Override
    @Subscribe
    public void onSyncChanged(SyncEvent event) {
        // Progress 0 turns the spinner on and 100 turns it off, while values in between leave it
        // unchanged; a failure or a gone entity always turns it off.
        if (event.isSuccess() && !event.mIsEntityGone) {
            if (event.mProgress == 0) {
                mSwipeRefreshLayout.setRefreshing(true);
            } else if (event.mProgress == 100) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public void onSyncModuleChanged(long personId, CareDroidException result, int progress) {
        onSyncCollectionChange(personId, result, progress);

        // Reloads only when the sync completes or fails: success at progress 40 does nothing here,
        // while progress 100 or any error restarts the post loader and the person's comments
        // loader.
        if (progress == 100 || !CareDroidException.isSuccess(result)) {
            // Restart post loader
            LoaderManager.getInstance(this).restartLoader(POST_LOADER_ID, null, this);

            ModuleUri.getPersonId(getUri());
            restartCollectionLoaderForPerson();
        }
    }

    /**
     * Scroll to the last entry
     */
    public void scrollToLastEntry() {
        if (mPostCommentsList == null || mAdapter == null || mAdapter.isEmpty()) {
            return;
        }

        final ListView listView = mPostCommentsList;
        final int headerCount = listView.getHeaderViewsCount();
        final int count = mAdapter.getCount();
        // The position counts header rows first: with one header and 5 comments, the target is 1 +
        // 5 - 1 = 5, the last comment, placed at the top edge.
        listView.setSelectionFromTop(headerCount + count - 1, 0);
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult data) {
        final int loaderId = loader.getId();
        if (loaderId == POST_LOADER_ID) {
            // Only a result with exactly one row and raw data updates the header; any other result
            // keeps the previous post and view.
            if (data.mCount == 1 && data.mRaw != null) {
                mPost = getPost(data);
                bindPostView(mPostView, mPost);
            }
        } else if (loaderId == COMMENTS_LIST_LOADER_ID) {
            super.onLoadFinished(loader, data);
        }
    }

    public POST getPost(LoaderResult data) {
        // Reads mRaw as a List of POST and takes its first element; onLoadFinished checks that the
        // count is 1 before calling.
        return ((List<POST>) data.mRaw).get(0);
    }

    public final void activateCommentEdit(boolean isEditing) {
        mPostCommentSendBton.setEnabled(isEditing);
        // The enabled state uses the theme's primary colour; the disabled state uses the
        // on-surface-variant colour resource.
        mPostCommentSendBton.setColorFilter(isEditing ? mColorPrimary : getResources().getColor(R.color.color_on_surface_variant));
    }

    public abstract String getFragmentTag();
    public abstract Loader getPostLoader();
    public abstract View newPostView(ViewGroup container);
    public abstract View bindPostView(View postView, POST post);
    /**
     * The send button's click handler in the view binding calls this with mPost, which stays null
     * until the post loader delivers a post.
     */
    public abstract boolean saveDraft(POST post);

    public abstract void onDeletePostAsked();
}
