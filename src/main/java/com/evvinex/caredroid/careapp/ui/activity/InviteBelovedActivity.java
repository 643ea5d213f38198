/*
 * Entry screen for adding a beloved: it hosts InviteBelovedFragment and turns the fragment's
 * callbacks into one of three outcomes. Choosing a contact that stands for the session user, or a
 * helper, starts a CareTask directly. Picking a device contact goes through the resource picker,
 * whose event starts a task with contact parameters. Naming someone new, or self-care with a
 * missing email or name, opens InviteCareSomeoneActivity for a result. A non-zero person id from
 * that child is passed straight through as this activity's own result, and back press finishes
 * with 0.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.invitation.InviteBelovedFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

/**
 * Activity to add a new beloved.
 */
public class InviteBelovedActivity extends InviteBaseActivity
        implements InviteBelovedFragment.Callback {

    // =============================================================================================
    // Constants
    // =============================================================================================

    public static final String TAG = InviteBelovedActivity.class.getSimpleName();
    public static final int BELOVED_REQUEST_ID = Authorities.createRequestId(TAG, "invite");

    // =============================================================================================
    // Members
    // =============================================================================================

    /** Invite beloved fragment. */
    public InviteBelovedFragment mBelovedFragment;

    // =============================================================================================
    // Static
    // =============================================================================================

    /**
     * Create an Intent to open this activity.
     * 
     * @param context The calling context.
     * 
     * @return The built intent.
     */
    public static Intent createOpenInviteBelovedIntent(final Context context) {
        return new Intent(context, InviteBelovedActivity.class);
    }

    // =============================================================================================
    // Activity methods
    // =============================================================================================

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity setup
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Invite beloved fragment
        mBelovedFragment = (InviteBelovedFragment) fragmentManager.findFragmentByTag(InviteBelovedFragment.TAG);
        // A fragment restored by the FragmentManager after recreation is reused rather than added
        // twice; either way, its callback is rewired to this instance below.
        if (mBelovedFragment == null) {
            mBelovedFragment = new InviteBelovedFragment();
            fragmentManager.beginTransaction().add(R.id.content_coordinator_root, mBelovedFragment, InviteBelovedFragment.TAG).commit();
        }
        mBelovedFragment.mCallback = this;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing intent or extra counts as 0. Only a non-zero id from InviteCareSomeoneActivity
        // closes this screen, so a cancelled child leaves the user here to choose again.
        final long personLocalId = data == null ? 0 : data.getLongExtra(EXTRA_PERSON_LOCAL_ID, 0);
        if (requestCode == InviteCareSomeoneActivity.REQUEST_CARE_SOMEONE && personLocalId != 0) {
            setResultAndFinish(personLocalId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // commitAllowingStateLoss is used because onDestroy can run after state has been saved,
        // when a plain commit would throw.
        if (mBelovedFragment != null && mBelovedFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(mBelovedFragment).commitAllowingStateLoss();
        }
    }

    // =============================================================================================
    // Hooks
    // =============================================================================================

    @Override
    public boolean onInterceptBackPress() {
        // Back press is consumed: the cancel is tracked and the activity finishes with id 0.
        Analytics.getInstance().trackFeature("Add beloved", "Cancel");
        setResultAndFinish(0);
        return true;
    }

    // =============================================================================================
    // InviteBelovedFragment.Callback
    // =============================================================================================

    @Override
    public void onCreateBelovedAsked(final Contact contact) {
        final String contactForPersonId = contact.getContactForPersonId();
        // A contact whose contactForPersonId equals the session person id means self-care. If the
        // account email or the contact's calledBy is empty, InviteCareSomeoneActivity opens in
        // self-care mode to collect the name; otherwise self-care runs at once with a null name.
        if (contactForPersonId.equals(SessionController.getInstance().getPersonId())) {
            final boolean accountNameMissing = TextUtils.isEmpty(AccountServiceHelper.getPrimaryEmail(this));
            final boolean nameMissing = TextUtils.isEmpty(contact.getCalledBy());
            if (accountNameMissing || nameMissing) {
                startActivityForResult(InviteCareSomeoneActivity.createOpenInviteCareSomeoneIntent(this, true),
                                       InviteCareSomeoneActivity.REQUEST_CARE_SOMEONE);
            }
            else {
                final Beloveds.SelfCareParameters parameters = new Beloveds.SelfCareParameters(null);
                mCareTask = new CareTask(this);
                startCareTask(parameters);
            }
        }
        else {
            // Any other contact is treated as a helper, identified by its contactForPersonId.
            final Beloveds.HelperCareParameters parameters = new Beloveds.HelperCareParameters(contactForPersonId);
            mCareTask = new CareTask(this);
            startCareTask(parameters);
        }
    }

    @Override
    public void onInviteBelovedContactAsked(final String name) {
        // Opens a contact picker that searches by name, targeting the typed name; the chosen
        // contact arrives later through onResourcePickerEvent.
        onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.CONTACT, ResourcePicker.PickerType.CONTACT_BY_NAME).withTarget(name))
                                     .forEveryone()
                                     .build());
    }

    @Override
    public void onInviteSomeoneBelovedAsked() {
        startActivityForResult(InviteCareSomeoneActivity.createOpenInviteCareSomeoneIntent(this, false),
                               InviteCareSomeoneActivity.REQUEST_CARE_SOMEONE);
    }

    // =============================================================================================
    // ResourcePickerEvent
    // =============================================================================================

    @Subscribe
    public void onResourcePickerEvent(final ResourcePickerEvent event) {
        final Resource result = event.mResult;
        // Only processed events with a contact result start a task; other events and types are
        // ignored. A fresh CareTask is built for each request because startCareTask executes
        // whatever mCareTask holds.
        if (event.mProcessed && result != null) {
            if (result.getType() == Resource.Type.CONTACT) {
                final Beloveds.ContactCareParameters parameters = new Beloveds.ContactCareParameters((ResourceContact) result);
                mCareTask = new CareTask(this);
                startCareTask(parameters);
            }
        }
    }
}
