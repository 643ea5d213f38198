/*
 * Loads the best_name of each non-deleted contact of one person and appends each non-empty name
 * not already present to the fragment's mNames list, which the fragment then uses for its
 * prescriber and pharmacy suggestions.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.utils.RunnableExt;
import com.j256.ormlite.stmt.Where;

import java.util.List;

import app.helpers.AppHelper;
import java.sql.SQLException;

/**
 * Collects the names of contacts
 */
public class ContactNamesCollector implements RunnableExt {

    public final MedicationEditFragment fragment;
    public final long personId;

    /**
     * Constructor.
     *
     * @param fragment - fragment receiving the names
     * @param personId - person id
     */
    public ContactNamesCollector(MedicationEditFragment fragment, long personId) {
        this.fragment = fragment;
        this.personId = personId;
    }

    @Override
    public void run() throws SQLException {
        // Only best_name is selected, so the other fields of the returned Contact objects stay
        // unpopulated.
        Where queryBuilder = AppHelper.queryBuilderFor(Contact.class)
                .selectColumns("best_name")
                .where();
        List<Contact> contacts = AppHelper.andEqualsLong(personId, queryBuilder, "person_local_id")
                .eq("is_deleted", false)
                .query();
        if (contacts != null) {
            for (Contact contact : contacts) {
                final String bestName = contact.getBestName();
                if (!TextUtils.isEmpty(bestName)) {
                    // The contains check prevents duplicates: two contacts with the same name add
                    // it once. The list is not cleared here, so callers must clear it first.
                    boolean isNameInList = fragment.mNames.contains(bestName);
                    if (!isNameInList) {
                        fragment.mNames.add(contact.getBestName());
                    }
                }
            }
        }
    }
}
