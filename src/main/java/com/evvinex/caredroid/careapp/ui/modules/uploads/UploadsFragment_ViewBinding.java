/*
 * Assigns the fragment's mToolbar from the view with id toolbar when constructed, and in unbind
 * clears that field and the binding's own target so neither keeps the views alive.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

/**
 * Uploads fragment view binding
 */
public class UploadsFragment_ViewBinding implements Unbinder {

    public UploadsFragment target;

    public UploadsFragment_ViewBinding(UploadsFragment target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        UploadsFragment target = this.target;
        // A null target means unbind already ran, so a repeat call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mToolbar = null;
    }
}
