/*
 * Shows one journal entry with its comments listed below it, and lets the user add a comment or
 * start deleting the entry or a comment. onCreate builds two ORMLite queries from the fragment
 * URI: the entry for that person and id, and that entry's comments oldest first, skipping deleted
 * rows in both. The base class gets loaders for these through getPostLoader and getLoader and
 * hands results back through getPost, getCollectionFromResult and the bind methods. Saving a
 * comment goes through mContent.edit().store under COMMENT_SAVER_ID. Its outcome arrives later as
 * a StoreContentEvent on the bus. mScrollToNewComment carries the wish to scroll from the save
 * until the next comments load finishes.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.android.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.CommentsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.JournalsSyncEvent;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.dao.CommentDao;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.dao.JournalDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BasePostCommentsEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.journals.comments.CommentActionMode;
import com.evvinex.caredroid.careapp.ui.modules.journals.comments.ExpandedComment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.utils.DateUtils;
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class JournalViewerFragment extends BasePostCommentsEditFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, JournalsAdapter.Callback,
		SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Returned by getFragmentTag.
	 */
	public static final String TAG = JournalViewerFragment.class.getSimpleName();

	public JournalViewerFragment()
	{
		super();
	}

	/**
	 * Instances are retained across configuration changes, so the prepared queries, mTracker and
	 * mViewHolder survive activity recreation.
	 */
	public static JournalViewerFragment newInstance(Uri uri)
	{
		final JournalViewerFragment fragment = new JournalViewerFragment();
		setupInstance(fragment, uri,	false);
		fragment.setRetainInstance(true);
		return fragment;
	}

	/**
	 * Tasks tracked here are cancelled in onDestroy.
	 */
	public final EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();
	/**
	 * Both queries are null until onCreate prepares them, so loaders must not be created before
	 * then.
	 */
	public PreparedQuery<Journal> mJournalQuery;
	public PreparedQuery<Comment> mCommentsQuery;

	/**
	 * Passed back into JournalsAdapter.bindJournalView on each post bind so the same holder is
	 * reused.
	 */
	public JournalsAdapter.ViewHolder mViewHolder;
	/**
	 * Set when a comment store starts and consumed on the next comments load, which then scrolls
	 * to the last entry.
	 */
	public boolean mScrollToNewComment;

	@Override
	public String getFragmentTag()
	{
		return TAG;
	}

	@Override
	public int getContentType()
	{
		return 1;
	}

	@Override
	public Loader getPostLoader()
	{
		// The JournalPostProcessor result is what getPost later casts to a list of
		// ExpandedJournal.
		return Content.get().getBaseDao(Journal.class).getSessionListLoader(getActivity(), mJournalQuery, true, new JournalsAdapter.JournalPostProcessor(),
				SessionController.getInstance());
	}

	@Override
	public Loader getLoader(int loaderId, Bundle arguments)
	{
		// Only the comments loader is built here; any other id yields null.
		if (loaderId == COMMENTS_LIST_LOADER_ID)
		{
				return Content.get().getBaseDao(Comment.class)
							  .getSessionListLoader(getActivity(), mCommentsQuery, true, new CommentPostProcessor(), SessionController.getInstance());
		} else {
				return null;
		}
	}

	@Override
	public void onDeletePostAsked()
	{
		// mPost is null before the first load; otherwise it holds the ExpandedJournal returned by
		// getPost.
		final Journal journal = mPost != null ? ((JournalsAdapter.ExpandedJournal)mPost).mJournal : null;
		if (journal != null && journal.isDeletable())
		{
			// The entry body is passed as the first dialog text, or the module title when the body
			// is empty.
			showConfirmationDialog(TextUtils.isEmpty(journal.getBody()) ? getString(R.string.module_title_journal) : journal.getBody(),
					getString(R.string.delete_confirmation_dialog_journal));
		}
		else
		{
			CareDroidToast.showText(getActivity(), R.string.module_journal_list_cannot_be_deleted, CareDroidToast.Style.INFO);
		}
	}

	@Override
	public void onConfirmationDialogOK()
	{
		(new JournalDeleteAction(getBaseActivity(), getUri(), mCallback)).start(Journal.class);
	}

	@Override
	public void onJournalViewerAsked(long localId)
	{
		// ignored
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Without a parent fragment the fallback callback is used; otherwise the parent must
		// implement ModuleCallback or this cast throws ClassCastException.
		mCallback = mParentFragment == null ? ModuleCallback.Fallback.INSTANCE : (ModuleCallback)mParentFragment;
		Analytics.getInstance().trackModuleEvent("Item viewed", "Journal entry", null);

		final Uri uri = getUri();
		try
		{
			final JournalDao dao = (JournalDao)Content.get().getBaseDao(Journal.class);
			QueryBuilder<Journal, Long> queryBuilder = dao.queryBuilder();
			// For example, a URI with person id 7 and entity id 42 gives person_local_id = 7 AND
			// _id = 42 AND is_deleted = false, so at most the one entry is matched.
			queryBuilder.where().eq("person_local_id", ModuleUri.getPersonId(uri)).and().eq("_id", ModuleUri.getEntityId(uri)).and()
						.eq("is_deleted", false);
			mJournalQuery = queryBuilder.prepare();
		}
		catch (SQLException e)
		{
			// The checked SQLException is rethrown unchecked, so onCreate fails instead of leaving
			// a query null.
			throw new RuntimeException(e);
		}

		final Uri commentsUri = getUri();
		try
		{
			final CommentDao dao = (CommentDao)Content.get().getBaseDao(Comment.class);
			QueryBuilder<Comment, Long> queryBuilder = dao.queryBuilder();
			// Ascending created_at lists the oldest comment first, so the newest is last, where
			// scrollToLastEntry goes.
			queryBuilder.orderBy("created_at", true).where().eq("journal_entry_local_id", ModuleUri.getEntityId(commentsUri))
						.and().eq("is_deleted", false);
			mCommentsQuery = queryBuilder.prepare();
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View root = super.onCreateView(inflater, container, savedInstanceState);
		root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_background));
		mPostCommentEdit.setHint(R.string.module_journal_viewer_comment_edit_hint);
		// Transcript mode is off, so the list does not scroll by itself when data changes; it
		// scrolls only through mScrollToNewComment.
		mPostCommentsList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		mPostCommentsList.setStackFromBottom(false);
		// Long clicks on comments open the deletion action mode in onItemLongClick.
		mPostCommentsList.setOnItemLongClickListener(this);
		return root;
	}

	@Override
	public void onDestroy()
	{
		// Tracked tasks are interrupted before the base teardown runs.
		mTracker.cancellAllInterrupt();
		super.onDestroy();
	}

	@Override
	public void onClick(View view)
	{
		view.getId();
	}

	@Override
	public List<ExpandedComment> getCollectionFromResult(LoaderResult result)
	{
		// Unchecked cast that relies on CommentPostProcessor returning a list of ExpandedComment.
		return (List<ExpandedComment>)result.mPostProcessResult;
	}

	@Override
	public Object getPost(LoaderResult result)
	{
		final List<JournalsAdapter.ExpandedJournal> journals = (List<JournalsAdapter.ExpandedJournal>)result.mPostProcessResult;
		// A null or empty result gives a null post, which onLoadFinished treats as a missing entry
		// and closes the viewer.
		return journals != null && !journals.isEmpty() ? journals.get(0) : null;
	}

	@Override
	public View newPostView(ViewGroup container)
	{
		final LayoutInflater theme = CareDroidTheme.from(getActivity());
		return theme.inflate(R.layout.list_item_journal, container, false);
	}

	@Override
	public boolean saveDraft(Object post)
	{
		final JournalsAdapter.ExpandedJournal parentPost = (JournalsAdapter.ExpandedJournal)post;
		// An invalid field shows a hint toast. A tap while a store is already running under
		// COMMENT_SAVER_ID is ignored, so one comment is not stored twice. In every case the
		// method returns true.
		if (ViewGroupUtilsApi14.isFieldIsValid(mPostCommentEdit))
		{
			if (!mContent.edit().isSaving(COMMENT_SAVER_ID))
			{
				// The new comment is tied to this entry through the URI entity id, authored by the
				// session person, and stamped with the current time.
				final Comment comment = Comment.create(ModuleUri.getEntityId(getUri()));
				comment.setDeletable(true);
				comment.setBody(mPostCommentEdit.getTrimmedText());
				comment.setAuthorId(SessionController.getInstance().getPersonId());
				comment.setCreatedAt(DateUtils.getTimestampFromMillis(System.currentTimeMillis()));

				// The progress dialog shown here is hidden in onStoreEvent when the store result
				// arrives.
				showProgressDialog(false, getString(R.string.saving));
				mContent.edit().store(COMMENT_SAVER_ID, Comment.class, comment);
				mScrollToNewComment = true;
			}
		}
		else
		{
			CareDroidToast.showText(getBaseActivity(), R.string.module_journal_viewer_comment_write_something, CareDroidToast.Style.INFO);
		}
		return true;
	}

	@Override
	public void onLoadFinished(Loader loader, LoaderResult result)
	{
		super.onLoadFinished(loader, result);

		final int id = loader.getId();
		if (id == POST_LOADER_ID)
		{
			// When the entry was not found or has been deleted, the callback is asked to close the
			// viewer through the default close URI.
			if (mPost == null || ((JournalsAdapter.ExpandedJournal)mPost).mJournal == null)
			{
				mCallback.onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultCloseUri(getUri()));
			}
		}
		else if (id == COMMENTS_LIST_LOADER_ID)
		{
			if (mScrollToNewComment)
			{
				// The flag is cleared before scrolling, so only the first comments load after a
				// save scrolls.
				mScrollToNewComment = false;
				scrollToLastEntry();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// List positions count header views; with one header, position 3 maps to adapter item 2,
		// and a long click on a header returns false.
		int adjustedPosition = position - mPostCommentsList.getHeaderViewsCount();
		if (adjustedPosition < 0)
		{
			return false;
		}

		boolean result = false;
		final ExpandedComment comment = (ExpandedComment)mAdapter.getItem(adjustedPosition);
		if (comment != null)
		{
			result = true;
			final Comment c = comment.mComment;
			if (c.isDeletable())
			{
				final Uri forPersonUri = getUri();
				final long journalEntryId = c.getJournalLocalId();
				final long commentId = c.getLocalId();

				// The action mode targets the comment through its entry id under "journal" and its
				// own id under "comments", for the fragment's person.
				startActionMode(new CommentActionMode(getActivity(), ModuleUri.performResult().forPerson(forPersonUri).on("journal").withId(journalEntryId)
																		 .on("comments").withId(commentId).build(), mCallback));
			}
			else
			{
				// A long click on a non-deletable comment is still consumed, returning true, and
				// only shows a toast.
				CareDroidToast.showText(getBaseActivity(), R.string.module_journal_viewer_comment_cannot_be_deleted, CareDroidToast.Style.INFO);
			}
		}
		return result;
	}

	//--------------------------------------------------------------------------------------------
	// CONTENT
	//--------------------------------------------------------------------------------------------	

	@Subscribe
	public void onStoreEvent(StoreContentEvent event)
	{
		// Events that arrive while ensureView reports false are dropped.
		if (!ensureView())
		{
			return;
		}

		// Only results of this fragment's comment store are handled.
		if (event.mLoaderId == COMMENT_SAVER_ID)
		{
			hideProgressDialog();
			// On failure only the progress dialog is hidden; the typed text stays in the field.
			if (CareAppException.isSuccess(event.mResult))
			{
				mPostCommentEdit.setText("");
				ViewGroupUtilsApi14.changeKeyboardVisibilityFromWindow(getActivity(), mPostCommentEdit, false);
				// After a successful save, the field is cleared, the keyboard is hidden, journal
				// content observers are notified and a sync starts for the person.
				Content.get().getSyncableDao(Journal.class, true).notifyContentChanges();
				Analytics.getInstance().trackModuleEvent("Item added", "Comment", null);
				final Uri uri = getUri();
				UiUtils.sync(getActivity(), ModuleUri.getPersonId(uri), new Integer[]{Integer.valueOf(1)});
			}
		}
	}

	@Subscribe
	public void onSyncJournalsChanged(JournalsSyncEvent event)
	{
		onSyncModuleChanged(event.mLocalId, event.mResult, event.mProgress);
	}

	@Subscribe
	public void onSyncCommentsChanged(CommentsSyncEvent event)
	{
		final Uri uri = getUri();
		// Reloads comments only for this entry, and only once its sync has finished.
		if (event.mLocalId == ModuleUri.getEntityId(uri) && !event.mIsSyncing)
		{
			ModuleUri.getPersonId(uri);
			restartCollectionLoaderForPerson();
		}
	}

	/**
	 * Pairs each loaded comment with its author Contact and caches contacts by author id for the
	 * life of this processor. For example, comments by authors A, A and B cause two contact
	 * queries. An author with no contact is cached as null, so it is queried again for each of
	 * that author's comments.
	 */
	public static class CommentPostProcessor implements LoaderResult.PostLoaderProcessor<List<Comment>>
	{
		/**
		 * Looked up when the processor is constructed, so Content must be ready by then.
		 */
		public final ContactDao DAO = (ContactDao)Content.get().getBaseDao(Contact.class);
		public final Map<String, Contact> mCachedContacts = new HashMap<String, Contact>();

		public CommentPostProcessor()
		{
			// nothing to do
		}

		@Override
		public Object postQueryProcessor(LoaderResult<List<Comment>> processedResult)
		{
			final List<ExpandedComment> expandedComments = new ArrayList<ExpandedComment>();
			final List<Comment> comments = processedResult != null ? processedResult.mRaw : null;
			if (comments != null)
			{
				for (Comment comment : comments)
				{
					try
					{
						final String authorId = comment.getAuthorId();
						Contact author = mCachedContacts.get(authorId);
						if (author == null)
						{
							author = OrmLiteUtils.query(DAO, "contact_for_person_id", authorId);
							mCachedContacts.put(authorId, author);
						}
						// The author may be null; bindPostCommentView then hides the avatar.
						expandedComments.add(new ExpandedComment(comment, author));
					}
					catch (SQLException sqlException)
					{
						// One failed contact query aborts processing of the whole list.
						throw new RuntimeException(sqlException);
					}
				}
			}

			return expandedComments;
		}

	}

	/**
	 * Fields are filled by ButterKnife.bind through JournalViewerFragment$ViewHolder_ViewBinding.
	 */
	public static class ViewHolder
	{
		public final View mRootView;
		@BindView(R.id.list_item_comment_avatar)
		public AvatarCircleView mAvatarView;
		@BindView(R.id.list_item_comment_name)
		public TextView mNameView;
		@BindView(R.id.list_item_comment_body)
		public TextView mBodyView;
		@BindView(R.id.view_date_clock_date)
		public TextView mDateView;
		@BindView(R.id.view_date_clock_time)
		public TextView mTimeView;
		@BindView(R.id.list_item_comment_status)
		public View mStatusView;
		@BindView(R.id.list_item_comment_status_message)
		public TextView mStatusMessageView;

		public ViewHolder(View view)
		{
			mRootView = view;
			ButterKnife.bind(this, mRootView);
		}
	}

	@Override
	public View bindPostCommentView(ViewGroup root, View convertView, Object item)
	{
		final ExpandedComment expandedComment = (ExpandedComment)item;
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_item_comment, root, false);
			viewHolder = new ViewHolder(convertView);
			// The holder is stored under list_item_holder, so recycled rows read it back in the
			// else branch.
			convertView.setTag(R.id.list_item_holder, viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag(R.id.list_item_holder);
		}

		final Comment comment = expandedComment.mComment;
		final Contact author = expandedComment.mAuthor;
		// Without a contact, the avatar is hidden and the name is cleared, so a recycled row does
		// not show the previous author.
		if (author != null)
		{
			viewHolder.mAvatarView.setVisibility(View.VISIBLE);
			viewHolder.mAvatarView.load(author.getAvatarMedium(), author.getPersonLocalId());
			final String contactForPersonId = author.getContactForPersonId();
			final String contactPersonName = author.getBestName();
			final String sessionPersonId = SessionController.getInstance().getPersonId();
			// The contact's person id, the session person id, the best name and R.string.you
			// together decide the displayed name.
			final String name = Contact.resolveNameFromSession(viewHolder.mRootView.getContext(), contactForPersonId, sessionPersonId, contactPersonName, R.string.you);
			viewHolder.mNameView.setText(name);
		}
		else
		{
			viewHolder.mAvatarView.setVisibility(View.INVISIBLE);
			viewHolder.mNameView.setText("");
		}
		final String body = comment.getBody();
		if (!TextUtils.isEmpty(body))
		{
			viewHolder.mBodyView.setText(body);
			viewHolder.mBodyView.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE removes the empty body's space; a recycled row shows the body again because the
			// branch above sets VISIBLE.
			viewHolder.mBodyView.setVisibility(View.GONE);
		}
		// The stored created-at timestamp is split into a month-day-year date and an hour-minute
		// time.
		final DateTime dateTime = DateUtils.getDateTimeFromTimestamp(comment.getCreatedAt());
		viewHolder.mDateView.setText(DateUtils.formatMDY(dateTime.toLocalDate()));
		viewHolder.mTimeView.setText(DateUtils.formatHM(dateTime.toLocalTime()));
		ViewGroupUtilsApi14.updateStatus(viewHolder.mStatusMessageView, viewHolder.mStatusView, comment);
		return convertView;
	}

	@Override
	public View bindPostView(View convertView, Object post)
	{
		final JournalsAdapter.ExpandedJournal entity = (JournalsAdapter.ExpandedJournal)post;
		final boolean deletable = entity.mJournal.isDeletable();
		// The delete menu item is shown only for a deletable entry and is updated on every bind.
		mToolbar.getMenu().findItem(R.id.menu_delete).setVisible(deletable);
		mViewHolder = JournalsAdapter.bindJournalView(convertView, mViewHolder, entity, this);
		// The comment button from the shared journal row is hidden here, and the body text becomes
		// selectable.
		mViewHolder.mCommentButton.setVisibility(View.GONE);
		mViewHolder.mBodyView.setTextIsSelectable(true);
		return convertView;
	}

}
