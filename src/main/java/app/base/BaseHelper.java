/*
 * Holds one static method, noOp, which takes nothing and does nothing.
 */
package app.base;

public final class BaseHelper {
    public static void noOp() {
    }
}
