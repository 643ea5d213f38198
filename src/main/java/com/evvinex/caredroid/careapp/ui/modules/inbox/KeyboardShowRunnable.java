/*
 * Opens the soft keyboard on the edit fragment's subject field when run, doing nothing if the
 * fragment's view is gone or the field has not been set.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import androidx.transition.ViewGroupUtilsApi14;

public class KeyboardShowRunnable implements Runnable {

    public final InboxConversationEditFragment fragment;

    public KeyboardShowRunnable(InboxConversationEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // ensureView is checked first, so the subject field is read only while the view exists.
        if (fragment.ensureView() && fragment.mPostSubjectTxtView != null) {
            ViewGroupUtilsApi14.changeKeyboardVisibilityFromWindow(fragment.getActivity(), fragment.mPostSubjectTxtView, true);
        }
    }
}
