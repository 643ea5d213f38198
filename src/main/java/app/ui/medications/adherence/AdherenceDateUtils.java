/*
 * Static hook taking a date and a list; it returns without acting.
 */
package app.ui.medications.adherence;

import java.util.List;

import org.joda.time.LocalDate;

public final class AdherenceDateUtils {
    public static void applyDoseDates(LocalDate localDate, List list) {
    }
}
