/*
 * Fragment tab that shows a medication's pharmacy, refill and refill-history details, and saves
 * edits to its refill reminder. refreshView reads the medication from mViewerTabCallbacks and
 * builds each text line. handleTextField hides any line with no text, and a section is hidden when
 * none of its lines are shown. A child MedicationRefillRemindersEditFragment, attached or found in
 * onCreateView, holds the reminder edit state. contentHasChanged, resolveContent, reloadContent
 * and refreshView all read that child, so they depend on onCreateView having run first.
 * resolveContent writes the reminder's calendar event and the medication's link record to their
 * DAOs, then resets the edit state.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.analytics.AnalyticsEvent;
import com.evvinex.caredroid.analytics.AnalyticsProperty;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.base.BaseActionButton;
import com.evvinex.caredroid.careapp.model.dao.CalendarEventDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.HtmlExt;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.evvinex.caredroid.careapp.ui.modules.medications.common.MedicationRefillRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.NestedScrollViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.utils.DateUtils;
import com.walmart.caredroid.R;

import java.util.Arrays;
import java.util.UUID;

import org.joda.time.LocalDate;
import org.json.JSONObject;

/**
 * Tab for the refill information of one medication; the child reminder editor reports back through
 * MedicationRefillRemindersEditFragment.Callbacks.
 */
public class MedicationViewerTabRefillInfo extends BaseMedicationViewerTab implements MedicationRefillRemindersEditFragment.Callbacks {

    public static final String TAG = MedicationViewerTabRefillInfo.class.getCanonicalName();

    @BindView(R.id.module_medication_viewer_tab_refill_info_root)    public NestedScrollView            mScrollRoot;

    @BindView(R.id.module_medication_viewer_tab_refill_med_refill_root)    public View                        mMedRefillRoot;
    @BindView(R.id.module_medication_viewer_tab_refill_history_root)    public View                        mHistoryRoot;
    @BindView(R.id.module_medication_viewer_tab_refill_pharmacy_root)    public View                        mPharmacyRoot;
    @BindView(R.id.module_medication_viewer_tab_refill_med_autorefill)    public TextView                    mAutoRefillStatus;
    @BindView(R.id.module_medication_viewer_tab_refill_med_refill_initiated_at)    public TextView                    mRefillInitiatedAt;
    @BindView(R.id.module_medication_viewer_tab_refill_med_refill_medication)    public TextView                    mRefillMedication;
    @BindView(R.id.module_medication_viewer_tab_refill_med_refill_filled_by)    public TextView                    mFilledBy;
    @BindView(R.id.module_medication_viewer_tab_refill_med_refill_call_your_pharmacist)    public TextView                    mCallYourPharmacist;
    @BindView(R.id.module_medication_viewer_tab_refill_history_last_ordered_on_text)    public TextView                    mLastOrderedOnText;
    @BindView(R.id.module_medication_viewer_tab_refill_history_last_filled_text)    public TextView                    mLastFilledText;
    @BindView(R.id.module_medication_viewer_tab_refill_pharmacy_prescribed_by)    public TextView                    mPrescribedBy;
    @BindView(R.id.module_medication_viewer_tab_refill_pharmacy_prescription_written_on)    public TextView                    mPrescriptionWrittenOn;
    @BindView(R.id.module_medication_viewer_tab_refill_pharmacy_rx_and_quantity)    public TextView                    mRxAndQuantity;
    @BindView(R.id.module_medication_viewer_tab_refill_pharmacy_expires_on)    public TextView                    mExpiresOn;
    @BindView(R.id.module_medication_viewer_tab_refill_med_refill_pharmacy_phone)    public ComponentSpannableTextView  mPharmacyPhone;
    @BindView(R.id.module_medication_viewer_tab_refill_med_refill_reminder_root)    public LinearLayout                mRefillReminderRoot;
    @BindView(R.id.module_medication_viewer_tab_footnote)    public TextView                    mFootnote;

    @BindView(R.id.module_medication_viewer_tab_created_on)    public TextView                    mCreatedOn;
    @BindView(R.id.module_medication_viewer_tab_edited_on)    public TextView                    mEditedOn;
    /**
     * Click handler for the linked phone number in mPharmacyPhone; created in onCreate and passed
     * to spannify on each refresh.
     */
    public ComponentSpannableTextView.ClickifyListener mPharmacyPhoneListener;

    /**
     * Child fragment that edits the refill reminder and holds its pending CalendarEvent and
     * State.Operation. It is assigned in onCreateView, either found by TAG or newly added.
     */
    public MedicationRefillRemindersEditFragment mMedicationRefillRemindersEditFragment;

    /**
     * Span built once in onCreate from the inherited mColorReport, and applied to the whole
     * expired-on text when the medication is expired.
     */
    public ForegroundColorSpan mForegroundColorReportSpan;

    /**
     * Drawable used for the footnote's img tags.
     */
    public Drawable mHtmlImagesPlaceHolder;

    /**
     * Holds a reference to mScrollRoot, set in onCreateView, and returned from
     * getScrollableContainer.
     */
    public final NestedScrollViewScrollableContainer mNestedScrollViewScrollableContainer = new NestedScrollViewScrollableContainer();

    /**
     * The uri is stored under BaseFragment.KEY_FRAGMENT_URI_ARG. getUri later hands the same uri
     * to the child reminder fragment.
     */
    public static MedicationViewerTabRefillInfo newInstance(final Uri uri) {
        final MedicationViewerTabRefillInfo fragment = new MedicationViewerTabRefillInfo();

        final Bundle args = new Bundle();
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public String getAnalyticsName() {
        return "Refill Info";
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mNestedScrollViewScrollableContainer;
    }

    @Override
    public Medication getMedication() {
        // May return null, so resolveContent and refreshView check for a missing medication before
        // using it.
        return mViewerTabCallbacks.getMedication();
    }

    @Override
    public boolean contentHasChanged() {
        // This runs before onCreateView has attached the child fragment, or if attaching failed.
        // In that case the problem is reported and the tab claims no changes, so no save is
        // attempted.
        if (mMedicationRefillRemindersEditFragment == null) {
            CareDroidBugReport.report("Serious issue while trying to start persisting med refill reminders changes in the DB",
                    new Exception("Serious issue while trying to start persisting med refill reminders changes in the DB"));
            return false;
        }
        // Any pending CREATED, UPDATED or DELETED operation on the reminder counts as unsaved
        // content.
        return mMedicationRefillRemindersEditFragment.mRefillReminderEdit.mState != State.Operation.UNCHANGED;
    }

    @Override
    public void reloadContent() {
        // The child fragment must already exist; unlike contentHasChanged, there is no null check
        // here.
        mMedicationRefillRemindersEditFragment.refreshView();
    }

    @Override
    public boolean resolveContent() {

        final Medication medication = getMedication();
        if (medication == null){
            return false;
        }

        final MedicationRefillRemindersEditFragment medicationRefillRemindersEditFragment = mMedicationRefillRemindersEditFragment;
        if (medicationRefillRemindersEditFragment == null) {
            return false;
        }

        boolean actionWasMade = false;
        final CalendarEventDao calendarDao = (CalendarEventDao) Content.get().getSyncableDao(CalendarEvent.class, true);
        final MedicationDao medDao = (MedicationDao) Content.get().getSyncableDao(Medication.class, true);

        String eventAction = null;

        //Either we are creating, updating or deleting a calendar event.
        //A new link id marks the latest action on the medication's refill reminder link.
        final String newRefillLinkId = UUID.randomUUID().toString();
        final State.Operation refillReminderOperation = medicationRefillRemindersEditFragment.mRefillReminderEdit.mState;

        // The prompt flag is only changed on the in-memory medication here. It reaches the DB only
        // if one of the branches below calls medDao.update.
        if (medication.mLockedByPharmacy) {
            medication.setShowRefillReminderPrompt(false);
        }

        // Each branch writes the calendar event first, then the link on the medication. The state
        // is reset to UNCHANGED only after both writes succeed. If either write throws, the state
        // stays pending, so contentHasChanged still reports a change and a later call retries.
        switch (refillReminderOperation) {
            case CREATED :
                try {
                    final CalendarEvent calendarEvent = medicationRefillRemindersEditFragment.mRefillReminderEdit.mCalendarEvent;
                    calendarEvent.setForeignLinkId(newRefillLinkId);

                    // A new reminder goes through createOrUpdate, while edits and deletions below
                    // use update on the existing row.
                    calendarDao.createOrUpdate(calendarEvent);

                    medication.getLocalLinks().setRefillReminderLink(newRefillLinkId, refillReminderOperation);
                    medication.setRefillRemindersLinkChanged(true);

                    //Commit the link to the DB.
                    medDao.update(medication);

                    actionWasMade = true;
                    medicationRefillRemindersEditFragment.mRefillReminderEdit.mState = State.Operation.UNCHANGED;
                }
                catch (Exception e) {
                    CareDroidBugReport.report("Failed to create refill reminder", e);
                }
                // eventAction is set after the try/catch, so the analytics event below is tracked
                // even when the write failed.
                eventAction = "Item added";
                break;
            case UPDATED:
                try {
                    final CalendarEvent calendarEvent = medicationRefillRemindersEditFragment.mRefillReminderEdit.mCalendarEvent;
                    // "update_all" marks the edit as applying to every occurrence of the recurring
                    // reminder series.
                    calendarEvent.setRecurrentEventAction("update_all");
                    calendarEvent.setForeignLinkId(newRefillLinkId);

                    calendarDao.update(calendarEvent);

                    medication.getLocalLinks().setRefillReminderLink(newRefillLinkId, refillReminderOperation);
                    medication.setRefillRemindersLinkChanged(true);

                    //Commit the link to the DB.
                    medDao.update(medication);

                    actionWasMade = true;
                    medicationRefillRemindersEditFragment.mRefillReminderEdit.mState = State.Operation.UNCHANGED;
                }
                catch (Exception e) {
                    CareDroidBugReport.report("Failed to update refill reminder", e);
                }
                eventAction = "Item edited";
                break;
            case DELETED:
                try {
                    final CalendarEvent calendarEvent = medicationRefillRemindersEditFragment.mRefillReminderEdit.mCalendarEvent;

                    // Deletion is stored as an update: the event is flagged deleted and marked as
                    // not a draft rather than removed from the DAO.
                    calendarEvent.setIsDeleted(true);
                    calendarEvent.setForeignLinkId(newRefillLinkId);
                    calendarEvent.setIsDraft(false);
                    //We need to delete all the following events in the series
                    calendarEvent.setRecurrentEventAction("delete_all");

                    calendarDao.update(calendarEvent);

                    medication.getLocalLinks().setRefillReminderLink(newRefillLinkId, refillReminderOperation);
                    medication.setRefillRemindersLinkChanged(true);

                    //Commit the link to the DB.
                    medDao.update(medication);

                    actionWasMade = true;
                    medicationRefillRemindersEditFragment.mRefillReminderEdit.mState = State.Operation.UNCHANGED;
                }
                catch (Exception e) {
                    CareDroidBugReport.report("Failed to delete refill reminder", e);
                }
                eventAction = "Item removed";
                break;
        }

        // Analytics failures are reported and swallowed, so they never change the returned result.
        try {
            final JSONObject properties = new JSONObject();

            properties.put("Refill reminder", true);

            // eventAction stays null when the state matched no case, and then nothing is tracked.
            if (!TextUtils.isEmpty(eventAction)) {
                Analytics.getInstance().trackModuleEvent(eventAction, "Calendar event", properties);
            }
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to track refill reminder edits", e);
        }


        return actionWasMade;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The span and the placeholder are built once per fragment and reused on every
        // refreshView.
        mForegroundColorReportSpan = new ForegroundColorSpan(mColorReport);

        // We use a transparent placeholder for the html images inside the footnote.
        mHtmlImagesPlaceHolder = new ColorDrawable(Color.TRANSPARENT);

        // The clicked span's start and data are ignored. The call always goes to the medication's
        // current filledByPhone through onCallPharmacy.
        mPharmacyPhoneListener = new ComponentSpannableTextView.ClickifyListener() {
            @Override
            public void onClick(View view, int start, String data) {
                onCallPharmacy();
            }
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_medication_viewer_tab_refill_info;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The bound views are read right below, so they must be set by the time super.onCreateView
        // returns.
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        mScrollRoot.setNestedScrollingEnabled(true);

        mNestedScrollViewScrollableContainer.mScrollableView = mScrollRoot;
        final FragmentManager fragmentManager = getChildFragmentManager();

        // After a configuration change the child fragment manager has already restored the editor
        // under its TAG. Reusing it avoids adding a second copy and keeps its pending edit state.
        mMedicationRefillRemindersEditFragment =
                (MedicationRefillRemindersEditFragment) fragmentManager.findFragmentByTag(MedicationRefillRemindersEditFragment.TAG);
        if (mMedicationRefillRemindersEditFragment == null) {
            mMedicationRefillRemindersEditFragment = MedicationRefillRemindersEditFragment.newInstance(getUri());

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.module_medication_viewer_tab_refill_med_refill_reminder_container,
                    mMedicationRefillRemindersEditFragment, MedicationRefillRemindersEditFragment.TAG);
            // The transaction goes through BaseActivity.commitSafely instead of a plain commit().
            BaseActivity.commitSafely(getBaseActivity(), fragmentTransaction, true);
        }


        return root;
    }

    @Override
    public void refreshView() {

        final Medication medication = mViewerTabCallbacks.getMedication();

        if (medication == null) {
            return;
        }

        final boolean lockedByPharmacy = medication.isLockedByPharmacy();

        // The details button line shows only for an active, pharmacy-locked medication that wants
        // the button. Its label is set whenever a button exists, even when the line is hidden.
        ViewUtils.toggleVisibility(medication.showDetailsButton() && medication.isActive() && lockedByPharmacy, mRefillMedication);
        final BaseActionButton detailsButton = medication.getDetailsButton();
        if (detailsButton != null) {
            mRefillMedication.setText(detailsButton.mLabel);
        }

        //Pharmacy BLOCK
        final String prescribedBy = medication.getPrescribedBy();
        final String prescriptionNumber = medication.getPrescriptionNumber();
        final String prescribedOn = medication.getPrescribedOn();
        final String drugExpiresOn = medication.getDrugExpiresOn();
        final String quantity = medication.getQuantity();

        final CharSequence prescribedByStr;
        final CharSequence rxAndQuantityStr;
        final CharSequence prescriptionWrittenStr;
        final CharSequence expiresOnStr;

        final boolean hasPrescriptionNumber = !TextUtils.isEmpty(prescriptionNumber);
        final boolean hasQuantity = !TextUtils.isEmpty(quantity);

        if (!TextUtils.isEmpty(prescribedBy)) {
            prescribedByStr = getString(R.string.module_medication_viewer_tab_refill_pharmacy_prescribed_by, prescribedBy);
        } else {
            prescribedByStr = null;
        }

        // Picks one of four texts. With number "123" and quantity "30" both are formatted into one
        // line. With only "123" the rx-only string is used. With neither, the line is hidden.
        if (hasPrescriptionNumber && hasQuantity) {
            rxAndQuantityStr = getString(R.string.module_medication_viewer_tab_refill_pharmacy_rx_and_quantity,
                    prescriptionNumber, quantity);
        } else if (hasPrescriptionNumber) {
            rxAndQuantityStr = getString(R.string.module_medication_viewer_tab_refill_pharmacy_rx_only,
                    prescriptionNumber);
        } else if (hasQuantity) {
            rxAndQuantityStr = getString(R.string.module_medication_viewer_tab_refill_pharmacy_quantity_only,
                    quantity);
        }
        else {
            rxAndQuantityStr = null;
        }

        if (!TextUtils.isEmpty(prescribedOn)) {
            prescriptionWrittenStr = formatDate(R.string.module_medication_viewer_tab_refill_pharmacy_prescription_written_on, prescribedOn);
        } else {
            prescriptionWrittenStr = null;
        }

        if (!TextUtils.isEmpty(drugExpiresOn)) {
            // Both branches set the compound drawable, so a warning icon left by an earlier
            // refresh is cleared once the drug is no longer expired.
            if (medication.isExpired()) {
                mExpiresOn.setCompoundDrawablesWithIntrinsicBounds(mWarningDrawable, null, null, null);
                final SpannableString expiredStr = new SpannableString(formatDate(R.string.module_medication_viewer_tab_refill_pharmacy_expired_on,
                        drugExpiresOn));
                // The color span covers the whole expired text, from 0 to its length, with no span
                // flags.
                expiredStr.setSpan(mForegroundColorReportSpan, 0, expiredStr.length(), 0);

                expiresOnStr = expiredStr;
            } else {
                mExpiresOn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                expiresOnStr = new SpannableString(formatDate(R.string.module_medication_viewer_tab_refill_pharmacy_expires_on,
                        drugExpiresOn));
            }
        } else {
            expiresOnStr = null;
        }

        // Know if any pharmacy information is present and render it after.
        final boolean pharmacyInformationPresent = this.handleTextField(mPrescribedBy, prescribedByStr)
                | this.handleTextField(mRxAndQuantity, rxAndQuantityStr)
                | this.handleTextField(mPrescriptionWrittenOn, prescriptionWrittenStr)
                | this.handleTextField(mExpiresOn, expiresOnStr);

        ViewUtils.toggleVisibility(pharmacyInformationPresent, mPharmacyRoot);

        //Refill medication BLOCK
        final String filledBy = medication.getFilledBy();
        final String filledByPhone = medication.getFilledByPhone();
        final String refillInitiatedAt = medication.getRefillInitiatedAt();

        final CharSequence filledByStr;
        final CharSequence callYourPharmacistStr;
        final CharSequence pharmacyPhoneStr;
        final CharSequence refillInitiatedStr;

        if (!TextUtils.isEmpty(filledBy)) {
            filledByStr = getString(R.string.module_medication_viewer_tab_refill_med_refill_filled_by, filledBy);
        } else {
            filledByStr = null;
        }

        // For a pharmacy-locked medication the phone goes into the call-your-pharmacist line,
        // which onCallPharmacy's @OnClick makes tappable. Otherwise it goes into mPharmacyPhone,
        // whose number is made clickable below. Only one of the two lines gets text.
        if (!TextUtils.isEmpty(filledByPhone)) {
            if (lockedByPharmacy) {
                pharmacyPhoneStr = null;
                callYourPharmacistStr = getString(R.string.module_medication_viewer_tab_refill_med_refill_phone_cz_pharm,
                        filledByPhone);
            } else {
                pharmacyPhoneStr = getString(R.string.module_medication_viewer_tab_refill_med_refill_phone_non_cz_pharm,
                        filledByPhone);
                callYourPharmacistStr = null;
            }
        } else {
            pharmacyPhoneStr = null;
            callYourPharmacistStr = null;
        }

        if (!TextUtils.isEmpty(refillInitiatedAt)) {
            // refillInitiatedAt is parsed as a timestamp and turned into relative "time ago" text
            // for the initiated-at line.
            final String timeStamp = DateUtils.getTimeAgo(getResources(), DateUtils.getDateTimeFromTimestamp(refillInitiatedAt).getMillis(), true, 15);
            refillInitiatedStr = getString(R.string.module_medication_viewer_tab_refill_initiated_at, timeStamp);
        } else {
            refillInitiatedStr = null;
        }

        final CharSequence autoRefillStr;

        // Auto-refill status is shown only for pharmacy-locked medications that carry a non-null
        // mAutoRefill. A null Boolean hides the line rather than showing OFF.
        if (medication.isLockedByPharmacy()) {
            final Boolean autoRefillValue = medication.mAutoRefill;

            if (autoRefillValue != null) {
                final String autoRefillText;
                if (autoRefillValue) {
                    autoRefillText = getString(R.string.module_medication_viewer_tab_refill_autorefill, getString(R.string.ON));
                }
                else {
                    autoRefillText = getString(R.string.module_medication_viewer_tab_refill_autorefill, getString(R.string.OFF));
                }

                final SpannableString spannedAutoRefillStr = new SpannableString(autoRefillText);
                // Bold runs from character offset 13 to the end. The formatted resource text must
                // therefore be at least 13 characters long, or setSpan throws.
                spannedAutoRefillStr.setSpan(new StyleSpan(Typeface.BOLD), 13, spannedAutoRefillStr.length(), 0);

                autoRefillStr = spannedAutoRefillStr;
            }
            else {
                autoRefillStr = null;
            }
        }
        else {
            autoRefillStr = null;
        }

        // The child editor is refreshed only when its section will be visible.
        // mMedicationRefillRemindersEditFragment must be non-null by now, since it is used without
        // a check.
        final boolean refillReminderPresent = medication.isActive() && medication.mShowRefillReminder;

        if (refillReminderPresent) {
            mMedicationRefillRemindersEditFragment.refreshView();
        }
        ViewUtils.toggleVisibility(refillReminderPresent, mRefillReminderRoot);

        // Know if any refill information is present and render it after.
        final boolean pharmacistInformationPresent = this.handleTextField(mFilledBy, filledByStr)
                | this.handleTextField(mCallYourPharmacist, callYourPharmacistStr);

        // spannify runs only after handleTextField has set the phone text and made it visible. The
        // number passed to it is the raw filledByPhone that the formatted string contains.
        final boolean pharmacyPhonePresent = this.handleTextField(mPharmacyPhone, pharmacyPhoneStr);
        if (pharmacyPhonePresent) {
            // Make the phone number clickable to call the pharmacy
            mPharmacyPhone.spannify(mColorAccent, true, ComponentSpannableTextView.CustomUrlSpan.class,
                    mPharmacyPhoneListener, Arrays.asList(filledByPhone));
        }

        // The reminder counts toward this section, so the refill block stays visible when the
        // reminder is the only thing in it.
        final boolean medRefillInformationPresent = pharmacistInformationPresent
                | pharmacyPhonePresent
                | this.handleTextField(mAutoRefillStatus, autoRefillStr)
                | this.handleTextField(mRefillInitiatedAt, refillInitiatedStr)
                | refillReminderPresent;

        ViewUtils.toggleVisibility(medRefillInformationPresent, mMedRefillRoot);

        //Med history BLOCK
        final String lastFilledOn = medication.getLastFilledOn();
        final String refillsExpireOn = medication.getRefillsExpireOn();
        final String refillsLastOrderedOn = medication.getRefillsOrderedOn();
        String refillsRemaining = medication.getRefillsRemaining();

        final CharSequence lastFilledOnStr;
        final CharSequence lastOrderedOnStr;

        // A numeric value is swapped for its plural string: "1" picks the quantity-1 form with "1"
        // as its argument. A non-numeric value fails parseInt and is shown as it came.
        if (!TextUtils.isEmpty(refillsRemaining)) {
            boolean refillsRemainingIsNumeric = false;
            try {
                Integer.parseInt(refillsRemaining);
                refillsRemainingIsNumeric = true;
            }
            catch (NumberFormatException ignored) {}

            if (refillsRemainingIsNumeric) {
                final Resources resources = getResources();
                refillsRemaining = resources.getQuantityString(R.plurals.module_medication_viewer_tab_refill_history_refills_remaining,
                        Integer.parseInt(refillsRemaining), refillsRemaining);
            }
        }
        final boolean lastFilledPresent = !TextUtils.isEmpty(lastFilledOn);
        final boolean refillsRemainingPresent = !TextUtils.isEmpty(refillsRemaining);
        final boolean expiresOnPresent = !TextUtils.isEmpty(refillsExpireOn);
        final boolean lastOrderedOnPresent = !TextUtils.isEmpty(refillsLastOrderedOn);

        // The cases are checked from most to least complete, and each one needs an expiry date. A
        // last-filled date or remaining count without refillsExpireOn leaves this line hidden. The
        // Joda LocalDate(String) constructor expects ISO dates and throws on text it cannot parse.
        if (lastFilledPresent && refillsRemainingPresent && expiresOnPresent) {
            lastFilledOnStr = getString(R.string.module_medication_viewer_tab_refill_history_last_filled_refills_remaining_until_text,
                    new LocalDate(lastFilledOn).toString(DateUtils.MM_DD_YY),
                    refillsRemaining,
                    new LocalDate(refillsExpireOn).toString(DateUtils.MM_DD_YY));
        } else if (refillsRemainingPresent && expiresOnPresent) {
            lastFilledOnStr = getString(R.string.module_medication_viewer_tab_refill_history_refills_remaining_until_text,
                    refillsRemaining,
                    new LocalDate (refillsExpireOn).toString(DateUtils.MM_DD_YY));
        } else if (lastFilledPresent && expiresOnPresent) {
            lastFilledOnStr = getString(R.string.module_medication_viewer_tab_refill_history_last_filled_expires_on_text,
                    new LocalDate(lastFilledOn).toString(DateUtils.MM_DD_YY),
                    new LocalDate(refillsExpireOn).toString(DateUtils.MM_DD_YY));
        } else if (expiresOnPresent) {
            lastFilledOnStr = formatDate(R.string.module_medication_viewer_tab_refill_history_expires_on_text, refillsExpireOn);
        } else {
            lastFilledOnStr = null;
        }

        if (lastOrderedOnPresent) {
            lastOrderedOnStr = formatDate(R.string.module_medication_viewer_tab_refill_history_last_ordered_on_text, refillsLastOrderedOn);
        } else {
            lastOrderedOnStr = null;
        }

        // The single | again makes both lines update before the history section's visibility is
        // decided.
        final boolean medHistoryPresent = this.handleTextField(mLastFilledText, lastFilledOnStr) | this.handleTextField(mLastOrderedOnText, lastOrderedOnStr);

        ViewUtils.toggleVisibility(medHistoryPresent, mHistoryRoot);

        //Foot note
        final boolean footNotePresent = !TextUtils.isEmpty(medication.mFootnoteHtml);

        ViewUtils.toggleVisibility(footNotePresent, mFootnote);

        if (footNotePresent) {
            final Activity activity = getActivity();
            // The HTML is rendered with transparent placeholders for its images, and phone numbers
            // in it are turned into links. The LinkMovementMethod below makes those links respond
            // to taps.
            final Spannable footnoteStr = ViewGroupUtilsApi14.urlSafeLinkify(HtmlExt.fromHtml(activity, mFootnote, medication.mFootnoteHtml, mHtmlImagesPlaceHolder), Linkify.PHONE_NUMBERS);

            mFootnote.setLinksClickable(true);
            mFootnote.setMovementMethod(LinkMovementMethod.getInstance());

            ViewUtils.setSafeHtmlText(mFootnote, medication.mFootnoteHtml, footnoteStr);
        }

        //Created on
        final String createdOn = getCreatedOnText();
        // Text is set before visibility, and an empty or null result hides the line.
        mCreatedOn.setText(createdOn);
        ViewUtils.toggleVisibility(!TextUtils.isEmpty(createdOn), mCreatedOn);

        //Edited on
        final String editedOn = getEditedOnText();
        mEditedOn.setText(editedOn);
        ViewUtils.toggleVisibility(!TextUtils.isEmpty(editedOn), mEditedOn);
    }

    @OnClick(R.id.module_medication_viewer_tab_refill_med_refill_call_your_pharmacist)
    public void onCallPharmacy() {
        final AnalyticsProperty property = new AnalyticsEvent.Builder().featureUsed("Contact pharmacist");
        property.customProperty("Action", "Clicked");
        property.customProperty("Source", "Med details");
        Analytics.getInstance().trackEvent(property.build());

        final Medication medication = mViewerTabCallbacks.getMedication();

        if (medication != null) {
            final String phoneNumber = medication.getFilledByPhone();
            if (!TextUtils.isEmpty(phoneNumber)) {

                // normalizeNumber drops formatting characters, so "(555) 123-4567" becomes
                // "5551234567" before it is put into the tel: uri.
                final String normalizedPhoneNumber = PhoneNumberUtils.normalizeNumber(phoneNumber);
                final String uri = new StringBuilder("tel:")
                        .append(normalizedPhoneNumber)
                        .toString();

                // ACTION_VIEW on a tel: uri opens the dialer with the number filled in rather than
                // placing the call.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        }

    }

    /**
     * Shows the view with the text when the text is non-empty, and returns true. For null or empty
     * text the view is set to GONE, its previous text is left in place, and false is returned.
     * Callers OR these results to decide whether a whole section is shown.
     */
    public final boolean handleTextField(final TextView textView, final @Nullable CharSequence text) {
        final boolean textIsPresent;

        if (!TextUtils.isEmpty(text)) {
            textIsPresent = true;
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textIsPresent = false;
            textView.setVisibility(View.GONE);
        }

        return textIsPresent;
    }
}
