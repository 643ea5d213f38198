/*
 * Bolds every case-insensitive occurrence of a prefix in a string and, unless the colour is black,
 * also tints it with that colour.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SpanFormatter {

    public static SpannableStringBuilder applyBoldSpan(final String prefix, final String sourceString, final int color) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(sourceString);
        if (!TextUtils.isEmpty(prefix)) {
            int beginIndex = 0;
            while (true) {
                // Both sides are lower-cased so the match ignores case, and the search resumes
                // from beginIndex to find the next occurrence.
                beginIndex = sourceString.toLowerCase().indexOf(prefix.toLowerCase(), beginIndex);
                final int endIndex = beginIndex + prefix.length();
                // indexOf gives -1 once no further match exists, which ends the loop; the end
                // check keeps the span inside the builder.
                if ((beginIndex >= 0) && (endIndex <= builder.length())) {
                    builder.setSpan(new StyleSpan(Typeface.BOLD), beginIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    // Black is treated as "no colour", so the text keeps its default colour.
                    if (color != Color.BLACK) {
                        builder.setSpan(new ForegroundColorSpan(color), beginIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else {
                    break;
                }
                // Advancing by one rather than by the prefix length also finds overlapping
                // matches: prefix "aa" in "aaa" is spanned at 0 and at 1.
                beginIndex++;
            }
        }
        return builder;
    }

}
