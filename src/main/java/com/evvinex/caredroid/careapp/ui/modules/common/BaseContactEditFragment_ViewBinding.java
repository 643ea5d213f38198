/*
 * Generated view binding for BaseContactEditFragment. It finds the required import button under
 * the source view and gives it a debounced click listener. Each click asks the fragment's callback
 * to open a contact-by-name picker for the person in the fragment's URI, tagged with TAG_CONTACT.
 * unbind detaches that listener and drops both references.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.walmart.caredroid.R;

public class BaseContactEditFragment_ViewBinding implements Unbinder {

    public BaseContactEditFragment target;

    public View importBtnView;

    public BaseContactEditFragment_ViewBinding(final BaseContactEditFragment target, View source) {
        this.target = target;

        // findRequiredView throws if the button is missing from the layout; the description string
        // only names the handler in that error message.
        importBtnView = Utils.findRequiredView(source, R.id.module_contact_edit_import_bton, "method 'onImportContactClicked'");
        importBtnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.mCallback.onModuleActionAsked(ModuleUri.performActionPicker(
                        ResourcePicker.Builder.create(Resource.Type.CONTACT, ResourcePicker.PickerType.CONTACT_BY_NAME).withTarget(BaseContactEditFragment.TAG_CONTACT))
                                              .forPerson(ModuleUri.getPersonId(target.getUri()))
                                              .on("contacts")
                                              .build());
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind fails loudly instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target = null;

        // Removing the listener means the button no longer references the fragment through the
        // click callback.
        importBtnView.setOnClickListener(null);
        importBtnView = null;
    }
}
