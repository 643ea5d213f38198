/*
 * Shows one tracker's recorded samples for one person: a chart header above a sample list.
 * onCreate resolves the viewer Parameters (from the URI or defaults), looks up the Tracker, logs
 * analytics and builds the Sample query. onCreateView then creates the list delegate and presenter
 * and routes presenter states into onViewStateReceived. That method turns a SamplesLoaded state
 * into a ChartDataReady state and pushes it back to the same presenter, so data flows presenter →
 * fragment → presenter. onCreate must run first, because the header item and the graphing code
 * read mTracker and mParameters.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri
import butterknife.BindView
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.amalia.AmaliaBackPressInterceptor
import com.evvinex.caredroid.amalia.AmaliaModuleCallback
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.components.ComponentFloatingActionButton
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackerGraphingUtils
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.modules.tracking.list.TrackerItemViewState
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer
import com.evvinex.caredroid.careapp.ui.view.scrollable.RecyclerViewScrollableContainer
import com.evvinex.caredroid.utils.DateUtils
import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.QueryBuilder
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R
import java.sql.SQLException
import org.joda.time.DateTime
import org.json.JSONObject

open class TrackerViewerFragment : BaseFragment(), ModuleCallback, Toolbar.OnMenuItemClickListener {

    companion object {
        @JvmField val TAG = TrackerViewerFragment::class.java.simpleName
        /**
         * Key under which an optional Parameters parcelable is read from the URI arguments; when
         * it is absent, onCreate builds defaults.
         */
        @JvmField val PARAMETERS = Authorities.createKeyConst(TAG, "viewerParameters")

        @JvmStatic
        fun newInstance(uri: Uri): TrackerViewerFragment {
            val result = TrackerViewerFragment()
            BaseFragment.setupInstance(result, uri, false)
            return result
        }
    }

    @BindView(R.id.module_tracking_viewer_add_button) lateinit var mAddButton: ComponentFloatingActionButton
    @JvmField var mContentView: View? = null
    lateinit var mListDelegate: TrackerViewerListViewDelegate
    lateinit var mListPresenter: TrackerViewerListPresenter
    @BindView(R.id.module_tracking_viewer_list) lateinit var mListView: RecyclerView
    lateinit var mParameters: Parameters
    lateinit var mQuery: QueryBuilder<Sample, Long>
    lateinit var mPreparedQuery: PreparedQuery<Sample>
    @BindView(R.id.module_tracking_viewer_toolbar) lateinit var mToolbar: Toolbar
    lateinit var mTracker: Tracker
    @JvmField val mRecyclerViewScrollableContainer = RecyclerViewScrollableContainer()
    /**
     * Starts as the fallback so the field is never null; onCreate replaces it with the parent
     * fragment when the parent implements ModuleCallback.
     */
    @JvmField var mCallback: ModuleCallback = ModuleCallback.Fallback.INSTANCE
    /**
     * Makes the initial tab, end date and default period get applied once per onCreate, so later
     * reloads keep whatever the user chose since.
     */
    @JvmField var mFirstGraphDraw = true
    /**
     * Copied into TrackerGraphingUtils.firstTimeStamp on every load; starts at 0.
     */
    @JvmField var mFirstTimestamp = 0L

    init {
        Handler(Looper.getMainLooper())
    }

    override fun getLayoutId(): Int = R.layout.fragment_module_tracking_viewer

    /**
     * Sends a cancelled edit-close action to the tracking module for the same person, carrying the
     * module result uri taken from this fragment's uri. Back presses and the toolbar navigation
     * icon both end up here.
     */
    fun closeViewer() {
        val moduleUri = ModuleUri.performActionEditCloseCancelled()
        moduleUri.withModuleResultUri(ModuleUri.getModuleResultUri(uri))
        mCallback.onModuleActionAsked(moduleUri.forPerson(uri).on("tracking").build())
    }

    override fun getScrollableContainer(): BaseScrollableContainer<*, *> = mRecyclerViewScrollableContainer

    /**
     * The tracker type is the uri's entity id string. It drives the registry lookup, the sample
     * query filter and the print action, so an override changes all three.
     */
    open fun getTrackerType(): String = ModuleUri.getEntityIdString(uri)

    /**
     * Returning true consumes the back press, so closing goes through the module callback instead
     * of the default handling.
     */
    override fun onBackButtonPressed(): Boolean {
        closeViewer()
        return true
    }

    /**
     * Asks the presenter to load again so a fresh SamplesLoaded can rebuild the chart. It needs
     * onCreateView to have run, because mListPresenter is lateinit.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mListPresenter.loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A safe cast result of null means no parameters were passed; the defaults below then
        // allow touch, animation and analytics.
        var parameters = ModuleUri.getParcelableArguments(uri, PARAMETERS) as Parameters?
        if (parameters == null) {
            parameters = Parameters().apply {
                mGraphBackgroundColor = ContextCompat.getColor(requireContext(),
                        R.color.color_background)
                // Long.MAX_VALUE stands for "no limit" and is tested again before the query limit
                // is applied.
                mMaxPreviewMeasurementsCount = Long.MAX_VALUE
                mAnimate = true
                mAnalytics = true
                mGraphDisallowTouch = false
            }
        }

        mParameters = parameters
        mCallback = parentFragment as? ModuleCallback ?: ModuleCallback.Fallback.INSTANCE

        setHasOptionsMenu(true)

        // The !! throws when the registry has no tracker for this type, so the viewer cannot open
        // for an unknown type.
        mTracker = TrackingRegistry.getInstance().getTracker(getTrackerType())!!

        if (mParameters.mAnalytics) {
            val data = JSONObject()
            Analytics.getInstance().put(data, "Tracker code", mTracker.mAnalyticsCode)
            Analytics.getInstance().put(data, "Source", ModuleUri.getSource(uri))
            Analytics.getInstance().trackModuleEvent("Item viewed", "Tracking", data)
        }

        mFirstGraphDraw = true
        try {
            mQuery = Content.get().getSyncableDao(Sample::class.java, false).queryBuilder()
            // Rows must belong to this person, have this tracker type and not be marked deleted.
            mQuery.where().eq("person_local_id", ModuleUri.getPersonId(uri)).and().eq("type", getTrackerType()).and()
                    .eq("is_deleted", false)
            // Descending millis, so rows come newest first; with a preview limit, e.g. 5, only the
            // five latest samples are kept.
            mQuery.orderBy("millis", false)
            if (mParameters.mMaxPreviewMeasurementsCount != java.lang.Long.MAX_VALUE) {
                mQuery.limit(mParameters.mMaxPreviewMeasurementsCount)
            }
            // The statement is prepared before selectColumns, so it keeps all columns; only mQuery
            // itself is narrowed to _id afterwards.
            mPreparedQuery = mQuery.prepare()
            mQuery.selectColumns("_id")
        } catch (e: SQLException) {
            // A SQLException is rethrown unchecked, so a failed query setup crashes fragment
            // creation rather than showing an empty viewer.
            throw RuntimeException(e)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mContentView = super.onCreateView(inflater, container, savedInstanceState)
        // Typed as Any so the interface checks below compile. A delegate that is an
        // AmaliaModuleCallback receives the closest module callback and uri, and one that
        // intercepts back presses is cached. Only then is it cast back.
        val delegate: Any = TrackerViewerListViewDelegate(viewLifecycleOwner, mContentView!!)
        if (delegate is AmaliaModuleCallback) {
            delegate.moduleCallback = this.findClosestModuleCallback()
            delegate.uri = this.findUri()
        }
        if (delegate is AmaliaBackPressInterceptor) {
            backPressInterceptorsCache.add(delegate)
        }
        mListDelegate = delegate as TrackerViewerListViewDelegate

        mListPresenter = trackersViewerListPresenter().value
        mListPresenter.bind(mListDelegate)
        // Every state the presenter emits is passed to onViewStateReceived, which may push a
        // derived state back into the same presenter.
        mListPresenter.propagateStatesTo { onViewStateReceived(it) }

        // The header is cleared first so a re-created view holds exactly one chart item.
        mListDelegate.headerAdapter.clear()
        val item = TrackerViewerListChartItem(mTracker, viewLifecycleOwner, mListPresenter, mParameters, mCallback)
        mListDelegate.headerAdapter.add(item)

        mToolbar!!.inflateMenu(R.menu.toolbar_tracking_reminders_menu)
        mToolbar!!.setOnMenuItemClickListener(this)
        // The navigation icon closes the viewer the same way the back button does.
        mToolbar!!.setNavigationOnClickListener { v -> closeViewer() }

        // The scrollable container must point at the list of the current view, because each
        // onCreateView creates a new one.
        mRecyclerViewScrollableContainer.mScrollableView = mListView
        return mContentView
    }

    /**
     * The samples list presenter, kept in this fragment's view model store; a new one gets the
     * fragment's uri before it is initialized.
     */
    private fun trackersViewerListPresenter(): Lazy<TrackerViewerListPresenter> = lazyOf(
            TrackersViewerListPresenterProvider(TrackersViewerListPresenterInitializer(this), this, this, arguments)
                    .invoke() as TrackerViewerListPresenter)

    /**
     * Only the print item is handled: it opens the tracking_print module modally for this person
     * and tracker type. Any other item returns false so other handlers can take it.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_tracking_print -> {
                val moduleUri = ModuleUri.performActionView()
                moduleUri.modal()
                mCallback.onModuleActionAsked(
                        moduleUri.forPerson(uri).on("tracking_print").withId(getTrackerType()).build()
                )
                return true
            }
        }
        return false
    }

    /**
     * Child module requests are forwarded unchanged to this fragment's own callback.
     */
    override fun onModuleActionAsked(uri: Uri) {
        mCallback.onModuleActionAsked(uri)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mToolbar!!.setTitle(mTracker!!.mNameResId)

        sync(Integer.valueOf(37))
    }

    /**
     * Only SamplesLoaded is handled; every other state is ignored here.
     */
    open fun onViewStateReceived(state: ViewState) {
        if (state is TrackerViewerListViewState.SamplesLoaded) {

            val samples = state.samples
            val reminders = state.sampleReminders
            val trackerSettings = state.trackerSettings
            // A new graphing helper is built for each load. The first timestamp and the
            // presenter's current measurement type are set on it before the graph info and line
            // data are computed from it.
            val utils = TrackerGraphingUtils(mParameters, mTracker, samples, trackerSettings, requireContext())
            utils.firstTimeStamp = mFirstTimestamp
            val measurementType = mListPresenter.currentMeasurementType
            utils.requestedMeasurementType = measurementType
            val info = utils.prepareGraphInfo()
            val lineData = utils.produceLineData()
            // The !! throws if the presenter has no current measurement type. The last flag is
            // true only when at least one sample was loaded.
            val dataLoadedViewState = TrackerItemViewState.ChartDataReady(mTracker, samples,
                    reminders, trackerSettings, lineData, mParameters, measurementType!!, true, !samples.isEmpty()
            ) { chartTabLayout, chartView, chartContainer, fullGraph ->
                val visibility = if (fullGraph) View.GONE else View.VISIBLE
                // The chart calls this block with its views. Full-graph mode hides the toolbar and
                // the add button and tells the delegate; leaving that mode shows them again.
                mToolbar!!.visibility = visibility
                mListDelegate!!.fullGraphView = fullGraph
                if (visibility == View.VISIBLE) {
                    mAddButton!!.show(null)
                } else {
                    mAddButton!!.hide(null)
                }

                // Runs only on the first draw, and only if the graph info reports enough entries.
                if (info.hasEnoughEntries && mFirstGraphDraw) {
                    val interestingIndex = utils.selectedMeasurementTypeIndex
                    val tab = chartTabLayout.getTabAt(interestingIndex)
                    tab?.select()
                    mFirstGraphDraw = false

                    // The first sample sets the chart's end date, moved to the end of its day; a
                    // sample at 14:30 gives an end at that day's close.
                    val sampleEnd = samples[0] as Sample
                    chartView.endDate = DateUtils.getDateTimeAtEndOfDay(DateTime(sampleEnd.millis))
                    // The default period's resource id is also the id of its radio button in the
                    // chart container, so checking that button selects the default range.
                    val prefered = mTracker.mInfoProvider.getDefaultTimePeriod().mResId
                    val button = chartContainer.findViewById<RadioButton>(prefered)
                    button.isChecked = true
                }
            }

            // The chart-ready state goes back through the presenter rather than straight to the
            // view.
            mListPresenter.pushState(dataLoadedViewState)
        }
    }
}
