/*
 * Turns a person's loaded notes into grid rows. The loader's raw Note list first goes through
 * PostProcessor, which pairs each note with its author Contact and drops notes whose author cannot
 * be found. The resulting NoteQueryAdapterResult is handed to updateCollection, which replaces
 * mResults and refreshes the grid. getView then binds each ExpandedNote into a row, reusing the
 * ViewHolder kept on recycled views.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedNote;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.ScaleTextView;
import com.j256.ormlite.stmt.StatementBuilder;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotesAdapter extends BaseAdapter implements AdapterExt<NoteQueryAdapterResult> {

    /**
     * Current rows, replaced as a whole by updateCollection; null before the first load or after a
     * reset, and getCount then reports zero.
     */
    public NoteQueryAdapterResult<ExpandedNote> mResults;
    public final Context           mContext;
    public final LayoutInflater    mInflater;



    public NotesAdapter(Context context) {
        mContext = context;
        mInflater = CareDroidTheme.from(context);
    }



    @Override
    public int getCount() {
        return mResults != null ? mResults.size() : 0;
    }

    @Override
    public ExpandedNote getItem(int i) {
        // Positions at or past size() yield null instead of an index error; the grid click
        // listeners in the view binding check for that null.
        return i < mResults.size() ? mResults.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across reloads.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup root) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder under the R.id.list_item_holder tag, so
        // the findViewById lookups run only once per inflated row.
        if (view != null) {
            holder = (ViewHolder) view.getTag(R.id.list_item_holder);
        } else {
            // attachToRoot is false because the grid adds the row itself.
            view = mInflater.inflate(R.layout.list_item_note, root, false);
            holder = new ViewHolder(view);
            view.setTag(R.id.list_item_holder, holder);
        }

        ExpandedNote expandedNote = getItem(position);
        Note parent = expandedNote.mParent;
        holder.noteBody.setText(parent.getBody());
        // Visibility is set again on every bind because a recycled row may come from any earlier
        // position; here the body is always shown and the locked layout always hidden.
        holder.noteBody.setVisibility(View.VISIBLE);
        holder.noteLockedLayout.setVisibility(View.INVISIBLE);

        holder.noteLastAuthor.setText(expandedNote.getNameOfLastUpdatingAuthor(mContext));

        holder.noteLastUpdatedAt.setText(parent.lastUpdatedAtPhrase(mContext,
                R.string.module_note_list_updated_at,
                ViewGroupUtilsApi14.formattedLastUpdatedAt(parent)));

        // The avatar comes from the author contact paired in PostProcessor and is keyed by that
        // contact's person local id.
        holder.avatarView.load(expandedNote.mAuthorContact.getAvatarMedium(), expandedNote.mAuthorContact.getPersonLocalId());

        ViewGroupUtilsApi14.updateStatus(holder.statusText, holder.statusIndicator, parent);

        return view;
    }

    @Override
    public void updateCollection(NoteQueryAdapterResult result) {
        // A null result clears the rows and invalidates the data set; any other result replaces
        // the old one and the grid rebinds.
        if (result == null) {
            mResults = null;
            notifyDataSetInvalidated();
        } else {
            mResults = result;
            notifyDataSetChanged();
        }
    }



    /**
     * Holds a row's child views, looked up once in the constructor and reused on every bind of
     * that row.
     */
    public static class ViewHolder {
        public ScaleTextView   noteBody;
        public RelativeLayout noteLockedLayout;
        public TextView       noteLastAuthor;
        public TextView       noteLastUpdatedAt;
        public AvatarCircleView avatarView;
        public View             statusIndicator;
        public TextView         statusText;



        public ViewHolder(View view) {
            noteBody = (ScaleTextView) view.findViewById(R.id.list_item_note_body);
            // the title view is looked up but not shown
            TextView noteTitle = (TextView) view.findViewById(R.id.list_item_note_title);
            noteLockedLayout = view.findViewById(R.id.list_item_note_locked_layout);
            noteLastAuthor = (TextView) view.findViewById(R.id.list_item_note_last_author);
            noteLastUpdatedAt = (TextView) view.findViewById(R.id.list_item_note_last_updated_at);
            avatarView = view.findViewById(R.id.list_item_note_last_author_avatar_image);
            statusIndicator = view.findViewById(R.id.list_item_note_status_indicator);
            statusText = view.findViewById(R.id.list_item_note_status_message);
        }
    }

    /**
     * Runs on the loader's query result and turns the raw notes into the ExpandedNote list the
     * adapter displays.
     */
    public static class PostProcessor implements LoaderResult.PostLoaderProcessor<List<Note>> {
        /**
         * {@inheritDoc}
         */
        @Override
        public Object postQueryProcessor(LoaderResult result) {
            NoteQueryAdapterResult<ExpandedNote> expandedNotes = new NoteQueryAdapterResult<>();

            final Content content = Content.get();

            try {
                // mRaw is cast to a list of Note; a null or empty list gives an empty result
                // rather than an error.
                ArrayList<Note> cachedNotes = (ArrayList<Note>) result.mRaw;
                // One Contact query builder is reused for every note's author lookup.
                StatementBuilder<Contact, ?> builder = ((ContactDao) content.getBaseDao(Contact.class)).queryBuilder();

                if (cachedNotes != null && cachedNotes.size() > 0) {

                    for (Note note : cachedNotes) {
                        // Takes the first contact whose contact_for_person_id equals the note's
                        // author id; for example, a note with author id 7 matches the contact row
                        // holding 7 in that column.
                        Contact authorContactRef = builder.where().eq("contact_for_person_id", note.getAuthorId()).queryForFirst();
                        // A note with no matching author is reported and left out, so the grid can
                        // show fewer rows than the query returned.
                        if (authorContactRef == null) {
                            CareDroidBugReport.report(new IllegalStateException(
                                    String.format("Author cannot be found for journal entry. Journal: %s Author: %s", note.getId(), note.getAuthorId())));
                        } else {
                            expandedNotes.add(new ExpandedNote(note, authorContactRef));
                        }
                    }
                }
            } catch (SQLException e) {
                // On a database error the notes expanded before the failure are still returned, so
                // the list may be partial rather than missing.
                CareDroidBugReport.report("Failed to build the expanded notes list", e);
            }
            return expandedNotes;
        }
    }
}
