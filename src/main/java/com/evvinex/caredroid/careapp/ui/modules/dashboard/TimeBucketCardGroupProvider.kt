/*
 * Builds a card group presenter for one time bucket, pairing an adherence card source with a
 * tracker reminder card source. Each source is wrapped in lazy, so its child presenter is built
 * only when the Lazy's value is first read. The group is registered under the parent, passed to
 * the optional hook and then initialized. UpcomingProvider and UpcomingReminderProvider apply that
 * same sequence to their own cards under the dashboard. The copier hooks given to the inner
 * providers receive the dashboard, and UpcomingUriCopier shows the pattern: it gives a child the
 * dashboard's uri when both carry one.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.evvinex.caredroid.careapp.model.TimeBucketType
import com.evvinex.caredroid.careapp.ui.cards.adherence.track.AdherenceCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.common.CardGroupPresenter
import com.evvinex.caredroid.careapp.ui.cards.trackers.reminders.TrackerReminderCardPresenter
import com.talmetec.amalia.core.BasePresenter

/**
 * Builds the card group of one time bucket: 0 = earlier, 1 = ready, 2 = upcoming.
 */
internal class TimeBucketCardGroupProvider(
    private val kind: Int,
    private val parent: BasePresenter,
    private val hook: ((BasePresenter) -> Unit)?,
    private val dashboard: DashboardPresenter
) : () -> BasePresenter {

    override fun invoke(): BasePresenter {
        // The view lifecycle owner check happens before the group or any card source is created.
        if (parent.viewLifecycleOwner == null) {
            throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        }
        val presenter = kotlin.run {
            // Each kind pairs a bucket key with the card sources for that bucket; a kind outside 0
            // to 2 gives null, and the elvis after the run block throws NullPointerException.
            val delegate: BasePresenter? = when (kind) {
                0 -> {
                    CardGroupPresenter(
                        "TIME_BUCKETS_EARLIER",
                        lazy(
                            AddAdherenceCardEarlier(
                                dashboard, CopyUriHook40A(
                                    dashboard
                                )
                            )
                        ),
                        lazy(
                            AddTrackerReminderEarlier(
                                dashboard,
                                CopyUriHook40B(dashboard)
                            )
                        )
                    )
                }
                1 -> {
                    CardGroupPresenter(
                        "TIME_BUCKETS_READY",
                        lazy(
                            AddAdherenceCardReady(
                                dashboard, CopyUriHook46A(
                                    dashboard
                                )
                            )
                        ),
                        lazy(
                            AddTrackerReminderReady(
                                dashboard,
                                CopyUriHook46B(dashboard)
                            )
                        )
                    )
                }
                2 -> {
                    // For kind 2 the card sources are UpcomingProvider and
                    // UpcomingReminderProvider, both built against the dashboard rather than
                    // against this provider's parent.
                    CardGroupPresenter(
                        "TIME_BUCKETS_UPCOMING",
                        lazy(
                            UpcomingProvider(
                                dashboard, CopyUriHook52(
                                    dashboard
                                )
                            )
                        ),
                        lazy(
                            UpcomingReminderProvider(
                                dashboard,
                                UpcomingUriCopier(dashboard)
                            )
                        )
                    )
                }
                else -> null
            }
            delegate
        } ?: throw NullPointerException()
        parent.childPresenters.add(presenter)
        // The hook sees the group after it joins the parent's children and before initialization.
        hook?.invoke(presenter)
        presenter.initializePresenter(parent.applicationContext, parent.savedStateHandle)
        return presenter
    }
}

/**
 * Creates an adherence card presenter fixed to the Upcoming bucket and runs the shared sequence:
 * check, register, hook, initialize.
 */
internal class UpcomingProvider(
    private val parent: BasePresenter,
    private val hook: ((BasePresenter) -> Unit)?
) : () -> BasePresenter {

    override fun invoke(): BasePresenter {
        if (parent.viewLifecycleOwner == null) {
            throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        }
        val presenter = AdherenceCardPresenter(TimeBucketType.Upcoming)
        parent.childPresenters.add(presenter)
        hook?.invoke(presenter)
        presenter.initializePresenter(parent.applicationContext, parent.savedStateHandle)
        return presenter
    }
}

/**
 * Hook that copies the dashboard's uri onto a child; if either side does not implement
 * AmaliaModuleUri it does nothing.
 */
internal class UpcomingUriCopier(
    private val dashboard: BasePresenter
) : (BasePresenter) -> Unit {

    override fun invoke(childPresenter: BasePresenter) {
        if (dashboard is AmaliaModuleUri && childPresenter is AmaliaModuleUri) {
            childPresenter.uri = dashboard.uri
        }
    }
}

/**
 * Same sequence as UpcomingProvider, but builds a tracker reminder card presenter for the Upcoming
 * bucket.
 */
internal class UpcomingReminderProvider(
    private val parent: BasePresenter,
    private val hook: ((BasePresenter) -> Unit)?
) : () -> BasePresenter {

    override fun invoke(): BasePresenter {
        if (parent.viewLifecycleOwner == null) {
            throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        }
        val presenter = TrackerReminderCardPresenter(TimeBucketType.Upcoming)
        parent.childPresenters.add(presenter)
        hook?.invoke(presenter)
        presenter.initializePresenter(parent.applicationContext, parent.savedStateHandle)
        return presenter
    }
}
