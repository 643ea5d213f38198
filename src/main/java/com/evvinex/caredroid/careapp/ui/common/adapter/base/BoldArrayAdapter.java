/*
 * Shows each item of a fixed array as text in a row layout, coloring the leading part of that text
 * with the theme's primary color. getView recycles or inflates the row, finds the TextView by
 * mTextViewId, gets the item's text from getValueForItem and the prefix from getPrefix, and colors
 * the prefix only when the text starts with it. The filter returned by getFilter passes the whole
 * list through unchanged and then notifies observers, so the rows are redrawn.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;

import java.util.Arrays;
import java.util.List;

public class BoldArrayAdapter<T> extends BaseAdapter implements Filterable {
  public LayoutInflater mLayoutInflater;
  public int mLayoutId;
  public List<T> mObjects;
  public int mTextViewId = 0;
  /**
   * Opaque black until the constructor replaces it with the theme's primary color.
   */
  public int mColor = 0xFF000000;

  public BoldArrayAdapter(Context context, int layoutId, int textViewId, T[] objects) {
    // Arrays.asList gives a fixed-size list backed by the array, so adding or removing items
    // throws UnsupportedOperationException.
    List<T> list = Arrays.asList(objects);
    mLayoutInflater = CareDroidTheme.from(context);
    mLayoutId = layoutId;
    mObjects = list;
    mTextViewId = textViewId;
    mColor = CareDroidTheme.getInstance().getColorPrimary();
  }

  /**
   * @see android.widget.Adapter#getCount()
   */
  @Override
  public int getCount() {
    return mObjects == null ? 0 : mObjects.size();
  }

  /**
   * @see android.widget.Adapter#getItem(int)
   */
  @Override
  public T getItem(int position) {
    // Positions at or past the end of the list give null instead of throwing.
    if (mObjects != null && position < mObjects.size()) {
      return mObjects.get(position);
    }
    return null;
  }

  /**
   * @see android.widget.Adapter#getItemId(int)
   */
  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * @see android.widget.Adapter#getView(int, View, ViewGroup)
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = createViewFromResource(convertView, parent);

    TextView textView = (TextView) view.findViewById(mTextViewId);
    T item = getItem(position);
    String itemRealValue = getValueForItem(item);
    String prefix = getPrefix();

    SpannableString spanString = new SpannableString(itemRealValue);
    // highlight the prefix part of the value
    if (!prefix.isEmpty() && itemRealValue.startsWith(prefix)) {
      ForegroundColorSpan color = new ForegroundColorSpan(mColor);
      spanString.setSpan(color, 0, prefix.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    textView.setText(spanString);
    return view;
  }

  private View createViewFromResource(View convertView, ViewGroup parent) {
    View view;
    if (convertView == null) {
      // Attach is false because the list view adds the row itself; passing the parent still gives
      // the row its layout params.
      view = mLayoutInflater.inflate(mLayoutId, parent, false);
    } else {
      view = convertView;
    }
    return view;
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // Results carry the same list and its current count.
        results.values = mObjects;
        results.count = getCount();
        return results;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        notifyDataSetChanged();
      }
    };
  }

  public String getPrefix() {
    throw null;
  }

  public String getValueForItem(T item) {
    throw null;
  }
}
