/*
 * Edit screen for a medication's reminders. It fills the shared reminder cache from the medication
 * given by a parent fragment, or loaded by the URI's entity id, marking each reminder UNCHANGED.
 * Before any edit, ensureAction checks that the medication is active, network editing is allowed
 * and the medication is synced. It shows a toast for the first failed check, or a one-time
 * pharmacy override dialog, and resolveColorFromAction uses the same check silently to grey out
 * actions.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEdit;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.reminders.ReminderBucket;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.walmart.caredroid.R;

import java.util.List;
import lombok.SneakyThrows;

public class MedicationRemindersEditFragment extends BaseRemindersEditFragment {

    public static final String TAG = MedicationRemindersEditFragment.class.getCanonicalName();

    /**
     * The fallback returns null, so getMedication can always be called; null makes fillCache load
     * the medication from the URI.
     */
    public Callbacks mCallbacks = Callbacks.FALLBACK;

    public interface Callbacks {
        Medication getMedication();

        Callbacks FALLBACK = () -> null;
    }

    public Medication mMedication;
    public boolean mOverrideRemindersDialogShown;

    public static MedicationRemindersEditFragment newInstance(Uri uri) {
        final MedicationRemindersEditFragment fragment = new MedicationRemindersEditFragment();
        BaseFragment.setupInstance(fragment, uri, false);
        // A retained instance keeps mMedication and mOverrideRemindersDialogShown across activity
        // recreation, so the override dialog is not shown again after rotation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parent fragment implementing Callbacks replaces the fallback as the source of the
        // medication.
        if (mParentFragment instanceof Callbacks) {
            final Callbacks callbacks = (Callbacks) mParentFragment;
            mCallbacks = callbacks;
        }
    }

    @Override
    public BaseRemindersEdit createCache() {
        return new MedicationReminderEdit();
    }

    @Override
    public Reminder createReminder() {
        return MedicationReminder.create();
    }

    @Override
    @SneakyThrows
    public void fillCache(BaseRemindersEdit cache) {
        MedicationReminderEdit medicationReminderEdit = (MedicationReminderEdit) cache;
        final MedicationDao medicationDao = (MedicationDao) mContent.getBaseDao(Medication.class);
        // The cache is cleared first, so the duplicate check below only drops reminders equal to
        // one already added in this pass.
        medicationReminderEdit.clear();
        if (mCallbacks.getMedication() == null) {
            // The entity id from the URI is parsed as a Long; a non-numeric id throws
            // NumberFormatException.
            mMedication = OrmLiteUtils.query(medicationDao, "_id", Long.valueOf(ModuleUri.getEntityId(getUri())));
        } else {
            mMedication = mCallbacks.getMedication();
        }
        if (mMedication != null) {
            List<MedicationReminder> reminders = mMedication.getReminders();
            for (MedicationReminder reminder : reminders) {
                boolean isCurrentReminderFilteredFromCache = false;

                for (Reminder cachedReminder : medicationReminderEdit.keySet()) {
                    if (cachedReminder.equals(reminder)) {
                        isCurrentReminderFilteredFromCache = true;
                        break;
                    }
                }
                // Reminders whose label is one of ReminderBucket.labels are left out of the
                // editable cache.
                if (!isCurrentReminderFilteredFromCache
                        && !ReminderBucket.labels.contains(reminder.getLabel()))
                    medicationReminderEdit.put(reminder, new State(State.Operation.UNCHANGED));
            }
        }
    }

    @Override
    public boolean ensureAction(BaseRemindersEdit cache, Action action) {
        // Always runs with feedback, so a blocked action shows its toast or the override dialog.
        return ensureAction(true);
    }

    @Override
    public int resolveColorFromAction(Context context, BaseRemindersEdit cache, Action action) {
        final Resources res = context.getResources();
        int color = 0;
        // Checked without feedback so colouring shows no toast or dialog. Ordinal 0 gets the
        // secondary colour, ordinals 1 to 3 the primary, any other stays 0, and a blocked
        // medication uses the surface-variant colour.
        if (ensureAction(false)) {
            switch (action.ordinal()) {
                case 0:
                    color = CareDroidTheme.getInstance().getColorSecondary();
                    break;
                case 1:
                case 2:
                case 3:
                    color = CareDroidTheme.getInstance().getColorPrimary();
                    break;
            }
        } else {
            color = res.getColor(R.color.color_on_surface_variant);
        }
        return color;
    }

    /**
     * Checks run in order: inactive, then no network edition, then not synced (empty id or dirty),
     * and only the first failure is reported. -1 marks that the override dialog was shown, which
     * blocks the action without a toast. A null medication returns false silently.
     */
    public final boolean ensureAction(boolean feedback) {
        int messageResId = 0;
        boolean ret = false;
        if (mMedication != null) {
            if (!mMedication.isActive()) {
                messageResId = R.string.module_medication_reminder_edit_change_not_active;
            } else if (!UiUtils.allowNetworkEdition()) {
                messageResId = R.string.module_medication_reminder_edit_change_not_network;
            } else if (TextUtils.isEmpty(mMedication.getId()) || mMedication.isDirty()) {
                messageResId = R.string.module_medication_reminder_edit_change_not_sync;
            }

            // For a pharmacy-locked medication with the prompt flag, the first call shows the
            // dialog and returns false; later calls pass because the flag is already set.
            if (messageResId == 0 && feedback && mMedication.mLockedByPharmacy && mMedication.mShowMedRemindersPrompt) {
                // The pharmacy override prompt is shown only once per fragment instance
                if (!mOverrideRemindersDialogShown) {
                    mOverrideRemindersDialogShown = true;
                    messageResId = -1;
                    final ComponentAlertDialogBuilder builder = new ComponentAlertDialogBuilder(getActivity());
                    builder.setMessage(R.string.module_medication_reminder_edit_pharmacy_override_message);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.module_medication_reminder_edit_pharmacy_override_bton,
                            (dialog, which) -> {
                                dialog.dismiss();
                            }).show();
                }
            }

            ret = messageResId == 0;
            if (feedback && messageResId != 0 && messageResId != -1) {
                CareDroidToast.showText(getActivity(), messageResId, CareDroidToast.Style.ALERT);
            }
        }
        return ret;
    }
}
