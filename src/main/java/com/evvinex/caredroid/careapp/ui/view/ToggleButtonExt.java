/*
 * Toggle button that remembers its checked-change listener so it can set its state without the
 * listener hearing of it. The override stores every listener passed in; setCheckedSilently
 * detaches it, changes the state and puts the stored one back.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatToggleButton;

/**
 * ToggleButton whose state can be set from data without telling its OnCheckedChangeListener.
 */
public class ToggleButtonExt extends AppCompatToggleButton {

    public CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    public ToggleButtonExt(Context context) {
        super(context);
    }

    public ToggleButtonExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleButtonExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // CompoundButton has no getter for its listener, so this copy is what setCheckedSilently
        // restores.
        mOnCheckedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state with the listener detached, so only user taps are reported.
     */
    public void setCheckedSilently(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }
}
