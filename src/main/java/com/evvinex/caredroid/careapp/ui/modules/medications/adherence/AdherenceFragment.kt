/*
 * Shows a medication adherence schedule: a day pager, a week-or-month calendar pager inside a
 * sliding overlapping pane, and a streak card bound to its presenter. The selected date is the
 * shared state. Day swipes, calendar swipes and calendar date clicks all pass through
 * notifyParentOfDateChange, which stores the date and sends a subtitle to the parent. The other
 * pager is then re-aligned, and syncAdherence requests data for the month around the date,
 * skipping ranges already requested. onCreate builds the hint animations, onCreateView builds the
 * adapters and listeners, onCurrentPersonLoaded attaches the adapters once the person's time zone
 * is known, and onDestroyView reports analytics and runs the exit sync task.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri
import androidx.viewpager.widget.ViewPager

import butterknife.BindView

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.amalia.AmaliaBackPressInterceptor
import com.evvinex.caredroid.amalia.AmaliaModuleCallback
import com.evvinex.caredroid.amalia.JavaPresenterProviderExt
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.DateRangeQuery
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationRootFragment
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationRootInternalAction
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationRootParameters
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceInteraction
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.AdherenceStreakPresenter
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.AdherenceStreakViewDelegate
import com.evvinex.caredroid.careapp.ui.utils.DampingInterpolator
import com.evvinex.caredroid.careapp.ui.utils.DoubleBounceInterpolator
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.ui.view.NonScrollableEventListener
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingPaneLayout
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingPaneSlideEndListener
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingPaneSlideUpdateListener
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.utils.DateUtils
import com.google.android.material.tabs.TabLayout
import com.walmart.caredroid.R

import app.helpers.AppHelper

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.DurationFieldType
import org.joda.time.LocalDate
import org.json.JSONObject

/**
 * Listens to the calendar adapter for date clicks and height changes, and acts as a ModuleCallback
 * that forwards actions to the parent callback.
 */
class AdherenceFragment : BaseFragment(),
    NonScrollableEventListener.Provider,
    ModuleCallback,
    AdherenceAnalyticsCallback,
    AdherenceCalendarPagerAdapter.AdherenceCaledarPagerAdapterListener {
    companion object {
        /**
         * Serves as the namespace for the key constant and the loader id created below.
         */
        @JvmField
        val TAG: String? = AdherenceFragment::class.java.canonicalName

        init {
            Authorities.createKeyConst(TAG, "parameters")
        }

        @JvmField
        val ADHERENCE_EXIT_SYNC_TASK_ID = Authorities.createLoaderId(TAG, "exitSync")

        @JvmStatic
        fun newInstance(uri: Uri): AdherenceFragment {
            return AdherenceFragment().apply { BaseFragment.setupInstance(this, uri, false) }
        }

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun consumeTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }
    }

    lateinit var mAdherenceStreakPresenter: AdherenceStreakPresenter
    lateinit var mAdherenceStreakViewDelegate: AdherenceStreakViewDelegate

    lateinit var mSettings: AdherenceLocalSettings

    /**
     * Starts as the fallback and is replaced in onCreate when the parent fragment implements
     * ModuleCallback.
     */
    var mCallback: ModuleCallback = ModuleCallback.Fallback.INSTANCE

    /**
     * Filled by day pages through onUpdateAdherenceAnalyticsProperties and reported once in
     * onDestroyView; duplicates are kept.
     */
    val mAdherenceAnalyticsProperties = ArrayList<AdherenceAnalyticsProperties>()

    /**
     * Serialized date-range queries already sent to sync; syncAdherence clears it when
     * AdherenceSyncQuery asks for a reset.
     */
    val mSyncedArguments = HashSet<String>()
    /**
     * Null until launch parameters or onCurrentPersonLoaded set it; most code below dereferences
     * it with !!, so it must be set before any pager callback runs.
     */
    var mSelectedDate: DateTime? = null
    var mToday: DateTime? = null
    /**
     * Resolved once from the person's settings and reused on later person loads.
     */
    var mDateTimeZone: DateTimeZone? = null

    @BindView(R.id.module_adherence_week_day_pager) lateinit var mFragmentViewPager: ViewPager
    @BindView(R.id.module_adherence_pager_tabs) lateinit var mFragmentViewPagerTabs: TabLayout
    @BindView(R.id.module_adherence_calendar_pager) lateinit var mAdherenceCalendarViewPager: ViewPager
    @BindView(R.id.module_adherence_streak_card_container) lateinit var mStreakCardContainer: FrameLayout
    @BindView(R.id.module_adherence_overlapping_pane) lateinit var mOverlappingPaneLayout: OverlappingPaneLayout
    @BindView(R.id.module_adherence_captureable_container) lateinit var mCaptureableContainer: LinearLayout

    @BindView(R.id.module_adherence_schedule_left_hint) lateinit var mLeftTab: View
    @BindView(R.id.module_adherence_schedule_right_hint) lateinit var mRightTab: View
    /**
     * Plays fade-in, bounce, then fade-out on the two side hints.
     */
    lateinit var mTabsAnimation: AnimatorSet
    /**
     * Set only on the third schedule view, and read when the first pane bounce ends.
     */
    var mShowSideHints = false

    lateinit var mWeekDayFragmentPagerAdapter: AdherenceDayFragmentPagerAdapter
    lateinit var mWeekDayFragmentPageChangeListener: ViewPager.OnPageChangeListener

    lateinit var mAdherenceCalendarPagerAdapter: AdherenceCalendarPagerAdapter
    lateinit var mAdherenceCalendarPageChangeListener: ViewPager.OnPageChangeListener
    /**
     * Last selected calendar page, starting at 500; the calendar listener subtracts it from the
     * new position to get how many weeks or months were moved.
     */
    var mCurrentCalendarPosition: Int = 0

    lateinit var mAdherenceSyncTask: AdherenceSyncCheckTask

    /**
     * One-shot flag set for the first three views and consumed in onPanelIntermediate.
     */
    var mBounce = false
    var mBounceDistance = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_adherence
    }

    override fun observeCurrentPerson(): Boolean {
        return true
    }

    override fun loadModuleUriComponents(): Boolean {
        return true
    }

    // Lifecycle methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A parent that does not implement ModuleCallback leaves the no-op fallback in place.
        mCallback = parentFragment as? ModuleCallback ?: ModuleCallback.Fallback.INSTANCE
        // The cast throws if the module settings for this key are of another type.
        mSettings = AppHelper.moduleSettingsFor("adherence") as AdherenceLocalSettings
        mBounceDistance = resources.getDimensionPixelSize(R.dimen.adherence_bounce_distance)

        // When no parameters are present, mSelectedDate stays null and onCurrentPersonLoaded later
        // selects today.
        ModuleUri.getParcelableArguments<MedicationRootParameters>(uri, MedicationRootFragment.KEY_PARAMETERS)?.let { parameters ->
            mSelectedDate = parameters.scheduleTypeDateTime
        }

        // Moves the hints apart by up to 10 pixels, the left one negative and the right one
        // positive, shaped by the double-bounce curve.
        val bounceAnimator = ValueAnimator.ofInt(0, 10).apply {
            duration = 1500L
            interpolator = DoubleBounceInterpolator()
            addUpdateListener { animation ->
                if (ensureView()) {
                    val value = animation.animatedValue as Int
                    mLeftTab.translationX = (-value).toFloat()
                    mRightTab.translationX = value.toFloat()
                }
            }
        }

        val fadeIn = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500L
            addListener(object : AnimatorListenerAdapter() {
                // Hints become visible only when the fade-in starts, so they are never seen before
                // scaling up from 0.
                override fun onAnimationStart(animation: Animator?) {
                    if (ensureView()) {
                        mLeftTab.visibility = View.VISIBLE
                        mRightTab.visibility = View.VISIBLE
                    }
                }
            })
            interpolator = DampingInterpolator()
            addUpdateListener { animation ->
                if (ensureView()) {
                    val value = animation.animatedValue as Float
                    mLeftTab.apply {
                        scaleX = value
                        scaleY = value
                    }
                    mRightTab.apply {
                        scaleX = value
                        scaleY = value
                    }
                }
            }
        }

        val fadeOut = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 500L
            addListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    if (ensureView()) {
                        // GONE at the end lets the hints take no layout space until the next run.
                        mLeftTab.visibility = View.GONE
                        mRightTab.visibility = View.GONE
                    }
                }
            })
            interpolator = DampingInterpolator()
            addUpdateListener { animation ->
                if (ensureView()) {
                    val value = animation.animatedValue as Float
                    mLeftTab.apply {
                        scaleX = value
                        scaleY = value
                    }
                    mRightTab.apply {
                        scaleX = value
                        scaleY = value
                    }
                }
            }
        }

        mTabsAnimation = AnimatorSet().apply {
            // Runs for 500 + 1500 + 500 = 2500 ms in total.
            playSequentially(fadeIn, bounceAnimator, fadeOut)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        mAdherenceStreakPresenter = JavaPresenterProviderExt.provide(this) { AdherenceStreakPresenter() }
        // Typed as Any so the optional Amalia interfaces are checked at runtime; a delegate that
        // implements them receives the closest callback and uri, or is cached as a back-press
        // interceptor.
        val streakViewDelegate: Any = AdherenceStreakViewDelegate(viewLifecycleOwner, mStreakCardContainer)
        if (streakViewDelegate is AmaliaModuleCallback) {
            streakViewDelegate.moduleCallback = this.findClosestModuleCallback()
            streakViewDelegate.uri = this.findUri()
        }
        if (streakViewDelegate is AmaliaBackPressInterceptor) {
            backPressInterceptorsCache.add(streakViewDelegate)
        }
        mAdherenceStreakViewDelegate = streakViewDelegate as AdherenceStreakViewDelegate
        mAdherenceStreakPresenter.bind(mAdherenceStreakViewDelegate)

        val now = DateTime.now()
        // Both adapters get the same instant, so their ideas of "now" agree.
        mWeekDayFragmentPagerAdapter = AdherenceDayFragmentPagerAdapter(childFragmentManager, uri, now)

        mAdherenceCalendarPagerAdapter = AdherenceCalendarPagerAdapter(childFragmentManager, uri, now, this)
        mAdherenceSyncTask = AdherenceSyncCheckTask(activity, uri)

        // Consumes touches on the streak card.
        mStreakCardContainer.setOnTouchListener { v, event -> consumeTouch(v, event) }

        mOverlappingPaneLayout.setCapturableView(mCaptureableContainer)

        mWeekDayFragmentPageChangeListener = object: ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { /* Do nothing. */ }

            override fun onPageSelected(position: Int) {
                // Day pages are indexed relative to the middle date, which sits at position 1000
                notifyParentOfDateChange(mWeekDayFragmentPagerAdapter.mMiddleDate.withFieldAdded(DurationFieldType.days(), position - 1000))
                // Inside apply, the bare mSelectedDate is the adapter's field, so this copies the
                // fragment's new date into the calendar before refreshing the visible page and
                // syncing its month.
                mAdherenceCalendarPagerAdapter?.apply {
                    mSelectedDate = this@AdherenceFragment.mSelectedDate
                    mAdherenceCalendarPagerAdapter.refresh(mAdherenceCalendarViewPager.currentItem)
                    syncAdherence(this@AdherenceFragment.mSelectedDate!!)
                }
            }

            override fun onPageScrollStateChanged(state: Int) { /* Do nothing */ }
        }

        mAdherenceCalendarPageChangeListener = object: ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { /* Do nothing. */ }

            override fun onPageSelected(position: Int) {
                if (mWeekDayFragmentPagerAdapter != null) {
                    // Positive when moving forward; a jump from 500 to 502 gives a delta of 2.
                    val delta = position - mCurrentCalendarPosition
                    mCurrentCalendarPosition = position

                    // A fully open pane shows months, otherwise weeks. For example, delta 1 on an
                    // open pane selects the first day of the next month, while on a closed pane it
                    // selects the first day of the next week.
                    if (mOverlappingPaneLayout.isFullyOpen) {
                        notifyParentOfDateChange(DateUtils.getFirstDayOfMonth(mSelectedDate!!.withFieldAdded(DurationFieldType.months(), delta)))
                    } else {
                        notifyParentOfDateChange(DateUtils.getFirstDateOfWeek(mSelectedDate!!.withFieldAdded(DurationFieldType.weeks(), delta)))
                    }

                    // Moves without animation; if the item changes, ViewPager fires the day
                    // listener, which also refreshes the calendar and syncs.
                    mFragmentViewPager.setCurrentItem(mWeekDayFragmentPagerAdapter.getPosition(mSelectedDate!!), false)
                }
            }

            override fun onPageScrollStateChanged(state: Int) { /* Do nothing */ }
        }

        // Keeps two calendar pages alive on each side of the current one.
        mAdherenceCalendarViewPager.offscreenPageLimit = 2

        ViewUtils.setLayoutTransition(mOverlappingPaneLayout)

        mOverlappingPaneLayout.setPanelSlideCallbacks(object: OverlappingPaneLayout.PanelSlideCallbacks {

            // Returns false when the view is gone or the current day page has no scrollable
            // container.
            override fun isScrollableChildUnscrolled(): Boolean {
                if (ensureView()) {
                    val fragment = mWeekDayFragmentPagerAdapter.mCurrentFragment
                    val scrollableContainer = fragment?.mScrollableContainer
                    if (scrollableContainer != null) {
                        return scrollableContainer.isScrollableChildUnscrolled
                    }
                }
                return false
            }

            // The pane states below all refresh the visible calendar page so it redraws for the
            // pane's new extent.
            override fun onPanelClosed(view: View) {
                if (ensureView()) {
                    mAdherenceCalendarPagerAdapter?.apply { refresh(mAdherenceCalendarViewPager.currentItem) }
                }
            }

            @SuppressLint("NewApi")
            override fun onPanelFlingReachesEdge(velocity: Int) {
                if (ensureView()) {
                    // Passes the pane's remaining fling velocity to the current day page's
                    // scrollable container.
                    mWeekDayFragmentPagerAdapter.mCurrentFragment?.mScrollableContainer?.fling(velocity)
                }
            }

            override fun onPanelIntermediate(view: View) {
                if (ensureView()) {
                    mAdherenceCalendarPagerAdapter?.apply { refresh(mAdherenceCalendarViewPager.currentItem) }
                    // Cleared before posting, so repeated intermediate events schedule only one
                    // bounce.
                    if (mBounce) {
                        mBounce = false
                        // Waits 500 ms, then bounces the pane from its current slideable position.
                        Handler(Looper.myLooper()).postDelayed({
                            if (ensureView()) {
                                val paneLayout = mOverlappingPaneLayout
                                val bounceDistance = mBounceDistance
                                // After the first bounce, slide the pane fully open and play the side hints if requested
                                val bounceEndListener = object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator?) {
                                        // The counter is incremented before the pane opens, so a
                                        // stored value of 1 means the first view; only then does
                                        // the pane slide fully open after the bounce.
                                        if (ensureView() && mSettings.mPreferences.getInt("scheduledViewed", 0) == 1) {
                                            val layout = mOverlappingPaneLayout
                                            val left = layout.mSlideableView.left
                                            val top = layout.mSlideableView.top
                                            val slideRange = layout.mSlideRange.toFloat()
                                            // Distance left to full open: with a range of 600 px
                                            // and an offset of 0.4, 600 - 240 gives 360 px.
                                            val remaining = (slideRange - layout.mSlideOffset * slideRange).toInt()
                                            ValueAnimator.ofInt(0, remaining).apply {
                                                duration = 750
                                                interpolator = AccelerateDecelerateInterpolator()
                                                addUpdateListener(OverlappingPaneSlideUpdateListener(layout, true, left, top))
                                                // The end listener receives the same distance and
                                                // the 750 ms duration as the update listener.
                                                addListener(OverlappingPaneSlideEndListener(layout, remaining, 750, true, left, top, null))
                                            }.start()
                                        }
                                        if (ensureView() && mShowSideHints) {
                                            mTabsAnimation.start()
                                        }
                                    }
                                }
                                val left = paneLayout.mSlideableView.left
                                val top = paneLayout.mSlideableView.top
                                // Bounces the pane by mBounceDistance pixels over 1000 ms and then
                                // runs bounceEndListener.
                                ValueAnimator.ofInt(0, bounceDistance).apply {
                                    duration = 1000
                                    interpolator = DoubleBounceInterpolator()
                                    addUpdateListener { animation -> paneLayout.onSlideAnimationUpdate(false, left, top, animation) }
                                    addListener(bounceEndListener)
                                }.start()
                            }
                        }, 500L)
                    }
                }
            }

            override fun onPanelOpened(view: View) {
                if (ensureView()) {
                    mAdherenceCalendarPagerAdapter?.apply { refresh(mAdherenceCalendarViewPager.currentItem) }
                }
            }

            override fun onPanelSlide(view: View, slideOffset: Float) {
                if (ensureView()) {
                    // Negative offsets are clamped to 0. The value is stored on the adapter and
                    // also pushed to the current calendar.
                    val intermediateOffset = Math.max(mOverlappingPaneLayout.intermediateSlideOffset, 0f)
                    mAdherenceCalendarPagerAdapter.mExpanded = intermediateOffset
                    mAdherenceCalendarPagerAdapter.mCurrentAdherenceCalendar?.let {
                        it.mAdherenceCalendar.setExpanded(intermediateOffset)
                    }
                }
            }

        })

        // Requests a sync for the current person each time the view is created.
        UiUtils.sync(context, ModuleUri.getPersonId(uri), 24, 34)

        //Analytics
        val analyticsProperties = JSONObject()
        Analytics.getInstance().put(analyticsProperties, "View", "Schedule")
        Analytics.getInstance().trackModuleViewed("Medication", ModuleUri.isEveryone(uri), analyticsProperties)

        return rootView
    }

    override fun onCurrentPersonLoaded(person: Person?) {
        // person must be non-null on the first load, or the !! throws.
        mDateTimeZone = mDateTimeZone ?: DateTimeZone.forID(person!!.settings.timeZone)
        mToday = DateTime.now(mDateTimeZone)
        if (mSelectedDate == null) {
            // On a first load without a date, today is selected, and mToday becomes the same
            // instance.
            notifyParentOfDateChange(DateTime.now(mDateTimeZone))
            mToday = mSelectedDate
        }

        // Adapters are attached only while the pager has none, so later person loads on the same
        // view change nothing here.
        if (mFragmentViewPager.adapter == null) {
            mWeekDayFragmentPagerAdapter.apply {
                // Makes day position 1000 the selected date.
                mMiddleDate = this@AdherenceFragment.mSelectedDate
                mFragmentViewPager.adapter = this
                mFragmentViewPager.addOnPageChangeListener(mWeekDayFragmentPageChangeListener)
                mFragmentViewPager.setCurrentItem(getPosition(this@AdherenceFragment.mSelectedDate!!), false)
            }
        }

        if (mAdherenceCalendarViewPager.adapter == null) {
            mAdherenceCalendarPagerAdapter.apply {
                mSelectedDate = this@AdherenceFragment.mSelectedDate
                mAdherenceCalendarViewPager.adapter = this
                // The listener is added after currentItem is set, so jumping to the middle page
                // does not count as a calendar move and leaves the delta at 0.
                this@AdherenceFragment.mCurrentCalendarPosition = 500
                mAdherenceCalendarPagerAdapter.mSelectedDate = this@AdherenceFragment.mSelectedDate
                mAdherenceCalendarViewPager.currentItem = 500
                mAdherenceCalendarViewPager.addOnPageChangeListener(mAdherenceCalendarPageChangeListener)
                // First sync for the selected month.
                syncAdherence(this@AdherenceFragment.mSelectedDate!!)
                // After 1 s, the counter before incrementing decides the intro: 0, 1 and 2 arm the
                // bounce, and 2 also arms the side hints. Opening the pane leads to the bounce
                // only when onPanelIntermediate runs.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (ensureView()) {
                        val viewedCount = mSettings.mPreferences.getInt("scheduledViewed", 0)
                        if (viewedCount < 3) {
                            mBounce = true
                        }
                        mSettings.mPreferences.edit()
                            .putInt("scheduledViewed", mSettings.mPreferences.getInt("scheduledViewed", 0) + 1)
                            .apply()
                        if (viewedCount == 2) {
                            mShowSideHints = true
                        }
                        mOverlappingPaneLayout.openPane(true)
                    }
                }, 1000L)
            }
        }
    }

    override fun onDateClicked(dateTime: DateTime) {
        // A date clicked in the calendar becomes the selection, the day pager jumps to it, and a
        // fully open month view closes.
        notifyParentOfDateChange(dateTime)
        mFragmentViewPager.setCurrentItem(mWeekDayFragmentPagerAdapter.getPosition(mSelectedDate!!), false)

        if (mOverlappingPaneLayout.isFullyOpen) {
            mOverlappingPaneLayout.closePane(true)
        }
    }

    override fun onDestroyView() {
        mFragmentViewPager.removeOnPageChangeListener(mWeekDayFragmentPageChangeListener)
        mAdherenceCalendarViewPager.removeOnPageChangeListener(mAdherenceCalendarPageChangeListener)
        // Iterates over a copy of the accumulated properties, reporting each as an edit and then
        // all of them as one feature use when any exist.
        val adherenceAnalyticsProperties = ArrayList(mAdherenceAnalyticsProperties)
        adherenceAnalyticsProperties.forEach {
            AdherenceInteraction.trackItemEdited(it, "Schedule")
        }
        if (!adherenceAnalyticsProperties.isEmpty()) {
            AdherenceInteraction.trackFeatureUsed(adherenceAnalyticsProperties, "Schedule")
        }
        // Runs the exit sync task under its loader id before the view is torn down.
        Content.get().edit().perform(ADHERENCE_EXIT_SYNC_TASK_ID.toLong(), mAdherenceSyncTask, null)
        super.onDestroyView()
    }

    override fun getNonScrollableEventListener(): NonScrollableEventListener {
        return mOverlappingPaneLayout
    }

    /**
     * The calendar reports its height; the pager is resized to match, and the pane's intermediate
     * pinned offset is set to y.
     */
    override fun onHeightChanged(y: Int, d: Int, height: Int) {
        if (ensureView()) {
            mAdherenceCalendarViewPager.layoutParams.apply {
                this.height = height
            }.also {
                mAdherenceCalendarViewPager.layoutParams = it
            }
            mOverlappingPaneLayout.setIntermediatePinnedOffset(y)
        }
    }

    override fun onModuleActionAsked(targetUri: Uri) {
        mCallback.onModuleActionAsked(targetUri)
    }

    /**
     * Stores the date and sends the parent a subtitle. Dates in the current year use
     * DateUtils.MMMM_d_FORMAT, and other dates use formatMMMMdyyyy. Today, tomorrow and yesterday
     * then get a prefix string, with the day difference measured from the start of each day in the
     * date's own zone.
     */
    fun notifyParentOfDateChange(selectedDate: DateTime) {
        mSelectedDate = selectedDate

        val resources = resources

        var currentDateString = if (DateUtils.isThisYear(selectedDate)) {
            selectedDate.toLocalDate().toString(DateUtils.MMMM_d_FORMAT)
        } else {
            DateUtils.formatMMMMdyyyy(selectedDate.toLocalDate())
        }
        currentDateString = if (DateUtils.isToday(selectedDate)) {
            resources.getString(R.string.module_adherence_day_today_prefix, currentDateString)
        } else if (Days.daysBetween(DateTime.now(selectedDate.zone).withTimeAtStartOfDay(), selectedDate.withTimeAtStartOfDay()).days == 1) {
            resources.getString(R.string.module_adherence_day_tomorrow_prefix, currentDateString)
        } else if (Days.daysBetween(DateTime.now(selectedDate.zone).withTimeAtStartOfDay(), selectedDate.withTimeAtStartOfDay()).days == -1) {
            resources.getString(R.string.module_adherence_day_yesterday_prefix, currentDateString)
        } else {
            currentDateString
        }

        mCallback.onModuleActionAsked(ModuleUri
            .perform("module")
            .withParcelableArgument("module_params", MedicationRootInternalAction.builder()
                .type(1)
                .subTitle(currentDateString).build()
            )
            .forPerson(uri)
            .build()
        )
    }

    /**
     * selectedDate is not used; every list is appended whole.
     */
    override fun onUpdateAdherenceAnalyticsProperties(selectedDate: LocalDate, adherenceAnalyticsPropertiesList: List<AdherenceAnalyticsProperties>) {
        mAdherenceAnalyticsProperties.addAll(adherenceAnalyticsPropertiesList)
    }

    override fun onBackButtonPressed(): Boolean {
        // Delegates back handling to the current day page, and returns false when there is none.
        return mWeekDayFragmentPagerAdapter.mCurrentFragment?.onBackButtonPressed()
            ?: false
    }

    /**
     * Requests data from one week before the first day of the date's month to one week after the
     * last day. For a 30-day month, that covers day 1 minus 7 days through day 30 plus 7 days.
     */
    fun syncAdherence(selectedDate: DateTime) {
        val isResetAdherenceSyncPeriod = AdherenceSyncQuery.shouldResetAdherenceSyncPeriod
        val startDay: DateTime = DateUtils.getFirstDayOfMonth(selectedDate).withFieldAdded(DurationFieldType.weeks(), -1)
        val endDay: DateTime = DateUtils.getLastDayOfMonth(selectedDate).withFieldAdded(DurationFieldType.weeks(), 1)
        val encodedQuery = DateRangeQuery.create(startDay.toString(DateUtils.Y_M_D_FORMAT), endDay.toString(DateUtils.Y_M_D_FORMAT)).serialize()
        // A global reset flag forces every range to be requested again, and is cleared here after
        // being read.
        if (isResetAdherenceSyncPeriod) {
            mSyncedArguments.clear()
            AdherenceSyncQuery.shouldResetAdherenceSyncPeriod = false
        }
        // Each serialized range is requested once until the next reset.
        if (mSyncedArguments.contains(encodedQuery)) {
            return
        }

        UiUtils.sync(baseActivity, ModuleUri.getPersonId(uri), 24, SyncParameters.Argument(24, encodedQuery))
        mSyncedArguments.add(encodedQuery)
    }

}
