/*
 * A list adapter with a filter for text-entry suggestions; each row shows an item's toString text
 * with the typed text bolded in the theme's primary color. The first time ContainsFilter runs, it
 * copies the full item list. It builds every later result from that copy, placing items that start
 * with the typed text before items that only contain it. It also stores the lowercased typed text
 * in mPrefix. publishResults swaps mObjects for the result, and getView reads mObjects and mPrefix
 * to draw the rows.
 */
package com.evvinex.caredroid.careapp.ui.components.common;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.ui.components.R;
import com.evvinex.caredroid.careapp.ui.utils.SpanFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * ArrayAdapter variant that bolds the entered text
 */
public class BoldArrayAdapter<T> extends BaseAdapter implements Filterable {

    /**
     * The resource indicating what views to inflate to display the content of this
     * array adapter.
     */
    public int mLayoutId;

    public Filter mFilter;

    public List<T> mObjects;

    public int mTextViewId;

    public LayoutInflater mLayoutInflater;

    public int mColor;

    /**
     * Starts empty, so rows show no bolding until the first non-empty filter run.
     */
    public String mPrefix = "";

    /**
     * Null until the first filter run. After that it holds the full list, and later runs only read
     * from it.
     */
    public ArrayList<T> mOriginalValues;

    public BoldArrayAdapter(Context context, int layoutId, Collection<T> input) {
        super();

        // The input is copied, so later changes to the caller's collection do not reach the
        // adapter.
        final ArrayList<T> objects = new ArrayList<T>(input);

        mLayoutInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        mObjects = objects;
        mTextViewId = 0;
        // Black is only a starting value; the theme's colorPrimary overwrites it just below.
        mColor = 0xFF000000;

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        // With resolveRefs set to true, references are followed, so typedValue.data holds the
        // final color value.
        mColor = typedValue.data;
    }

    /**
     * Adapter over an array whose rows show the text in the view textViewId of layoutId.
     */
    public BoldArrayAdapter(Context context, int layoutId, int textViewId, T[] objects) {
        this(context, layoutId, Arrays.asList(objects));
        // A non-zero id is looked up inside each inflated row, while zero means the row itself is
        // the TextView.
        mTextViewId = textViewId;
    }

    /**
     * The text typed so far, bolded in each row.
     */
    public String getPrefix() {
        return mPrefix;
    }

    /**
     * The text a row shows for item.
     */
    public String getValueForItem(T item) {
        return item == null ? "" : item.toString();
    }

    @Override
    public int getCount() {
        return mObjects == null ? 0 : mObjects.size();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ContainsFilter();
        }
        return mFilter;
    }

    @Override
    public T getItem(final int index) {
        // An index past the end gives null, which getView shows as an empty string.
        return mObjects == null || index >= mObjects.size() ? null : mObjects.get(index);
    }

    @Override
    public long getItemId(final int index) {
        // The id is just the position, so an item's id changes whenever filtering reorders or
        // shrinks the list.
        return index;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused as they are; only new rows are inflated.
            convertView = mLayoutInflater.inflate(mLayoutId, parent, false);
        }

        TextView text;
        if (mTextViewId == 0) {
            text = (TextView) convertView;
        } else {
            text = (TextView) convertView.findViewById(mTextViewId);
        }

        final String prefix = mPrefix;
        final T item = getItem(position);


        text.setText(SpanFormatter.applyBoldSpan(prefix, item == null ? "" : item.toString(), mColor));

        return convertView;
    }

    /**
     * <p>An array filter constrains the content of the array adapter with
     * a prefix. Items starting with the supplied text come first, followed by
     * items that contain it elsewhere; all other items are removed.</p>
     */
    public class ContainsFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence prefix) {
            final FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                // The copy is taken from the current mObjects, which is still the full list on the
                // first call.
                mOriginalValues = new ArrayList<T>(mObjects);
            }

            // Null or empty text restores a copy of the full list and clears the bolding prefix.
            if (prefix == null || prefix.length() == 0) {
                final ArrayList<T> list = new ArrayList<T>(mOriginalValues);
                results.values = list;
                results.count = list.size();
                mPrefix = "";
            } else {
                // Both the typed text and each item's text are lowercased, so matching ignores
                // case.
                final String prefixString = prefix.toString().toLowerCase();

                mPrefix = prefixString;

                final ArrayList<T> values = new ArrayList<T>(mOriginalValues);

                final int count = values.size();
                final ArrayList<T> newValues = new ArrayList<T>();
                final ArrayList<T> rest = new ArrayList<T>();

                // Example: with items Anna, Hannah and Bob and typed text "an", Anna is a prefix
                // match and Hannah a contained match. Bob is dropped, so the result is Anna,
                // Hannah.
                for (int i = 0; i < count; i++) {
                    final T value = values.get(i);
                    final String valueText = (value == null ? "" : value.toString()).toLowerCase();

                    // Prefix matches first, other matches after them
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else if (valueText.contains(prefixString)) {
                        rest.add(value);
                    }
                }

                newValues.addAll(rest);

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings({"unchecked"})
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            mObjects = (List<T>) results.values;
            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }



}
