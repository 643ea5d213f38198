package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.transition.ViewGroupUtilsApi14;

/**
 * The step run once the conversation header has loaded: the first empty field of the post (the
 * subject, else the body) takes the focus and the keyboard opens on it, if the view still exists.
 */
public final class InboxConversationEditFragment$2 implements Runnable {

    public final InboxConversationEditFragment mFragment;

    public InboxConversationEditFragment$2(InboxConversationEditFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void run() {
        if (mFragment.ensureView()) {
            final EditText field = TextUtils.isEmpty(mFragment.mPostSubjectTxtView.getText())
                    ? mFragment.mPostSubjectTxtView : mFragment.mPostBodyTxtView;
            field.requestFocus();
            ViewGroupUtilsApi14.changeKeyboardVisibilityFromWindow(mFragment.getContext(), field, true);
        }
    }
}
