/*
 * Gives FastAdapter view holders a shared base whose unbind step does nothing.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter.base

import android.view.View
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem

/**
 * FastAdapter ViewHolder base class
 */
abstract class BaseFastAdapterViewHolder<ITEM : IItem<*, *>>(view: View) : FastAdapter.ViewHolder<ITEM>(view) {
  /**
   * Leaves the bound view untouched; subclasses override this to clear state.
   */
  override fun unbindView(item: ITEM) {
    // Do nothing
  }
}
