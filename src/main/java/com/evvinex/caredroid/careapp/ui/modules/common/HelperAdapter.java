/*
 * Holds a loader post-processor that turns the raw list of Helper rows into Contact rows. It runs
 * one Contact query per helper and returns a List<Contact> in place of the helpers.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Helper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of a person, as the share and helper picker lists show them.
 */
public class HelperAdapter {

    /**
     * Turns the loaded helpers into the contacts of the helping persons (the contact whose
     * contact_for_person_id is the helper's id; the helper's person id is the one they help), in
     * the helpers' order. A helper without such a contact is reported and left out.
     */
    public static class HelperContactsPostProcessor implements LoaderResult.PostLoaderProcessor<List<Helper>> {

        @Override
        public Object postQueryProcessor(LoaderResult<List<Helper>> result) {
            final List<Contact> contacts = new ArrayList<>();
            final List<Helper> helpers = result.mRaw;
            // A null raw result gives an empty list rather than null.
            if (helpers == null) {
                return contacts;
            }
            // The first SQLException ends the loop, so helpers after it are neither looked up nor
            // reported.
            try {
                final ContactDao dao = (ContactDao) Content.get().getBaseDao(Contact.class);
                for (Helper helper : helpers) {
                    final QueryBuilder<Contact, Long> builder = dao.queryBuilder();
                    // Deleted contacts are skipped; when several match, queryForFirst takes
                    // whichever row the database returns first.
                    builder.where().eq("contact_for_person_id", helper.getId()).and().eq("is_deleted", false);
                    final Contact contact = builder.queryForFirst();
                    if (contact != null) {
                        contacts.add(contact);
                    } else {
                        // A missing contact is reported but the loop continues, so the list is one
                        // shorter than the helpers for each gap.
                        CareDroidBugReport.report(new IllegalStateException("No contact for helper id: " + helper.getId()));
                    }
                }
            } catch (SQLException e) {
                // The contacts found so far are still returned.
                CareDroidBugReport.report("Failed to build the helper contacts list", e);
            }
            return contacts;
        }
    }
}
