/*
 * Shared base for the add-beloved screens. A subclass builds a CareParameters value from the
 * user's choice, assigns a new CareTask and calls startCareTask, which shows a non-cancelable
 * progress dialog and runs the task serially when the network is online. In the background the
 * task makes sure the session user's own Person, Contact and Dossier exist, marks that person as
 * beloved and hands it to Beloveds.care. It then either starts a full sync under a session lock or
 * pads the work to 300 ms. On completion it hides the dialog and calls onCareTaskDone, which
 * tracks analytics and finishes with the new person's local id as the result. Across configuration
 * changes the task is detached, retained and reattached in onCreate.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.task.DetachableTask;
import com.evvinex.caredroid.networksupport.NetworkController;
import com.walmart.caredroid.R;

/**
 * Common base for the add beloved activities.
 */
public abstract class InviteBaseActivity extends BaseActivity {

    // =============================================================================================
    // Constants
    // =============================================================================================

    public static final String TAG = InviteBaseActivity.class.getSimpleName();

    /**
     * Result extra holding the local id of the created person; 0 means none, as set by
     * setResultAndFinish(0) on cancel or after a failed task.
     */
    public static final String EXTRA_PERSON_LOCAL_ID = Authorities.createExtraConst("newBelovedLocalId");

    // =============================================================================================
    // Members
    // =============================================================================================

    public static final Object sDialogLock = new Object();
    /** The progress dialog while loading something. */
    public ProgressDialog mProgressDialog = null;

    /** Care task creation. */
    public CareTask mCareTask = null;

    // =============================================================================================
    // Activity methods
    // =============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reset the theme to default
        final CareDroidTheme theme = CareDroidTheme.getInstance();
        theme.mCurrentTheme = theme.getDefaultTheme();
        super.onCreate(savedInstanceState);
        final SessionController sessionController = SessionController.getInstance();
        // Masks the size bits of screenLayout; a value at or below SCREENLAYOUT_SIZE_NORMAL covers
        // undefined, small and normal screens, while large and xlarge screens keep free rotation.
        final boolean isSmallScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
        if (!sessionController.isSessionActive() && isSmallScreen) {
            // Force to PORTRAIT orientation only when small device and when no session is active
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Restore an ongoing care task ?
        final Object previousNonConfigurationInstances = getLastCustomNonConfigurationInstance();
        // Non-null only when a previous instance returned a CareTask from
        // onRetainCustomNonConfigurationInstance during a configuration change.
        mCareTask = previousNonConfigurationInstances != null ? (CareTask) previousNonConfigurationInstances : null;
        if (mCareTask != null) {
            mCareTask.attach(this);
            // If the task finished while detached, its result is delivered now; otherwise the
            // dialog, dismissed with the old instance in onDestroy, is shown again for this
            // instance.
            if (mCareTask.isDone()) {
                onCareTaskDone(mCareTask.mParameters, mCareTask.mPersonLocalId);
            }
            else {
                showProgress(R.string.message_create_new_beloved);
            }
        }
    }

    /**
     * Dismissing here keeps the dialog from outliving the activity's window on rotation or finish;
     * onCreate shows it again while a retained task is still running.
     */
    @Override
    public void onDestroy() {
        // Hide progress dialog
        hideProgress();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_module;
    }

    // =============================================================================================
    // Hooks
    // =============================================================================================

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Detach task
        if (mCareTask != null) {
            // Detached so the task does not call back into this dying instance; the next instance
            // reattaches it in onCreate.
            mCareTask.detach();
        }
        // Return task to be restored after rotation
        return mCareTask;
    }

    // =============================================================================================
    // Activity methods
    // =============================================================================================

    public void startCareTask(final Beloveds.CareParameters parameters) {
        // When offline, only an alert toast is shown; the task is not executed and the activity
        // stays open. Callers must assign mCareTask before calling, since it is executed directly
        // here.
        if (NetworkController.getInstance().isOnline()) {
            showProgress(R.string.message_create_new_beloved);
            mCareTask.executeSerial(parameters);
        }
        else {
            new CareDroidToast(this,
                               getString(R.string.invite_beloved_error_network),
                               CareDroidToast.Style.ALERT,
                               Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached from CareTask.onSuccess, or from onCreate when a retained task has already finished;
     * personLocalId is 0 if the task failed. Types 1, 2 and 3 are tracked under the labels below,
     * any other type is not tracked, and every path ends the activity.
     */
    public void onCareTaskDone(final Beloveds.CareParameters parameters, final long personLocalId) {
        switch (parameters.mType) {
            case 1: {
                Analytics.getInstance().trackFeature("Add beloved", "Contact");
                break;
            }
            case 2: {
                Analytics.getInstance().trackFeature("Add beloved", "Someone else");
                break;
            }
            case 3: {
                Analytics.getInstance().trackFeature("Add beloved", "Helper");
                break;
            }
        }
        setResultAndFinish(personLocalId);
    }

    public void setResultAndFinish(final long personLocalId) {
        // Always RESULT_OK; callers tell success from cancel by whether the extra is non-zero, as
        // InviteBelovedActivity.onActivityResult does.
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_PERSON_LOCAL_ID, personLocalId));
        finish();
    }

    // =============================================================================================
    // Progress dialogs
    // =============================================================================================

    public final void showProgress(final int messageRID) {
        final String msg = getString(messageRID);
        // The shared static lock serializes creating and dismissing the dialog held in
        // mProgressDialog.
        synchronized (InviteBaseActivity.sDialogLock) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(messageRID));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    public final void hideProgress() {
        synchronized (InviteBaseActivity.sDialogLock) {
            // The null check lets this run from onDestroy and from the task callbacks in either
            // order.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    // =============================================================================================
    // Care task
    // =============================================================================================

    public static final class CareTask extends DetachableTask<InviteBaseActivity, Beloveds.CareParameters, Void, Boolean> {

        /**
         * Kept on the task so a recreated activity can read the parameters and the resulting id
         * after rotation.
         */
        public Beloveds.CareParameters mParameters = null;
        /**
         * Local id returned by Beloveds.care; stays 0 until that call returns.
         */
        public long mPersonLocalId = 0;

        public CareTask(final InviteBaseActivity activity) {
            super(activity);
        }

        @Override
        public Boolean doInBackground(final Beloveds.CareParameters... params) {
            final SessionController sessionController = SessionController.getInstance();
            final long t0 = System.currentTimeMillis();
            // Set only if lockSession succeeds, so finally releases only a lock this task holds.
            boolean locked = false;
            try {
                mParameters = params[0];
                // Create person, contact and dossier
                final Content content = Content.get();
                // Looks up the session user's own Person by id; when it is absent, the user's
                // Person, Contact and Dossier are created before the beloved is added.
                Person person = content.getBaseDao(Person.class).queryBuilder().where().eq("id", sessionController.getPersonId()).queryForFirst();
                Contact contact;
                Dossier dossier;
                if (person == null) {
                    // Create person
                    person = Person.create(sessionController.getPersonId());
                    content.getBaseDao(Person.class).create(person);
                    // The primary account email seeds the contact: a device contact matching it is
                    // mapped when found, otherwise a new contact gets just that email as its home
                    // address.
                    final String emailAddress = AccountServiceHelper.getPrimaryEmail(getActivity());
                    if (!TextUtils.isEmpty(emailAddress)) {
                        // Try to find a matching contact by email address
                        final ResourceContact resourceContact = ResourceContact.getContactFromEmail(getActivity(), emailAddress);
                        if (resourceContact != null) {
                            contact = ResourceContact.map(resourceContact);
                        }
                        else {
                            contact = Contact.create(0);
                            contact.setEmailAddressHome(emailAddress);
                        }
                    }
                    else {
                        // No email. Just create an empty contact
                        contact = Contact.create(0);
                    }
                    contact.setPersonLocalId(person.getLocalId());
                    contact.setContactForPersonId(person.getId());
                    // Best name is taken from calledBy, which can be empty for a newly created
                    // contact.
                    contact.setBestName(contact.getCalledBy());
                    contact.setIsCareGiver(true);
                    contact.setIsAlreadySetup(true);
                    content.getBaseDao(Contact.class).create(contact);
                    // Create dossier
                    dossier = Dossier.create(person.getLocalId());
                    content.getBaseDao(Dossier.class).create(dossier);
                }
                else {
                    // Existing person: the contact and dossier stored under its local id are
                    // reused.
                    contact = content.getBaseDao(Contact.class).queryBuilder().where().eq("person_local_id", person.getLocalId()).queryForFirst();
                    dossier = content.getBaseDao(Dossier.class).queryBuilder().where().eq("person_local_id", person.getLocalId()).queryForFirst();
                    contact.setIsAlreadySetup(true);
                }
                person.setContact(contact);
                person.setDossier(dossier);
                person.setIsBeloved(true);
                // Beloveds.care receives the user's person with contact and dossier attached, plus
                // the chosen parameters, and returns the local id reported back to the caller.
                mPersonLocalId = Beloveds.care(getActivity(), content, person, mParameters);
                // Forced sync
                if (sessionController.isSessionActive() && (locked = sessionController.lockSession("InviteBaseActivity"))) {
                    final Context context = getActivity().getApplicationContext();
                    // When cancelSync returns true the task waits one second, then starts its own
                    // full user-prefetch sync on the current session.
                    if (SyncService.cancelSync(context)) {
                        PlatformUtils.sleepQuietly(1000);
                    }
                    final Session session = sessionController.getSession();
                    final SyncParameters parameters = SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER_PREFETCH);
                    new SyncHelperMain(context, session, parameters, new SyncResult()).start();
                }
                else {
                    // No sync: make the operation last at least 300 ms
                    final long timer = 300 - (System.currentTimeMillis() - t0);
                    // Example: if the work took 120 ms, timer is 180 and the thread sleeps 180 ms;
                    // if it took 400 ms, timer is -100 and there is no sleep.
                    if (timer > 0) {
                        PlatformUtils.sleepQuietly(timer);
                    }
                }
                return true;
            }
            catch (Exception e) {
                // Any exception is logged and reported, and the task ends with false instead of
                // propagating the exception.
                Log.e(TAG, "Fatal error. Could not create new beloved.", e);
                CareDroidBugReport.report("Fatal error. Could not create new beloved.", e);
                return false;
            }
            finally {
                if (locked) {
                    sessionController.unlockSession();
                }
            }
        }

        @Override
        public void onSuccess(final Boolean success) {
            // The dialog is hidden before onCareTaskDone finishes the activity. A false result
            // still calls onCareTaskDone, with id 0, so the activity closes with no new person.
            getActivity().hideProgress();
            if (success) {
                getActivity().onCareTaskDone(mParameters, mPersonLocalId);
            }
            else {
                getActivity().onCareTaskDone(mParameters, 0);
            }
        }

        @Override
        public void onCancelled(final Boolean result) {
            // Cancellation hides the dialog but does not finish the activity.
            getActivity().hideProgress();
            super.onCancelled(result);
        }
    }
}
