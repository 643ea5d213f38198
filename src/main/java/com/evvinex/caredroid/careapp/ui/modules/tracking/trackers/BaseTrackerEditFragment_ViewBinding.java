/*
 * Connects a BaseTrackerEditFragment to the views of its inflated layout and later disconnects it.
 * The constructor looks up each view by id in the source view and stores it in the fragment's
 * matching field. It also attaches click handlers to the collapse/expand root and to the preview
 * caret. unbind reverses this by clearing those fields and removing the two listeners. The two
 * views that carry listeners are also kept in this object, because unbind needs them after the
 * fragment's own fields are cleared. Construction must come after the layout is inflated, and
 * unbind may run only once per binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldTimePicker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.walmart.caredroid.R;

public class BaseTrackerEditFragment_ViewBinding implements Unbinder {

    public BaseTrackerEditFragment_ViewBinding(final BaseTrackerEditFragment target, View source) {
        this.target = target;

        // Each findRequiredView call throws if the id is absent from source, and the quoted text
        // names the field in the error. A layout missing any of these views therefore fails here
        // rather than later with a null field.
        target.mBackground =  Utils.findRequiredView(source, R.id.module_tracking_edit_background, "field \'mBackground\'");
        target.mTitleBackground =  Utils.findRequiredView(source, R.id.module_tracking_edit_collapse_expand_root_bg, "field \'mTitleBackground\'");
        // Looked up as a plain View first so the same reference can take the listener and also be
        // cast for the field; castView throws if the view is not a ViewGroup.
        viewCollapseExpandRoot =  Utils.findRequiredView(source, R.id.module_tracking_edit_collapse_expand_root, "field \'mCollapseExpandView\' and method \'onCollapseExpandClicked\'");
        target.mCollapseExpandView = Utils.castView(viewCollapseExpandRoot, R.id.module_tracking_edit_collapse_expand_root, "field \'mCollapseExpandView\'", ViewGroup.class);
        // The debouncing listener ignores a click that follows too closely on an earlier one, so a
        // quick double tap toggles the section once.
        viewCollapseExpandRoot.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {

                target.onCollapseExpandClicked();
            }
        });
        target.mTitleView =  Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_title, "field \'mTitleView\'", TextView.class);
        target.mPreviewViewRoot =  Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_preview_root, "field \'mPreviewViewRoot\'", ViewGroup.class);
        viewPreviewCaret =  Utils.findRequiredView(source, R.id.module_tracking_edit_preview_caret, "field \'mPreviewCaret\' and method \'onClearValues\'");
        target.mPreviewCaret = Utils.castView(viewPreviewCaret, R.id.module_tracking_edit_preview_caret, "field \'mPreviewCaret\'", ImageView.class);
        viewPreviewCaret.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The measurement fragments' inputs are cleared only when the section is open,
                // before it is toggled. Closing through the caret therefore discards entered
                // values, while opening leaves them untouched.
                if (target.mExpanded) {
                    for (BaseMeasurementFragment fragment : target.getMeasurementFragments()) {
                        fragment.clearView();
                    }
                }
                target.onCollapseExpandClicked();
            }
        });
        target.mRemovableViews =  Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_removable_views, "field \'mRemovableViews\'", ViewGroup.class);
        target.mSpacingView =  Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_space, "field \'mSpacingView\'", Space.class);
        target.mInputsView =  Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_inputs, "field \'mInputsView\'", ViewGroup.class);
        target.mSampleDateView =  Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_date, "field \'mSampleDateView\'", ComponentFormFieldDatePicker.class);
        target.mSampleTimeView =  Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_time, "field \'mSampleTimeView\'", ComponentFormFieldTimePicker.class);
        target.mSampleTimeContainer =  Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_time_container, "field \'mSampleTimeContainer\'", LinearLayout.class);
        target.mDateTimeWarning =  Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_time_warning, "field \'mDateTimeWarning\'", TextView.class);
        target.mNotes =  Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_note, "field \'mNotes\'", ComponentFormFieldMultilineLineSentence.class);
    }

    @Override
    public void unbind() {
        BaseTrackerEditFragment target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBackground = null;
        target.mTitleBackground = null;
        target.mCollapseExpandView = null;
        target.mTitleView = null;
        target.mPreviewViewRoot = null;
        target.mPreviewCaret = null;
        target.mRemovableViews = null;
        target.mSpacingView = null;
        target.mInputsView = null;
        target.mSampleDateView = null;
        target.mSampleTimeView = null;
        target.mSampleTimeContainer = null;
        target.mDateTimeWarning = null;
        target.mNotes = null;

        // The anonymous listeners hold the fragment captured at construction, so removing them is
        // what stops clicks from reaching it after unbind.
        viewCollapseExpandRoot.setOnClickListener(null);
        viewCollapseExpandRoot = null;
        viewPreviewCaret.setOnClickListener(null);
        viewPreviewCaret = null;
    }

    /**
     * Set in the constructor and nulled by unbind; null means the bindings are already cleared.
     */
    public BaseTrackerEditFragment target;
    public View viewCollapseExpandRoot;
    public View viewPreviewCaret;
}
