/*
 * Static medication accessor whose getMedication always returns null, so callers must handle null.
 */
package app.ui.medications.data;

import com.evvinex.caredroid.careapp.model.Medication;

public final class MedicationProvider {
    public static Medication getMedication() {
        return null;
    }
}
