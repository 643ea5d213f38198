package com.evvinex.caredroid;

import androidx.transition.ViewGroupUtilsApi14;

import com.bugsnag.android.Bugsnag;

import java.sql.SQLException;

/**
 * Custom application reporting tools for exceptions, crashes etc...
 * Exceptions are reported to Bugsnag.
 */
public class CareDroidBugReport {

    /**
     * Add crash info in Bugsnag
     * @param key Meta data key.
     * @param value Meta data value.
     */
    public static void addCrashExtraData(final String key, final String value) {
        ViewGroupUtilsApi14.whenLoggable("CZDb", String.format("addCrashExtraData() %s -> %s", key, value));
        Bugsnag.getClient().addToTab("Extras", key, value);
    }

    /**
     * Add info relative to an SQLException in Bugsnag
     */
    public static void addSqlCrashData(final Exception e) {
        // Wrapped SQL exceptions carry no message here, so both keys are set to null.
        if (e instanceof WrappedSqlException) {
            CareDroidBugReport.addCrashExtraData("sql_message", null);
            CareDroidBugReport.addCrashExtraData("sql_cause", null);
        } else if (e instanceof SQLException) {
            CareDroidBugReport.addCrashExtraData("sql_message", e.getMessage());
            CareDroidBugReport.addCrashExtraData("sql_cause", e.getCause() != null ? e.getCause().toString() : "No cause");
        } else if (e instanceof WrappedUpdateException) {
            final WrappedUpdateException updateEx = (WrappedUpdateException) e;
            CareDroidBugReport.addCrashExtraData("sql_message", updateEx.messageStr);
            CareDroidBugReport.addCrashExtraData("sql_cause", updateEx.causeStr);
        }
    }

    /**
     * Remove extra crash data
     *
     * @param key
     *     Meta data key.
     */
    public static void removeCrashExtraData(final String key) {
        // A null value removes the key from the tab.
        Bugsnag.getClient().addToTab("Extras", key, null);
    }

    /**
     * Record an handled exception that will be reported to Bugsnag
     * @param e the {@link Exception} raised from the code
     * @param message The message associated to the breadcrumb
     */
    public static void report(String message, final Exception e) {

        // Ignorable exceptions are not reported
        if (e instanceof IgnorableBugReport) {
            return;
        }

        /** Leave a breadcrumb */
        Bugsnag.leaveBreadcrumb(message);
        report(e);
    }

    /**
     * Record an handled exception that will be reported to Bugsnag
     * @param e the {@link Exception} raised from the code
     */
    public static void report(final Exception e) {

        // Ignorable exceptions are not reported
        if (e instanceof IgnorableBugReport) {
            return;
        }

        // SQL exceptions, direct or wrapped in an update exception, are reported with their SQL message and cause.
        if (e instanceof SQLException) {
            addSqlCrashData(e);
            Bugsnag.leaveBreadcrumb("SQL: " + e.getMessage());
            Bugsnag.notify(e);
            removeCrashExtraData("sql_message");
            removeCrashExtraData("sql_cause");
        } else if (e instanceof WrappedUpdateException) {
            final WrappedUpdateException updateEx = (WrappedUpdateException) e;
            if (updateEx.originalException instanceof SQLException) {
                // The wrapper, not the original exception, is passed, so the
                // WrappedUpdateException branch records its stored message and cause strings.
                addSqlCrashData(updateEx);
                Bugsnag.leaveBreadcrumb(updateEx.getMessage());
                Bugsnag.notify(e);
                removeCrashExtraData("sql_message");
                removeCrashExtraData("sql_cause");
            }else{
                // Non-SQL update failures are reported with their message under a temporary
                // "Trace" key.
                addCrashExtraData("Trace", updateEx.getMessage());
                Bugsnag.leaveBreadcrumb(updateEx.getMessage());
                Bugsnag.notify(e);
                removeCrashExtraData("Trace");
            }
        } else {
            Bugsnag.notify(e);
        }
    }

    /**
     * This interface is used to know if a exception is ignorable in a report
     */
    public interface IgnorableBugReport{}
}
