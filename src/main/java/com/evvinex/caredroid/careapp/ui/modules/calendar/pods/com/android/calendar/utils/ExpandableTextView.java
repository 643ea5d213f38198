package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.walmart.caredroid.R;

/**
 * Text block that shows at most mMaxCollapsedLines lines and offers a toggle button only when the
 * text is longer than that; mTv and mButton are looked up lazily on the first setText call.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    /**
     * How many lines to show in collapsed mode.
     */
    public int mMaxCollapsedLines;

    /**
     * Drawable shown on the button while collapsed
     */
    public Drawable mExpandDrawable;

    /**
     * Drawable shown on the button while expanded
     */
    public Drawable mCollapseDrawable;

    /**
     * TextView for showing the main text
     */
    public TextView mTv;

    /**
     * Image button to expand or collapse
     */
    public ImageButton mButton;

    /**
     * Does the next onMeasure need to recompute the collapsed state?
     */
    public boolean mRelayout = false;

    /**
     * Are we in collapsed state?
     */
    public boolean mCollapsed = true;

    public ExpandableTextView(final Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public ExpandableTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Returns an empty string until setText has bound the inner TextView.
     */
    public CharSequence getText() {
        if (mTv == null) {
            return "";
        }
        return mTv.getText();
    }

    public void init() {
        mMaxCollapsedLines = 8;

        mExpandDrawable = getContext().getDrawable(R.drawable.icon_expand);
        mCollapseDrawable = getContext().getDrawable(R.drawable.icon_collapse);
    }

    public TextView getTextView() {
        return mTv;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the text are ignored while the button is hidden, so short text cannot be
        // toggled.
        if (mButton.getVisibility() != View.VISIBLE) {
            return;
        }

        mCollapsed = !mCollapsed;
        mButton.setImageDrawable(mCollapsed ? mExpandDrawable : mCollapseDrawable);

        // Integer.MAX_VALUE lifts the line limit entirely when expanded.
        mTv.setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If I am being forced into a new layout, then show my TextView and hide my button
        if (mRelayout && getVisibility() != View.GONE) {
            // Cleared first so the extra measuring done below happens once per setText, not on
            // every layout pass.
            mRelayout = false;
            mButton.setVisibility(View.GONE);
            // The text must be measured unlimited to learn its real line count; with 8 lines
            // collapsed, a 12 line text reports 12 here.
            mTv.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // If more text exists than my max lines then re-layout
            final int lineCount = mTv.getLineCount();
            // Text that fits keeps the button gone and the first measurement stands.
            if (lineCount <= mMaxCollapsedLines) {
                return;
            }

            // see if we need to toggle our state
            if (mCollapsed) {
                mTv.setMaxLines(mMaxCollapsedLines);
            }
            mButton.setVisibility(View.VISIBLE);

            // pass through to the layout pass of super
        }
        // Measures again so the collapsed line limit and the now visible button are taken into
        // account.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Must be called after the children with ids expandable_text and expand_collapse are inflated,
     * or the lookups below find nothing.
     */
    public void setText(final String htmlTextResult) {
        // Flag a relayout so the next onMeasure decides whether the toggle button is needed
        mRelayout = true;
        if (mTv == null) {
            mTv = (TextView) findViewById(R.id.expandable_text);
            mTv.setOnClickListener(this);
            mButton = (ImageButton) findViewById(R.id.expand_collapse);
            mButton.setOnClickListener(this);
        }

        // Leading and trailing whitespace is dropped so blank input counts as empty and hides the
        // whole view.
        final String cleanHtml = htmlTextResult.trim();
        mTv.setText(cleanHtml);
        // Check if we should hide the text box all together
        this.setVisibility(cleanHtml.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
