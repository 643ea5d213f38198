/*
 * Loads each beloved's contact and returns the beloveds in display order: the account owner's
 * entry ahead of the rest, the others by name, ignoring case. postQueryProcessor hands the
 * loader's raw list to the static getSortedBeloveds, which other callers can also use directly. A
 * database failure is reported rather than thrown, so the caller still gets a list back.
 */
package com.evvinex.caredroid.careapp.ui.common.postprocessors;

import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class BelovedsPostProcessor extends BasePersonPostProcessor<List<Person>> {

    @Override
    public Object postQueryProcessor(LoaderResult<List<Person>> loaderResult) {
        // The result is a new list, so the input list keeps its order, though each Person in it
        // has its contact set.
        return getSortedBeloveds(loaderResult.mRaw);
    }

    /* Public methods =============================================================================================== */

    /**
     * Returns the given beloveds, sorted by name, ascending, and with the account owner first
     *
     * @param beloveds Beloveds
     * @return Sorted beloveds
     */
    public static List<Person> getSortedBeloveds(List<Person> beloveds) {
        final LinkedList<Person> sortedBeloveds = new LinkedList<>();

        try {
            // An empty input skips the DAO lookup and the session read, and an empty list is
            // returned.
            if (!beloveds.isEmpty()) {
                final ContactDao contactDao = (ContactDao) Content.get().getBaseDao(Contact.class);
                for (final Person beloved : beloveds) {
                    // Here the contact is matched by person_local_id, unlike the base class.
                    // A beloved with no contact row is left without a contact.
                    final List<?> contacts = contactDao.queryForEq("person_local_id",
                            beloved.getLocalId());
                    // When several contacts share the local id, only the first row returned is
                    // used.
                    beloved.setContact(contacts.isEmpty() ? null : (Contact) contacts.get(0));
                    sortedBeloveds.add(beloved);
                }

                // The owner is found by comparing each contact's contact_for_person_id with the
                // person id of the current session.
                final String accountOwnerId = SessionController.getInstance().getPersonId();
                Collections.sort(sortedBeloveds, new Comparator<Person>() {
                    @Override
                    public int compare(Person firstPerson, Person secondPerson) {
                        final int compare;
                        final Contact firstPersonContact = firstPerson.getContact();
                        final Contact secondPersonContact = secondPerson.getContact();
                        // A pair where either side has no contact counts as equal, so beloveds
                        // without a contact are not placed by name.
                        if (firstPersonContact == null || secondPersonContact == null) {
                            compare = 0;
                        } else if (TextUtils.equals(firstPersonContact.getContactForPersonId(), accountOwnerId)) {
                            compare = -1;
                        } else if (TextUtils.equals(secondPersonContact.getContactForPersonId(), accountOwnerId)) {
                            compare = 1;
                        } else {
                            String name1 = firstPersonContact.getBestName();
                            String name2 = secondPersonContact.getBestName();
                            compare = name1.compareToIgnoreCase(name2);
                        }
                        return compare;
                    }
                });
            }
        } catch (SQLException sqle) {
            // If a query fails partway through, the list built up to that point is returned
            // unsorted.
            CareDroidBugReport.report("Failed to sort the beloveds list", sqle);
        }
        return sortedBeloveds;
    }
}
