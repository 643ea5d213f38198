package com.evvinex.caredroid.careapp.ui.common.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Loads a collection with a loader, passes it to an adapter attached to the scrollable container,
 * and reveals the content through showContent depending on the item count and the sync state. In
 * order, onViewCreated fetches the adapter and starts the loader, onLoadFinished fills the adapter
 * and updates the display, and onDestroyView destroys the loader. Otto sync events set the error
 * and finished flags, and a sync that finishes without error restarts the loader so fresh data is
 * shown.
 */
public abstract class BaseProgressCollectionFragment<T> extends BaseProgressFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {
  public static final String TAG = BaseProgressCollectionFragment.class.getSimpleName();
  /**
   * Taken from the result's mCount, or 0 when the result is null.
   */
  public int mCollectionCount = 0;
  public AdapterExt<List<T>> mAdapter;
  public long mWaitForLoadCollectionForPersonId;
  public boolean mHasErrorWhileLoading = false;
  public boolean mFinishToLoadCollection = false;

  /**
   * Default empty constructor.
   */
  public BaseProgressCollectionFragment() {
    // intentionally empty constructor
  }

  public boolean shouldLoaderAutoStart() {
    return true;
  }

  public AdapterExt<List<T>> getAdapter() {
    return null;
  }

  public int getLoaderId() {
    return 0;
  }

  public abstract int getContentType();

  public abstract Loader getLoader(int loaderId, Bundle args);

  public abstract List<T> getCollectionFromResult(LoaderResult loaderResult);

  @Override
  public View getRootView() {
    return getScrollableContainer().getView();
  }

  @Override
  public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
    // Only the id from getLoaderId gets a loader, always built with Bundle.EMPTY; any other id
    // gets null.
    if (id == getLoaderId()) {
      return getLoader(id, Bundle.EMPTY);
    }
    return null;
  }

  @Override
  public void onDestroyView() {
    // The loader is destroyed before the view goes so it stops delivering results to a torn-down
    // view.
    LoaderManager.getInstance(this).destroyLoader(getLoaderId());
    super.onDestroyView();
  }

  @Subscribe
  public void onSyncChanged(SyncEvent syncEvent) {
    // The person id passed is this fragment's own field, so the id check always passes for events
    // that arrive here.
    onSyncCollectionChange(mWaitForLoadCollectionForPersonId, syncEvent.mResult, syncEvent.mProgress);
  }

  public void onSyncCollectionChange(long personId, CareDroidException exception, int progress) {
    if (personId != mWaitForLoadCollectionForPersonId) {
      return;
    }
    mHasErrorWhileLoading = !CareDroidException.isSuccess(exception);
    // 100 means the sync has completed
    mFinishToLoadCollection = mHasErrorWhileLoading || progress == 100;

    if (mHasErrorWhileLoading) {
      // On error, content is shown without animation only when the container's child count equals
      // CardsWrapper.getMinCount().
      if (getScrollableContainer() != null && getScrollableContainer().getChildCount() == CardsWrapper.getMinCount()) {
        showContent(true, false);
      }
    } else if (mFinishToLoadCollection) {
      restartCollectionLoaderForPerson();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);

    mAdapter = getAdapter();

    if (mAdapter != null && getScrollableContainer() != null) {
      ((BaseScrollableContainer) getScrollableContainer()).setAdapter(mAdapter);
    }

    // A loader id of 0 means no loader, and since getLoaderId returns 0 by default, a subclass
    // must override it to load anything.
    if (shouldLoaderAutoStart() && getLoaderId() != 0) {
      LoaderManager.getInstance(this).initLoader(getLoaderId(), Bundle.EMPTY, this);
    }
  }

  public void restartCollectionLoaderForPerson() {
    Loader loader = LoaderManager.getInstance(this).getLoader(getLoaderId());

    // The restart happens only when the view exists and the loader was already started, so a sync
    // that finishes before initLoader starts nothing.
    if (ensureView() && loader != null) {
      LoaderManager.getInstance(this).restartLoader(getLoaderId(), Bundle.EMPTY, this);
    }
  }

  @Override
  public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult loaderResult) {
    loader.getId();

    if (loader.getId() == getLoaderId()) {
      if (mAdapter != null) {
        mAdapter.updateCollection(getCollectionFromResult(loaderResult));
      }

      // Example: with a count of 0 and the sync unfinished, nothing is shown; once it is finished,
      // content is shown without animation. With a count above 0, the content fades in when the
      // container's child count equals getMinCount(), and otherwise it fades in only if
      // mContentTransitionable is set.
      mCollectionCount = (loaderResult != null) ? (int) loaderResult.mCount : 0;
      if (mCollectionCount == 0) {
        if (mFinishToLoadCollection == false) {
          getRootView();
        } else if (mFinishToLoadCollection == true) {
          showContent(true, false);
        }
      } else {
        if (mView != null && getScrollableContainer() != null && getScrollableContainer().getChildCount() == CardsWrapper.getMinCount()) {
          showContent(true, true);
        } else {
          if (!mContentTransitionable) {
            showContent(true, false);
          } else {
            showContent(true, true);
          }
        }
      }
    }
  }

  @Override
  public void onLoaderReset(Loader loader) {
    // do nothing
  }
}
