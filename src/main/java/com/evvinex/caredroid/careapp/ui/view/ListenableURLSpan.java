/*
 * Lets code see link clicks in a TextView before the default handling opens them. replaceUrlSpans
 * swaps every plain URLSpan in a view's text for this span, bound to one Listener. At click time
 * onClick passes the link's address to the listener, and falls back to URLSpan's own opening when
 * there is no listener or the listener returns false.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * URLSpan that first offers its click to a Listener; the link opens as usual unless the listener
 * handles the click.
 */
public class ListenableURLSpan extends URLSpan {

    public final Listener mListener;

    public ListenableURLSpan(String url, Listener listener) {
        super(url);
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (mListener == null || !mListener.onClick(getURL())) {
            super.onClick(widget);
        }
    }

    /**
     * Replaces each URLSpan of the text view's text (as made by autoLink or Linkify) with a
     * ListenableURLSpan over the same range and address.
     */
    public static void replaceUrlSpans(TextView textView, Listener listener) {
        if (textView == null || textView.getText() == null) {
            return;
        }
        // Text that is not Spannable, such as a plain String, is copied so its spans can be
        // swapped, which is why the text is set back on the view at the end.
        Spannable text = textView.getText() instanceof Spannable
                ? (Spannable) textView.getText() : new SpannableString(textView.getText());
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        if (spans.length == 0) {
            return;
        }
        for (URLSpan span : spans) {
            // Spans swapped by an earlier call are left alone, so calling again neither wraps nor
            // duplicates them.
            if (span instanceof ListenableURLSpan) {
                continue;
            }
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new ListenableURLSpan(span.getURL(), listener), start, end, flags);
        }
        textView.setText(text);
    }

    public interface Listener {
        /**
         * @param url the link's address, e.g. "tel:5551234"
         * @return true when the click is handled and the link must not open
         */
        boolean onClick(String url);
    }
}
