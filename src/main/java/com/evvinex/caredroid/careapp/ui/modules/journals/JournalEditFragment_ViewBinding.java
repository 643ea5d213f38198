/*
 * Connects a JournalEditFragment to its inflated layout. The constructor looks up the avatar,
 * photo root, photo, name and edit views by id, assigns them to the fragment's fields, and wires
 * the photo delete button to onDeleteButtonClicked. unbind reverses this and may run only once per
 * binding, after which the fragment's view fields are null.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.walmart.caredroid.R;

@SuppressWarnings({"UnusedParameters", "InnerClassFieldHidesOuterClassField", "InnerClassMayBeStatic", "unused"})
public class JournalEditFragment_ViewBinding implements Unbinder
{
    public JournalEditFragment target;

    public View mPhotoDeleteButton;

    @UiThread
    public JournalEditFragment_ViewBinding(final JournalEditFragment target, final View source)
    {
        this.target = target;

        target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.module_journal_edit_avatar, "field 'mAvatarView'", AvatarCircleView.class);
        target.mPhotoRoot = Utils.findRequiredView(source, R.id.module_journal_edit_photo_root, "field 'mPhotoRoot'");
        target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.module_journal_edit_photo, "field 'mPhotoView'", ImageView.class);
        target.mNameView = Utils.findRequiredViewAsType(source, R.id.module_journal_edit_name, "field 'mNameView'", TextView.class);
        target.mEditView = Utils.findRequiredViewAsType(source, R.id.module_journal_edit, "field 'mEditView'", ClearEditText.class);

        View view;
        // The delete button is kept in a field only so unbind can detach its listener, because the
        // fragment has no field for it.
        view = Utils.findRequiredView(source, R.id.module_journal_edit_photo_delete_bton, "method 'onDeleteButtonClicked'");
        mPhotoDeleteButton = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has moved on, so
        // a rapid double tap calls onDeleteButtonClicked once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(final View p0)
            {
                target.onDeleteButtonClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        final JournalEditFragment target = this.target;
        // A second unbind call throws instead of doing nothing, because the first call has already
        // cleared target.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mAvatarView = null;
        target.mPhotoRoot = null;
        target.mPhotoView = null;
        target.mNameView = null;
        target.mEditView = null;

        mPhotoDeleteButton.setOnClickListener(null);
        mPhotoDeleteButton = null;
    }
}
