package com.evvinex.caredroid.careapp.ui.common.adapter.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListItem
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListStickyHeaderAdapter
import com.evvinex.caredroid.utils.DateUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter
import org.joda.time.LocalDate

/**
 * Sticky header Adapter to be use with rv-sticky-headers
 */
/**
 * Wraps a [FastAdapter] so that it can be used with rv-sticky-headers. Most [RecyclerView.Adapter] calls
 * are forwarded to the wrapped adapter. Data observers are registered both on this adapter and on the
 * wrapped one, while setHasStableIds(boolean) only applies to the wrapped adapter.
 */
abstract class BaseStickyHeaderAdapter : RecyclerView.Adapter<ViewHolder>(),
                                         StickyRecyclerHeadersAdapter<ViewHolder> {
  /**
   * Wrapped adapter whose items are displayed inside our [RecyclerView]
   */
  var fastAdapter: FastAdapter<IItem<*, *>>? = null

  /**
   * Wraps [fastAdapter] and returns this adapter, to be set on the [RecyclerView].
   */
  fun withFastAdapter(fastAdapter: FastAdapter<IItem<*, *>>): BaseStickyHeaderAdapter {
    this.fastAdapter = fastAdapter
    return this
  }

  override fun getItemCount() = fastAdapter?.itemCount ?: 0

  /**
   * With no wrapped adapter every id is 0.
   */
  override fun getItemId(position: Int): Long = fastAdapter?.let { it.getItem(position).identifier } ?: 0

  override fun getItemViewType(position: Int): Int = fastAdapter?.let { it.getItem(position).type } ?: 0

  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
  }

  override fun onBindHeaderViewHolder(holder: ViewHolder, position: Int) {
    // A negative header id means the position has no header, so nothing is bound.
    if (getHeaderId(position) >= 0) {
      val item: IItem<*, *>? = fastAdapter?.getItem(position)
      // Only TrackerViewerListItem rows get header text, and the holder is then assumed to be the
      // tracker header ViewHolder; any other holder type would throw ClassCastException.
      if (item is TrackerViewerListItem) {
        val dateSample: LocalDate = LocalDate(item.sample.millis)
        (holder as TrackerViewerListStickyHeaderAdapter.ViewHolder)
            .textView.text = dateSample.toString(DateUtils.MMMM_yyyy_FORMAT)
      }
    }
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    fastAdapter?.onBindViewHolder(holder, position)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    // Views cannot be created without a wrapped adapter, so this fails loudly instead of returning
    // null.
    val adapter = fastAdapter ?: throw RuntimeException("A adapter needs to be wrapped")
    return adapter.onCreateViewHolder(parent, viewType)
  }

  override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
  }

  override fun onFailedToRecycleView(holder: ViewHolder) = fastAdapter?.onFailedToRecycleView(holder) ?: false

  override fun onViewAttachedToWindow(holder: ViewHolder) {
    fastAdapter?.onViewAttachedToWindow(holder)
  }

  override fun onViewDetachedFromWindow(holder: ViewHolder) {
    fastAdapter?.onViewDetachedFromWindow(holder)
  }

  override fun onViewRecycled(holder: ViewHolder) {
    fastAdapter?.onViewRecycled(holder)
  }

  override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
    // Registered on this adapter's own observable and on the wrapped adapter, so notifications
    // from either one reach the RecyclerView and sticky header decoration.
    super.registerAdapterDataObserver(observer)
    fastAdapter?.registerAdapterDataObserver(observer)
  }

  /**
   * Only the wrapped adapter's flag changes; this adapter's own stable-id setting stays at its
   * default.
   */
  override fun setHasStableIds(hasStableIds: Boolean) {
    fastAdapter?.setHasStableIds(hasStableIds)
  }

  override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
    // Mirrors registration: the observer is removed from both places, or it would keep receiving
    // change events from the wrapped adapter.
    super.unregisterAdapterDataObserver(observer)
    fastAdapter?.unregisterAdapterDataObserver(observer)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
    fastAdapter?.onBindViewHolder(holder, position, payloads)
  }
}
