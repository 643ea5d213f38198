/*
 * Decides, for the person identified by the URI, whether a synthetic name contact and a synthetic
 * company contact are needed, then creates them. run counts that person's existing contacts
 * matching the name or the company name and sets two flags. onSuccess reads those flags and starts
 * one ContactCreateAction per set flag, each with a prepared draft. The two methods share
 * mMakeNameContact and mMakeCompanyContact, so onSuccess depends on run having set them first.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactCreateAction;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

import app.helpers.AppHelper;

/**
 * Task that can create a synthetic contact and a synthetic company contact for a given category
 */
public class CreateSyntheticsTask extends AuthenticatedAsyncTask<Void, Void, Void> {
    public final String mName;
    public final String mCompanyName;
    public final String mPhoneNumber;
    public final String mCategory;
    public final Uri mUri;

    /**
     * Both flags start false, so a side whose query is skipped or fails creates nothing.
     */
    public boolean mMakeCompanyContact = false;
    public boolean mMakeNameContact = false;

    public CreateSyntheticsTask(Activity activity, Uri data, String contactFullName, String contactCompanyName, String contactPhoneNumber, String category) {
        super(activity, null);
        mUri = data;
        mName = contactFullName;
        mCompanyName = contactCompanyName;
        mPhoneNumber = contactPhoneNumber;
        mCategory = category;
    }

    @Override
    public Void run(Void... params) {
        //in database with an existing contact?
        if (TextUtils.isEmpty(mName) || !TextUtils.equals(mName, mCompanyName)) {
            // One builder serves both queries, which is why each query begins with reset to drop
            // the previous where clause.
            final QueryBuilder<Contact, Long> queryBuilder = AppHelper.queryBuilderFor(Contact.class);
            try {
                final long personId = ModuleUri.getPersonId(mUri);
                if (!TextUtils.isEmpty(mName)) {
                    queryBuilder.reset();
                    // With ORMLite chaining this reads as (best_name or name) and person, so only
                    // contacts of this person count.
                    queryBuilder.where()
                            .eq("best_name", new SelectArg(mName))
                            .or()
                            .eq("name", new SelectArg(mName))
                            .and()
                            .eq("person_local_id", personId);
                    // A count of zero means this person has no matching contact, so one should be
                    // created; any match leaves the flag false.
                    mMakeNameContact = queryBuilder.countOf() == 0l;
                }
                // Checked independently of the name query, so with name "Jo" and company "Acme"
                // both contacts can be created.
                if (!TextUtils.isEmpty(mCompanyName)) {
                    queryBuilder.reset();
                    queryBuilder.where()
                            .eq("company_name", new SelectArg(mCompanyName))
                            .and()
                            .eq("person_local_id", personId);
                    mMakeCompanyContact = queryBuilder.countOf() == 0l;
                }
            } catch (SQLException ex) {
                // On a database error each flag keeps whatever value it had before the failure, so
                // a name flag set by the first query survives a failure in the second.
                CareDroidBugReport.report("Error search for contacts", ex);
            }
        } else {
            mMakeCompanyContact = true;
        }

        return null;
    }

    @Override
    public void onSuccess(Void result) {
        super.onSuccess(result);
        if (mMakeNameContact) {
            // The person id is parsed from the URI again here rather than reused from run.
            final Contact contact = Contact.create(ModuleUri.getPersonId(mUri));
            contact.setCreatedAt(ViewGroupUtilsApi14.getTimeNowUTCStr());
            // The name contact gets the name as its called-by and best name but no full name,
            // unlike the company contact below.
            contact.setCalledBy(mName);
            contact.setBestName(mName);
            contact.setIsSynthetic(true);
            contact.setCategory(mCategory);
            final ContactCreateAction contactCreateAction = new ContactCreateAction(getActivity(), mUri);
            contactCreateAction.mDraft = contact;
            contactCreateAction.start(Contact.class);
        }
        if (mMakeCompanyContact) {
            final Contact companyContact = Contact.create(ModuleUri.getPersonId(mUri));
            companyContact.setCreatedAt(ViewGroupUtilsApi14.getTimeNowUTCStr());
            companyContact.setCompanyName(mCompanyName);
            companyContact.setBestName(mCompanyName);
            companyContact.setFullName(mCompanyName);
            companyContact.setIsSynthetic(true);
            companyContact.setCategory(mCategory);
            // The phone number goes only onto the company contact, and only when it is non-empty.
            if (!TextUtils.isEmpty(mPhoneNumber)) {
                companyContact.setPhoneNumberWork(mPhoneNumber);
            }
            final ContactCreateAction companyContactCreateAction = new ContactCreateAction(getActivity(), mUri);
            companyContactCreateAction.mDraft = companyContact;
            companyContactCreateAction.start(Contact.class);
        }
    }
}
