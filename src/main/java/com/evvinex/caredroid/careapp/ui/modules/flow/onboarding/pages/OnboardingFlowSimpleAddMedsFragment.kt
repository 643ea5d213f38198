/*
 * An onboarding flow page where the user enters a list of medications, held by the presenter as
 * SimpleAddMed entries. onCreate reads any entries kept in the saved-instance bundle, and
 * onViewCreated loads them into the presenter before binding it to a new view delegate.
 * Add-medication events from the delegate go to onboarding analytics, and a Next navigation from
 * the presenter exits the whole onboarding flow. Both the next action and state saving copy each
 * view item's on-screen values into its model first, so typed text is not lost.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import com.evvinex.caredroid.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.model.SimpleAddMed
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowNavigation
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.simpleaddmeds.SimpleAddMedPresenter
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.simpleaddmeds.SimpleAddMedViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.simpleaddmeds.SimpleAddMedViewEvent
import com.evvinex.caredroid.careapp.ui.utils.KeyboardVisibilityListener
import com.talmetec.amalia.core.ListViewState
import com.walmart.caredroid.R

import java.util.Arrays

class OnboardingFlowSimpleAddMedsFragment : BaseOnboardingFlowPageFragment() {

    companion object {
        @JvmStatic
        fun newInstance(uri: Uri): OnboardingFlowSimpleAddMedsFragment {
            return OnboardingFlowSimpleAddMedsFragment().apply {
                BaseFragment.setupInstance(this, uri, false)
            }
        }
    }

    lateinit var viewDelegate: SimpleAddMedViewDelegate

    private val presenter by presenterProviderExt<SimpleAddMedPresenter>()
    /**
     * Set in onCreate and read in onViewCreated, so onCreate must run first; it holds an empty
     * array when nothing was saved.
     */
    lateinit var savedStateSimpleAddMeds: Array<Parcelable>

    override fun getLayoutId() = R.layout.fragment_module_onboarding_flow_simple_add_meds

    override val analyticsPageName: String get() = "Simple add med"

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        return super.getFlowPageUiConfig().apply {
            lockLeft = true
            lockRight = true
            hideToolbar = false
            toolbarText = R.string.module_onboarding_flow_track_medications_list_toolbar_title
            hideBottomButtons = true
            nextButtonResId = R.string.done
            toolbarActionButtonTextResId = R.string.done
            toolbarActionButtonVisible = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On first creation the bundle is null, so this yields an empty array and the restore
        // branch in onViewCreated is skipped.
        savedStateSimpleAddMeds = savedInstanceState?.getParcelableArray(BUNDLE_KEY_SIMPLE_ADD_MEDS) ?: emptyArray()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flow page UI is refreshed on every keyboard show or hide, and the listener is tied
        // to the view's lifecycle.
        KeyboardVisibilityListener(requireActivity(), viewLifecycleOwner) {
            refreshFlowPageUi()
        }

        viewDelegate = SimpleAddMedViewDelegate(
                lifecycleOwner = viewLifecycleOwner,
                rootView = view,
                listView = R.id.module_onboarding_flow_simple_add_meds_list
        ).apply {
            propagateEventsTo {
                when (it) {
                    is SimpleAddMedViewEvent.AddMedication -> mOnboardingFlowCallback.trackOnboardingScreenInteraction(
                            analyticsPageName,
                            "Add med"
                    )
                }
            }
        }

        presenter.apply {
            if (savedStateSimpleAddMeds.isNotEmpty()) {
                // The bundle returns Parcelable[]; copying into a SimpleAddMed[] gives typed
                // elements, and any element of another type would throw ArrayStoreException.
                val savedData = Arrays.copyOf(
                        savedStateSimpleAddMeds,
                        savedStateSimpleAddMeds.size,
                        Array<SimpleAddMed>::class.java
                )
                // Clearing first makes the restored entries replace the presenter's list rather
                // than append to it; the state receives a separate copy of that list.
                data.clear()
                data.addAll(savedData)
                pushState(ListViewState.DataLoaded(data.toMutableList()))
            }

            bind(viewDelegate)

            flowNavigationLiveData.observe(this@OnboardingFlowSimpleAddMedsFragment.viewLifecycleOwner) {
                // A null navigation value would throw here; only Next is handled.
                if (it!! is FlowNavigation.Next) {
                    mOnboardingFlowCallback.exitFlow()
                }
            }
        }
    }

    override fun onNextPageAsked() {
        mOnboardingFlowCallback.trackOnboardingScreenInteraction(analyticsPageName, "Next")
        // The view items' values are synced into their models before NextPage is pushed, so the
        // presenter sees the latest edits.
        viewDelegate.viewItems.forEach { it.updateDataFromView() }
        viewDelegate.pushEvent(SimpleAddMedViewEvent.NextPage)
    }

    override fun onPreviousPageAsked() {
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_track_medications)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Each item's fields are synced before its medication is taken, and the array is stored
        // under the key that onCreate reads.
        val simpleAddMeds = viewDelegate.medViewItem.map {
            it.updateDataFromView()
            it.medication
        }
        outState.putParcelableArray(BUNDLE_KEY_SIMPLE_ADD_MEDS, simpleAddMeds.toTypedArray())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/**
 * Shared by onSaveInstanceState and onCreate; the two must use the same key for restore to work.
 */
private const val BUNDLE_KEY_SIMPLE_ADD_MEDS = "simple_add_meds_bundle"
