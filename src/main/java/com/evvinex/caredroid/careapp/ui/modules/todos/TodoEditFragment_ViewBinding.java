package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.walmart.caredroid.R;

public class TodoEditFragment_ViewBinding implements Unbinder {
  public TodoEditFragment target;

  /**
   * The assign view is kept here only so unbind can remove its click listener.
   */
  public View view7f0a064e;

  public TodoEditFragment_ViewBinding(final TodoEditFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required by id and cast to the field's type.
    target.mCompletedCheck = Utils.findRequiredViewAsType(source, R.id.module_todo_edit_completed, "field 'mCompletedCheck'", CheckBox.class);
    target.mDescriptionTxt = Utils.findRequiredViewAsType(source, R.id.module_todo_edit_description_edit, "field 'mDescriptionTxt'", ClearEditText.class);
    // One view serves as both the mTodoAssign field and the click target.
    view = Utils.findRequiredView(source, R.id.module_todo_edit_assign, "field 'mTodoAssign' and method 'onAssignButtonClicked'");
    target.mTodoAssign = Utils.castView(view, R.id.module_todo_edit_assign, "field 'mTodoAssign'", TextView.class);
    view7f0a064e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAssignButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TodoEditFragment target = this.target;
    // A second unbind call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCompletedCheck = null;
    target.mDescriptionTxt = null;
    target.mTodoAssign = null;

    view7f0a064e.setOnClickListener(null);
    view7f0a064e = null;

  }
}
