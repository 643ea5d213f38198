/*
 * Builds one of two one-shot tooltip showcases for the tracker list screen, chosen by the kind
 * constant. The delegate supplies the toolbar, root view and header adapter that the target views
 * are read from. Because the factory is a function type, the delegate hands it to lazy, so nothing
 * is built until first access.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import android.view.View
import androidx.transition.activity
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.pods.showcaseview.ShowcaseView
import com.walmart.caredroid.R

internal const val SHOWCASE_PRINT = 0
internal const val SHOWCASE_REMINDERS = 1

internal class TrackerViewerListShowcaseFactory(private val kind: Int,
														  private val delegate: TrackerViewerListViewDelegate) : () -> ShowcaseView {
	override fun invoke(): ShowcaseView {
		when (kind) {
			SHOWCASE_PRINT -> {
				val menuView = delegate.toolbar.findViewById<View>(R.id.menu_tracking_print)
				val activity = delegate.rootView.activity()
				val builder = ShowcaseView.Builder(activity)
				builder.setTarget(menuView)
				builder.mShowcaseView.setDelay(ViewUtils.getMediumAnimTime(delegate.rootView.activity()).toLong())
				builder.singleShot("trackers_print_showcase")
				builder.mShowcaseView.setContentText(R.string.module_tracking_sample_print_tooltip)
				return builder.build()
			}
			SHOWCASE_REMINDERS -> {
				val key = Authorities.createStateConst(TrackerViewerFragment.TAG, "showcase." + delegate.trackerType)
				// This reads the first header item, so the header adapter must not be empty when
				// this runs; an unbound view holder leaves the target null.
				val viewHolder = delegate.headerAdapter.getAdapterItem(0).viewHolder
				val remindersView = if (viewHolder!=null) viewHolder.remindersView else null
				val activity = delegate.rootView.activity()
				val builder = ShowcaseView.Builder(activity)
				builder.setTarget(remindersView)
				builder.mShapeType = 1
				builder.mFull = false
				builder.mShowcaseView.setDelay(ViewUtils.getMediumAnimTime(delegate.rootView.activity()).toLong())
				// The key includes the tracker type, so each tracker gets its own reminders
				// tooltip, while the print tooltip shares one fixed key.
				builder.singleShot(key)
				builder.mShowcaseView.setContentText(R.string.module_tracking_sample_reminders_tooltip)
				return builder.build()
			}
			else -> throw NullPointerException()
		}
	}
}
