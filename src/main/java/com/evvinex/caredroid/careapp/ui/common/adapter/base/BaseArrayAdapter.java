package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for adapters backed by a List; subclasses draw each item through getView(T, View,
 * ViewGroup).
 */
public abstract class BaseArrayAdapter<T> extends BaseAdapter implements AdapterExt<List<T>> {
  public final Context mContext;
  public final LayoutInflater mInflater;
  public List<T> mCollection = new ArrayList<>();

  /**
   * Construct a new {@link BaseArrayAdapter} that inflates its views with the themed inflater of the given context.
   */
  public BaseArrayAdapter(Context context) {
    mContext = context;
    mInflater = CareDroidTheme.from(context);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateCollection(List<T> collection) {
    if (collection == null) {
      // A null collection replaces the held list with a new empty one, so the adapter never holds
      // null and getCount stays valid.
      mCollection = new ArrayList<>();
      notifyDataSetInvalidated();
    } else {
      // The caller's list is kept by reference, not copied, so later changes to it show in the
      // adapter.
      mCollection = collection;
      // An empty list invalidates the data rather than signalling a change.
      if (mCollection.isEmpty()) {
        notifyDataSetInvalidated();
      } else {
        notifyDataSetChanged();
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getCount() {
    return mCollection.size();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public T getItem(int position) {
    return mCollection.get(position);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getItemId(int position) {
    // Ids are positions, so they are not stable across collection updates.
    return position;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return getView(getItem(position), convertView, parent);
  }

  /**
   * @param item {@link T} Item to draw
   * @param convertView {@link View} A previous view to recycle, may be null
   * @param parent {@link View} Hierarchy view
   * @return {@link View} A new view representing the item
   */
  public abstract View getView(T item, View convertView, ViewGroup parent);

  /**
   * @param resourceId Layout resource ID
   * @return {@link View} The newly instantiated {@link View}
   */
  public View inflate(int resourceId) {
    // With no parent, layout params on the layout's root element are not applied.
    return mInflater.inflate(resourceId, null);
  }

  /**
   * New or dirty items show the status view: neutral colour with no REST status, or error colour
   * plus error text with one. Other items hide the text and leave the status view invisible but
   * still taking space. Either view may be null.
   */
  public void updateStatus(TextView statusTextView, View statusView, BaseCachedModel item) {
    int colorError = CareDroidTheme.getInstance().getColorError();
    RestStatus status = item.getRestStatus();
    if (item.isNew() || item.isDirty()) {
      if (statusTextView != null) {
        statusTextView.setVisibility(View.GONE);
      }
      if (status == null) {
        if (statusView != null) {
          statusView.setBackgroundResource(R.color.color_on_surface_variant);
        }
      } else {
        if (statusTextView != null) {
          statusTextView.setVisibility(View.VISIBLE);
          statusTextView.setText(status.getErrorsAsString());
        }
        if (statusView != null) {
          statusView.setBackgroundColor(colorError);
        }
      }
      if (statusView != null) {
        statusView.setVisibility(View.VISIBLE);
      }
    } else {
      if (statusTextView != null) {
        statusTextView.setVisibility(View.GONE);
      }
      if (statusView != null) {
        statusView.setVisibility(View.INVISIBLE);
      }
    }
  }
}
