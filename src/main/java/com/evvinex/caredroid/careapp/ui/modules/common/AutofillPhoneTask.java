/*
 * Finds a phone number among the stored contacts of one person at one company and writes it into a
 * phone field the user has left blank. The person id comes from the module URI and the company
 * name is given to the constructor. run builds an ORMLite query filtered on both and ranks the
 * numbers it finds: cell first, then work, then home, then fax. onSuccess receives that number and
 * writes it into the attached EditText only if the field still exists and is empty. The field is
 * held through a weak reference, so the task does not keep it alive.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.Iterator;

public class AutofillPhoneTask extends AuthenticatedAsyncTask<Void, Void, String> {

    //region: Fields
    //------------------------------------------------------------

    public final WeakReference<EditText> mAttachedEditFieldRef;
    /**
     * Matched exactly against the company_name column, so a contact filed under a differently
     * spelled company is not found.
     */
    public final String mCompanyName;

    public final Uri mUri;

    //endregion

    //region: Constructor
    //------------------------------------------------------------

    public AutofillPhoneTask(Activity activity, Uri uri,
                             EditText editText, String companyName) {
        super(activity, null);
        mUri = uri;
        // Held weakly so a pending task does not keep a destroyed view alive; onSuccess copes with
        // the reference having been cleared.
        mAttachedEditFieldRef = new WeakReference<>(editText);
        mCompanyName = companyName;
    }

    //endregion

    //region: Inherited methods
    //------------------------------------------------------------

    @Override
    public String run(Void... params) {
        String phoneNumber = null;
        try {

            // Start building the query
            final QueryBuilder<Contact, ?> queryBuilder = Content.get().getBaseDao(Contact.class).queryBuilder();

            // Add filter by person
            final Where<Contact, ?> contactWhere = queryBuilder.where();
            // The company name goes through a SelectArg, so ORMLite binds it as a query parameter
            // rather than writing it into the SQL text.
            contactWhere.eq("person_local_id", ModuleUri.getPersonId(mUri))

                        // Finally add filter by company name
                        .and().eq("company_name", new SelectArg(mCompanyName));

            // And now execute...
            final Iterator<Contact> contacts = queryBuilder.query().iterator();
            // Lower means more relevant (work 2, home 3, fax 4), and starting at MAX_VALUE lets
            // the first non-empty number of any kind be taken. For example, contact A with only a
            // home number sets rate 3; contact B with only a work number then replaces it with
            // rate 2; a later contact with only a fax number cannot replace either.
            int relevanceRate = Integer.MAX_VALUE;
            while (contacts.hasNext()) {
                final Contact currentContact = contacts.next();

                // First, handle mobile number -> The most relevant number by far
                if (!TextUtils.isEmpty(currentContact.getPhoneNumberCell())) {
                    // A cell number can never be beaten, so the loop stops at the first contact
                    // that has one.
                    return currentContact.getPhoneNumberCell();
                }

                // Then, handle work number
                else if (!TextUtils.isEmpty(currentContact.getPhoneNumberWork())
                        && relevanceRate > 2) {
                    phoneNumber = currentContact.getPhoneNumberWork();
                    relevanceRate = 2;
                }

                // Then, handle home number
                else if (!TextUtils.isEmpty(currentContact.getPhoneNumberHome())
                        && relevanceRate > 3) {
                    phoneNumber = currentContact.getPhoneNumberHome();
                    relevanceRate = 3;
                }

                // Finally, handle fax number
                else if (!TextUtils.isEmpty(currentContact.getPhoneNumberFax())
                        && relevanceRate > 4) {
                    phoneNumber = currentContact.getPhoneNumberFax();
                    relevanceRate = 4;
                }
            }
        } catch (SQLException exception) {
            // Every SQLException comes from building or running the query, before any contact is
            // read, so the task then yields null.
            CareDroidBugReport.report("Could not get phone number", exception);
        }
        // Null when the query matched no contacts, or when none of them had a non-empty cell,
        // work, home or fax number.
        return phoneNumber;
    }

    @Override
    public void onSuccess(String phoneNumber) {
        super.onSuccess(phoneNumber);

        if (!TextUtils.isEmpty(phoneNumber)) {
            final EditText editText = mAttachedEditFieldRef.get();
            // Never overwrites text the user has already typed, and does nothing once the field
            // has been garbage-collected.
            if (editText != null && TextUtils.isEmpty(editText.getText())) {
                editText.setText(phoneNumber);
            }
        }
    }

    //endregion

}
