/*
 * Shows a clickable title whose text and trailing icon switch between an expand form and a
 * collapse form each time the view is tapped. init inflates the child layout into this view, reads
 * the two labels and an optional text size from attributes, loads both icons and starts collapsed.
 * onClick toggles the state through setExpanded and then tells the optional
 * OnShowHideClickListener the new state.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidTheme;
import com.walmart.caredroid.R;

public class ShowHideCarretTextView extends LinearLayout implements View.OnClickListener {

    public interface OnShowHideClickListener {
        /**
         * showing is the state after the toggle.
         */
        void onClicked(View me, boolean showing);
    }

    /**
     * Label shown while collapsed; it stays empty unless the carretExpandText attribute is set.
     */
    public String mExpandString = "";
    /**
     * Label shown while expanded; it stays empty unless the carretCollapseText attribute is set.
     */
    public String mCollapseString = "";
    public Drawable mExpandDrawable;
    public Drawable mCollapseDrawable;
    public TextView mTitle;
    public boolean mStateExpanded;
    public OnShowHideClickListener mListener;

    public ShowHideCarretTextView(Context context) {
        this(context, null);
    }

    public ShowHideCarretTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowHideCarretTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public ShowHideCarretTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    public final void init(Context context, AttributeSet attrs, int defStyle) {
        // attachToRoot is true, so the inflated children go straight into this LinearLayout and
        // show_hide_title can be found on the next line.
        CareDroidTheme.from(context).inflate(R.layout.show_hide_carret_view, this, true);
        mTitle = TextView.class.cast(findViewById(R.id.show_hide_title));

        // Without attributes both labels stay empty and the layout's own text size is kept.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, com.evvinex.caredroid.careapp.R.styleable.ShowHideCarretTextView, defStyle, 0);
            if (a.hasValue(com.evvinex.caredroid.careapp.R.styleable.ShowHideCarretTextView_carretExpandText)) {
                mExpandString = a.getString(com.evvinex.caredroid.careapp.R.styleable.ShowHideCarretTextView_carretExpandText);
            }

            if (a.hasValue(com.evvinex.caredroid.careapp.R.styleable.ShowHideCarretTextView_carretCollapseText)) {
                mCollapseString = a.getString(com.evvinex.caredroid.careapp.R.styleable.ShowHideCarretTextView_carretCollapseText);
            }

            if (a.hasValue(com.evvinex.caredroid.careapp.R.styleable.ShowHideCarretTextView_carretTextSize)) {
                // The dimension is already resolved to pixels, so it is set with COMPLEX_UNIT_PX
                // to avoid scaling it again.
                int textSize = a.getDimensionPixelSize(com.evvinex.caredroid.careapp.R.styleable.ShowHideCarretTextView_carretTextSize, 0);
                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }

        mExpandDrawable = ViewGroupUtilsApi14.getSmallIcon(context, R.drawable.icon_expand);
        mCollapseDrawable = ViewGroupUtilsApi14.getSmallIcon(context, R.drawable.icon_collapse);
        // Starts collapsed, which shows the expand text and icon.
        setExpanded(false);
        // The whole view is the click target, not only the title.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The state is toggled before the listener call, so the listener receives the new value.
        if (mStateExpanded) {
            setExpanded(false);
        } else {
            setExpanded(true);
        }
        if (mListener != null) {
            mListener.onClicked(this, mStateExpanded);
        }
    }

    /**
     * The expanded state shows the collapse label and icon, which offer the opposite action. The
     * icon goes in the end slot, which is on the right in left-to-right layouts.
     */
    public void setExpanded(boolean expandState) {
        if (expandState) {
            mTitle.setText(mCollapseString);
            mTitle.setCompoundDrawablesRelative(null, null, mCollapseDrawable, null);
            mStateExpanded = true;
        } else {
            mTitle.setText(mExpandString);
            mTitle.setCompoundDrawablesRelative(null, null, mExpandDrawable, null);
            mStateExpanded = false;
        }
    }

    /**
     * May be null; onClick then skips the callback.
     */
    public void setListener(OnShowHideClickListener listener) {
        this.mListener = listener;
    }
}
