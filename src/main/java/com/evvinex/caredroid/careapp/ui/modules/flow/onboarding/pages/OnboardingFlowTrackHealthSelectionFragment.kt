/*
 * Shows the onboarding page that lists a person's favorite trackers, ordered by that person's
 * saved tracker ordering. The fragment reads favorites and ordering from the tracking module
 * settings and builds a sorted list of tracker types. It hands that list to a presenter, which is
 * bound to the recycler view delegate. A loader over the person's non-deleted samples triggers a
 * rebuild each time it finishes, and a settings callback for "favoritesChanged" rebuilds the list
 * and restarts that loader. The samples query is prepared in onViewCreated before initLoader,
 * because onCreateLoader reads it.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.helpers.AppHelper
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.amalia.JavaPresenterProviderExt
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.loader.LoaderResult
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.j256.ormlite.stmt.PreparedQuery
import com.walmart.caredroid.R
import java.sql.SQLException

class OnboardingFlowTrackHealthSelectionFragment : BaseOnboardingFlowPageFragment(),
    LoaderManager.LoaderCallbacks<LoaderResult<*>>, ModuleLocalSettings.Callback {

    companion object {
        val TAG: String = OnboardingFlowTrackHealthSelectionFragment::class.java.canonicalName
        /**
         * One id is used for init, lookup, restart and destroy, so every call refers to the same
         * loader; it is derived from TAG and a fixed name.
         */
        val SAMPLE_LOADER_ID = Authorities.createLoaderId(TAG, "sampleLoaderId")

        @JvmStatic
        fun newInstance(uri: Uri): OnboardingFlowTrackHealthSelectionFragment {
            val instance = OnboardingFlowTrackHealthSelectionFragment()
            BaseFragment.setupInstance(instance, uri, false)

            return instance
        }
    }

    private lateinit var mPresenter: OnboardingFlowTrackHealthSelectionPresenter
    private lateinit var mViewDelegate: OnboardingFlowTrackHealthSelectionViewDelegate
    /**
     * Nullable because the settings lookup is cast with a nullable type, but onCreateView and
     * updateTrackersSelectionList dereference it with !!, so they expect the tracking settings to
     * be present.
     */
    private var mSettings: TrackingLocalSettings? = null
    /**
     * The same list instance is cleared and refilled on every rebuild and is then passed to the
     * presenter each time.
     */
    private val mTrackerTypes: MutableList<String> = ArrayList()
    /**
     * Assigned in onViewCreated just before initLoader, which is the only path here into
     * onCreateLoader, where it is read.
     */
    private lateinit var mSamplesQuery: PreparedQuery<Sample>

    override fun getLayoutId() = R.layout.fragment_module_onboarding_flow_track_health_selection

    //-------------------------------------------- FlowPageUiConfig ----------------------------------------------------

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        val config = super.getFlowPageUiConfig()

        // Only the right swipe is locked, and the bottom buttons give way to a toolbar action
        // labelled "done".
        config.apply {
            lockLeft = false
            lockRight = true
            hideBottomButtons = true

            toolbarActionButtonVisible = true
            toolbarActionButtonTextResId = R.string.done
            hideToolbar = false
            toolbarText = R.string.module_onboarding_flow_track_health_selection_toolbar_title
        }

        return config
    }

    //-------------------------------------------- Lifecycle ----------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mSettings = AppHelper.moduleSettingsFor("tracking") as TrackingLocalSettings?

        mPresenter = JavaPresenterProviderExt.provide(this) { OnboardingFlowTrackHealthSelectionPresenter() }
    }

    override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<LoaderResult<*>> {
        return if (id == SAMPLE_LOADER_ID) {
            // The cast is needed because the callbacks are declared over LoaderResult<*> while the
            // loader is built for Sample.
            OrmliteLoader.createLoader(
                activity,
                Sample::class.java,
                mSamplesQuery,
                SessionController.getInstance()
            ) as Loader<LoaderResult<*>>
        } else throw IllegalArgumentException("No loader for id $id") // the loader manager takes no null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // The callback is removed only in onDetach, so it can fire while no view exists. The list
        // is built here so the presenter has data before any loader result arrives.
        mSettings!!.registerCallback(this)

        updateTrackersSelectionList()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Destroying the loader with the view means the next onViewCreated's initLoader creates a
        // new loader from the newly prepared query instead of reusing the old one.
        LoaderManager.getInstance(this).destroyLoader(SAMPLE_LOADER_ID)
    }

    override fun onDetach() {
        mSettings?.unregisterCallback(this)

        super.onDetach()
    }

    override fun onLoadFinished(loader: Loader<LoaderResult<*>>, o: LoaderResult<*>?) {
        // The loaded result is never read. A finished load only triggers a rebuild, and only when
        // ensureView reports a view.
        if (loader.id == SAMPLE_LOADER_ID && ensureView()) {
            updateTrackersSelectionList()
        }
    }

    override fun onLoaderReset(loader: Loader<LoaderResult<*>>) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        mViewDelegate = OnboardingFlowTrackHealthSelectionViewDelegate(viewLifecycleOwner, view)
            .bindTo(this)

        mPresenter.bind(mViewDelegate)

        try {
            // Matches samples whose person_local_id is the onboarding person's localId and whose
            // is_deleted is false; an SQLException is rethrown unchecked.
            mSamplesQuery = Content.get()
                .getBaseDao(Sample::class.java)
                .queryBuilder()
                .where()
                .eq("person_local_id", mOnboardingFlowCallback.person.localId)
                .and()
                .eq("is_deleted", false)
                .prepare()
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }

        LoaderManager.getInstance(this).initLoader<LoaderResult<*>>(SAMPLE_LOADER_ID, null, this)
    }

    override fun onModuleLocalSettingsChanged(key: String) {
        // Any other settings key is ignored.
        if (TextUtils.equals(key, "favoritesChanged")) {
            updateTrackersSelectionList()

            val loader = LoaderManager.getInstance(this)
                .getLoader<LoaderResult<*>>(SAMPLE_LOADER_ID)

            // Only a loader that exists and is not reset is restarted, which means one started in
            // onViewCreated and not yet destroyed in onDestroyView.
            if (loader != null && !loader.isReset) {
                LoaderManager.getInstance(this).restartLoader(SAMPLE_LOADER_ID, null, this)
            }
        }
    }

    //-------------------------------------------- OnboardingFlowCallback ----------------------------------------------------

    override fun onNextPageAsked() {
        // Moving to the next page records the interaction and then exits the whole flow, because
        // no further page is navigated to.
        mOnboardingFlowCallback.trackOnboardingScreenInteraction(analyticsPageName, "Next")
        mOnboardingFlowCallback.exitFlow()
    }

    /**
     * Keeps the registry trackers whose mType is among the person's favorites, in registry order,
     * then sorts them by each type's position in the ordering's reverse mapping. For example, with
     * favorites {b, a} and a mapping a→0, b→1, the result is [a, b]. Types missing from the
     * mapping produce null lookups, and compareIntegers decides where they go. The stable sort
     * keeps registry order for equal positions.
     */
    fun updateTrackersSelectionList() {
        val person = mOnboardingFlowCallback.person
        val personLocalId = person.localId

        mTrackerTypes.clear()

        val trackerList = TrackingRegistry.getInstance().getAllTrackers()

        for (tracker in trackerList) {
            val type = tracker.mType
            if (mSettings!!.getFavoriteModules(personLocalId).contains(type)) {
                mTrackerTypes.add(type)
            }
        }

        val orderIndexMapping = mSettings!!.getOrdering(personLocalId).getReverseMapping()
        mTrackerTypes.sortWith({ t1, t2 ->
             TrackingLocalSettings.TrackerOrdering.compareIntegers(orderIndexMapping[t1], orderIndexMapping[t2])
        })

        mPresenter.updateSelectedTrackers(mTrackerTypes, personLocalId)

        // Runs after the presenter update so the page UI config is re-read against the new list.
        refreshFlowPageUi()
    }

    override val analyticsPageName: String get() {
        return "Tracking setup"
    }

}
