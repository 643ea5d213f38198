package com.github.mikephil.charting.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for MPAndroidChart's Utils (the library is not served here): keeps the display metrics
 * used to turn dp sizes into pixels when drawing.
 */
public final class Utils {

    private static DisplayMetrics sMetrics;

    private Utils() {
    }

    public static void init(final Context context) {
        sMetrics = context.getResources().getDisplayMetrics();
    }

    public static float convertDpToPixel(final float dp) {
        return sMetrics == null ? dp : dp * sMetrics.density;
    }
}
