/*
 * Runs the onboarding page where medications are added by scanning, by typing, or by choosing a
 * reminder time to do it later. Companion helpers ask the module callback to open the medication
 * scanner or the short medication editor for the flow's person, with the source marked as
 * Onboarding. The page leaves itself in two ways: a change seen on the Medication DAO goes to the
 * "typed" page, and a successful medication scan event goes to the "scanned" page. Both set
 * mLocked first, which getFlowPageUiConfig and onBackButtonPressed read to block going back.
 * Choosing a reminder time schedules a one-shot reminder and exits the flow.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.amalia.JavaPresenterProviderExt
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.content.ContentObserver
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.base.CustomReminder
import com.evvinex.caredroid.careapp.service.notification.AlertManager
import com.evvinex.caredroid.careapp.service.notification.OneShotLocalAlertManager
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.common.RemindLaterDialogFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingFlowCallback
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders.TrackMedsReminder
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanFragment
import com.evvinex.caredroid.utils.DateUtils
import com.squareup.otto.Subscribe
import com.walmart.caredroid.R
import org.joda.time.DateTime
import org.joda.time.LocalTime
import java.util.HashMap

class OnboardingFlowTrackMedicationsFragment : BaseOnboardingFlowPageFragment(),
    ContentObserver, RemindLaterDialogFragment.Callback {

    companion object {
        val TAG: String = OnboardingFlowTrackMedicationsFragment::class.java.canonicalName
        /**
         * A loader id converted to Long so it can serve as the Medication DAO observer id. It is
         * registered in onActivityCreated and removed in onDestroyView.
         */
        val MEDICATIONS_OBSERVER_ID = Authorities.createLoaderId(TAG, "medications.observer.id").toLong()

        @JvmStatic
        fun newInstance(uri: Uri): OnboardingFlowTrackMedicationsFragment {
            val instance = OnboardingFlowTrackMedicationsFragment()
            BaseFragment.setupInstance(instance, uri, false)

            return instance
        }

        @JvmStatic
        fun scanMeds(moduleCallback: ModuleCallback, onboardingFlowCallback: OnboardingFlowCallback) {
            // Opens the medication scanner for the person in the "medications" module with
            // mNoPostScanMessage set in the scan parameters.
            moduleCallback.onModuleActionAsked(
                ModuleUri.performActionScanMedication().apply {
                    mBuilder.appendQueryParameter("source", "Onboarding")
                    withParcelableArgument(
                        MedicationScanFragment.KEY_PARAMETERS,
                        MedicationScanFragment.Parameters().apply { mNoPostScanMessage = true })
                }
                    .forPerson(onboardingFlowCallback.person.localId)
                    .on("medications")
                    .build()
            )
        }

        @JvmStatic
        fun typeMeds(moduleCallback: ModuleCallback, onboardingFlowCallback: OnboardingFlowCallback) {
            // Opens the medication add action for the person with mShortEditor set in the edit
            // parameters.
            moduleCallback.onModuleActionAsked(
                ModuleUri.performActionAdd().apply {
                    mBuilder.appendQueryParameter("source", "Onboarding")
                    withParcelableArgument(
                        MedicationEditFragment.KEY_PARAMETERS,
                        MedicationEditFragment.Parameters().apply { mShortEditor = true })
                }
                    .forPerson(onboardingFlowCallback.person.localId)
                    .on("medications")
                    .build()
            )
        }
    }

    /**
     * Set to true on a medication change or a successful scan and never cleared in this class.
     * While true, the left swipe is locked, the previous and toolbar back buttons are hidden, and
     * a back press does nothing.
     */
    private var mLocked = false
    /**
     * Starts as true and is overwritten from the presenter's ScanStatusLoaded state. It is a JVM
     * field so code elsewhere in the module can read it directly.
     */
    @JvmField internal var mScanActive = true

    override fun getLayoutId() = R.layout.fragment_module_onboarding_flow_track_medications

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Relies on mContent being set by the base fragment before onActivityCreated.
        mContent!!.getSyncableDao(Medication::class.java, false)
            .registerContentObserver(MEDICATIONS_OBSERVER_ID, this)
    }

    override fun onBackButtonPressed(): Boolean {
        if (!mLocked) {
            onPreviousPageAsked()
        }

        // Returns true in both cases, so the back press is always consumed, even when locked.
        return true
    }

    override fun onContentChanged(id: Long) {
        if (id == MEDICATIONS_OBSERVER_ID.toLong()) {
            mLocked = true

            // Navigation is posted to the handler instead of run inside the content callback, so
            // ensureView is checked only when the posted block runs.
            mHandler.post({
                if (ensureView()) {
                    mFlowInteractionCallback.navigateToPage(
                        R.id.page_flow_onboarding_track_medications_typed)
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        mContent!!.getSyncableDao(Medication::class.java, false)
            .unregisterContentObserver(MEDICATIONS_OBSERVER_ID)
    }

    //-------------------------------------------- FlowPageUiConfig ----------------------------------------------------

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        val config = super.getFlowPageUiConfig()

        config.apply {
            pagerBarVisible = false

            lockLeft = mLocked
            lockRight = true

            prevButtonVisible = !mLocked
            nextButtonVisible = false
            hideBottomButtons = true

            toolbarBackVisible = !mLocked
            toolbarText = R.string.module_onboarding_flow_track_medications_toolbar_title
            hideToolbar = false
        }

        return config
    }

    //-------------------------------------------- OnboardingCallback ----------------------------------------------------

    override fun onPreviousPageAsked() {
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_preferences, true)
    }

    //-------------------------------------------- RemindLaterDialogFragment.Callback ----------------------------------------------------

    override fun onRemindMeLaterDismissed() {

    }

    /**
     * The analytics event fires only when the chosen time differs from DEFAULT_TIME_8PM. The
     * reminder date is today, or one day later when the chosen time is not after now. For example,
     * at 21:00, choosing 20:00 gives tomorrow at this moment, combined with the 24-hour form of
     * 20:00.
     */
    override fun onRemindMeLaterDoneClickAsked(time: LocalTime) {
        // Track action
        if (
            RemindLaterDialogFragment.DEFAULT_TIME_8PM.compareTo(time) != 0) {
            val analyticsProperty = Analytics.builder()
                .onboardingAction()

            analyticsProperty.customProperty("Page", "Reminder")
            analyticsProperty.customProperty("Action", "Changed time")
            analyticsProperty.customProperty("Time", DateUtils.get24Hr(time))
            analyticsProperty.trackEvent()
        }

        val nowTime = LocalTime.now()
        var nowDate = DateTime.now()

        // The full time of day is compared, so a later minute within the current hour is still
        // scheduled for today. For example, at 14:10, choosing 14:50 schedules today.
        if (!time.isAfter(nowTime)) {
            // The chosen time is not ahead of the current one, so the reminder goes to the next day
            nowDate = nowDate.plusHours(24)
        }

        // The reminder is added to the one-shot manager before AlertManager schedules that
        // reminder type, so scheduling sees the new entry.
        OneShotLocalAlertManager.getInstance()
            .add(
                TrackMedsReminder::class.java,
                CustomReminder.createLocalOneShotAt(
                    mOnboardingFlowCallback.person.id,
                    DateUtils.get24Hr(time),
                    nowDate
                )
            )

        AlertManager.get()
            .schedule(TrackMedsReminder::class.java)

        // Proceed
        mOnboardingFlowCallback.exitFlow()
    }

    //-------------------------------------------- onScannerInfoReceived ----------------------------------------------------

    @Subscribe
    fun onScannerInfoReceived(result: ScannerEvent?) {
        // Bails out when there is no view, no event, or an empty result list; only the first
        // scanner result is examined.
        if (!ensureView() || result == null || result.mScannerResults.isEmpty()) {
            return
        }

        val scannerResult = result.mScannerResults[0]

        if (scannerResult.mType == ScannerType.MEDICATION_SCAN) {
            // Results with mTypeInstead set, and results that are not medication scans, do nothing
            // on this page.
            if (scannerResult.mSessionCancelled) {
                // Cancelled scan
                mOnboardingFlowCallback.trackOnboardingActionEvent(analyticsPageName, "Scan canceled", HashMap<String, Any>())
            } else if (!scannerResult.mTypeInstead) {
                // Successful scan
                mOnboardingFlowCallback.trackOnboardingActionEvent(analyticsPageName, "Scan succeeded", HashMap<String, Any>())

                mLocked = true

                mHandler.post({
                    // Besides the view check, navigation also needs this page to be current when
                    // the posted block runs, although mLocked has already been set by then.
                    if (ensureView() && mFlowInteractionCallback.isCurrentPage(this)) {
                        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_track_medications_scanned)
                    }
                })
            }
        }
    }

    //-------------------------------------------- BaseFragment ----------------------------------------------------

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val presenter: OnboardingFlowTrackMedicationsPresenter =
            JavaPresenterProviderExt.provide(this) { OnboardingFlowTrackMedicationsPresenter() }

        // The view state listener reacts only to ScanStatusLoaded and copies its isActive flag
        // into mScanActive.
        presenter.bind(mViewLifecycleOwner, {
            if (it is OnboardingFlowTrackMedicationsViewState.ScanStatusLoaded) {
                mScanActive = it.isActive
            }
        })

        val personLocalId = mOnboardingFlowCallback.person.localId
        // Requests the scan status for the flow's person inside the presenter's default scope, and
        // the result comes back through the listener above.
        presenter.defaultScope { presenter.loadScanStatus(personLocalId) }
    }

    override val analyticsPageName: String get() {
        return "Medication preference"
    }
}
