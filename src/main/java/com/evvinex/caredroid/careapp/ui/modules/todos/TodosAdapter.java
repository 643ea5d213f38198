package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.task.AsyncViewTask;
import com.evvinex.caredroid.pods.dslv.DragSortListAdapter;
import com.evvinex.caredroid.utils.task.AsyncTaskCompat;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.walmart.caredroid.R;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;

public class TodosAdapter extends DragSortListAdapter implements CompoundButton.OnCheckedChangeListener
{
	public static final String TAG = TodosAdapter.class.getSimpleName();

	/**
	 * Loader id used for every sort_index update issued by drop.
	 */
	public static final int TODO_UPDATER_ID = Authorities.createLoaderId(TAG, "todoUpdaterId");

	/**
	 * Held weakly so the adapter does not keep the callback alive; the constructor substitutes
	 * Fallback for a null callback, so the reference never starts out empty.
	 */
	public final WeakReference<Callback> mCallbackRef;

	public long mHighlightedTodoLocalId;

	public TodosAdapter(Context context, Callback callbackParam)
	{
		super(context);
		mCallbackRef = new WeakReference<>(callbackParam != null ? callbackParam : Fallback.INSTANCE);
	}

	//region Static helpers

	public static PreparedQuery<Todo> prepareTodosQuery(boolean completed, long personLocalId)
	{
		try
		{
			// Newly created todos (sort_index -1) first, then the manually ordered ones
			final String rawQuery = "CASE WHEN sort_index=-1 THEN created_at END DESC, "
					+ "CASE WHEN sort_index>0 THEN sort_index ELSE NULL END ASC";
			return Content.get()
			              .getBaseDao(Todo.class)
			              .queryBuilder()
			              .orderByRaw(rawQuery)
			              .where()
			              .eq("person_local_id", personLocalId)
			              .and()
			              .eq("completed", completed)
			              .and()
			              .eq("is_deleted", false)
			              .prepare();
		}
		catch (SQLException e)
		{
			// The SQLException is rethrown unchecked, so callers do not have to catch it.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Completed rows hide their drag handle and draw at half opacity; used both when a row is
	 * bound and right after a checkbox toggle, before the change is stored.
	 */
	public static void updateViewState(View targetView, boolean completed)
	{
		targetView.findViewById(R.id.list_item_todo_reorder_bton)
		          .setVisibility(completed ? View.GONE : View.VISIBLE);
		targetView.findViewById(R.id.list_item_todo_root)
		          .setAlpha(completed ? 0.5f : 1.0f);
	}
	//endregion

	//region Ui
	@Override
	public View getView(Object item, View convertView, ViewGroup parent)
	{
		View targetView = convertView;
		ViewHolder viewHolder;
		final Todo todo = (Todo) item;

		if (targetView == null)
		{
			targetView = inflate(R.layout.list_item_todo);
			viewHolder = new ViewHolder(targetView);
			targetView.setTag(R.id.list_item_holder, viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) targetView.getTag(R.id.list_item_holder);
		}
		viewHolder.mCompletedCheckBox.setOnCheckedChangeListener(null);
		viewHolder.mCompletedCheckBox.setTag(new TodoItemArgs(targetView, todo));
		viewHolder.mDescription.setText(todo.getDescription());

		updateViewState(targetView, todo.isCompleted());

		viewHolder.mCompletedCheckBox.setChecked(todo.isCompleted());

		viewHolder.mAssignRoot.setVisibility(View.VISIBLE);
		viewHolder.mAssignTxt.setVisibility(View.VISIBLE);
		viewHolder.mAvatar.setVisibility(View.VISIBLE);

		viewHolder.mAssignTxt.setText(R.string.helper_picker_dialog_needs_volunteer);
		// When a volunteer is needed, only the text shows. With no responsible person id, both the
		// text and the avatar are hidden. Otherwise the row keeps the placeholder text until
		// DetailsHelperTask replaces it with the helper's name and avatar.
		if (todo.isNeedsVolunteer())
		{
			viewHolder.mAvatar.setVisibility(View.GONE);
			viewHolder.mAssignTxt.setText(R.string.helper_picker_dialog_needs_volunteer);
		}
		else if (TextUtils.isEmpty(todo.getResponsiblePersonId()))
		{
			viewHolder.mAvatar.setVisibility(View.GONE);
			viewHolder.mAssignTxt.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.mAvatar.setVisibility(View.VISIBLE);
			new DetailsHelperTask(viewHolder.mAssignRoot).executeOnExecutor(AsyncTaskCompat.sDefaultExecutor, todo.getResponsiblePersonId());
		}

		viewHolder.mCompletedCheckBox.setOnCheckedChangeListener(this);

		updateStatus(viewHolder.mStatusMessage, viewHolder.mStatus, todo);

		int stateRes = R.drawable.item_card;
		if (todo.getLocalId() == mHighlightedTodoLocalId)
		{
			stateRes = R.drawable.item_card_highlighted;
			mHighlightedTodoLocalId = 0;
		}
		viewHolder.mRoot.setBackgroundResource(stateRes);

		return targetView;
	}
	//endregion

	//region Drag and Drop

	@Override
	public void drop(int from, int to)
	{
		super.drop(from, to);

		// A drop back onto the same slot changes nothing, so no update is written and no analytics
		// event is sent.
		if (from != to)
		{
			final ArrayList<Integer> positions = getPositions();

			//Save the new order
			UpdateBuilder updateBuilder = Content.get().getBaseDao(Todo.class).updateBuilder();
			for (Integer position : positions)
			{
				Todo todoToUpdate = (Todo) getItem(position);
				try
				{
					// Each listed position is written as the sort_index of the item now at that
					// position, using one update statement per row.
					updateBuilder.updateColumnValue("sort_index", position)
					             .where()
					             .eq("_id", todoToUpdate.getLocalId());
					Content.get().edit().update(TODO_UPDATER_ID, Todo.class, updateBuilder.prepare());
					// reset clears the column value and where clause so the same builder can be
					// reused for the next row.
					updateBuilder.reset();
				}
				catch (SQLException e)
				{
					// A failed row is reported and the loop goes on, so the remaining rows are
					// still written.
					CareDroidBugReport.report("Error while trying to update todos sortindex", e);
				}
			}

			TodosFragment.trackAnalyticsTodoReordered();
		}
	}

	//endregion

	//region OnCheckedChangeListener

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
	{
		// When network editing is not allowed, the box is set back to its previous state and
		// nothing reaches the callback.
		if (!UiUtils.allowNetworkEdition())
		{
			compoundButton.setChecked(!isChecked);
			return;
		}
		if (mCallbackRef.get() != null)
		{
			// The row is dimmed or restored at once, before the callback handles the change.
			updateViewState(((TodosAdapter.TodoItemArgs) compoundButton.getTag()).mItemView.get(), isChecked);
			mCallbackRef.get().onTodoCompletedInListAsked((TodosAdapter.TodoItemArgs) compoundButton.getTag(),
			                                              isChecked);
		}
	}
	//endregion

	//region Inner Classes/Interfaces
	public interface Callback
	{
		void onTodoCompletedInListAsked(TodoItemArgs args, boolean isChecked);
	}

	public static class Fallback implements Callback
	{
		public static final Callback INSTANCE = new Fallback();

		@Override
		public void onTodoCompletedInListAsked(TodoItemArgs args, boolean isChecked)
		{
			Log.w(TAG, "Fallback: onTodoCompletedInListAsked()");
		}
	}

	/**
	 * Fields are filled by ButterKnife.bind, which uses the binding shown above for this holder.
	 */
	public static class ViewHolder
	{
		@BindView(R.id.list_item_todo_completed)
		public CheckBox mCompletedCheckBox;
		@BindView(R.id.list_item_todo_description)
		public TextView mDescription;
		@BindView(R.id.list_item_todo_status)
		public View mStatus;
		@BindView(R.id.list_item_todo_status_message)
		public TextView mStatusMessage;
		@BindView(R.id.list_item_todo_assign_root)
		public LinearLayout mAssignRoot;
		@BindView(R.id.list_item_todo_assign_txt)
		public TextView mAssignTxt;
		@BindView(R.id.list_item_todo_assign_avatar)
		public AvatarCircleView mAvatar;
		@BindView(R.id.list_item_todo_root)
		public View mRoot;

		public ViewHolder(final View root)
		{
			ButterKnife.bind(this, root);
		}
	}

	/**
	 * Takes the responsible person id as its only parameter. It loads, off the main thread, the
	 * first Contact whose contact_for_person_id matches, then writes the assigned name and avatar
	 * into the row view it was given.
	 */
	public static final class DetailsHelperTask extends AsyncViewTask
	{
		public DetailsHelperTask(final View attachedView)
		{
			super(attachedView);
		}

		@Override
		public Object doInBackground(Object[] params)
		{
			Contact contact;
			try
			{
				final String personId = (String) params[0];
				contact = Content.get()
				                 .getBaseDao(Contact.class)
				                 .queryBuilder()
				                 .where()
				                 .eq("contact_for_person_id", personId)
				                 .queryForFirst();
			}
			catch (SQLException e)
			{
				Log.e("DetailsHelperTask", "Error while getting contact for helper", e);
				// A query error yields null, which leaves the row's placeholder text unchanged.
				contact = null;
			}
			return contact;
		}

		@Override
		public void onPostExecute(Object object)
		{
			final View currentView = getAttachedView();

			// The row view may be gone or detached by the time the lookup finishes; in that case
			// the result is dropped.
			if (currentView == null || currentView.getContext() == null)
			{
				return;
			}
			Contact contact = (Contact) object;
			if (contact != null)
			{
				final TextView assignTxt = (TextView) currentView.findViewById(R.id.list_item_todo_assign_txt);
				// The name is resolved using the contact's person id, the current session's person
				// id, the contact's best name and the R.string.you resource.
				final String name = Contact.resolveNameFromSession(currentView.getContext(), contact
						.getContactForPersonId(), SessionController.getInstance()
				                                                   .getPersonId(), contact.getBestName(), R.string.you);
				assignTxt.setText(assignTxt.getResources()
				                           .getString(R.string.module_todo_list_assigned, name));
				AvatarCircleView avatar = (AvatarCircleView) currentView.findViewById(R.id.list_item_todo_assign_avatar);
				avatar.load(contact.getAvatarMedium(), contact.getPersonLocalId());
			}
		}
	}

	/**
	 * Holds the row only weakly, so a tag or callback argument that outlives the row does not keep
	 * the view from being collected.
	 */
	public static class TodoItemArgs
	{
		public final Todo mTodo;

		public final WeakReference<View> mItemView;

		public TodoItemArgs(View targetView, Todo todo)
		{
			mTodo = todo;
			mItemView = new WeakReference<>(targetView);
		}
	}

	public static class TodosPostLoaderProcessor implements LoaderResult.PostLoaderProcessor
	{
		public final Content mContent;
		public final Uri mUri;

		public TodosPostLoaderProcessor(Content contentParam, Uri uriParam)
		{
			mContent = contentParam;
			mUri = uriParam;
		}

		@Override
		public Object postQueryProcessor(LoaderResult result)
		{
			long count;
			try
			{
				count = mContent.getBaseDao(Todo.class)
				                .queryBuilder()
				                .where()
				                .eq("person_local_id", ModuleUri.getPersonId(mUri))
				                .and()
				                .eq("is_deleted", false)
				                .countOf();
			}
			catch (Exception e)
			{
				count = -1;
			}
			return count;
		}
	}
	//endregion
}
