/*
 * Creates or updates the local database rows for a person the user cares for, and takes a beloved
 * through a typed delete confirmation. care reads mType from a CareParameters subclass and uses it
 * to pick one branch: the logged-in user, a device contact, a person created from a name, or an
 * invitation from a helper. Each branch writes Person, Contact, Dossier or Invitation rows and
 * returns a person's local id. startDeleteProcess shows a dialog that keeps its delete button
 * disabled until the typed text matches the confirmation word. On confirm, confirmBelovedDelete
 * checks the text again and updateBelovedToDelete marks the person deleted.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.InvitationBelovedHelper;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldAllCaps;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.walmart.caredroid.R;

import java.sql.SQLException;

public class Beloveds {

    /**
     * mType must match the concrete subclass, because each branch casts parameters to the type it
     * expects. A type outside 0 to 3 writes nothing and returns 0. SQL errors are passed to the
     * caller.
     */
    public static long care(Context context, Content content, Person loggedInUser, CareParameters parameters) throws SQLException {
        long localId = 0;
        Person person = null;
        Contact contact = null;
        Dossier dossier = null;
        switch (parameters.mType) {
            // The logged in user
            case 0: {
                final SelfCareParameters selfParameters = (SelfCareParameters) parameters;

                final String primaryEmail = AccountServiceHelper.getPrimaryEmail(context);
                dossier = loggedInUser.getDossier();
                // Uses the device contact for the primary account email only while the user's
                // contact is not yet set up. Otherwise it keeps the stored contact and renames it
                // when a name was given.
                if (!TextUtils.isEmpty(primaryEmail) && !loggedInUser.getContact().isAlreadySetup()) {
                    contact = ResourceContact.map(ResourceContact.getContactFromEmail(context, primaryEmail));
                } else {
                    contact = loggedInUser.getContact();
                    final String name = selfParameters.mName;
                    if (!TextUtils.isEmpty(name)) {
                        contact.setCalledBy(name);
                        contact.setBestName(name);
                    }
                }
                person = loggedInUser;
                person.setIsDirty(true);
                content.getBaseDao(Person.class).update(person);
                // The user's existing contact and dossier rows are looked up so that the updates
                // below overwrite those rows instead of creating new ones. This requires both rows
                // to exist already.
                final QueryBuilder<Contact, Long> contactQueryBuilder = content.getBaseDao(Contact.class).queryBuilder();
                contactQueryBuilder.where().eq("person_local_id", loggedInUser.getLocalId());
                final Contact previousContact = content.getBaseDao(Contact.class).queryForFirst(contactQueryBuilder.prepare());

                final QueryBuilder<Dossier, Long> dossierQueryBuilder = content.getBaseDao(Dossier.class).queryBuilder();
                dossierQueryBuilder.where().eq("person_local_id", loggedInUser.getLocalId());
                final Dossier previousDossier = content.getBaseDao(Dossier.class).queryForFirst(dossierQueryBuilder.prepare());

                // An existing creation time is kept; a timestamp is set only when none is present.
                if (TextUtils.isEmpty(contact.getCreatedAt())) {
                    contact.setCreatedAt(ViewGroupUtilsApi14.getTimeNowUTCStr());
                }
                // A contact mapped from the device has no row of its own, so it takes the local id
                // of the previous row before the update.
                contact.setLocalId(previousContact.getLocalId());
                contact.setPersonLocalId(loggedInUser.getLocalId());
                contact.setContactForPersonId(loggedInUser.getId());
                contact.setIsCareGiver(true);
                content.getBaseDao(Contact.class).update(contact);

                if (TextUtils.isEmpty(dossier.getCreatedAt())) {
                    dossier.setCreatedAt(ViewGroupUtilsApi14.getTimeNowUTCStr());
                }
                dossier.setLocalId(previousDossier.getLocalId());
                dossier.setPersonLocalId(loggedInUser.getLocalId());
                content.getBaseDao(Dossier.class).update(dossier);
                localId = person.getLocalId();
                break;
            }
            // A beloved created from a device contact
            case 1: {
                final ContactCareParameters contactParameters = (ContactCareParameters) parameters;

                // The person starts with no server id and is inserted first, so that its generated
                // local id can link the contact and the dossier.
                person = Person.create(BaseCachedModel.INVALID_SERVER_ID);
                person.setIsNew(true);
                person.setIsBeloved(true);
                content.getBaseDao(Person.class).create(person);

                contact = ResourceContact.map(contactParameters.mContact);
                contact.setCreatedAt(ViewGroupUtilsApi14.getTimeNowUTCStr());
                contact.setPersonLocalId(person.getLocalId());
                contact.setContactForPersonId(person.getId());
                contact.setIsCareGiver(true);
                content.getBaseDao(Contact.class).create(contact);

                dossier = Dossier.create(person.getLocalId());
                dossier.setCreatedAt(ViewGroupUtilsApi14.getTimeNowUTCStr());
                content.getBaseDao(Dossier.class).create(dossier);
                localId = person.getLocalId();
                break;
            }

            // A person created from a name
            case 2: {
                final SomeoneCareParameters someoneParameters = (SomeoneCareParameters) parameters;

                // Reuse is attempted only when asked for; the two-argument constructor always
                // turns it off.
                if (someoneParameters.mReusePreviouslyCreated) {
                    // Reuse a person that has no server id yet
                    final PersonDao personDao = (PersonDao) content.getBaseDao(Person.class);
                    // Takes the first person whose server id column is null, which means a person
                    // not yet known to the server.
                    person = personDao.queryForFirst(personDao.queryBuilder().where().isNull("id").prepare());
                }

                // A new person is inserted right away. Its contact and dossier exist only in
                // memory until createOrUpdate inserts them below.
                if (person == null) {
                    person = Person.create(BaseCachedModel.INVALID_SERVER_ID);
                    person.setIsNew(true);
                    content.getSyncableDao(Person.class, false).create(person);

                    contact = Contact.create(person.getLocalId());
                    dossier = Dossier.create(person.getLocalId());
                } else {
                    // A reused person keeps its existing contact and dossier rows, which are then
                    // updated in place.
                    contact = OrmLiteUtils.queryBy(Contact.class, "person_local_id", person.getLocalId());
                    dossier = OrmLiteUtils.queryBy(Dossier.class, "person_local_id", person.getLocalId());
                }

                person.setIsBeloved(someoneParameters.mIsBeloved);

                // The creation times are reset here even when an earlier person is being reused.
                contact.setCreatedAt(ViewGroupUtilsApi14.getTimeNowUTCStr());
                contact.setContactForPersonId(person.getId());
                contact.setCalledBy(someoneParameters.mName);
                contact.setBestName(contact.getCalledBy());
                contact.setIsCareGiver(true);
                content.getSyncableDao(Contact.class, false).createOrUpdate(contact);

                dossier.setCreatedAt(ViewGroupUtilsApi14.getTimeNowUTCStr());
                content.getSyncableDao(Dossier.class, false).createOrUpdate(dossier);
                localId = person.getLocalId();
                break;
            }

            // An invitation to a beloved from a helper
            case 3: {
                final HelperCareParameters helperParameters = (HelperCareParameters) parameters;

                final String personId = SessionController.getInstance().getPersonId();
                final QueryBuilder<Person, Long> personQueryBuilder = content.getBaseDao(Person.class).queryBuilder();
                // Only the local id column is loaded, which is all this branch reads from the
                // person.
                personQueryBuilder.selectColumns("_id");
                personQueryBuilder.where().eq("id", personId);
                person = personQueryBuilder.queryForFirst();

                final InvitationBelovedHelper invitationDetails = InvitationBelovedHelper.create(helperParameters.mId);

                // The invitation belongs to the session user, so this branch returns that user's
                // local id, not an id for the beloved.
                Invitation invitation = Invitation.create(
                        person.getLocalId(),
                        invitationDetails.serialize(),
                        1);
                invitation.setIsNew(true);

                content.getBaseDao(Invitation.class).create(invitation);

                localId = person.getLocalId();
                break;
            }
        }
        return localId;
    }

    /**
     * Sets is_deleted on the person's row and applies the change through the content editor under
     * localId. An SQL failure is reported and not thrown, so the caller cannot tell that it
     * failed.
     */
    public static void updateBelovedToDelete(Person person, long localId) {
        final Content content = Content.get();
        final UpdateBuilder<Person, Long> personUpdateBuilder = content.getBaseDao(Person.class).updateBuilder();
        try {
            personUpdateBuilder.updateColumnValue("is_deleted", true).where().eq("_id", person.getLocalId());
            content.edit().update(localId, Person.class, personUpdateBuilder.prepare());
        } catch (SQLException exception) {
            CareDroidBugReport.report("Failed to update person state to delete", exception);
        }
    }

    /**
     * Asks for the beloved's deletion to be confirmed by typing the delete word; the delete button
     * stays disabled until the typed text matches, and confirming marks the person deleted through
     * the content updater identified by localId.
     */
    public static void startDeleteProcess(final Activity context, final Person person, final long localId) {
        // Both sides are lowercased before comparison, so case never matters when the user types
        // the word.
        final String confirmStr = context.getString(R.string.module_insurance_card_delete_description).toLowerCase();
        final ComponentFormFieldAllCaps field = new ComponentFormFieldAllCaps(context);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(person.getContact().getBestName())
                .setView(field)
                .setPositiveButton(R.string.module_insurance_card_delete_description, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        confirmBelovedDelete(field, field, confirmStr, context, person, localId, dialogInterface, whichButton);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // When the dialog opens the field is empty, so this call leaves the delete button
                // disabled.
                updateConfirmButtonState(confirmStr, field, dialog, context.getCurrentFocus(), true);
            }
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled first and then disabled again if the text does not match,
                // so after each edit it is enabled exactly when the text matches the word.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                updateConfirmButtonState(confirmStr, field, dialog, context.getCurrentFocus(), true);
            }
        });
        dialog.show();
    }

    /**
     * Disables the positive button while the typed text differs from the confirmation string.
     */
    public static void updateConfirmButtonState(String confirmStr, ComponentFormFieldAllCaps field, AlertDialog dialog, View currentFocus, boolean isPositiveAction) {
        // Only disables the button; enabling it is left to the caller, as the text listener above
        // does. When isPositiveAction is false nothing happens.
        if (isPositiveAction) {
            if (!confirmStr.equalsIgnoreCase(field.getText())) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        }
    }

    /**
     * Selects branch 3 of care. mId is the value put into the invitation details.
     */
    public static class HelperCareParameters extends CareParameters {

        public final String mId;

        public HelperCareParameters(String id) {
            super(3);
            mId = id;
        }
    }

    /**
     * Selects branch 0 of care. With a null or empty name, the user's stored contact name is left
     * unchanged.
     */
    public static class SelfCareParameters extends CareParameters {

        public final String mName;

        public SelfCareParameters() {
            this(null);
        }

        public SelfCareParameters(String name) {
            super(0);
            mName = name;
        }
    }

    /**
     * Selects branch 1 of care, which maps mContact into a new Contact row.
     */
    public static class ContactCareParameters extends CareParameters {

        public final ResourceContact mContact;

        public ContactCareParameters(ResourceContact contact) {
            super(1);
            mContact = contact;
        }
    }

    /**
     * Selects branch 2 of care. mIsBeloved is set on the person whether the person is new or
     * reused.
     */
    public static class SomeoneCareParameters extends CareParameters {
        public final String mName;
        public final boolean mIsBeloved;
        public final boolean mReusePreviouslyCreated;

        public SomeoneCareParameters(String name, boolean isBeloved) {
            super(2);
            mName = name;
            mIsBeloved = isBeloved;
            mReusePreviouslyCreated = false;
        }

        public SomeoneCareParameters(String name, boolean isBeloved, boolean reusePreviouslyCreated) {
            super(2);
            mName = name;
            mIsBeloved = isBeloved;
            mReusePreviouslyCreated = reusePreviouslyCreated;
        }
    }

    /**
     * mType is public and not final, so changing it after construction sends care into a branch
     * that will cast to the wrong subclass.
     */
    public static abstract class CareParameters {

        public int mType;

        public CareParameters(int type) {
            mType = type;
        }
    }

    /**
     * Deletes the beloved once the typed text matches the confirmation string.
     */
    public static void confirmBelovedDelete(View validationType, ComponentFormFieldAllCaps field, String confirmStr, Activity context, Person person, long localId, DialogInterface dialog, int whichButton) {
        // A null validation view skips the deletion altogether.
        if (validationType != null) {
            final String text = field.getTrimmedText();
            // Surrounding spaces are trimmed and case is ignored. Empty text never deletes, even
            // if the dialog button was somehow enabled.
            if (!TextUtils.isEmpty(text) && TextUtils.equals(text.toLowerCase(), confirmStr)) {
                final String bestName = person.getContact().getBestName();
                // The confirmation toast is shown before the update runs, and it is shown even if
                // the update then fails.
                CareDroidToast.showText(context, context.getString(R.string.dialog_beloved_delete_confirmation_action_delete_msg, bestName), CareDroidToast.Style.ALERT, Toast.LENGTH_SHORT);
                updateBelovedToDelete(person, localId);
            }
        }
    }
}
