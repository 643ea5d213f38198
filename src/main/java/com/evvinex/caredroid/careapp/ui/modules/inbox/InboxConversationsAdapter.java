/*
 * Builds and shows the rows of the inbox conversation list. PostProcessor runs on each loader
 * result: it looks up the session's person through SessionController, wraps each raw
 * InboxConversation in an ExpandedConversation, and sorts them by the first message's sorting
 * timestamp, greatest first, into an AdapterResult. updateCollection stores that result in
 * mResults, which getCount, getItem and getView all read. getView binds each row through an
 * InboxConversationItem holder kept on the row view. The person stored in AdapterResult.mYou gates
 * most of the row binding, so a result built without it shows only the subject, typeface and
 * status.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.HtmlExt;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.utils.DateUtils;
import com.walmart.caredroid.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

public class InboxConversationsAdapter extends BaseAdapter implements AdapterExt {

    public final Formatter.CZFormatter mFormatter;
    public final Context mContext;
    public final LayoutInflater mInflater;
    /**
     * Transparent drawable passed to every HtmlExt.fromHtml call in getView as the image
     * placeholder for message bodies.
     */
    public final Drawable mHtmlImagesPlaceHolder;

    @Nullable
    public AdapterResult mResults;

    public InboxConversationsAdapter(@NonNull Context context) {
        mContext = context;
        mInflater = CareDroidTheme.from(context);
        mFormatter = Formatter.CZFormatter.getInstance();
        mHtmlImagesPlaceHolder = new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end yield null instead of throwing; the click listeners on the list
        // treat null as no item.
        return position < mResults.size() ? mResults.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot rather than the
        // conversation when a reload reorders the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single conversation layout, so only one view type is reported.
        return 0;
    }

    @Override
    public int getCount() {
        return mResults != null ? mResults.size() : 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateCollection(@Nullable Collection newCollection) {
        // Callers must pass the AdapterResult built by PostProcessor; any other non-null
        // Collection fails this cast.
        final AdapterResult results = (AdapterResult) newCollection;
        // A null result invalidates the list so observers drop the old data; a non-null one only
        // reports a change so existing rows rebind.
        if (results == null) {
            mResults = null;
            notifyDataSetInvalidated();
        } else {
            mResults = results;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ExpandedConversation entity = mResults.get(position);
        final InboxConversation inboxConversation = entity.mConversation;
        final List<InboxMessage> messages = entity.mMessages;
        InboxConversationItem holder;
        final View view;
        // A fresh row and holder are made only when there is no view to recycle; the holder is
        // stored under the list_item_holder tag so a recycled row reuses its looked-up child
        // views.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.list_item_inbox_conversation, parent, false);
            holder = new InboxConversationItem(view);
            convertView = view;
            convertView.setTag(R.id.list_item_holder, holder);
        } else {
            view = convertView;
        }

        holder = (InboxConversationItem) view.getTag(R.id.list_item_holder);

        // A conversation with no messages shows only its subject; name, body and date are cleared.
        if (messages.size() > 0) {

            // Only the message at index 0 is shown, the same one PostProcessor sorts by.
            final InboxMessage inboxMessage = messages.get(0);

            // subject
            holder.mSubjectView.setText(inboxConversation.mSubject);
            if (inboxMessage != null) {
                final Person you = mResults.mYou;
                // Name, avatar, body and date are bound only when the session's person was found;
                // PostProcessor leaves mYou null once its context reference has been cleared.
                if (you != null) {
                    // image
                    final String avatar = inboxMessage.mFromAvatarUrl;
                    // The avatar URL comes from the sender, but the id passed with it is the local
                    // id of the session's person.
                    holder.mAvatarView.load(avatar, you.getLocalId());
                    // name
                    final String names = inboxMessage.mFromName;
                    holder.mNameView.setText(names);
                    // message
                    final String body = inboxMessage.getBody();
                    // The body is parsed as HTML with the transparent image placeholder, and
                    // ViewUtils.setSafeHtmlText then receives both the raw body and the parsed
                    // text.
                    final CharSequence charSequence = HtmlExt.fromHtml(mContext, holder.mMessageView, body, mHtmlImagesPlaceHolder);
                    ViewUtils.setSafeHtmlText(holder.mMessageView, body, charSequence);

                    // date
                    final String date = inboxMessage.mSortingTimestamp;
                    // A message stamped today shows only its time; an older one shows a medium
                    // date. Both are formatted from the raw timestamp string.
                    final DateTime dateTime = DateUtils.getDateTimeFromTimestamp(date);
                    holder.mDateView.setText(DateUtils.isToday(dateTime) ? mFormatter.formatTime(date)
                            : mFormatter.formatMedDate(date));
                }
            }

            // The typeface argument is 0 when the conversation is read and 2 when it is unread,
            // and it applies to name, subject and date alike; this and the status update run even
            // when mYou is null.
            final Typeface typeface = ViewGroupUtilsApi14.getFont(mContext, inboxConversation.mRead ? 0 : 2);
            holder.mNameView.setTypeface(typeface);
            holder.mSubjectView.setTypeface(typeface);
            holder.mDateView.setTypeface(typeface);
            ViewGroupUtilsApi14.updateStatus(null, holder.mStatusIndicator, inboxMessage);
        } else {
            holder.mSubjectView.setText(inboxConversation.mSubject);
            holder.mNameView.setText("");
            holder.mMessageView.setText("");
            holder.mDateView.setText("");
        }
        return convertView;
    }

    /**
     * Holds the row's child views, looked up once in the constructor so a recycled row needs no
     * further findViewById calls.
     */
    public static final class InboxConversationItem {

        @SuppressWarnings("WeakerAccess")
        public TextView mNameView;

        @SuppressWarnings("WeakerAccess")
        public TextView mDateView;

        @SuppressWarnings("WeakerAccess")
        public TextView mSubjectView;

        @SuppressWarnings("WeakerAccess")
        public AvatarCircleView mAvatarView;

        @SuppressWarnings("WeakerAccess")
        public TextView mMessageView;

        @SuppressWarnings("WeakerAccess")
        public View mStatusIndicator;

        public InboxConversationItem(@NonNull View view) {
            mAvatarView = (AvatarCircleView) view.findViewById(R.id.list_item_inbox_conversation_avatar);
            mNameView = (TextView) view.findViewById(R.id.list_item_inbox_conversation_name);
            mSubjectView = (TextView) view.findViewById(R.id.list_item_inbox_conversation_subject);
            mMessageView = (TextView) view.findViewById(R.id.list_item_inbox_conversation_body);
            mDateView = (TextView) view.findViewById(R.id.list_item_inbox_conversation_date);
            mStatusIndicator = view.findViewById(R.id.list_item_inbox_conversation_status);
        }
    }

    /**
     * Turns the raw loader result into the AdapterResult the fragment hands to the adapter; only a
     * weak reference to the context is held, so the processor does not keep the activity
     * reachable.
     */
    public static class PostProcessor implements LoaderResult.PostLoaderProcessor {

        public final WeakReference<Context> mContext;

        public PostProcessor(@NonNull Context context) {
            mContext = new WeakReference<>(context);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object postQueryProcessor(@NonNull LoaderResult result) {
            final AdapterResult conversations = new AdapterResult();
            try {
                final Context context = mContext.get();
                if (context != null) {
                    // The person is looked up only while the context is still reachable, although
                    // the query itself reads the id from SessionController.
                    Person you = OrmLiteUtils.queryPersonById(SessionController.getInstance().getPersonId());
                    conversations.mYou = you;
                }
                // result.mRaw must be a list of InboxConversation; a null list gives an empty
                // result that is still sorted and returned.
                final List<InboxConversation> inboxConversations = (List<InboxConversation>) result.mRaw;
                if (inboxConversations != null) {
                    for (InboxConversation inboxConversation : inboxConversations) {
                        final ExpandedConversation expandedConversation =
                                new ExpandedConversation(inboxConversation);
                        conversations.add(expandedConversation);
                    }
                }

                // Reversing the ascending string comparison puts the greater timestamp first, so
                // first messages stamped "B" and "A" sort as B then A. A pair where either side
                // has no messages or an empty timestamp compares as equal, and Collections.sort is
                // stable, so two such neighbours keep their loader order.
                Collections.sort(conversations, Collections.reverseOrder(new Comparator() {
                    @Override
                    public int compare(Object obj1, Object obj2) {
                        ExpandedConversation conv1 = (ExpandedConversation) obj1;
                        ExpandedConversation conv2 = (ExpandedConversation) obj2;
                        final InboxMessage lastMessage1 = conv1.mMessages.isEmpty() ? null : conv1.mMessages.get(0);
                        final InboxMessage lastMessage2 = conv2.mMessages.isEmpty() ? null : conv2.mMessages.get(0);
                        return (lastMessage1 == null || lastMessage2 == null
                                || TextUtils.isEmpty(lastMessage1.mSortingTimestamp)
                                || TextUtils.isEmpty(lastMessage2.mSortingTimestamp)) ? 0
                                : lastMessage1.mSortingTimestamp.compareTo(lastMessage2.mSortingTimestamp);
                    }
                }));

            } catch (Exception e) {
                // Any failure is reported, and the list built up to that point is still returned.
                CareDroidBugReport.report("Failed to build the expanded conversation list", e);
            }
            return conversations;
        }

    }

    /**
     * The conversation list also carries the session's person, so getView reaches that person
     * through the same object the loader delivers.
     */
    public static final class AdapterResult extends ArrayList<ExpandedConversation> {

        public Person mYou;
    }

}
