package com.evvinex.caredroid.careapp.ui.common.postprocessors;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Base for loader post-processors that attach related rows to a Person. Dependency codes are 0
 * contact, 1 dossier, 2 caregiver settings, 3 settings; any other value is ignored.
 */
public abstract class BasePersonPostProcessor<T> implements LoaderResult.PostLoaderProcessor<T> {
    /* Constants ==================================================================================================== */

    /**
     * Array of dependencies to be used if none was used upon creation
     * (0: contact, 1: dossier, 2: caregiver settings, 3: settings)
     */
    public static final List<Integer> sDefaultPersonDependencies = Arrays.asList(0, 1, 2, 3);

    /* Members ====================================================================================================== */

    /**
     * Dependencies for population
     */
    public List<Integer> mPersonDependencies;


    /* Constructors ================================================================================================= */

    /**
     * Empty constructor
     */
    public BasePersonPostProcessor() {
        // Starts empty; subclasses treat an empty list as "use sDefaultPersonDependencies", so an
        // empty list never means "load nothing".
        mPersonDependencies = new ArrayList<>();
    }

    /* Public methods =============================================================================================== */

    /**
     * Static convenience method to populate a Person with the requested Person dependencies.
     *
     * @param person       The Person object to be populated with its dependencies
     * @param dependencies List of dependencies to be populated by the processor
     */
    public static void populatePersonDependencies(Person person, List<Integer> dependencies) {
        // A null person is a no-op, so callers may pass a missing loader result straight through.
        if (person == null) {
            return;
        }

        // Dossier, settings and caregiver settings are keyed by the local id, while the contact is
        // keyed by the server id from getId().
        final long localId = person.getLocalId();

        // Caregiver settings
        if (dependencies.contains(2)) {
            try {
                // queryForFirst returns null when no live row exists, so the setter may clear a
                // previously set value. Soft-deleted rows are excluded.
                final CareGiverSettings careGiverSettings = Content.get()
                        .getBaseDao(CareGiverSettings.class)
                        .queryBuilder().where().eq("person_local_id", localId).and()
                        .eq("is_deleted", false).queryForFirst();
                person.setCareGiverSettings(careGiverSettings);
            } catch (SQLException sqle) {
                // SQL failures are rethrown unchecked, so a failure on one dependency stops the
                // rest; those set before it stay on the person.
                throw new RuntimeException(sqle);
            }
        }

        // Contact
        if (dependencies.contains(0)) {
            try {
                final Contact contact = Content.get().getBaseDao(Contact.class).queryBuilder().where()
                        .eq("contact_for_person_id", person.getId()).and().eq("is_deleted", false)
                        .queryForFirst();
                person.setContact(contact);
            } catch (SQLException sqle) {
                throw new RuntimeException(sqle);
            }
        }

        // Dossier
        if (dependencies.contains(1)) {
            try {
                final Dossier dossier = Content.get().getBaseDao(Dossier.class)
                        .queryBuilder().where().eq("person_local_id", localId).and()
                        .eq("is_deleted", false).queryForFirst();
                person.setDossier(dossier);
            } catch (SQLException sqle) {
                throw new RuntimeException(sqle);
            }
        }

        // Settings
        if (dependencies.contains(3)) {
            try {
                final Settings settings = Content.get().getBaseDao(Settings.class)
                        .queryBuilder().where().eq("person_local_id", localId).and()
                        .eq("is_deleted", false).queryForFirst();
                person.setSettings(settings);
            } catch (SQLException sqle) {
                throw new RuntimeException(sqle);
            }
        }
    }

    /**
     * Static convenience method to populate a Person with just its Contact dependency.
     *
     * @param person The Person object to be populated with its contact dependencies
     */
    public static void populatePersonContactDependencies(Person person) {
        // Loads only code 0, the contact looked up by the person's server id.
        populatePersonDependencies(person, Collections.singletonList(0));
    }
}
