/*
 * Screen offering three ways to start an invitation: self care, a chosen contact or a typed name.
 * The fragment only holds state, mCallback and mContact, and the click handlers that
 * InviteBelovedFragment_ViewBinding attaches to its buttons call into mCallback with that state.
 * mContact is filled when the base class reports the segment user through onSegmentUserLoaded,
 * which also shows the self-care button when that person is not a beloved. Until a host replaces
 * mCallback, clicks only log a warning through Callback.FALLBACK.
 */
package com.evvinex.caredroid.careapp.ui.invitation;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.walmart.caredroid.R;

public class InviteBelovedFragment extends BaseFragment {

    public interface Callback {

        void onCreateBelovedAsked(Contact contact);

        void onInviteBelovedContactAsked(String contactName);

        void onInviteSomeoneBelovedAsked();

        /**
         * Logging-only default, so a click that arrives before a host assigns mCallback does not
         * hit a null callback.
         */
        Callback FALLBACK = new Callback() {
            @Override
            public void onCreateBelovedAsked(Contact contact) {
                Log.w(TAG, "Fallback: onCreateBelovedAsked()");
            }

            @Override
            public void onInviteBelovedContactAsked(String contactName) {
                Log.w(TAG, "Fallback: onInviteBelovedContactAsked()");
            }

            @Override
            public void onInviteSomeoneBelovedAsked() {
                Log.w(TAG, "Fallback: onInviteSomeoneBelovedAsked()");
            }
        };
    }

    public static final String TAG = InviteBelovedFragment.class.getSimpleName();

    @BindView(R.id.invite_beloved_self_care_button)
    public View mSelfCareButtonRoot;

    /**
     * The binding class reads this field at click time, so a host may assign it after the views
     * are bound.
     */
    public Callback mCallback = Callback.FALLBACK;
    public Contact mContact;

    @Override
    public Uri getUri() {
        return ModuleUri.performActionView().forEveryone().build();
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beloved_invite;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps mCallback and mContact across configuration changes instead
        // of losing them with a new fragment.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar's back goes where the device's back goes (the activity cancels the invitation).
        ((Toolbar) view.findViewById(R.id.invite_beloved_toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onSegmentUserLoaded(Person person) {
        // The contact is stored whatever the person is; before this runs, a self-care click passes
        // a null contact.
        mContact = person.getContact();
        if (!person.isBeloved()) {
            mSelfCareButtonRoot.setVisibility(View.VISIBLE);
        }
    }
}
