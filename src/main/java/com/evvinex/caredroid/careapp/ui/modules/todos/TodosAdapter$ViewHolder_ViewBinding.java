package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.walmart.caredroid.R;

public class TodosAdapter$ViewHolder_ViewBinding implements Unbinder
{
	public TodosAdapter.ViewHolder target;

	public TodosAdapter$ViewHolder_ViewBinding(TodosAdapter.ViewHolder target, View source)
	{
		this.target = target;

		// Each lookup uses its quoted field name in the error it raises when the id is absent from
		// the row or the view has the wrong type, so a layout missing any of these ids fails at
		// bind time.
		target.mCompletedCheckBox = Utils.findRequiredViewAsType(source, R.id.list_item_todo_completed, "field 'mCompletedCheckBox'", CheckBox.class);
		target.mDescription = Utils.findRequiredViewAsType(source, R.id.list_item_todo_description, "field 'mDescription'", TextView.class);
		// mStatus and mRoot are only needed as plain Views, so they are looked up without a type
		// cast.
		target.mStatus = Utils.findRequiredView(source, R.id.list_item_todo_status, "field 'mStatus'");
		target.mStatusMessage = Utils.findRequiredViewAsType(source, R.id.list_item_todo_status_message, "field 'mStatusMessage'", TextView.class);
		target.mAssignRoot = Utils.findRequiredViewAsType(source, R.id.list_item_todo_assign_root, "field 'mAssignRoot'", LinearLayout.class);
		target.mAssignTxt = Utils.findRequiredViewAsType(source, R.id.list_item_todo_assign_txt, "field 'mAssignTxt'", TextView.class);
		target.mAvatar = Utils.findRequiredViewAsType(source, R.id.list_item_todo_assign_avatar, "field 'mAvatar'", AvatarCircleView.class);
		target.mRoot = Utils.findRequiredView(source, R.id.list_item_todo_root, "field 'mRoot'");
	}

	@Override
	public void unbind()
	{
		TodosAdapter.ViewHolder target = this.target;
		// Only one unbind is allowed per binding; a second call finds target already null and
		// throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mCompletedCheckBox = null;
		target.mDescription = null;
		target.mStatus = null;
		target.mStatusMessage = null;
		target.mAssignRoot = null;
		target.mAssignTxt = null;
		target.mAvatar = null;
		target.mRoot = null;
	}
}
