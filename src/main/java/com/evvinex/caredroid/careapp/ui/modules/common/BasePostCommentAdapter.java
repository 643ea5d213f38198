package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

/**
 * Base adapter for comments in posts... 
 * 
 * @param <COMMENT> The type of the comment items in the adapter 
 */
public class BasePostCommentAdapter<COMMENT> extends BaseAdapter implements AdapterExt {

  /**
   * This stays null until updateCollection() is called; getCount() handles that, but getItem() and
   * getView() do not.
   */
  public List<COMMENT> mResults;

  /** The callback that provide the view for each COMMENT object. */
  public final WeakReference<ViewCallback> mViewCallbackRef;

  /**
   * Interface for the view callback...
   * @param <COMMENT>
   */
  public interface ViewCallback<COMMENT> {

    /**
     * Provide the view for the comment item.
     * @param parent The parent ViewGroup
     * @param convertView The current view
     * @param item The comment item
     * @return The view
     */
    public View bindPostCommentView(ViewGroup parent, View convertView, COMMENT item);

  }


  /**
   * Constructs a new BasePostCommentAdapter for the specified view callback.
   *
   * @param viewCallback The callback that provide the view for each item.
   */
  public BasePostCommentAdapter(ViewCallback viewCallback) {
    // The callback is held weakly, so the adapter does not keep its owner alive; once collected,
    // getView() returns null.
    mViewCallbackRef = new WeakReference<ViewCallback>(viewCallback);
  }

  @Override
  public int getCount() {
    return null != mResults ? mResults.size() : 0;
  }

  @Override
  public COMMENT getItem(int position) {
    // A position at or past the end gives null instead of throwing; a negative position is not
    // checked.
    return position < mResults.size() ? mResults.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    // Ids are list positions, so they are not stable when the list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final ViewCallback viewCallback = mViewCallbackRef.get();
    return viewCallback != null ? viewCallback.bindPostCommentView(parent, convertView, mResults.get(position)) : null;
  }

  @Override
  public void updateCollection(Collection results) {
    // The collection is used as given, not copied. Null means invalidated, otherwise changed.
    mResults = (List<COMMENT>) results;
    if (results == null) {
      notifyDataSetInvalidated();
    } else {
      notifyDataSetChanged();
    }
  }
}
