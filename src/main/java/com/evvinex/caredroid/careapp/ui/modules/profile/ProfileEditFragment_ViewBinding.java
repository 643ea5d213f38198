/*
 * Binds the profile edit fragment: the base binding runs first, then two string fields on the
 * fragment are filled from string resources.
 */
package com.evvinex.caredroid.careapp.ui.modules.profile;

import android.content.res.Resources;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.modules.common.BaseContactEditFragment_ViewBinding;
import com.walmart.caredroid.R;

public class ProfileEditFragment_ViewBinding extends BaseContactEditFragment_ViewBinding {

    public ProfileEditFragment_ViewBinding(ProfileEditFragment editFragment, View source) {
        super(editFragment, source);
        // The resources come from the source view's context, so the strings follow that context's
        // locale.
        final Resources resources = source.getContext().getResources();
        editFragment.mLockedClickablePart = resources.getString(R.string.module_home_profile_edit_locked_clickable_part);
        editFragment.mSubjectTitle = resources.getString(R.string.module_home_profile_edit_locked_contact_pharmacy_subject);
    }
}
