/*
 * Turns chosen substrings of the view's current text into colored, bold or tappable spans.
 * spannify reads the shown text, finds each requested substring, attaches the matching span and
 * sets the result back as the text. The clickify variants also install ClickifyMovementMethod,
 * which maps a touch point to a character offset, highlights the link on down and calls the span's
 * listener on up. The movement method sets mLinkHit on its owning view, and onTouchEvent uses that
 * flag so that, by default, a touch outside any link is reported as unhandled. Set the text before
 * calling spannify, since it works from whatever text is shown at that moment.
 */
package com.evvinex.caredroid.careapp.ui.components.textviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TextView allowing spannification.<br/>
 * <br/>
 * Manage Spannable text:
 * <ul>
 * <li style="margin-left: 16px;">{@link #boldify(int, String...) Bold}</li>
 * <li style="margin-left: 16px;">{@link #clickify(int, boolean, com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView.ClickifyListener, String...) Click}</li>
 * </ul>
 */
public class ComponentSpannableTextView extends AppCompatTextView
{
    //------------------------------
    // DATAS
    //------------------------------

    public boolean mLinkHit;
    /**
     * When true, onTouchEvent reports an event as handled only when it landed on a link.
     */
    public boolean mDontConsumeClicks = true;


    //------------------------------
    // CONSTRUCTORS
    //------------------------------

    public ComponentSpannableTextView(Context context)
    {
        super(context);
    }

    public ComponentSpannableTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ComponentSpannableTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    //------------------------------
    // PUBLIC METHODS
    //------------------------------

    /**
     * Set texts in Bold and colored
     *
     * @param boldColor Bold color
     * @param boldTexts Texts we want to spannify
     */
    public void boldify(int boldColor, String... boldTexts)
    {
        // Uses the color branch of spannify with bold enabled, so each found text gets both a
        // color span and a bold span.
        spannify(boldColor, true, ForegroundColorSpan.class, null, Arrays.asList(boldTexts));
    }

    /**
     * Set texts colored and clickable
     *
     * @param boldColor           Link color
     * @param clickifyListener   Click listener
     * @param clickableBoldTexts  Texts we want to spannify
     */
    public void clickify(int boldColor, ClickifyListener clickifyListener, String... clickableBoldTexts)
    {
        // Passes false as the bold flag, so these links are drawn without fake bold.
        spannify(boldColor, false, CustomUrlSpan.class, clickifyListener, Arrays.asList(clickableBoldTexts));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Reset before the superclass runs, because the superclass passes the event to the
        // movement method, which sets the flag when the touch hits a CustomUrlSpan.
        mLinkHit = false;
        boolean res = super.onTouchEvent(event);

        if (mDontConsumeClicks)
        {
            return mLinkHit;
        }
        else
        {
            return res;
        }
    }

    public void setDontConsumeClicks(boolean dontConsumeClicks)
    {
        this.mDontConsumeClicks = dontConsumeClicks;
    }


    //------------------------------
    // INTERFACES
    //------------------------------

    /**
     * Interface to listen clickified items
     */
    public interface ClickifyListener
    {
        void onClick(View widget, int linkIdx, String text);
    }

    /**
     * Internal Movement managing class
     */
    public static class ClickifyMovementMethod implements MovementMethod
    {

        /**
         * Owning view, used for haptic feedback and to set its mLinkHit flag.
         */
        public final ComponentSpannableTextView mSpannableTextView;

        public ClickifyMovementMethod(ComponentSpannableTextView spannableTextView)
        {
            this.mSpannableTextView = spannableTextView;
        }

        @Override
        public boolean canSelectArbitrarily()
        {
            return false;
        }

        @Override
        public void initialize(TextView aWidget, Spannable aText)
        {
        }

        /**
         * Key, trackball and generic motion events are never handled, so only touch activates
         * links.
         */
        @Override
        public boolean onKeyDown(TextView aWidget, Spannable aText, int aKeyCode, KeyEvent aEvent)
        {
            return false;
        }

        @Override
        public boolean onKeyOther(TextView aWidget, Spannable aText, KeyEvent aEvent)
        {
            return false;
        }

        @Override
        public boolean onKeyUp(TextView aWidget, Spannable aText, int aKeyCode, KeyEvent aEvent)
        {
            return false;
        }

        @Override
        public boolean onTouchEvent(TextView aWidget, Spannable aText, MotionEvent aEvent)
        {
            final int action = aEvent.getAction();
            if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_DOWN))
            {
                int x = (int) aEvent.getX();
                int y = (int) aEvent.getY();
                // Converts view coordinates to layout coordinates by removing padding and adding
                // the current scroll.
                x -= aWidget.getTotalPaddingLeft();
                y -= aWidget.getTotalPaddingTop();
                x += aWidget.getScrollX();
                y += aWidget.getScrollY();
                Layout layout = aWidget.getLayout();
                // The line is chosen by Y, then the character offset closest to X on that line.
                int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

                // If spans overlap at this offset, only the first one returned is used.
                CustomUrlSpan[] spanArray = aText.getSpans(off, off, CustomUrlSpan.class);
                if (spanArray.length != 0)
                {
                    if (action == MotionEvent.ACTION_UP)
                    {
                        // On release, the pressed highlight is cleared before the listener
                        // receives the link index and text.
                        Selection.removeSelection(aText);
                        mSpannableTextView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        if (spanArray[0].mClickifyListener != null)
                        {
                            spanArray[0].mClickifyListener.onClick(aWidget, spanArray[0].mLinkIdx, spanArray[0].mText);
                        }
                    }
                    else
                    {
                        // On down, the link's range is selected to show it as pressed.
                        Selection.setSelection(aText, aText.getSpanStart(spanArray[0]), aText.getSpanEnd(spanArray[0]));
                    }
                    // Tells the owning view's onTouchEvent that this event hit a link.
                    mSpannableTextView.mLinkHit = true;
                    return true;
                }
                else
                {
                    // A touch that misses every link clears any highlight and is left unhandled.
                    Selection.removeSelection(aText);
                    return false;
                }
            }
            // Other actions, such as moves and cancels, are ignored.
            return false;
        }

        @Override
        public boolean onTrackballEvent(TextView aWidget, Spannable aText, MotionEvent aEvent)
        {
            return false;
        }

        @Override
        public void onTakeFocus(TextView aWidget, Spannable aText, int aDir)
        {
        }

        @Override
        public boolean onGenericMotionEvent(TextView widget, Spannable text, MotionEvent event)
        {
            return false;
        }
    }

    /**
     * Internal custom-textspan class with clickable area
     */
    public static final class CustomUrlSpan extends ClickableSpan
    {
        //------------------------------
        // DATAS
        //------------------------------

        public final String mText;
        /**
         * Applied as fake bold text in updateDrawState.
         */
        public final boolean mLinkBold;
        /**
         * Position of this link among the found texts passed to one clickify call; texts that are
         * not found do not use up an index.
         */
        public final int mLinkIdx;
        public final ClickifyListener mClickifyListener;


        //------------------------------
        // CONSTRUCTOR
        //------------------------------

        public CustomUrlSpan(final String text, final boolean linkBold, final int linkIdx, final ClickifyListener clickifyListener)
        {
            this.mText = text;
            this.mLinkBold = linkBold;
            this.mLinkIdx = linkIdx;
            this.mClickifyListener = clickifyListener;
        }


        //------------------------------
        // INHERITED
        //------------------------------

        @Override
        public void onClick(final View aWidget)
        {
            // ClickifyMovementMethod calls mClickifyListener directly rather than going through
            // this method.
            if (mClickifyListener != null)
            {
                mClickifyListener.onClick(aWidget, mLinkIdx, mText);
            }
        }

        @Override
        public void updateDrawState(final TextPaint aDrawstate)
        {
            // The superclass applies the view's link color and an underline, and fake bold is
            // added on top.
            super.updateDrawState(aDrawstate);
            aDrawstate.setFakeBoldText(mLinkBold);
        }
    }

    @Override
    public boolean hasFocusable() {
        // Always reports no focusable content, so containers that check hasFocusable treat this
        // view as non-focusable even when it has clickable spans.
        return false;
    }

    //------------------------------
    // SPANNIFICATION
    //------------------------------

    public final void spannify(final int textColor, final boolean useBold, final Class<?> style, final ClickifyListener listener, final List<String> textTexts)
    {
        // toString drops existing spans, so each call replaces earlier spannification; for
        // example, boldify followed by clickify leaves only the links.
        final String sourceText = getText().toString();
        final SpannableString spannableString = SpannableString.valueOf(sourceText);

        // A null or empty list still resets the text to a plain copy without spans.
        if (textTexts != null && textTexts.size() > 0)
        {
            int spanTextIndex;
            int linkIndexCounter = 0;
            // Remembers the last index used for each substring, so repeated entries hit successive
            // occurrences; in "a b a", the list ["a","a"] spans index 0 and then index 4.
            final Map<String, Integer> charSequenceIntegerMap = new HashMap<>();
            for (final String spanText : textTexts)
            {
                // Substrings that are not in the text are skipped.
                spanTextIndex = sourceText.indexOf(spanText);
                if (spanTextIndex != -1)
                {
                    // Save the index of the text span for each occurrences
                    if (charSequenceIntegerMap.containsKey(spanText))
                    {
                        int spanTextRealIndex = sourceText.indexOf(spanText, charSequenceIntegerMap.get(spanText) + 1);
                        if (spanTextRealIndex != -1)
                        {
                            // If no later occurrence exists, the duplicate falls back to the first
                            // occurrence.
                            spanTextIndex = spanTextRealIndex;
                        }
                    }
                    charSequenceIntegerMap.put(spanText, spanTextIndex);

                    // Set Span
                    if (style == StyleSpan.class)
                    {
                        // This branch applies bold only and ignores textColor.
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), spanTextIndex, spanTextIndex + spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    else if (style == ForegroundColorSpan.class)
                    {
                        spannableString.setSpan(new ForegroundColorSpan(textColor), spanTextIndex, spanTextIndex + spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        if (useBold)
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), spanTextIndex, spanTextIndex + spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    else if (style == CustomUrlSpan.class)
                    {
                        final CustomUrlSpan customUrlSpan = new CustomUrlSpan(spanText, useBold, linkIndexCounter, listener);
                        spannableString.setSpan(customUrlSpan, spanTextIndex, spanTextIndex + spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        // The link color is set on the whole view and is used by every clickable
                        // span it draws.
                        setLinkTextColor(textColor);
                        setMovementMethod(new ClickifyMovementMethod(this));
                        // Incremented only for substrings that were found and spanned.
                        linkIndexCounter++;
                    }
                }
            }
        }

        // Replaces the displayed text with the spanned copy.
        setText(spannableString);
    }


    /**
     * List form of boldify with the same behavior.
     */
    public void boldify(final int boldColor, final List<String> boldTexts)
    {
        spannify(boldColor, true, ForegroundColorSpan.class, null, boldTexts);
    }


    /**
     * fIsUnderlined is passed on as the bold flag and ends up in CustomUrlSpan.mLinkBold, where it
     * controls fake bold; underlining comes from ClickableSpan's default drawing.
     */
    public void clickify(int boldColor, boolean fIsUnderlined, ClickifyListener clickifyListener, String... clickableBoldTexts)
    {
        spannify(boldColor, fIsUnderlined, CustomUrlSpan.class, clickifyListener, Arrays.asList(clickableBoldTexts));
    }

}
