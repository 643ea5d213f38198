/*
 * Keeps a drag-sortable list's order as a sparse map from displayed position to underlying
 * collection position, so items are moved and hidden without changing the collection. A position
 * with no entry maps to itself, so every lookup passes the position as its own default. drop and
 * remove rewrite the map and notify the list, the item and view getters read through it, and
 * updateCollection resets the map and removed set.
 */
package com.evvinex.caredroid.pods.dslv;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class DragSortListAdapter<T> extends BaseArrayAdapter<T> implements DragSortListView.DragSortListener
{
   /**
    * Displayed position to underlying position; cleanMapping purges identity entries.
    */
   public final SparseIntArray mListMapping;
   /**
    * Underlying positions hidden by remove, each stored once; their number is taken off getCount.
    */
   public final ArrayList<Integer> mRemovedPositions;

   public DragSortListAdapter(final Context context)
   {
      super(context);
      mListMapping = new SparseIntArray();
      mRemovedPositions = new ArrayList<Integer>();
   }

   public final void cleanMapping()
   {
      // Keys are gathered first and deleted afterwards, since deleting inside the first loop would
      // shift the indices it walks.
      final ArrayList<Integer> purge = new ArrayList<Integer>();

      int i = 0;
      final int n = mListMapping.size();
      for ( ; i < n; i++)
      {
         if (mListMapping.keyAt(i) == mListMapping.valueAt(i))
         {
            purge.add(mListMapping.keyAt(i));
         }
      }

      i = 0;
      final int m = purge.size();
      for ( ; i < m; i++)
      {
         mListMapping.delete(purge.get(i));
      }
   }

   @Override
   public void drag(final int from, final int to)
   {
      // Do nothing
   }

   @Override
   public void drop(int from, int to)
   {
      if (from != to)
      {
         final int oldKey = from;
         final int newKey = to;
         final int oldValue = mListMapping.get(oldKey, oldKey);

         // Shifts each entry between the two positions one step toward from, then puts the dragged
         // value at to; for example drop(2, 0) on an empty map gives {0:2, 1:0, 2:1}.
         if (oldKey > newKey)
         {
            for (int i = oldKey; i > newKey; i--)
            {
               mListMapping.put(i, mListMapping.get(i - 1, i - 1));
            }
         }
         else
         {
            for (int i = oldKey; i < newKey; i++)
            {
               mListMapping.put(i, mListMapping.get(i + 1, i + 1));
            }
         }
         mListMapping.put(newKey, oldValue);

         cleanMapping();
         this.notifyDataSetChanged();
      }
   }

   @Override
   public int getCount()
   {
      return super.getCount() - mRemovedPositions.size();
   }

   @Override
   public View getDropDownView(final int position, View convertView, final ViewGroup parent)
   {
      return super.getDropDownView(mListMapping.get(position, position), convertView, parent);
   }

   @Override
   public T getItem(final int position)
   {
      return super.getItem(mListMapping.get(position, position));
   }

   @Override
   public long getItemId(final int position)
   {
      // The underlying position is the id, so an item keeps its id after being moved.
      return mListMapping.get(position, position);
   }

   /**
    * Add all the item positions in the list
    *
    * @return array of positions
    */
   public ArrayList<Integer> getPositions()
   {
      final ArrayList<Integer> result = new ArrayList<Integer>();
      for (int i = 0; i < getCount(); i++)
      {
         result.add(mListMapping.get(i, i));
      }
      return result;
   }

   @Override
   public View getView(final int position, View convertView, final ViewGroup parent)
   {
      return getView(getItem(position), convertView, parent);
   }

   @Override
   public void remove(final int position)
   {
      final int realPosition = mListMapping.get(position, position);
      if (!mRemovedPositions.contains(realPosition))
      {
         mRemovedPositions.add(realPosition);
      }

      // getCount already leaves out a newly hidden position, so entries from position up shift
      // down one and the surplus last key is deleted; for example remove(1) over five items gives
      // {1:2, 2:3, 3:4}.
      final int count = getCount();
      for (int i = position; i < count; i++)
      {
         mListMapping.put(i, mListMapping.get(i + 1, i + 1));
      }
      mListMapping.delete(count);
      cleanMapping();
      this.notifyDataSetChanged();
   }

   @Override
   public void updateCollection(final List<T> collection)
   {
      super.updateCollection(collection);
      mListMapping.clear();
      mRemovedPositions.clear();
   }
}
