package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.pods.dslv.DragSortListView;
import com.walmart.caredroid.R;

public class TodosFragment_ViewBinding implements Unbinder
{
	public TodosFragment target;

	public View assignView;
	public View sendView;

	public TodosFragment_ViewBinding(final TodosFragment target, View source)
	{
		this.target = target;

		target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_todos_toolbar, "field 'mToolbar'", Toolbar.class);
		target.mTodoList = Utils.findRequiredViewAsType(source, R.id.module_todo_list, "field 'mTodoList'", DragSortListView.class);
		target.mTodoEditTxt = Utils.findRequiredViewAsType(source, R.id.todo_sticky_view_edit, "field 'mTodoEditTxt'", ClearEditText.class);
		target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_todo_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
		target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_todo_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
		// The quoted description names both the field and the handler, so a missing view reports
		// both uses.
		assignView = Utils.findRequiredView(source, R.id.todo_sticky_view_assign, "field 'mTodoAssignBton' and method 'onAssignButtonClicked'");
		target.mTodoAssignBton = Utils.castView(assignView, R.id.todo_sticky_view_assign, "field 'mTodoAssignBton'", TextView.class);
		((View) assignView).setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clickedView)
			{
				target.onAssignButtonClicked();
			}
		});
		// The send button is not stored on the fragment; it is held here only so its listener can
		// be removed later.
		sendView = Utils.findRequiredView(source, R.id.todo_sticky_view_send, "method 'onSendButtonClicked'");
		((View) sendView).setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clickedView)
			{
				target.onSendButtonClicked();
			}
		});
	}

	@Override
	public void unbind()
	{
		TodosFragment target = this.target;
		// Only one unbind is allowed per binding; a second call throws because target is already
		// null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mToolbar = null;
		target.mTodoList = null;
		target.mTodoEditTxt = null;
		target.mQuickReturnLayout = null;
		target.mSwipeRefreshLayout = null;
		target.mTodoAssignBton = null;

		((View) assignView).setOnClickListener(null);
		assignView = null;
		((View) sendView).setOnClickListener(null);
		sendView = null;
	}
}
