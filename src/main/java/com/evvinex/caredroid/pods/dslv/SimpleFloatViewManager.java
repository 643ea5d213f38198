/*
 * Holds the list view given at construction, a float background colour that starts black, and
 * fields for a bitmap and image view.
 */
package com.evvinex.caredroid.pods.dslv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.ListView;

public class SimpleFloatViewManager implements DragSortListView.FloatViewManager
{
   public int mFloatBGColor = Color.BLACK;
   public final ListView mListView;
   public Bitmap mFloatBitmap;
   public ImageView mImageView;

   public SimpleFloatViewManager(final ListView listView)
   {
      mListView = listView;
   }
}
