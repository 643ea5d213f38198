/*
 * Holds the medication, its refill calendar event and the pending operation for editing a refill
 * reminder, and decides whether editing is allowed.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public class RefillReminderEdit {

    public final Context mContext;

    public RefillReminderEdit(Context context) {
        mContext = context;
    }

    public Medication mMedication;
    public CalendarEvent mCalendarEvent;
    public State.Operation mState = State.Operation.UNCHANGED;

    /**
     * Synced means the medication has a server id and no unsent local changes.
     */
    public boolean isMedicationSynced() {
        return !TextUtils.isEmpty(mMedication.getId()) && !mMedication.isDirty();
    }

    /**
     * Editing needs an active, synced medication and network edition allowed; a present calendar
     * event must be neither dirty nor new, while a missing event is accepted.
     */
    public boolean isEditionAllowed() {
        return mMedication.isActive() &&
                isMedicationSynced() &&
                (mCalendarEvent == null || (!mCalendarEvent.isDirty() && !mCalendarEvent.isNew())) &&
                UiUtils.allowNetworkEdition();
    }
}
