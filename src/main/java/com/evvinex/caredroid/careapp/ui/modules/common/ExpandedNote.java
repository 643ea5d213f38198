/*
 * Pairs a note with its author's contact. The displayed name comes from
 * Contact.resolveNameFromSession, which is given the contact's person id, the session's person id,
 * the best name and R.string.you.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;

import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Note;
import com.walmart.caredroid.R;

/**
 * A {@link Note} grouped with the contact of its author, as the notes list and viewer show it.
 */
public class ExpandedNote {

    /** The note. */
    public final Note mParent;

    /** The contact of the note's author. */
    public final Contact mAuthorContact;

    public ExpandedNote(Note note, Contact authorContact) {
        mParent = note;
        mAuthorContact = authorContact;
    }

    /**
     * The author's name, or the "you" string when the author is the signed-in person.
     */
    public String getNameOfLastUpdatingAuthor(Context context) {
        // mAuthorContact must not be null, because it is dereferenced for both the person id and
        // the best name.
        return Contact.resolveNameFromSession(context, mAuthorContact.getContactForPersonId(),
                SessionController.getInstance().getPersonId(), mAuthorContact.getBestName(), R.string.you);
    }
}
