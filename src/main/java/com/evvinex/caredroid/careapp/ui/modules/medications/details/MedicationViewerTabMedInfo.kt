/*
 * Shows the "Med info" tab of a medication's detail screen and saves the reminder edits made
 * there. The medication comes from the hosting viewer's callbacks. Two helpers hold the reminder
 * editing: a child MedicationRemindersEditFragment for the medication's own reminders, and a
 * GlobalReminderPresenter bound to a view delegate for the shared schedule. refreshView reloads
 * both helpers and then fills each section from the medication's fields. contentHasChanged asks
 * both helpers for pending edits, and resolveContent writes those edits into the medication's
 * reminder list, removes custom reminders that duplicate a global one, and saves through the
 * medication DAO.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.transition.getTimeNowUTCStr
import androidx.transition.operationCreate
import androidx.transition.operationDelete
import androidx.transition.operationNoChange
import androidx.transition.operationUpdate
import androidx.transition.removeObsoleteReminder
import androidx.transition.urlSafeLinkify
import butterknife.BindView
import butterknife.OnClick
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.amalia.JavaPresenterProviderExt
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.MedicationReminder
import com.evvinex.caredroid.careapp.model.MedicationReminderList
import com.evvinex.caredroid.careapp.model.State
import com.evvinex.caredroid.careapp.model.dao.MedicationDao
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.HtmlExt
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceSyncQuery
import com.evvinex.caredroid.careapp.ui.modules.medications.common.MedicationReminderEdit
import com.evvinex.caredroid.careapp.ui.modules.medications.common.MedicationRemindersEditFragment
import com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder.GlobalReminderPresenter
import com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder.GlobalReminderTimePickerDelegateProvider
import com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder.GlobalReminderViewDelegate
import com.evvinex.caredroid.careapp.ui.view.PaddingTouchDelegate
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer
import com.evvinex.caredroid.careapp.ui.view.scrollable.NestedScrollViewScrollableContainer
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.utils.DateUtils
import com.talmetec.amalia.ui.BaseViewDelegate
import com.walmart.caredroid.R

/**
 * This UI handles the display of medication detail.
 * This is the "Med info" Part of the UI
 *
 */
class MedicationViewerTabMedInfo : BaseMedicationViewerTab(), MedicationRemindersEditFragment.Callbacks, GlobalReminderTimePickerDelegateProvider {

    /**
     * Views bound by ButterKnife from the layout returned by getLayoutId; they are only usable
     * while the fragment's view exists.
     */
    @BindView(R.id.module_medication_viewer_tab_footnote) lateinit var mFootnote: TextView
    @BindView(R.id.module_medication_viewer_tab_order_refill_btn) lateinit var mOrderRefillBtn: PillButton

    @BindView(R.id.module_medication_viewer_tab_allergic) lateinit var mAllergic: TextView
    @BindView(R.id.module_medication_viewer_tab_allergic_or_ineffective_section) lateinit var mAllergicOrIneffectiveSection: View
    @BindView(R.id.module_medication_viewer_tab_ineffective) lateinit var mIneffective: TextView

    @BindView(R.id.module_medication_viewer_tab_history_section) lateinit var mHistorySection: View
    @BindView(R.id.module_medication_viewer_tab_history_started_on) lateinit var mHistoryStartedOn: TextView

    @BindView(R.id.module_medication_viewer_tab_inactivation_reason_section) lateinit var mInactivationReasonSection: View
    @BindView(R.id.module_medication_viewer_tab_inactivation_reason) lateinit var mInactivationReason: TextView

    @BindView(R.id.module_medication_viewer_tab_started_ended_on) lateinit var mStartedEndedOn: TextView
    @BindView(R.id.module_medication_viewer_tab_created_on) lateinit var mCreatedOn: TextView
    @BindView(R.id.module_medication_viewer_tab_edited_on) lateinit var mEditedOn: TextView

    @BindView(R.id.module_medication_viewer_tab_what_its_for_section) lateinit var mWhatItsForSection: LinearLayout
    @BindView(R.id.module_medication_viewer_tab_what_its_for) lateinit var mWhatItsFor: TextView
    @BindView(R.id.module_medication_viewer_tab_what_its_for_empty) lateinit var mWhatItsForEmptyState: View

    @BindView(R.id.module_medication_viewer_tab_labeled_instructions) lateinit var mLabeledInstructions: TextView
    @BindView(R.id.module_medication_viewer_tab_instructions_labeled_section) lateinit var mInstructionsLabeledSection: View

    @BindView(R.id.module_medication_viewer_tab_personal_notes_section) lateinit var mPersonalNotesSection: LinearLayout
    @BindView(R.id.module_medication_viewer_tab_personal_notes) lateinit var mPersonalNotes: TextView
    @BindView(R.id.module_medication_viewer_tab_personal_notes_empty) lateinit var mPersonalNotesEmptyState: View

    @BindView(R.id.module_medication_viewer_tab_med_schedule_section) lateinit var mMedScheduleSection: LinearLayout
    @BindView(R.id.module_medication_viewer_tab_global_reminder_section) lateinit var mGlobalReminderSection: LinearLayout

    @BindView(R.id.module_medication_viewer_tab_scroll_root) lateinit var mScrollRoot: NestedScrollView

    /**
     * Child fragment that edits the medication's own reminders; it is found by tag or created in
     * onCreateView, so it stays null until the view has been created once.
     */
    var mMedicationRemindersEditFragment: MedicationRemindersEditFragment? = null
    /**
     * Created in onCreate and bound to a new view delegate in each onViewCreated, so it outlives
     * the view it currently drives.
     */
    var mGlobalReminderPresenter: GlobalReminderPresenter? = null
    /**
     * Replaced each time the view is recreated; contentHasChanged reads the edited values out of
     * its view items.
     */
    var mGlobalReminderViewDelegate: GlobalReminderViewDelegate? = null
    /**
     * Equal padding on all four sides, read from default_padding_normal in onCreate and passed to
     * PaddingTouchDelegate for the empty-state tap targets.
     */
    lateinit var mPaddingRect: Rect
    /**
     * Transparent drawable passed to HtmlExt.fromHtml as the image placeholder when the footnote
     * HTML is rendered.
     */
    lateinit var mHtmlImagesPlaceHolder: Drawable
    /**
     * Created with the fragment but given its scroll view only in onCreateView, so
     * getScrollableContainer returns a container with no view before that.
     */
    val mNestedScrollViewScrollableContainer = NestedScrollViewScrollableContainer()

    /**
     * Returns true if either helper holds unsaved edits, combining the two answers with OR. A
     * helper that is still null is reported through CareDroidBugReport and counted as unchanged,
     * so before onCreateView the result is false.
     */
    override fun contentHasChanged(): Boolean {
        var result = false
        val medicationRemindersEditFragment = mMedicationRemindersEditFragment
        if (medicationRemindersEditFragment != null) {
            result = medicationRemindersEditFragment.isChanged
        } else {
            CareDroidBugReport.report(Exception(StringBuilder().append("MedicationViewerTabMedInfo.contentHasChanged() could not be performed ").append("mMedicationRemindersEditFragment=").append(mMedicationRemindersEditFragment).toString()))
        }

        //check if global reminder changed
        val globalReminderViewDelegate = mGlobalReminderViewDelegate
        val globalReminderPresenter = mGlobalReminderPresenter
        if (globalReminderViewDelegate != null && globalReminderPresenter != null) {
            // Each view item pushes its current on-screen values into its data first, so
            // hasContentChanged compares the latest input instead of stale values.
            for (item in globalReminderViewDelegate.viewItems) {
                item.updateDataFromView()
            }
            result = result or globalReminderPresenter.hasContentChanged()
        } else {
            CareDroidBugReport.report(Exception(StringBuilder().append("MedicationViewerTabMedInfo.contentHasChanged() could not be performed ").append("mGlobalReminderViewDelegate=").append(globalReminderViewDelegate).append("mGlobalReminderPresenter=").append(mGlobalReminderPresenter).toString()))
        }

        return result
    }

    override fun getAnalyticsName() = "Med info"

    override fun getLayoutId() = R.layout.fragment_module_medication_viewer_tab_med_info

    /**
     * Delegates to the hosting viewer, so the result can be null; refreshView and resolveContent
     * return early in that case.
     */
    override fun getMedication() = mViewerTabCallbacks.getMedication()

    /**
     * Exposes the global reminder delegate as the time picker's view delegate; it is null until
     * onViewCreated has run.
     */
    override fun viewDelegateProvider(): BaseViewDelegate? = mGlobalReminderViewDelegate

    override fun getScrollableContainer(): BaseScrollableContainer<*, *> = mNestedScrollViewScrollableContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = resources.getDimensionPixelSize(R.dimen.default_padding_normal)
        mPaddingRect = Rect(padding, padding, padding, padding)
        mHtmlImagesPlaceHolder = ColorDrawable(Color.TRANSPARENT)
        // The presenter is built with the "Med details" label; it is created before onViewCreated
        // runs, which is why onViewCreated can use it with !!.
        mGlobalReminderPresenter = JavaPresenterProviderExt.provide(this) {
            GlobalReminderPresenter("Med details")
        }
    }

    /**
     * The child fragment is looked up by tag first because the child fragment manager restores it
     * after recreation; adding a second one would put duplicate reminder editors in
     * fragment_anchor.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        val fm = childFragmentManager
        mMedicationRemindersEditFragment = fm.findFragmentByTag(MedicationRemindersEditFragment.TAG) as MedicationRemindersEditFragment?
        if (mMedicationRemindersEditFragment == null) {
            mMedicationRemindersEditFragment = MedicationRemindersEditFragment.newInstance(uri)
            // commitNow runs the transaction right away, so the child fragment is attached before
            // this method returns and before any later reloadContent call.
            fm.beginTransaction().add(R.id.fragment_anchor, mMedicationRemindersEditFragment!!, MedicationRemindersEditFragment.TAG).commitNow()
        }

        // The scroll root is handed to the scrollable container here because the bound views exist
        // only after super.onCreateView has inflated the layout.
        mScrollRoot.isNestedScrollingEnabled = true
        mNestedScrollViewScrollableContainer.mScrollableView = mScrollRoot
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The delegate is tied to viewLifecycleOwner and built on mGlobalReminderSection, so each
        // new view gets a fresh delegate that is bound to the same presenter.
        val globalReminderViewDelegate = GlobalReminderViewDelegate(viewLifecycleOwner, mGlobalReminderSection)
        mGlobalReminderViewDelegate = globalReminderViewDelegate
        mGlobalReminderPresenter!!.bind(globalReminderViewDelegate)
    }

    /**
     * Handles taps on the empty states for personal notes and purpose. It maps the tapped view to
     * the edit screen's scroll target, for example the empty notes view gives "remarks", stores
     * that as mEditArgument, and asks the host to open the edit screen.
     */
    @OnClick(R.id.module_medication_viewer_tab_personal_notes_empty, R.id.module_medication_viewer_tab_what_its_for_empty)
    fun onTapToEditClicked(view: View) {
        val scrollTo = when (view.id) {
            R.id.module_medication_viewer_tab_personal_notes_empty -> "remarks"
            R.id.module_medication_viewer_tab_what_its_for_empty -> "purpose"
            else -> null
        }
        mEditArgument = BaseMedicationViewerTab.EditArgument(MedicationEditFragment.KEY_PARAMETERS, MedicationEditFragment.Parameters().apply { mScrollTo = scrollTo })
        mViewerTabCallbacks.editAsked()
    }

    /**
     * Sets mLoaded to false before loadReminders so the child fragment loads again instead of
     * keeping its earlier list. The global presenter is refreshed only when a medication is
     * available.
     */
    override fun reloadContent() {
        val medicationRemindersEditFragment = mMedicationRemindersEditFragment
        if (medicationRemindersEditFragment != null) {
            medicationRemindersEditFragment.mLoaded = false
            medicationRemindersEditFragment.loadReminders()
        }

        if (mGlobalReminderPresenter != null && medication != null) {
            mGlobalReminderPresenter!!.refreshData(medication!!)
        }
    }

    /**
     * Reloads the reminder helpers first, then returns early without touching any view if the host
     * has no medication. After that, each section sets its text and then its visibility from the
     * same check.
     */
    override fun refreshView() {
        reloadContent()
        val medication = mViewerTabCallbacks.getMedication() ?: return
        // The refill button shows only for an active medication that has a details button and is
        // not locked by the pharmacy; its label comes from detailsButton when one is set.
        ViewUtils.toggleVisibility(medication.showDetailsButton() && medication.isActive && !medication.isLockedByPharmacy, mOrderRefillBtn)
        val detailsButton = medication.detailsButton
        if (detailsButton != null) {
            mOrderRefillBtn.setText(detailsButton.mLabel)
        }

        //Instructions
        val hasInstructions = !TextUtils.isEmpty(medication.frequency)
        // The frequency text is assigned even when it is empty, and the labeled section is hidden
        // in that case.
        mLabeledInstructions.text = medication.frequency
        ViewUtils.toggleVisibility(hasInstructions, mInstructionsLabeledSection)

        //Duration
        val startOn = medication.startOn
        val endOn = medication.endOn
        val hasStartedOn = !TextUtils.isEmpty(startOn)
        val hasEndedOn = !TextUtils.isEmpty(endOn)
        // Picks past-tense wording when the date falls on a past day and future wording otherwise,
        // for example "started on" for a start date of last week and "start on" for one tomorrow.
        // The value is 0 when the date is missing, and 0 is never used because the duration is
        // built only from dates that are present.
        val startedOrStartOnTextResId = if (hasStartedOn) if (DateUtils.isPastDay(DateUtils.SERVER_DATE_DATETIME_FORMATTER.parseDateTime(startOn))) R.string.module_medication_viewer_detail_med_info_started_on else R.string.module_medication_viewer_detail_med_info_start_on else 0
        val endedOrEndOnTextResId = if (hasEndedOn) if (DateUtils.isPastDay(DateUtils.SERVER_DATE_DATETIME_FORMATTER.parseDateTime(endOn))) R.string.module_medication_viewer_detail_med_info_ended_on else R.string.module_medication_viewer_detail_med_info_end_on else 0

        // With both dates the two formatted parts are joined through the started_ended_on string;
        // with one date only that part is shown; with neither the text is null and the view is
        // hidden.
        val duration = when {
            hasStartedOn && hasEndedOn -> getString(R.string.module_medication_viewer_detail_med_info_started_ended_on, formatDate(startedOrStartOnTextResId, startOn), formatDate(endedOrEndOnTextResId, endOn))
            hasStartedOn -> formatDate(startedOrStartOnTextResId, startOn)
            hasEndedOn -> formatDate(endedOrEndOnTextResId, endOn)
            else -> null
        }

        mStartedEndedOn.text = duration
        ViewUtils.toggleVisibility(hasStartedOn || hasEndedOn, mStartedEndedOn)

        //created and edited dates
        val createdOnText = getCreatedOnText()
        mCreatedOn.text = createdOnText
        ViewUtils.toggleVisibility(!TextUtils.isEmpty(createdOnText), mCreatedOn)

        val editedOnText = getEditedOnText()
        mEditedOn.text = editedOnText
        ViewUtils.toggleVisibility(!TextUtils.isEmpty(editedOnText), mEditedOn)

        //remarks
        val hasRemarks = !TextUtils.isEmpty(medication.remarks)
        // The note text is written only when remarks exist. The empty state is shown in its place
        // and becomes the tap target that opens the edit screen scrolled to "remarks".
        if (hasRemarks) {
            mPersonalNotes.text = medication.remarks
        }
        ViewUtils.toggleVisibility(hasRemarks, mPersonalNotes)
        ViewUtils.toggleVisibility(!hasRemarks, mPersonalNotesEmptyState)
        if (!hasRemarks) {
            // The touch delegate is set up only while the empty state is visible, since that view
            // is the one onTapToEditClicked listens to.
            PaddingTouchDelegate.setupDelegate(mPersonalNotesSection, mPersonalNotesEmptyState, mPaddingRect)
        }

        //Purpose
        val hasPurpose = !TextUtils.isEmpty(medication.purpose)
        // Same handling as remarks: when purpose is empty, the empty state and its padded tap
        // target lead to the edit screen scrolled to "purpose".
        if (hasPurpose) {
            mWhatItsFor.text = medication.purpose
        }
        ViewUtils.toggleVisibility(hasPurpose, mWhatItsFor)
        ViewUtils.toggleVisibility(!hasPurpose, mWhatItsForEmptyState)
        if (!hasPurpose) {
            PaddingTouchDelegate.setupDelegate(mWhatItsForSection, mWhatItsForEmptyState, mPaddingRect)
        }

        //Other information mentions if any
        val hasOtherText = !TextUtils.isEmpty(medication.mFootnoteHtml)
        ViewUtils.toggleVisibility(hasOtherText, mFootnote)
        if (hasOtherText) {
            // activity!! throws if the fragment is detached at this point. The spanned result is
            // then linkified before being set with the original HTML.
            val spanned = HtmlExt.fromHtml(activity!!, mFootnote, medication.mFootnoteHtml, mHtmlImagesPlaceHolder)
            val htmlWithLink = urlSafeLinkify(spanned, 4)
            mFootnote.setLinksClickable(true)
            // LinkMovementMethod makes the linkified spans respond to taps; without it the links
            // render but cannot be clicked.
            mFootnote.movementMethod = LinkMovementMethod.getInstance()
            ViewUtils.setSafeHtmlText(mFootnote, medication.mFootnoteHtml, htmlWithLink)
        }

        //History
        val hasHistoryText = !medication.isActive && !TextUtils.isEmpty(medication.startOn)
        if (hasHistoryText) {
            mHistoryStartedOn.text = formatDate(R.string.module_medication_viewer_detail_med_info_history_started_on, medication.startOn)
        }
        ViewUtils.toggleVisibility(hasHistoryText, mHistorySection)

        //Med schedule
        ViewUtils.toggleVisibility(medication.isActive && medication.mShowMedReminders, mMedScheduleSection, mGlobalReminderSection)

        //Inactivation reason
        val hasInactivationReason = !medication.isActive && !TextUtils.isEmpty(medication.mInactivationReason)
        if (hasInactivationReason) {
            mInactivationReason.text = medication.mInactivationReason
        }
        ViewUtils.toggleVisibility(hasInactivationReason, mInactivationReasonSection)

        val isAllergic = medication.isAllergic
        val isEffective = medication.isEffective
        ViewUtils.toggleVisibility(isAllergic, mAllergic)
        ViewUtils.toggleVisibility(!isEffective, mIneffective)
        // The shared section stays visible if either flag applies, for example an allergic
        // medication that is still effective shows the section with only the allergic line.
        val hasAllergicOrIneffective = isAllergic || !isEffective
        ViewUtils.toggleVisibility(hasAllergicOrIneffective, mAllergicOrIneffectiveSection)
    }

    companion object {
        /**
         * Builds the tab and stores the medication uri through BaseFragment.setupInstance;
         * onCreateView later passes that uri to the reminder edit fragment.
         */
        @JvmStatic fun newInstance(uri: Uri): MedicationViewerTabMedInfo {
            val info = MedicationViewerTabMedInfo()
            BaseFragment.setupInstance(info, uri, false)
            return info
        }
    }

    /**
     * Applies the pending reminder edits and returns true if any reminder was created, updated or
     * deleted by either helper. It throws when an update or delete names a reminder id that is not
     * in the medication's list.
     */
    @Throws(Exception::class)
    override fun resolveContent(): Boolean {
        val medication = mViewerTabCallbacks.getMedication() ?: return false

        var medicationHasRemindersToBeProcessed = false
        val medicationRemindersEditFragment = mMedicationRemindersEditFragment
        if (medicationRemindersEditFragment != null && medicationRemindersEditFragment.mRemindersLoader != null) {
            // Process the reminders edition cache, add them to the medication and save the changes
            val editCache = medicationRemindersEditFragment.mRemindersLoader!!.mEditCache as MedicationReminderEdit
            // An empty edit cache skips the whole block, so the medication is not saved for the
            // per-medication reminders.
            if (!editCache.isEmpty()) {

                editCache.consolidate()

                val medicationDao: MedicationDao = Content.get().getSyncableDao(Medication::class.java, false) as MedicationDao
                // For a medication locked by the pharmacy, the reminders prompt flag is cleared in
                // the same save as the reminder changes.
                if (medication.isLockedByPharmacy) {
                    medication.mShowMedRemindersPrompt = false
                }
                val reminderList: MedicationReminderList = medication.reminders

                editCache.entries.forEach { entry ->
                    val reminder = entry.key
                    val value = entry.value
                    // Operation ordinals: 1 adds, 2 edits, 3 removes the reminder; other operations are skipped
                    when (value.operation.ordinal) {
                        // A new reminder gets CREATED state, the medication's personId, the
                        // current UTC time as createdAt and a start at the beginning of today in
                        // the person's time zone, and is then appended to the medication's list.
                        1 -> {
                            reminder.edition = State(State.Operation.CREATED)
                            reminder.personId = medication.personId
                            reminder.createdAt = getTimeNowUTCStr()
                            reminder.startsAt = DateUtils.getServerDateTimeAtStartOfDay(medicationRemindersEditFragment.mRemindersLoader!!.mPersonSettings.timeZone)
                            reminderList.add(reminder)
                            medication.setRemindersLinkChanged(true)
                            Analytics.getInstance().trackModuleEvent("Item added", "Medication reminder", null)

                            // The override analytics event is sent only if the reminder override
                            // dialog was shown during this edit.
                            if (medicationRemindersEditFragment.mOverrideRemindersDialogShown) {
                                val analytics = Analytics.getInstance()
                                val property: AnalyticsProperty = AnalyticsEvent.Builder().featureUsed("Med reminder override")
                                property.customProperty("Action", "Add")
                                analytics.trackEvent(property.build())
                            }
                        }
                        2 -> {
                            // Edits the copy already in the medication's list, found by id, rather
                            // than the cache entry, copying only remindAt and rRule and resetting
                            // startsAt to today.
                            val persisted = reminderList.getById(reminder.id) ?: throw Exception("Unable to find a reminder associated with the specified id")
                            persisted.edition = State(State.Operation.UPDATED)
                            persisted.remindAt = reminder.remindAt
                            persisted.rRule = reminder.rRule
                            persisted.startsAt = DateUtils.getServerDateTimeAtStartOfDay(medicationRemindersEditFragment.mRemindersLoader!!.mPersonSettings.timeZone)
                            medication.setRemindersLinkChanged(true)
                            Analytics.getInstance().trackModuleEvent("Item edited", "Medication reminder", null)

                            if (medicationRemindersEditFragment.mOverrideRemindersDialogShown) {
                                val analytics = Analytics.getInstance()
                                val property: AnalyticsProperty = AnalyticsEvent.Builder().featureUsed("Med reminder override")
                                property.customProperty("Action", "Edit")
                                analytics.trackEvent(property.build())
                            }
                        }
                        3 -> {
                            // A removed reminder stays in the list, marked DELETED, and the save
                            // carries that state.
                            val persistedReminder = reminderList.getById(reminder.id) ?: throw Exception("Unable to find a reminder associated with the specified id")
                            persistedReminder.edition = State(State.Operation.DELETED)
                            medication.setRemindersLinkChanged(true)
                            Analytics.getInstance().trackModuleEvent("Item removed", "Medication reminder", null)
                            if (medicationRemindersEditFragment.mOverrideRemindersDialogShown) {
                                val analytics = Analytics.getInstance()
                                val property: AnalyticsProperty = AnalyticsEvent.Builder().featureUsed("Med reminder override")
                                property.customProperty("Action", "Delete")
                                analytics.trackEvent(property.build())
                            }

                        }
                        else -> return@forEach
                    }
                    // Set only after a create, update or delete was applied to the list.
                    medicationHasRemindersToBeProcessed = true
                }


                // Also sets AdherenceSyncQuery.shouldResetAdherenceSyncPeriod before saving, and
                // only when something was applied.
                if (medicationHasRemindersToBeProcessed) {
                    AdherenceSyncQuery.shouldResetAdherenceSyncPeriod = true
                    medicationDao.createOrUpdate(medication)
                }
            }
        }

        // Global Reminder Med Schedule
        if (mGlobalReminderPresenter != null) {
            // The presenter applies its own reminder changes and reports whether any were made;
            // either helper having changes triggers the duplicate check below.
            val globalReminderHasRemindersToBeProcessed = mGlobalReminderPresenter!!.resolveRemindersModifications(false, true)
            medicationHasRemindersToBeProcessed = medicationHasRemindersToBeProcessed || globalReminderHasRemindersToBeProcessed
        }

        // Reminders with a label count as global and those without as custom. Each global reminder
        // is compared with each custom one, and a pair matches when both remindAt and rRule are
        // equal.
        if (medicationHasRemindersToBeProcessed) {
            val reminderList: MedicationReminderList = medication.reminders
            val globalReminder = ArrayList<MedicationReminder>()
            val persoReminder = ArrayList<MedicationReminder>()

            // The size before the duplicate check is kept so the medication is saved again only if
            // a reminder was removed.
            val ogSize = reminderList.size

            reminderList.forEach {
                if (it.label != null) {
                    globalReminder.add(it)
                } else {
                    persoReminder.add(it)
                }
            }

            globalReminder.forEach { global ->
                persoReminder.forEach { custom ->
                    if (custom.remindAt == global.remindAt && custom.rRule == global.rRule) {
                        Log.d(javaClass.simpleName, "processing GlobalReminder: ${global.edition.operation} & Custom reminder: ${custom.edition.operation}")
                        // A matching custom reminder is removed when it is being deleted while the
                        // global one is created or updated, or when it is being created while the
                        // global one is created or unchanged. In the other listed combinations
                        // both reminders stay.
                        when {
                            global.operationDelete() && (custom.operationCreate() || custom.operationUpdate()) -> {
                            }
                            custom.operationDelete() && (global.operationCreate() || global.operationUpdate()) -> {
                                reminderList.removeObsoleteReminder(custom)
                            }
                            global.operationCreate() && custom.operationUpdate() -> {
                            }
                            global.operationCreate() && custom.operationCreate() -> {
                                reminderList.removeObsoleteReminder(custom)
                            }
                            global.operationNoChange() && custom.operationUpdate() -> {
                            }
                            global.operationNoChange() && custom.operationCreate() -> {
                                reminderList.removeObsoleteReminder(custom)
                            }
                            custom.operationNoChange() && !global.operationCreate() ->
                                global.operationUpdate()
                        }
                    }
                }
            }
            // For example, a new custom 8:00 daily reminder next to an unchanged global 8:00 daily
            // one is removed, the size drops by one, and the medication is flagged and saved
            // again.
            if (ogSize!=reminderList.size) {
                medication.setRefillRemindersLinkChanged(true)
                Content.get().getSyncableDao(Medication::class.java, false).createOrUpdate(medication)
            }


        }

        // True if either helper produced changes, even when the duplicate check removed nothing.
        return medicationHasRemindersToBeProcessed
    }
}
