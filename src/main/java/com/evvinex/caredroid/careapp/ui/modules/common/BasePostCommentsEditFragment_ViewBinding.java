/*
 * Finds the fragment's views by id, assigns them to its fields, and wires two listeners. After
 * each edit, a text watcher on the comment field calls activateCommentEdit to enable or disable
 * the send button. A debounced click on the send button calls saveDraft with the loaded post.
 * unbind clears the views and listeners, and it can succeed only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.walmart.caredroid.R;

public class BasePostCommentsEditFragment_ViewBinding implements Unbinder {
  public BasePostCommentsEditFragment target;

  public View commentEditView;
  public TextWatcher commentEditTextWatcher;
  public View commentSendView;

  public BasePostCommentsEditFragment_ViewBinding(final BasePostCommentsEditFragment target,
      View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_base_post_comment_edit_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_base_post_comment_edit_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    target.mPostCommentsList = Utils.findRequiredViewAsType(source, R.id.module_base_post_comment_edit_list, "field 'mPostCommentsList'", ListView.class);
    // The comment view is kept in commentEditView so unbind can remove the watcher from it.
    view = Utils.findRequiredView(source, R.id.post_comment_sticky_edit, "field 'mPostCommentEdit' and method 'onCommentEditTextChanged'");
    target.mPostCommentEdit = Utils.castView(view, R.id.post_comment_sticky_edit, "field 'mPostCommentEdit'", ClearEditText.class);
    commentEditView = view;
    commentEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Skips the update when ensureView returns false, because activateCommentEdit works on the
        // send button directly.
        if (target.ensureView()) {
          target.activateCommentEdit(ViewGroupUtilsApi14.isFieldIsValid(target.mPostCommentEdit));
        }
      }
    };
    ((TextView) view).addTextChangedListener(commentEditTextWatcher);
    view = Utils.findRequiredView(source, R.id.post_comment_sticky_send, "field 'mPostCommentSendBton' and method 'onCommentSendClicked'");
    target.mPostCommentSendBton = Utils.castView(view, R.id.post_comment_sticky_send, "field 'mPostCommentSendBton'", ImageView.class);
    commentSendView = view;
    // DebouncingOnClickListener ignores repeated clicks that arrive in quick succession, so a
    // double tap does not save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Any exception from saveDraft is reported as a bug rather than rethrown, so a failed save
        // leaves the fragment running.
        try {
          target.saveDraft(target.mPost);
        } catch (Exception e) {
          target.getFragmentTag();
          CareDroidBugReport.report("Failed to save the draft for the comment", e);
        }
      }
    });
  }

  @Override
  public void unbind() {
    BasePostCommentsEditFragment target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mSwipeRefreshLayout = null;
    target.mPostCommentsList = null;
    target.mPostCommentEdit = null;
    target.mPostCommentSendBton = null;

    ((TextView) commentEditView).removeTextChangedListener(commentEditTextWatcher);
    commentEditTextWatcher = null;
    commentEditView = null;

    commentSendView.setOnClickListener(null);
    commentSendView = null;
  }
}
