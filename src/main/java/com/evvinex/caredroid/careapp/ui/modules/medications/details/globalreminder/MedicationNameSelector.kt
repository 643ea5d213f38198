/*
 * Maps a medication to its name, which may be null, for use as a selector.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import com.evvinex.caredroid.careapp.model.Medication

object MedicationNameSelector : (Medication) -> String? {

    override fun invoke(medication: Medication): String? {
        return medication.name
    }

}
