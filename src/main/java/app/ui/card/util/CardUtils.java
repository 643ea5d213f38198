/*
 * Static card-binding hook that takes three integers and returns without effect.
 */
package app.ui.card.util;

public final class CardUtils {
    public static void bindCard(int first, int second, int third) {
    }
}
