/*
 * Binds the views of a post-editing layout into fields of a BasePostEditFragment, wires its send
 * view to save a draft, and clears all of that again in unbind. The constructor looks up each view
 * by id in the source view, and Butterknife's Utils throws if a view is missing or has the wrong
 * type. Unbind may run once per binding; after that the target reference is null.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.walmart.caredroid.R;

public class BasePostEditFragment_ViewBinding implements Unbinder {

    public BasePostEditFragment target;

    /**
     * Keeps the send view so unbind can detach the click listener attached to it.
     */
    public View view7f0a0391;

    public BasePostEditFragment_ViewBinding(final BasePostEditFragment target, View source) {
        this.target = target;

        View view;
        target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.module_base_post_edit_avatar, "field 'mAvatarView'", AvatarCircleView.class);
        target.mNameView = Utils.findRequiredViewAsType(source, R.id.module_base_post_edit_name, "field 'mNameView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.module_base_post_edit_send, "field 'mSendView' and method 'onSendClickAsked'");
        // Only checks that the send view is an ImageView; the cast value is not stored.
        Utils.castView(view, R.id.module_base_post_edit_send, "field 'mSendView'", ImageView.class);
        view7f0a0391 = view;
        // A DebouncingOnClickListener filters rapid repeated taps, so quick double taps do not
        // call saveDraft twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.saveDraft();
            }
        });
        target.mPostSubjectTxtView = Utils.findRequiredViewAsType(source, R.id.module_base_post_edit_subject, "field 'mPostSubjectTxtView'", ClearEditText.class);
        target.mPostBodyTxtView = Utils.findRequiredViewAsType(source, R.id.module_base_post_edit_body, "field 'mPostBodyTxtView'", ClearEditText.class);
        target.mPhotosContainer = Utils.findRequiredViewAsType(source, R.id.module_base_post_edit_selected_photo_container, "field 'mPhotosContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        BasePostEditFragment target = this.target;
        // A second call fails here because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAvatarView = null;
        target.mNameView = null;
        target.mPostSubjectTxtView = null;
        target.mPostBodyTxtView = null;
        target.mPhotosContainer = null;

        // Removing the listener drops the anonymous listener's reference to the fragment, so the
        // view no longer holds it.
        view7f0a0391.setOnClickListener(null);
        view7f0a0391 = null;
    }
}
