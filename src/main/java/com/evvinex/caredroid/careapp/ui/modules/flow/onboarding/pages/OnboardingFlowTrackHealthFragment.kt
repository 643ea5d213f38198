/*
 * Shows a list of commonly used health trackers as checkboxes and saves the chosen ones as
 * favorites of the current person. One selection map, keyed by tracker type name, is shared by the
 * fragment and its nested Adapter. A checkbox toggle writes into that map and is then forwarded to
 * the fragment, which rebuilds its UI config so that next and done are only available while at
 * least one tracker is selected. The map is created or restored in onCreate, filled in
 * onCreateView and serialized in onSaveInstanceState. The page also watches Sample content from
 * onActivityCreated until onDestroyView, and the first change reported for its observer id locks
 * the page, which hides the previous button and ignores back presses. onNextPageAsked writes each
 * choice into the person's favorite set, notifies listeners once and moves to the next page.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ListView

import butterknife.BindView

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentObserver
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.walmart.caredroid.R

import app.helpers.AppHelper

import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.UUID

/**
 * Onboarding page letting the screen owner pick the health trackers to follow.
 */
class OnboardingFlowTrackHealthFragment : BaseOnboardingFlowPageFragment(), CompoundButton.OnCheckedChangeListener, ContentObserver {

    @BindView(R.id.fragment_module_onboarding_flow_track_health_list)
    lateinit var mTrackersList: ListView
    /**
     * Maps tracker type name to whether it is checked; the Adapter gets this same instance and
     * writes into it.
     */
    lateinit var mTrackersSelection: HashMap<String, Boolean>
    /**
     * Set to true only in onContentChanged and never set back to false in this class.
     */
    var mLocked: Boolean = false
    var mSampleObserverId: Int = Authorities.createLoaderId(TAG, UUID.randomUUID().toString())
    lateinit var mSettings: TrackingLocalSettings

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        val config = super.getFlowPageUiConfig()
        config.pagerBarVisible = true
        config.lockLeft = true
        config.lockRight = true
        config.hideBottomButtons = true
        config.hideToolbar = false
        config.toolbarText = R.string.module_onboarding_flow_track_health_toolbar_title
        // Once locked, the user can no longer leave this page backwards.
        config.prevButtonVisible = !mLocked
        // Only enabled if at least one tracker is selected
        config.nextButtonEnabled = selectedTrackersCount > 0
        // For example, with nothing checked the next button is disabled and the done action is
        // hidden; one check turns on both.
        config.toolbarActionButtonVisible = selectedTrackersCount > 0
        config.toolbarActionButtonTextResId = R.string.done
        return config
    }

    /**
     * @return the number of selected trackers
     */
    val selectedTrackersCount: Int
        get() {
            // Counts true values, e.g. {a=true, b=false, c=true} gives 2.
            var count = 0
            val selection = mTrackersSelection.entries
            for (entry in selection) {
                if (entry.value) {
                    count++
                }
            }
            return count
        }

    override val analyticsPageName: String get() = "Tracking picker"

    override fun getLayoutId(): Int = R.layout.fragment_module_onboarding_flow_track_health

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mUriLoader.start()
        val sampleDao = Content.get().getSyncableDao(Sample::class.java, false)
        // The id is passed as a Long and compared with the same value in onContentChanged.
        sampleDao.registerContentObserver(mSampleObserverId.toLong(), this)
    }

    /**
     * Returns true whether locked or not; when locked the press does nothing.
     */
    override fun onBackButtonPressed(): Boolean {
        if (!mLocked) {
            onPreviousPageAsked()
        }
        return true
    }

    /**
     * The Adapter has already stored the new state in the shared map, so the rebuilt config sees
     * the updated count.
     */
    override fun onCheckedChanged(view: CompoundButton, state: Boolean) {
        // Only enabled when at least one tracker is selected
        refreshFlowPageUi()
    }

    override fun onContentChanged(observerId: Long) {
        // Other observers' ids are ignored, so only Sample changes meant for this page lock it.
        if (observerId == mSampleObserverId.toLong()) {
            mLocked = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Reads back the map stored by onSaveInstanceState, so checks survive recreation.
            mTrackersSelection = savedInstanceState.getSerializable(KEY_TRACKERS_SELECTION) as HashMap<String, Boolean>
        } else {
            mTrackersSelection = HashMap<String, Boolean>()
        }
        mSampleObserverId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString())
        // The cast throws ClassCastException if the tracking settings are of any other type.
        mSettings = AppHelper.moduleSettingsFor("tracking") as TrackingLocalSettings
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Always call!
        val rootView = super.onCreateView(inflater, container, savedInstanceState)

        // Fill model & adapt with selection
        val names = TrackingRegistry.getInstance().getCommonlyUsedTrackersType()
        // Prepopulate selection if empty, switches to false by default
        if (mTrackersSelection.isEmpty()) {
            // Filled only when empty, so a restored selection keeps its values and every listed
            // tracker starts unchecked otherwise.
            for (name in names) {
                mTrackersSelection[name] = false
            }
        }

        // The same map instance is handed over, so toggles in the list show up directly in
        // mTrackersSelection.
        mTrackersList!!.adapter = Adapter(requireContext(), names, mTrackersSelection, this)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val sampleDao = Content.get().getSyncableDao(Sample::class.java, false)
        // Unregisters with the id used for registration in onActivityCreated.
        sampleDao.unregisterContentObserver(mSampleObserverId.toLong())
    }

    override fun onNextPageAsked() {
        mOnboardingFlowCallback.trackOnboardingScreenInteraction(analyticsPageName, "Next")
        // Update favorite trackers of the person
        for ((name, selected) in mTrackersSelection.entries) {
            // For each entry the current favorites are read, the name is added or removed, and the
            // set is written back under "favorite." plus the localId; e.g. saved {a} with a=false
            // and b=true ends as {b}, while trackers not in the map keep their state.
            val localId = mOnboardingFlowCallback.getPerson().localId
            // Read currently saved trackers
            val favoriteModules = mSettings.getFavoriteModules(localId)
            if (selected) {
                favoriteModules.add(name)
            } else {
                favoriteModules.remove(name)
            }
            mSettings.putStringSet("favorite." + localId, favoriteModules)
        }
        // Sent once, after every entry has been written.
        mSettings!!.notifyChanges("favoritesChanged")
        // And continue...
        mFlowInteractionCallback.nextPage()
    }

    override fun onPreviousPageAsked() {
        // Goes to the preferences page by id rather than relying on the pager's previous page.
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_preferences)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under KEY_TRACKERS_SELECTION, the key onCreate reads back.
        outState.putSerializable(KEY_TRACKERS_SELECTION, mTrackersSelection)
    }

    /**
     * Renders one checkbox per tracker name and records toggles in the shared map. It holds the
     * fragment's listener through a WeakReference, so the adapter does not keep the fragment from
     * being collected.
     */
    class Adapter(context: Context, elements: List<String>, val mTrackersSelection: MutableMap<String, Boolean>, listener: CompoundButton.OnCheckedChangeListener) : BaseArrayAdapter<Any>(context), CompoundButton.OnCheckedChangeListener {
        val mListenerRef: WeakReference<CompoundButton.OnCheckedChangeListener>

        init {
            mListenerRef = WeakReference(listener)
            updateCollection(elements)
        }

        override fun getView(data: Any, convertView: View?, parent: ViewGroup?): View {
            var rowView = convertView
            val item = data as String
            // Create row view
            if (rowView == null) {
                // Inflates a row only when no recycled view is given.
                rowView = mInflater.inflate(R.layout.list_item_onboarding_track_health, parent, false)
            }
            // Update content
            val checkBox = rowView!!.findViewById<View>(R.id.list_item_onboarding_track_health_checkbox) as CheckBox
            // Looks up the tracker by name to get its label resource; a name missing from the
            // registry fails on the next line.
            val tracker = TrackingRegistry.getInstance().mTrackers[item]
            // Label
            checkBox.setText(tracker!!.mNameResId)
            // Setup & listener
            checkBox.tag = item
            checkBox.isChecked = mTrackersSelection[item]!!
            checkBox.setOnCheckedChangeListener(this)
            return rowView
        }

        override fun onCheckedChanged(view: CompoundButton, state: Boolean) {
            // The tracker name comes from the tag set in getView.
            mTrackersSelection[view.tag.toString()] = state
            // Forward
            val listener = mListenerRef.get()
            // Forwards only while the fragment is still referenced.
            listener?.onCheckedChanged(view, state)
        }
    }


    companion object {

        @JvmField
        val TAG = OnboardingFlowTrackHealthFragment::class.java!!.getCanonicalName()
        @JvmField
        val KEY_TRACKERS_SELECTION = Authorities.createStateConst(TAG, "trackerSelection")

        @JvmStatic
        fun newInstance(launchIntentData: Uri): OnboardingFlowTrackHealthFragment {
            val fragment = OnboardingFlowTrackHealthFragment()
            BaseFragment.setupInstance(fragment, launchIntentData, false)
            return fragment
        }
    }
}
