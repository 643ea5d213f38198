/*
 * Screen that asks for a name and creates a beloved from it, either as care for oneself or for
 * someone else, depending on a boolean extra set by createOpenInviteCareSomeoneIntent. It hosts
 * InviteBelovedSomeoneFragment, passing the flag on as a fragment argument. When the fragment
 * reports the name, it starts a CareTask from the base class. The resulting person id goes back to
 * InviteBelovedActivity, which forwards non-zero ids as its own result.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.invitation.InviteBelovedSomeoneFragment;
import com.evvinex.caredroid.careapp.ui.utils.Beloveds;
import com.walmart.caredroid.R;

/**
 * Create a new beloved by giving its name.
 */
public class InviteCareSomeoneActivity extends InviteBaseActivity implements InviteBelovedSomeoneFragment.Callback {

    // =============================================================================================
    // Constants
    // =============================================================================================

    public static final String TAG = InviteCareSomeoneActivity.class.getSimpleName();
    /**
     * Request code the caller passes to startActivityForResult and checks in onActivityResult.
     */
    public static final int REQUEST_CARE_SOMEONE = Authorities.createRequestId(TAG, "addSomeone");
    public static final String EXTRA_SELF_CARE = Authorities.createExtraConst("selfCare");

    // =============================================================================================
    // Members
    // =============================================================================================

    /** Fragment. */
    public InviteBelovedSomeoneFragment mCareSomeoneFragment;

    // =============================================================================================
    // Static
    // =============================================================================================

    public static Intent createOpenInviteCareSomeoneIntent(final Context context, final boolean selfCare) {
        return new Intent(context, InviteCareSomeoneActivity.class).putExtra(EXTRA_SELF_CARE, selfCare);
    }

    // =============================================================================================
    // Activity methods
    // =============================================================================================

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Care someone fragment
        mCareSomeoneFragment = (InviteBelovedSomeoneFragment) fragmentManager.findFragmentByTag(InviteBelovedSomeoneFragment.TAG);
        // Arguments are built only for a new fragment; a restored fragment keeps the arguments it
        // was saved with.
        if (mCareSomeoneFragment == null) {
            final Intent intent = getIntent();
            // Defaults to false, so an intent without the extra opens the someone-else flow.
            final boolean selfCare = intent.getBooleanExtra(EXTRA_SELF_CARE, false);
            final InviteBelovedSomeoneFragment fragment = new InviteBelovedSomeoneFragment();
            final Bundle args = new Bundle();
            args.putBoolean(InviteBelovedSomeoneFragment.KEY_SELF_CARE, selfCare);
            fragment.setArguments(args);
            mCareSomeoneFragment = fragment;
            fragmentManager.beginTransaction().add(R.id.content_coordinator_root, mCareSomeoneFragment, InviteBelovedSomeoneFragment.TAG).commit();
        }
        mCareSomeoneFragment.mCallback = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCareSomeoneFragment != null && mCareSomeoneFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(mCareSomeoneFragment).commitAllowingStateLoss();
        }
    }

    // =============================================================================================
    // Hooks
    // =============================================================================================

    @Override
    public boolean onInterceptBackPress() {
        // Back press finishes with id 0, which the calling InviteBelovedActivity ignores, leaving
        // the user on that screen.
        setResultAndFinish(0);
        return true;
    }

    // =============================================================================================
    // InviteBelovedSomeoneFragment.Callback
    // =============================================================================================

    @Override
    public void onWelcomeCareNewGetStartedAsked(final String name) {
        // Self-care passes the entered name to SelfCareParameters; otherwise SomeoneCareParameters
        // gets the name with true as its second argument.
        if (getIntent().getExtras().getBoolean(EXTRA_SELF_CARE)) {
            final Beloveds.SelfCareParameters parameters = new Beloveds.SelfCareParameters(name);
            mCareTask = new CareTask(this);
            startCareTask(parameters);
        }
        else {
            final Beloveds.SomeoneCareParameters parameters = new Beloveds.SomeoneCareParameters(name, true);
            mCareTask = new CareTask(this);
            startCareTask(parameters);
        }
    }
}
