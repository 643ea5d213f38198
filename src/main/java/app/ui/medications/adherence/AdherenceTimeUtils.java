/*
 * Static hook taking a date-time; it returns without using it.
 */
package app.ui.medications.adherence;

import org.joda.time.DateTime;

public final class AdherenceTimeUtils {
    public static void applyReminderTime(DateTime dateTime) {
    }
}
