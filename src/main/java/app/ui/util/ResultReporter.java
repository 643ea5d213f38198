/*
 * Static reporting hook taking a number and text; it has no effect.
 */
package app.ui.util;

public final class ResultReporter {
    public static void report(int value, String text) {
    }
}
