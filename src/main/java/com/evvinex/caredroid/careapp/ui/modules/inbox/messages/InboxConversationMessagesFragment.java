/*
 * Shows one inbox conversation and its messages for a person and lets the user reply, using the
 * post-plus-comments screen of BasePostCommentsEditFragment. onCreate builds two ORMLite queries
 * from the fragment URI: one for the conversation, which is the post, and one for its non-deleted
 * messages, which are the comments. getPostLoader and getLoader hand these queries to session list
 * loaders. Binding the conversation sets the toolbar title and stores it as read under
 * INBOX_UPDATER_ID, and a successful StoreContentEvent with that id starts a sync and a reload.
 * saveDraft stores a new InboxMessage under COMMENT_SAVER_ID, and onStoreEvent clears the input
 * and syncs once that operation succeeds.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox.messages;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.InboxSyncEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.HtmlExt;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BasePostCommentsEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.inbox.InboxConversationsDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.utils.DateUtils;
import com.evvinex.caredroid.utils.RunnableExt;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.List;

public class InboxConversationMessagesFragment
        extends BasePostCommentsEditFragment
        implements HtmlExt.HtmlImageCallback {

    //region Constants

    public static final String TAG = InboxConversationMessagesFragment.class.getCanonicalName();

    /**
     * Built from TAG and a fixed key, so event handlers can tell this fragment's conversation
     * stores apart from other content stores.
     */
    public static final int INBOX_UPDATER_ID = Authorities.createLoaderId(TAG, "inbox.updater.id");

    //endregion

    //region Members

    public Formatter.CZFormatter mFormatter;

    /**
     * Both queries are prepared once in onCreate and reused each time a loader is created.
     */
    public PreparedQuery<InboxConversation> mConversationQuery;
    public PreparedQuery<InboxMessage>      mMessagesQuery;

    /**
     * Shown in place of inline HTML images until they load.
     */
    public Drawable mHtmlImagesPlaceHolder;

    //endregion

    //region Static methods

    public static InboxConversationMessagesFragment newInstance(Uri uri) {
        final InboxConversationMessagesFragment f = new InboxConversationMessagesFragment();
        setupInstance(f, uri, false);

        // The instance is retained across configuration changes, so the prepared queries and
        // formatter built in onCreate are kept.
        f.setRetainInstance(true);

        return f;
    }

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFormatter = Formatter.CZFormatter.getInstance();

        // Conversation of the person, not deleted
        final Uri conversationUri = getUri();
        try {
            QueryBuilder<InboxConversation, Long> builder =
                    ((InboxConversationDao) mContent.getBaseDao(InboxConversation.class)).queryBuilder();
            // Matches the person and the conversation id taken from the URI, and leaves out
            // soft-deleted rows. A deleted conversation therefore yields an empty post result.
            builder.where().eq("person_local_id", ModuleUri.getPersonId(conversationUri))
                    .and().eq("_id", ModuleUri.getEntityId(conversationUri))
                    .and().eq("is_deleted", false);
            mConversationQuery = builder.prepare();
        } catch (SQLException e) {
            // SQLException is checked, so it is wrapped here. A failure to build the query fails
            // fragment creation instead of leaving a null query.
            throw new RuntimeException(e);
        }

        // Messages of the conversation, oldest first
        final Uri messagesUri = getUri();
        try {
            QueryBuilder<InboxMessage, Long> builder =
                    ((InboxMessageDao) mContent.getBaseDao(InboxMessage.class)).queryBuilder();
            // Ascending order puts the newest message last, which is the entry onLoadFinished
            // scrolls to.
            builder.orderBy("sorting_timestamp", true)
                    .where().eq("conversation_local_id", ModuleUri.getEntityId(messagesUri))
                    .and().eq("is_deleted", false);
            mMessagesQuery = builder.prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        // A transparent placeholder keeps the message layout free of visible boxes while images
        // are still loading.
        mHtmlImagesPlaceHolder = new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public void onDeletePostAsked() {
        if (mPost != null) {
            // Nothing happens until the conversation has loaded, because the dialog title is the
            // conversation subject.
            showConfirmationDialog(((InboxConversation) mPost).mSubject, getString(R.string.inbox_conversations_message_edit_delete_confirmation));
        }
    }

    @Override
    public void onConfirmationDialogOK() {
        // The whole conversation identified by the fragment URI is deleted, not a single message.
        new InboxConversationsDeleteAction(getActivity(), getUri(), mCallback).start(InboxConversation.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The hint must be set after super.onCreateView, which creates mPostCommentEdit.
        mPostCommentEdit.setHint(R.string.inbox_conversations_message_edit_hint);

        return view;
    }

    //endregion

    //region Events

    @Subscribe
    public void onConversationUpdate(StoreContentEvent event) {
        // Only successful stores made under INBOX_UPDATER_ID count, which are the mark-as-read
        // stores from bindPostView. Stores by other screens are ignored, as are events arriving
        // after the view is gone.
        if (ensureView() && event != null && CareDroidException.isSuccess(event.mResult) && event.mLoaderId == INBOX_UPDATER_ID) {
            // Content type 23 is the same value getContentType returns, so only this module's data
            // is synced for the person.
            UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{23});
            restartCollectionLoaderForPerson();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult data) {
        super.onLoadFinished(loader, data);
        // Scrolls only when the message list loads, so the newest message is in view. The post
        // loader does not scroll.
        if (loader.getId() == COMMENTS_LIST_LOADER_ID) {
            scrollToLastEntry();
        }
    }

    @Override
    public void onHtmlImageLoaded() {
        if (ensureView()) {
            // Rebinding the list re-runs fromHtml, so an image that has finished loading replaces
            // its placeholder.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onStoreEvent(ContentOperationEvent event) {
        // Operations from other savers are ignored, so the progress dialog shown in saveDraft is
        // closed only by its own save.
        if (event.mLoaderId == COMMENT_SAVER_ID) {
            hideProgressDialog();
            if (CareAppException.isSuccess(event.mResult)) {
                if (mPostCommentEdit != null) {
                    mPostCommentEdit.setText("");
                    // The input is cleared and the keyboard hidden only on success, so the typed
                    // text is kept for a retry after a failure.
                    ViewGroupUtilsApi14.changeKeyboardVisibilityFromWindow(getActivity(), mPostCommentEdit, false);
                }
                Analytics.getInstance().trackModuleEvent("Item added", "Message", null);

                UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{23});
            }
        }
    }

    @Subscribe
    public void onSyncInboxChanged(InboxSyncEvent inboxSyncEvent) {
        onSyncModuleChanged(inboxSyncEvent.mLocalId, inboxSyncEvent.mResult, inboxSyncEvent.mProgress);
    }

    //endregion

    //region Collection override methods

    @Override
    public View newPostView(ViewGroup parent) {
        // Nothing to do here
        return null;
    }

    @Override
    public View bindPostView(View view, Object item) {
        InboxConversation conversation = (InboxConversation) item;
        mToolbar.setTitle(conversation.mSubject);
        // Marks the conversation read once. The isSaving check stops repeated binds from queuing a
        // second store while one is still running under INBOX_UPDATER_ID.
        if (!conversation.mRead && !Content.get().edit().isSaving(INBOX_UPDATER_ID)) {
            conversation.mRead = true;
            // When this store succeeds, onConversationUpdate syncs and restarts the loader.
            Content.get().edit().store(INBOX_UPDATER_ID, InboxConversation.class, conversation);
            Analytics.getInstance().trackModuleEvent("Item edited", "Conversation", null);
        }

        return view;
    }

    @Override
    public List<InboxMessage> getCollectionFromResult(LoaderResult data) {
        // The cast is unchecked: it relies on the messages loader returning a list of
        // InboxMessage.
        return (List) data.mRaw;
    }

    @Override
    public int getContentType() {
        return 23;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public Loader getLoader(int id, Bundle args) {
        // Only the comments list id is served here, and any other id gets null.
        Loader loader = null;
        if (id == COMMENTS_LIST_LOADER_ID) {
            loader = Content.get().getBaseDao(InboxMessage.class).getSessionListLoader(getActivity(), mMessagesQuery, true, SessionController.getInstance());
        }
        return loader;
    }

    @Override
    public Loader getPostLoader() {
        return Content.get().getBaseDao(InboxConversation.class).getSessionListLoader(getActivity(), mConversationQuery, true, SessionController.getInstance());
    }

    //endregion

    //region Implementation of the BasePostCommentsEditFragment

    @Override
    public View bindPostCommentView(ViewGroup parent, View convertView, Object item) {
        InboxMessage message = (InboxMessage) item;

        ViewHolder holder;
        // List rows are recycled. The ViewHolder is stored under a tag key, so the view lookups
        // run only when a row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_inbox_message, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(R.id.list_item_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.list_item_holder);
        }

        holder.mAvatarCircleView.load(message.mFromAvatarUrl, mPersonYou.getLocalId());
        holder.mNameView.setText(message.mFromName);
        // The body is parsed as HTML with the transparent placeholder, and this fragment is the
        // callback for late images. Phone numbers are then turned into links on top of the parsed
        // text.
        Spannable spannable = ViewGroupUtilsApi14.urlSafeLinkify(
                HtmlExt.fromHtml(getActivity(), holder.mMessageView, message.getBody(), true, mHtmlImagesPlaceHolder, Integer.MAX_VALUE, this),
                Linkify.PHONE_NUMBERS);
        // A LinkLinkMovementMethod is needed for the links in the TextView to respond to taps.
        holder.mMessageView.setLinksClickable(true);
        holder.mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        ViewUtils.setSafeHtmlText(holder.mMessageView, message.getBody(), spannable);

        // Date and time both come from the sorting timestamp, the same field that orders the list.
        holder.mDateView.setText(mFormatter.formatMedDate(message.mSortingTimestamp));
        holder.mTimeView.setText(mFormatter.formatTime(message.mSortingTimestamp));

        return convertView;
    }

    @Override
    public boolean saveDraft(Object post) {
        // Invalid input only shows a toast, and saveDraft still returns true.
        if (ViewGroupUtilsApi14.isFieldIsValid(mPostCommentEdit)) {
            // If a save is already running under COMMENT_SAVER_ID, the call does nothing, which
            // blocks double submits.
            if (!mContent.edit().isPerforming(COMMENT_SAVER_ID)) {
                final InboxMessage message = InboxMessage.create(mPersonSelected.getLocalId());
                // One timestamp is reused for sorting, created and updated, so a new reply sorts
                // after every earlier message.
                final String timestamp = DateUtils.getTimestampFromMillis(System.currentTimeMillis());
                message.setIsNew(true);
                // The conversation id comes from the fragment URI, the same value the messages
                // query filters on, so the saved reply appears in this list on reload.
                message.mConversationLocalId = ModuleUri.getEntityId(getUri());
                message.mRead = true;
                message.mKind = "support";
                message.mFromName = mPersonYou.getContact().getBestName();
                message.mFromAvatarUrl = mPersonYou.getContact().getAvatarMedium();
                message.setBody(mPostCommentEdit.getTrimmedText());
                message.mSortingTimestamp = timestamp;
                message.mUpdatedAt = timestamp;
                message.mCreatedAt = timestamp;
                message.setPersonId(mPersonYou.getId());
                message.setPersonLocalId(mPersonYou.getLocalId());
                // This dialog is closed by onStoreEvent when the COMMENT_SAVER_ID operation
                // reports back.
                showProgressDialog(false, getString(R.string.saving));
                mContent.edit().perform(COMMENT_SAVER_ID, new RunnableExt() {
                    @Override
                    public void run() {
                        // The write runs through the syncable DAO, which onStoreEvent follows with
                        // a sync of content type 23.
                        Content.get().getSyncableDao(InboxMessage.class, true).createOrUpdate(message);
                    }
                }, null);
            }
        } else {
            CareDroidToast.showText(getActivity(), R.string.module_journal_viewer_comment_write_something, CareDroidToast.Style.INFO);
        }
        return true;
    }

    //endregion

    //region Inner classes

    public static class ViewHolder {

        public final AvatarCircleView mAvatarCircleView;
        public final TextView         mDateView;
        public final TextView         mMessageView;
        public final TextView         mNameView;
        public final TextView         mTimeView;

        public ViewHolder(View view) {
            mAvatarCircleView = ViewUtils.findById(view, R.id.list_item_inbox_message_avatar);
            mNameView = (TextView) view.findViewById(R.id.list_item_inbox_message_name);
            mMessageView = (TextView) view.findViewById(R.id.list_item_inbox_message_body);
            final View dateView = view.findViewById(R.id.list_item_inbox_message_date_view);
            // Date and time are looked up inside the nested date view, because both ids belong to
            // that included clock layout.
            mDateView = (TextView) dateView.findViewById(R.id.view_date_clock_date);
            mTimeView = (TextView) dateView.findViewById(R.id.view_date_clock_time);
        }
    }

    //endregion
}
