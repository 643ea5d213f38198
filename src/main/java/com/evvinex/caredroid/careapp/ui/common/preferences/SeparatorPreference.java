/*
 * A preference that replaces its row with a plain view filled with the divider color, so it shows
 * as a separator between entries.
 */
package com.evvinex.caredroid.careapp.ui.common.preferences;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

import com.walmart.caredroid.R;

/**
 * Preference that draws a divider-colored view as a separator between entries.
 */
public class SeparatorPreference extends Preference {
    /* Constructors ================================================================================================= */

    public SeparatorPreference(Context context) {
        super(context);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        final View view = new View(getContext());
        // The view matches its parent in both directions, so its visible size is whatever space
        // the list gives the row.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A null theme is passed, so the color resource is resolved without theme attributes.
        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_divider, null));
        return view;
    }
}
