/*
 * Each lookup goes through Butter Knife's Utils.findRequiredViewAsType, which throws when the id
 * is absent from the source view or the view has another class. A layout change that drops or
 * retypes one of these ids therefore fails when the binding is built, not later. A binding can be
 * unbound once only, after which it holds no fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton;
import com.evvinex.caredroid.careapp.ui.components.textviews.ComponentSpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.walmart.caredroid.R;

/**
 * Binds one adherence day's views (its @BindView fields: the refresh layout, the doses list, the
 * empty and hint texts, the missed doses line and the take-all button) to its layout, and clears
 * them again when unbind is called.
 */
public class AdherenceDayFragment_ViewBinding implements Unbinder {

    /**
     * Set by the constructor and nulled by unbind; null marks a binding already cleared.
     */
    public AdherenceDayFragment target;

    @UiThread
    public AdherenceDayFragment_ViewBinding(AdherenceDayFragment target, View source) {
        this.target = target;

        // The quoted description names the field in the exception message when the lookup fails.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.component_swiperefreshlayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.fragment_module_adherence_day_list, "field 'mListView'", DelegateNonScrollEventListView.class);
        target.mEmptyState = Utils.findRequiredViewAsType(source, R.id.fragment_module_adherence_day_empty, "field 'mEmptyState'", TextView.class);
        target.mNoRemindersHint = Utils.findRequiredViewAsType(source, R.id.fragment_module_adherence_day_no_reminders_hint, "field 'mNoRemindersHint'", ComponentSpannableTextView.class);
        target.mAdherenceDosesMissed = Utils.findRequiredViewAsType(source, R.id.fragment_module_adherence_day_doses_missed, "field 'mAdherenceDosesMissed'", TextView.class);
        target.mTakeAllMissedDoses = Utils.findRequiredViewAsType(source, R.id.fragment_module_adherence_day_button_take_all, "field 'mTakeAllMissedDoses'", PillButton.class);
    }

    @Override
    public void unbind() {
        AdherenceDayFragment target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropped before the fields are cleared, so from here the binding keeps no reference to
        // the fragment.
        this.target = null;

        // Clearing the fields stops the fragment from holding views it no longer shows.
        target.mSwipeRefreshLayout = null;
        target.mListView = null;
        target.mEmptyState = null;
        target.mNoRemindersHint = null;
        target.mAdherenceDosesMissed = null;
        target.mTakeAllMissedDoses = null;
    }
}
