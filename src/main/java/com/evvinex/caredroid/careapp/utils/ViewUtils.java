/*
 * Static helpers for views, texts, animation timing, window settings and colors, holding no state
 * beyond the shared EditorAnimator, which itself holds none. The varargs helpers skip null views
 * and a null array. The id-based overloads look the child up with findViewById and pass the result
 * on, so setVisibility and setText do nothing for a missing id, while a null parent throws.
 * Durations are read from platform resources on each call. EditorAnimator uses the medium duration
 * to reveal editor parts and the short one to hide them, and hiding restores full alpha so a later
 * reveal shows the view.
 */
package com.evvinex.caredroid.careapp.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

/**
 * View helpers shared by the screens: visibility, texts, animation durations and animators.
 */
public final class ViewUtils {

    /**
     * The class holds only static members, so the private constructor keeps it from being
     * instantiated from outside.
     */
    private ViewUtils() {
    }

    // Visibility

    /**
     * Shows the views when visible is true, else hides them (GONE). Null views are skipped.
     */
    public static void toggleVisibility(boolean visible, View... views) {
        // GONE rather than INVISIBLE, so hidden views also give up their layout space.
        setVisibility(visible ? View.VISIBLE : View.GONE, views);
    }

    public static void setVisibility(int visibility, View... views) {
        // A null array comes from a caller passing null explicitly as the varargs argument; it is
        // ignored instead of throwing.
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Sets the visibility of the child of parent with the id given.
     */
    public static void setVisibility(View parent, int id, int visibility) {
        // The found view travels as a one-element array; when the id is absent findViewById gives
        // null and nothing changes.
        setVisibility(visibility, parent.findViewById(id));
    }

    public static void setAlpha(float alpha, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setAlpha(alpha);
            }
        }
    }

    /**
     * @return the child of parent with the id given, typed as the caller expects.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(View parent, int id) {
        // The cast is unchecked here; because of erasure, a wrong type shows up as a
        // ClassCastException where the caller stores the result.
        return (T) parent.findViewById(id);
    }

    /**
     * Gives the focus to the view and scrolls its parents so that it shows.
     */
    public static void focusOnView(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        // The rectangle is in the view's own coordinates and covers all of it; before layout,
        // width and height are 0, so only the origin point is requested.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()));
    }

    // Texts

    /**
     * Sets the text; with hideWhenEmpty, an empty text hides the view and a text shows it.
     */
    public static void setText(TextView textView, CharSequence text, boolean hideWhenEmpty) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
        if (hideWhenEmpty) {
            // TextUtils.isEmpty treats null and length 0 as empty, so whitespace-only text still
            // shows the view; without hideWhenEmpty the visibility is never touched.
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public static void setText(View parent, int id, CharSequence text) {
        setText(parent, id, text, false);
    }

    public static void setText(View parent, int id, CharSequence text, boolean hideWhenEmpty) {
        // The child must be a TextView or the cast throws ClassCastException; a missing id yields
        // null, which setText ignores.
        setText((TextView) parent.findViewById(id), text, hideWhenEmpty);
    }

    /**
     * Sets the text made from html; when the view refuses it (spans it cannot draw), the html's
     * plain text is shown instead.
     */
    public static void setSafeHtmlText(TextView textView, String html, CharSequence spanned) {
        try {
            // spanned is set as given; html is used only in the fallback below.
            textView.setText(spanned);
        } catch (RuntimeException e) {
            Log.w("ViewUtils", "Failed to set html text", e);
            // Html.fromHtml(...).toString() drops the spans and keeps the characters, so the view
            // receives plain text; a null html clears the text.
            textView.setText(html == null ? null : Html.fromHtml(html).toString());
        }
    }

    // Animation durations

    public static int getShortAnimTime(Context context) {
        // The platform configuration values are in milliseconds, the unit setDuration expects.
        return context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public static int getMediumAnimTime(Context context) {
        return context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    public static int getLongAnimTime(Context context) {
        return context.getResources().getInteger(android.R.integer.config_longAnimTime);
    }

    /**
     * @return the long animation time multiplied by coeff.
     */
    public static int getLongAnimTimeCoeff(Context context, int coeff) {
        // For example, a long time of 500 ms and coeff 3 give 1500 ms.
        return getLongAnimTime(context) * coeff;
    }

    // Animators and transitions

    /**
     * @return an animator moving the view vertically from one translation to another.
     */
    public static Animator translateYAnimator(View view, int duration, float from, float to) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Animates the layout changes of the group (children added, removed, resized).
     */
    public static void setLayoutTransition(ViewGroup group) {
        final LayoutTransition transition = new LayoutTransition();
        // A new LayoutTransition already animates children appearing and disappearing; CHANGING is
        // off by default and is enabled so that size changes not caused by adding or removing
        // children animate too.
        transition.enableTransitionType(LayoutTransition.CHANGING);
        group.setLayoutTransition(transition);
    }

    /**
     * @return the options bundle starting an activity with a shared element transition on view.
     */
    public static Bundle getActivitySharedElement(Activity activity, View view, String sharedElementName) {
        // The started activity must give its view the same transition name as sharedElementName
        // for the element to be paired.
        return ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, sharedElementName).toBundle();
    }

    // Window

    public static void setSoftInputMode(Activity activity, int mode) {
        if (activity != null) {
            // A null activity, or one with a null window, leaves the soft input mode unchanged.
            setSoftInputMode(activity.getWindow(), mode);
        }
    }

    public static void setSoftInputMode(Window window, int mode) {
        if (window != null) {
            window.setSoftInputMode(mode);
        }
    }

    public static int getStatusBarHeight(Context context) {
        final int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform defines no such dimension, so the height falls
        // back to 0 instead of throwing Resources.NotFoundException.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * @return the height of a bottom navigation view.
     */
    public static int getNavigationViewHeight(Context context) {
        // Reads the Material components dimension in pixels, whether or not a bottom navigation
        // view is on screen.
        return context.getResources().getDimensionPixelSize(com.google.android.material.R.dimen.design_bottom_navigation_height);
    }

    /**
     * @return the theme's selectable item background (the ripple shown on touch).
     */
    public static Drawable getSelectableItemBackground(Context context) {
        final TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        try {
            return attributes.getDrawable(0);
        } finally {
            // The typed array is recycled in finally after the drawable is read, so it goes back
            // to the pool even when getDrawable throws.
            attributes.recycle();
        }
    }

    // Colors

    /**
     * @return the color with its red, green and blue (and with scaleAlpha its alpha) multiplied by
     * factor: below 1 darkens it.
     */
    public static int scaleColor(int color, float factor, boolean scaleAlpha) {
        // Each channel is scaled on its own and rounded: 0xFF804020 with factor 0.5 and no
        // scaleAlpha gives alpha 255, red 64, green 32, blue 16.
        final int alpha = scaleAlpha ? Math.round(Color.alpha(color) * factor) : Color.alpha(color);
        final int red = Math.round(Color.red(color) * factor);
        final int green = Math.round(Color.green(color) * factor);
        final int blue = Math.round(Color.blue(color) * factor);
        // Factors above 1 can push a channel past 255, so each channel is clamped: red 200 with
        // factor 1.5 rounds to 300 and is written as 255.
        return Color.argb(Math.min(alpha, 255), Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
    }

    /**
     * Shows and hides the optional parts of the editors with a slide and a fade.
     */
    public static final class EditorAnimator {
        /**
         * A shared instance; the class has no fields, so all state lives on the views and
         * animators passed in.
         */
        public static final EditorAnimator sInstance = new EditorAnimator();

        private EditorAnimator() {
        }

        /**
         * Shows the view sliding down from a part of its height while fading in, then scrolls the
         * scroll view so that it shows.
         */
        public void slideAndFadeIn(final View view, int height, final ScrollView scrollView) {
            view.setVisibility(View.VISIBLE);
            // Alpha is zeroed before the animation starts, so the view does not flash opaque for a
            // frame after it becomes visible.
            view.setAlpha(0f);
            final AnimatorSet set = new AnimatorSet();
            // The slide starts a quarter of height above the view's place: a height of 200 starts
            // at -50 px and ends at 0.
            set.playTogether(
                    ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f),
                    ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -height / 4f, 0f));
            set.setDuration(getMediumAnimTime(view.getContext()));
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The scroll waits for the end of the animation, when translation is back at 0
                    // and the view's bounds are final.
                    if (scrollView != null) {
                        final Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                        // Converts the view's bounds into the scroll view's coordinates, so
                        // rect.bottom is the view's bottom edge within the scrolled content.
                        scrollView.offsetDescendantRectToMyCoords(view, rect);
                        // Math.max keeps the scroll from moving up: with bottom 900, scroll view
                        // height 600 and scrollY 100 it scrolls to 300; a view already fully shown
                        // leaves the scroll where it is.
                        scrollView.smoothScrollTo(0, Math.max(scrollView.getScrollY(), rect.bottom - scrollView.getHeight()));
                    }
                }
            });
            set.start();
        }

        /**
         * Fades the view out, then hides it (GONE) or, with removeFromParent, takes it out of its
         * parent.
         */
        public void removeEditorView(final View view, final boolean removeFromParent) {
            // ViewPropertyAnimator starts on its own at the next frame, so no start call is
            // needed.
            view.animate()
                    .alpha(0f)
                    .setDuration(getShortAnimTime(view.getContext()))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // GONE is set before alpha is restored, so the view never reappears
                            // opaque, and the restored alpha leaves it ready to be shown again.
                            view.setVisibility(View.GONE);
                            view.setAlpha(1f);
                            final ViewParent parent = view.getParent();
                            // Only a parent that is a ViewGroup can remove the view; otherwise the
                            // view just stays gone.
                            if (removeFromParent && parent instanceof ViewGroup) {
                                ((ViewGroup) parent).removeView(view);
                            }
                        }
                    });
        }
    }
}
