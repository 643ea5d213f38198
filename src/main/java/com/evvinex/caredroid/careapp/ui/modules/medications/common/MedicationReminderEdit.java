/*
 * Declares MedicationReminderEdit as a final BaseRemindersEdit for MedicationReminder, adding no
 * members.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEdit;

public final class MedicationReminderEdit extends BaseRemindersEdit<MedicationReminder> {

}
