/*
 * Builds and shows toasts colored by a Style. makeText keeps its arguments for a later show(),
 * while the static showText overloads resolve the text and show the toast at once. Every path ends
 * in showText(Context, CharSequence, Style, int), which returns null and shows nothing when the
 * context is null. That method colors the toast by tinting the toast's own background, or by
 * filling it when it has none, and then sets the message text white.
 */
package com.evvinex.caredroid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's toasts: an information or an alert, told apart by their background color.
 */
public final class CareDroidToast {

    public enum Style {
        /** Tells the user something went as asked, or how things stand. */
        INFO(0xEE323232),
        /** Tells the user something failed. */
        ALERT(0xEEB00020);

        public final int mBackgroundColor;

        Style(int backgroundColor) {
            mBackgroundColor = backgroundColor;
        }
    }

    private final Context mContext;
    private final CharSequence mText;
    private final Style mStyle;
    private final int mDuration;

    private CareDroidToast() {
        this(null, null, Style.INFO, Toast.LENGTH_SHORT);
    }

    /**
     * A toast to show later with {@link #show()}.
     */
    public CareDroidToast(Context context, CharSequence text, Style style, int duration) {
        mContext = context;
        mText = text;
        mStyle = style;
        mDuration = duration;
    }

    /**
     * Shows this toast's text, as {@link #showText(Context, CharSequence, Style, int)} does.
     */
    public Toast show() {
        return showText(mContext, mText, mStyle, mDuration);
    }

    /**
     * A short toast of the text, to show with {@link #show()}; null text for a null context.
     */
    public static CareDroidToast makeText(Context context, int textResId, Style style) {
        // Only the text is resolved here. The context is kept, and show() later passes it to
        // showText, which returns null and shows nothing if the context is null.
        return new CareDroidToast(context, context == null ? null : context.getString(textResId), style, Toast.LENGTH_SHORT);
    }

    /**
     * Shows the text for a short time.
     */
    public static Toast showText(Context context, int textResId, Style style) {
        if (context == null) {
            return null;
        }
        return showText(context, context.getString(textResId), style, Toast.LENGTH_SHORT);
    }

    /**
     * Shows the text for the duration given ({@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}).
     */
    @SuppressWarnings("deprecation")
    public static Toast showText(Context context, CharSequence text, Style style, int duration) {
        if (context == null) {
            return null;
        }
        // The toast is built on the application context, so it keeps no reference to the calling
        // screen.
        final Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        // getView can return null for plain text toasts on newer platforms; the Style is then not
        // applied and the toast keeps the system look.
        final View view = toast.getView();
        if (view != null) {
            if (view.getBackground() != null) {
                // mutate() gives this toast its own copy of the background drawable, so the tint
                // does not reach other users of it. SRC_IN keeps the drawable's shape and alpha
                // and replaces only its color.
                view.getBackground().mutate().setColorFilter(style.mBackgroundColor, PorterDuff.Mode.SRC_IN);
            } else {
                view.setBackgroundColor(style.mBackgroundColor);
            }
            final TextView message = view.findViewById(android.R.id.message);
            if (message != null) {
                message.setTextColor(Color.WHITE);
            }
        }
        toast.show();
        return toast;
    }
}
