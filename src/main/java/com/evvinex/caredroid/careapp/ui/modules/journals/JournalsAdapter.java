/*
 * Shows one person's journal entries as rows of an Android list. createJournalsLoader builds the
 * query, JournalPostProcessor pairs each loaded Journal with its author Contact as an
 * ExpandedJournal, and updateCollection installs that list and refreshes the rows. getView reuses
 * or inflates a row and bindJournalView fills it, starting a CommentsCountLoader that labels the
 * row's comment button in the background and tags it with the journal's local id. onClick forwards
 * comment-button clicks to the Callback only once that tag has been set.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.dao.CommentDao;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.dao.JournalDao;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.components.buttons.TertiaryButton;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.task.AsyncViewTask;
import com.evvinex.caredroid.utils.DateUtils;
import com.evvinex.caredroid.utils.task.AsyncTaskCompat;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.picasso.RequestCreator;
import com.walmart.caredroid.R;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class JournalsAdapter extends BaseAdapter implements AdapterExt, View.OnClickListener {
    /**
     * Log tag shared by Fallback's warning and CommentsCountLoader's error message.
     */
    public static final String TAG = JournalsAdapter.class.getSimpleName();

    /**
     * Implemented by the host screen; receives the local id taken from the clicked comment
     * button's tag.
     */
    public interface Callback {
        void onJournalViewerAsked(long journalLocalId);
    }

    public final Context mContext;
    public final LayoutInflater mInflater;
    /**
     * Only weakly reachable through this field, so the adapter alone does not keep the callback
     * alive; Fallback.INSTANCE is also held by its static field, so that referent is never
     * cleared.
     */
    public final WeakReference<Callback> mCallbackRef;

    /**
     * Rows in display order, replaced wholesale by updateCollection, which substitutes an empty
     * list for null, so getCount always has a list to size.
     */
    public List<ExpandedJournal> mExpandedJournals = new ArrayList<>();

    public JournalsAdapter(Context context, Callback callback) {
        mContext = context;
        mInflater = CareDroidTheme.from(context);
        // A null callback is replaced by Fallback.INSTANCE, which only logs a warning when a
        // journal is asked for.
        mCallbackRef = new WeakReference<>(callback != null ? callback : Fallback.INSTANCE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // bindJournalView installs this listener on comment buttons only, but the id check keeps
        // clicks from any other view from being treated as a journal request.
        if (id == R.id.list_item_journal_comment_bton) {
            // The tag is set by CommentsCountLoader.onPostExecute. A click before that task
            // finishes leaves the tag null, and such a click is ignored.
            Long journalLocalId = (Long) v.getTag();
            if (journalLocalId != null) {
                mCallbackRef.get().onJournalViewerAsked(journalLocalId);
            }
        }
    }

    /**
     * Selects the person's entries whose is_deleted is false and whose related_type is JOURNAL,
     * newest first (false orders time_stamp descending). The loader gets a new
     * JournalPostProcessor, whose List of ExpandedJournal is the element type updateCollection
     * casts its input to. A SQLException while building the query is rethrown unchecked.
     */
    public static Loader createJournalsLoader(Context context, long personLocalId) {
        try {
            JournalDao baseDao = (JournalDao) Content.get().getBaseDao(Journal.class);
            QueryBuilder builder = baseDao.queryBuilder();
            PreparedQuery query = builder.orderBy("time_stamp", false)
                    .where()
                    .eq("person_local_id", Long.valueOf(personLocalId))
                    .and()
                    .eq("is_deleted", Boolean.FALSE)
                    .and()
                    .eq("related_type", Journal.RelatedType.JOURNAL.getValue())
                    .prepare();
            return baseDao.getSessionListLoader(context, query, true, new JournalPostProcessor(), SessionController.getInstance());

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Static, so a caller can signal changes to the Journal DAO without holding an adapter
     * instance.
     */
    public static void notifyJournalsChanges() {
        Content.get().getSyncableDao(Journal.class, true).notifyContentChanges();
    }

    @Override
    public void updateCollection(Collection c) {
        // The cast is unchecked: a List holding anything other than ExpandedJournal passes here
        // and only fails with ClassCastException later, in getItem, getItemId or getView.
        mExpandedJournals = c != null ? (List<ExpandedJournal>) c : new ArrayList<ExpandedJournal>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mExpandedJournals.size();
    }

    @Override
    public ExpandedJournal getItem(int position) {
        return mExpandedJournals.get(position);
    }

    @Override
    public long getItemId(int position) {
        ExpandedJournal entry = mExpandedJournals.get(position);
        // The row id is the journal's local id, so any entries whose local id is 0 all report id
        // 0.
        return entry.mJournal.getLocalId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ExpandedJournal expandedJournal = mExpandedJournals.get(position);

        View view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_journal, parent, false);
        }

        // The holder travels with the row under the R.id.list_item_holder key; a freshly inflated
        // row has none, and bindJournalView then creates one and returns it for storing.
        ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.list_item_holder);
        viewHolder = bindJournalView(view, viewHolder, expandedJournal, this);
        view.setTag(R.id.list_item_holder, viewHolder);
        // Rows whose journal has local id 0 are given the dummy_light_separator background color;
        // other rows keep whatever background they already have.
        if (expandedJournal.mJournal.getLocalId() == 0) {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dummy_light_separator));
        }
        return view;
    }

    /**
     * Static and given the click listener as a parameter, so it needs no adapter instance.
     * expandedJournal.mAuthor must be non-null, since it is dereferenced for the avatar and name;
     * JournalPostProcessor only builds entries that have an author. Returns the holder passed in,
     * or a new one built on view when it was null.
     */
    public static ViewHolder bindJournalView(View view, ViewHolder viewHolder, ExpandedJournal expandedJournal, View.OnClickListener onClickListener) {

        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
        }

        final Contact author = expandedJournal.mAuthor;
        final Journal journal = expandedJournal.mJournal;
        final String imageUrl = journal.getPhotoInlineUrl();
        // With no inline photo URL the container is set to GONE, so the row takes no space for it.
        if (!TextUtils.isEmpty(imageUrl)) {
            Context context = viewHolder.mContext;
            ImageView photoView = viewHolder.mPhotoView;
            com.squareup.picasso.Callback fallbackCallback = CareDroidPicasso.Fallback.INSTANCE;
            // When load returns null no image request is made, yet the photo container is still
            // made visible below.
            RequestCreator creator = ViewGroupUtilsApi14.load(imageUrl);
            if (creator != null) {
                // Picasso fits the photo to photoView using this transformation, and load results
                // go to the shared CareDroidPicasso.Fallback callback.
                creator.transform(new CareDroidPicasso.FitPhotoTransformation(context, photoView, 1600));
                creator.into(photoView, fallbackCallback);
            }

            viewHolder.mPhotoParentView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mPhotoParentView.setVisibility(View.GONE);
        }

        final AvatarCircleView avatarView = viewHolder.mAvatarView;
        avatarView.load(author.getAvatarMedium(), author.getPersonLocalId());

        String contactIdForYouPerson = author.getContactForPersonId();


        final String bestName = author.getBestName();
        // Both ids, the author's best name and R.string.you are passed in, and
        // Contact.resolveNameFromSession picks the text shown as the author.
        String name = Contact.resolveNameFromSession(viewHolder.mContext, contactIdForYouPerson, SessionController.getInstance().getPersonId(), bestName, R.string.you);
        final TextView authorView = viewHolder.mAuthorView;
        authorView.setText(name);

        final String body = journal.getBody();
        if (!TextUtils.isEmpty(body)) {
            viewHolder.mBodyView.setText(body);
            viewHolder.mBodyView.setVisibility(View.VISIBLE);

        } else {
            viewHolder.mBodyView.setVisibility(View.GONE);
        }

        final String timeStamp = journal.getTimeStamp();
        // The timestamp is parsed once, and both the month-day-year date and the hour-minute time
        // are taken from the same DateTime.
        final DateTime dateTime = DateUtils.getDateTimeFromTimestamp(timeStamp);
        viewHolder.mDateView.setText(DateUtils.formatMDY(dateTime.toLocalDate()));
        viewHolder.mTimeView.setText(DateUtils.formatHM(dateTime.toLocalTime()));


        TertiaryButton commentButton = viewHolder.mCommentButton;
        // The listener is set again on every bind, so a recycled row keeps a working button.
        commentButton.setOnClickListener(onClickListener);

        // Query for comments count
        long journalLocalId = journal.getLocalId();
        // Each bind, including each rebind of a recycled row, starts a new count task on
        // AsyncTaskCompat.sDefaultExecutor; until its onPostExecute runs, the button keeps
        // whatever text and tag it already had.
        new CommentsCountLoader(viewHolder.mCommentButton, journalLocalId).executeOnExecutor(AsyncTaskCompat.sDefaultExecutor);

        ViewGroupUtilsApi14.updateStatus(viewHolder.mStatusMessageView, viewHolder.mStatusView, journal);

        return viewHolder;
    }

    /**
     * Fields are filled by ButterKnife.bind, which goes through
     * JournalsAdapter$ViewHolder_ViewBinding. mContext is taken from the row so bindJournalView
     * can resolve strings and load images without the adapter's Context.
     */
    public static class ViewHolder {
        public final Context mContext;

        @BindView(R.id.view_date_clock_date)
        public TextView mDateView;
        @BindView(R.id.view_date_clock_time)
        public TextView mTimeView;
        @BindView(R.id.list_item_journal_photo_container)
        public ViewGroup mPhotoParentView;
        @BindView(R.id.list_item_journal_photo)
        public ImageView mPhotoView;
        @BindView(R.id.list_item_journal_avatar)
        public AvatarCircleView mAvatarView;
        @BindView(R.id.list_item_journal_name)
        public TextView mAuthorView;
        @BindView(R.id.list_item_journal_body_txt)
        public TextView mBodyView;
        @BindView(R.id.list_item_journal_comment_bton)
        public TertiaryButton mCommentButton;
        @BindView(R.id.list_item_journal_status_message)
        public TextView mStatusMessageView;
        @BindView(R.id.list_item_journal_status)
        public View mStatusView;


        public ViewHolder(View view) {
            mContext = view.getContext();
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Pairs a journal with its resolved author Contact; JournalPostProcessor creates one only when
     * that author was found.
     */
    public static class ExpandedJournal {

        public final Journal mJournal;
        public final Contact mAuthor;

        public ExpandedJournal(Journal journal, Contact author) {
            mJournal = journal;
            mAuthor = author;
        }
    }

    public static class Fallback implements Callback {
        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onJournalViewerAsked(long journalLocalId) {
            Log.w(TAG, "Fallback: onJournalViewerAsked()");
        }
    }

    public static class JournalPostProcessor implements LoaderResult.PostLoaderProcessor<List<Journal>> {
        /**
         * Resolved with each processor, so a load after a sign-out uses the databases opened since.
         */
        public final ContactDao DAO = (ContactDao) Content.get().getBaseDao(Contact.class);

        /**
         * Author id to Contact, living as long as this processor. A lookup that finds no contact
         * stores null, and get then returns null again, so that id is queried on every journal:
         * three entries by one missing author mean three queries and three reports, while three
         * entries by one found author mean a single query.
         */
        public final Map<String, Contact> mCachedContacts = new HashMap<>();

        @Override
        public Object postQueryProcessor(LoaderResult<List<Journal>> journals) {
            final List<ExpandedJournal> expandedJournals = new ArrayList<>();

            List<Journal> rawJournals = journals != null ? journals.mRaw : null;

            if (rawJournals != null) {
                for (Journal journal : rawJournals) {
                    try {
                        final String authorId = journal.getAuthorId();
                        Contact auhtor = mCachedContacts.get(authorId);
                        if (auhtor == null) {
                            auhtor = OrmLiteUtils.query(DAO, "contact_for_person_id", authorId);
                            mCachedContacts.put(authorId, auhtor);
                        }

                        if (auhtor != null) {
                            final ExpandedJournal expandedJournal = new ExpandedJournal(journal, auhtor);
                            expandedJournals.add(expandedJournal);
                        } else {
                            IllegalStateException exception = new IllegalStateException(String.format("Author cannot be found for journal entry. Journal: %s Author: %s", journal.getId(), journal.getAuthorId()));
                            CareDroidBugReport.report(exception);
                        }


                    } catch (SQLException e) {
                        // A SQLException on any author lookup aborts the whole pass, rethrown
                        // unchecked; no partial list is returned.
                        throw new RuntimeException(e);
                    }
                }
            }
            return expandedJournals;
        }
    }

    /**
     * Counts the non-deleted comments of one journal in the background, then labels the view it
     * was created with and tags it with the journal's local id. The view is read back through
     * getAttachedView, and nothing is updated when that returns null.
     */
    public static class CommentsCountLoader extends AsyncViewTask {

        public long mJournalLocalId;

        public CommentsCountLoader(View view, long journalLocalId) {
            super(view);
            mJournalLocalId = journalLocalId;
        }

        @Override
        public Object doInBackground(Object[] params) {
            int commentsCount = 0;

            try {
                final CommentDao commentDao = (CommentDao) Content.get().getBaseDao(Comment.class);
                final QueryBuilder queryBuilder = commentDao.queryBuilder();
                queryBuilder.where()
                        .eq("journal_entry_local_id", mJournalLocalId)
                        .and()
                        .eq("is_deleted", false);
                // countOf yields a long, which is narrowed to int here.
                commentsCount = (int) queryBuilder.countOf();

            } catch (SQLException e) {
                // On a query failure the count stays 0, so the button gets the plain comment label
                // as if the journal had no comments.
                Log.e(TAG, "Failed to query comments count.");
            }

            return commentsCount;
        }

        @Override
        public void onPostExecute(Object commentsCount) {
            final View view = getAttachedView();

            if (view != null) {
                String text;

                TertiaryButton button = (TertiaryButton) view;

                Resources resources = view.getResources();

                // Zero uses the fixed module_journal_list_comment string; any other count picks a
                // plural form and passes the count as its format argument, so 3 produces the
                // "other" form filled with 3.
                if (((Integer) commentsCount) == 0) {
                    text = resources.getString(R.string.module_journal_list_comment);
                } else {
                    text = resources.getQuantityString(R.plurals.module_journal_list_item_journal_comment_label, (Integer) commentsCount, commentsCount);
                }

                // Setting the tag here is what lets onClick forward clicks on this button; it
                // happens only when the view is still attached.
                button.setTag(mJournalLocalId);
                button.setText(text);
            }

        }
    }
}
