/*
 * Drives the tracker viewer screen: a RecyclerView whose FastAdapter chains a chart header, the
 * sample rows and a load-more footer, wrapped for sticky section headers. User actions (the edit
 * and delete popup, the add button and footer taps) become events through pushEvent.
 * renderViewState consumes the resulting states. Paging lives in footerDate and footerLoading: a
 * footer tap requests the 30 days ending at footerDate, a sync success moves footerDate back 30
 * days, and a failure restores the footer for a retry.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.getCompatColor
import androidx.transition.isPresent
import androidx.transition.showPopupMenu
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.ui.components.ComponentFloatingActionButton
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListViewEvent.AddSample
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListViewEvent.DeleteSample
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListViewEvent.EditSample
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListViewEvent.SyncSamplesByDate
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListViewState.DateRangeChanged
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListViewState.SamplesLoaded
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListViewState.SamplesSyncFailed
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListViewState.SamplesSyncSuccess
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.listeners.OnClickListener
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R
import org.joda.time.LocalDate

class TrackerViewerListViewDelegate(lifecycleOwner: LifecycleOwner,
										view: View) :
	BaseCaredroidViewDelegate(lifecycleOwner, view) {

	var adapter = TrackerViewerListAdapter(context)
	val headerAdapter = ItemAdapter<TrackerViewerListChartItem>()
	internal val footerAdapter = ItemAdapter<TrackerViewerListFooterItem>()
	val stickyHeaderAdapter = TrackerViewerListStickyHeaderAdapter()
	/**
	 * Adapters are chained header, samples, footer, so positions seen by fastAdapter are global
	 * across all three.
	 */
	val fastAdapter: FastAdapter<IItem<*, *>>
	val toolbar: Toolbar
	val recyclerView: RecyclerView
	val floatingAddButton: ComponentFloatingActionButton
	/**
	 * True while a footer-triggered sync is pending; only then does a sync success shift
	 * footerDate.
	 */
	var footerLoading = false
	/**
	 * End of the next range the footer fetches. It moves back in 30-day steps, or jumps to an
	 * earlier minimum reported by DateRangeChanged.
	 */
	var footerDate: LocalDate
	val trackerType by lazy { ModuleUri.getEntityIdString(uri) }
	private val tracker by lazy { TrackingRegistry.getInstance().getTracker(trackerType) }
	val parameters by lazy { ModuleUri.getParcelableArguments<Parameters>(uri, TrackerViewerFragment.PARAMETERS) }
	/**
	 * Being lazy, each showcase is built on first access, after the views it targets exist.
	 */
	val remindersShowcase by lazy(TrackerViewerListShowcaseFactory(SHOWCASE_REMINDERS, this))
	val printShowcase by lazy(TrackerViewerListShowcaseFactory(SHOWCASE_PRINT, this))

	var fullGraphView = false
	var newestSample: Sample? = null
	var trackerSettings: TrackerSettings? = null
	/**
	 * Colors the delete entry red by spanning its whole title before the popup is shown.
	 */
	val menuItemBuilder: (Menu) -> Unit = { menu ->
		val menuItem = menu.findItem(R.id.popup_menu_list_editor_delete)
		val title = menuItem.title
		val colorSpan = SpannableString(title)
		colorSpan.setSpan(ForegroundColorSpan(view.context.getCompatColor(R.color.red100)), 0, title.length, 0)
		menu.findItem(R.id.popup_menu_list_editor_delete).title = colorSpan
	}

	//////////////////////////////////////////////////////
	// region Initialization
	//////////////////////////////////////////////////////

	init {
		fastAdapter = FastAdapter.with(mutableListOf(headerAdapter, adapter, footerAdapter))
		fastAdapter.setHasStableIds(true)
		footerDate = LocalDate.now()

		toolbar = findViewById(R.id.module_tracking_viewer_toolbar)
		floatingAddButton = findViewById(R.id.module_tracking_viewer_add_button)
		recyclerView = findViewById(R.id.module_tracking_viewer_list)
		recyclerView.setNestedScrollingEnabled(false)
		recyclerView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
		recyclerView.setAdapter(stickyHeaderAdapter.withFastAdapter(fastAdapter))
		// A limit of zero keeps chart view holders out of the recycled pool, so they are not
		// reused for other positions.
		recyclerView.recycledViewPool.setMaxRecycledViews(R.id.module_tracking_viewer_chart_root, 0)

		// Notify sticky header about data changes
		val headerDecor = StickyRecyclerHeadersDecoration(stickyHeaderAdapter)
		recyclerView.addItemDecoration(headerDecor)
		// Invalidating on every change makes the decoration rebuild its headers instead of drawing
		// outdated ones.
		stickyHeaderAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
			override fun onChanged() {
				headerDecor.invalidateHeaders()
			}
		})

		fastAdapter.withEventHook(object : ClickEventHook<IItem<*, *>>() {
			override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
				// Only sample rows have an options button; returning null attaches no click hook
				// to other rows.
				if (viewHolder is TrackerViewerListItem.ViewHolder) {
					return viewHolder.optionsButton
				}
				return null
			}

			override fun onClick(view: View, i: Int, fastAdapter: FastAdapter<IItem<*, *>>, item: IItem<*, *>) {
				if (item is TrackerViewerListItem) {
					val sample = item.sample
					view.showPopupMenu(R.menu.popup_menu_list_editor, menuItemBuilder, PopupMenu.OnMenuItemClickListener { menu ->
						when (menu.itemId) {
							R.id.popup_menu_list_editor_edit -> pushEvent(EditSample(moduleCallback, sample))
							R.id.popup_menu_list_editor_delete -> pushEvent(DeleteSample(moduleCallback, sample))
							else -> error("Unknown id")
						}
						// Returning true marks the menu click as handled.
						true
					})
				}
			}
		})

		floatingAddButton.setOnClickListener { pushEvent(AddSample(moduleCallback)) }
	}

	fun addFooter() {
		// Clearing first keeps at most one footer item.
		footerAdapter.clear()
		footerAdapter.add(TrackerViewerListFooterItem(footerDate, footerLoading).apply {
			withOnItemClickListener(OnClickListener<TrackerViewerListFooterItem> { _, _, item, position ->
				footerLoading = true
				val endDate = footerDate
				// With footerDate at day 100, the request covers days 70 through 100.
				val startDate = endDate.minusDays(30)

				// Show loading
				item.loading = true
				// Only the footer row is redrawn to show its loading state; position is its global
				// index in fastAdapter.
				fastAdapter.notifyAdapterItemRangeChanged(position, 1, null)
				pushEvent(SyncSamplesByDate(startDate, endDate))
				true
			})
		})
	}

	///////////////////////////////////////////////////////
	// endregion
	//////////////////////////////////////////////////////

	//////////////////////////////////////////////////////
	// region Event handling
	//////////////////////////////////////////////////////

	override fun onBackButtonPressed(): Boolean {
		// Short-circuits, so the print showcase is only hidden if the reminders one was not.
		// Touching either lazy property builds its showcase if it is not yet built.
		return (remindersShowcase.hide() || printShowcase.hide())
	}

	override fun renderViewState(state: ViewState) {
		if (state is SamplesLoaded) {
			val loaded = state
			trackerSettings = loaded.trackerSettings
			val previousNewestSample = newestSample
			// In full graph view the rows are left as they are, and the footer is cleared below.
			if (!fullGraphView) {
				adapter.setData(loaded.samples)
			}
			newestSample = loaded.samples.firstOrNull()
			// Scrolls to the top only when the newest sample changes, for example after an add, or
			// on the first non-empty load when the previous value was null.
			if (previousNewestSample?.localId != newestSample?.localId) {
				recyclerView.scrollToPosition(0)
			}
			// An empty result is taken to mean there is nothing older to load, so the footer is
			// dropped.
			val hasNext = !loaded.samples.isEmpty()
			if (hasNext && !fullGraphView) {
				addFooter()
			} else {
				footerAdapter.clear()
			}
			val hasReminder = ModuleUri.getParameter(uri, TrackingEditFragment.PARAMETER_REMINDERS).isPresent()
			// Null parameters count as not graph-only. The reminders tooltip takes precedence over
			// the print tooltip.
			if (parameters?.mGraphOnly != true) {
				if (hasReminder) {
					remindersShowcase.show()
				} else if (!adapter.mSamples.isEmpty()) {
					printShowcase.show()
				}
			}
		} else if (state is SamplesSyncSuccess) {
			// Only footer-triggered syncs advance footerDate; DateRangeChanged sets footerDate
			// itself before syncing.
			if (footerLoading) {
				footerLoading = false
				footerDate = footerDate.minusDays(30)
			}
		} else if (state is SamplesSyncFailed) {
			footerLoading = false
			// Rebuilds the footer with loading false so the user can tap to retry.
			addFooter()
		} else if (state is DateRangeChanged) {
			// Sync the range between the new earliest date and the previous footer date
			val dateFooterItem = LocalDate(state.minMillis)
			// Only an earlier minimum widens the range. With footerDate at day 100 and a minimum
			// of day 80, days 80 to 100 are synced and footerDate becomes day 80.
			if (dateFooterItem.isBefore(footerDate)) {
				val previous = footerDate
				footerDate = dateFooterItem
				pushEvent(SyncSamplesByDate(footerDate, previous))
			}
		}
	}

	///////////////////////////////////////////////////////
	// endregion
	//////////////////////////////////////////////////////
}
