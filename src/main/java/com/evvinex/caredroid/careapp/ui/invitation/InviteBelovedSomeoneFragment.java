/*
 * Asks for the name of a person to care for and hands the trimmed name to mCallback when the
 * get-started button is tapped. onCreateView finds the name field and toolbar, sends the toolbar's
 * back arrow to the activity's back handling, switches hint and title for the self-care case read
 * from the arguments, and registers the fragment itself as the button's click listener. onClick
 * then checks the name: an empty trimmed name shows an alert toast, anything else first calls
 * ViewGroupUtilsApi14.closeKeyboardWithDelay and then the callback. mCallback stays
 * Fallback.INSTANCE until a host replaces it.
 */
package com.evvinex.caredroid.careapp.ui.invitation;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldName;
import com.walmart.caredroid.R;

public class InviteBelovedSomeoneFragment extends BaseFragment implements View.OnClickListener {

    public interface Callback {

        void onWelcomeCareNewGetStartedAsked(String name);
    }

    public static final String TAG = InviteBelovedSomeoneFragment.class.getSimpleName();

    /**
     * Argument key read in onCreateView, built from TAG through Authorities.createKeyConst; an
     * absent key reads as false.
     */
    public static final String KEY_SELF_CARE = Authorities.createKeyConst(TAG, "selfCare");

    public ComponentFormFieldName mNameEdit;

    public Callback mCallback = Fallback.INSTANCE;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_invite_someone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance and its mCallback survive configuration changes, but the views are rebuilt,
        // so mNameEdit is reassigned in each onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        mNameEdit = (ComponentFormFieldName) root.findViewById(R.id.invite_beloved_someone_name_edit);
        final Toolbar toolbar = (Toolbar) root.findViewById(R.id.invite_beloved_someone_toolbar);
        // The toolbar's back goes where the device's back goes (the activity returns no person).
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // mArguments must be set before onCreateView; when KEY_SELF_CARE is true the name field
        // gets the self-care hint, and the toolbar the self-care title.
        if (getArguments().getBoolean(KEY_SELF_CARE)) {
            mNameEdit.setHint(R.string.invite_beloved_someone_name_hint);
            toolbar.setTitle(R.string.invite_beloved_self_care_button);
        }
        // The fragment is the listener itself, and onClick tells sources apart by view id.
        root.findViewById(R.id.invite_beloved_someone_get_started_bton).setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        // Only the get-started id is handled; any other view reaching this listener falls through
        // the switch and nothing happens.
        switch (v.getId()) {
            case R.id.invite_beloved_someone_get_started_bton:
                // Trimming first makes input of only spaces count as empty, and "  Sam " reaches
                // the callback as "Sam".
                final String newCareName = mNameEdit.getTrimmedText();
                if (!TextUtils.isEmpty(newCareName)) {
                    ViewGroupUtilsApi14.closeKeyboardWithDelay(getBaseActivity());
                    mCallback.onWelcomeCareNewGetStartedAsked(newCareName);
                } else {
                    CareDroidToast.showText(getActivity(), R.string.welcome_take_care_new_name_missing, CareDroidToast.Style.ALERT);
                }
                break;
        }
    }

    public static final class Fallback implements Callback {

        /**
         * Shared logging-only default, used until a host assigns its own callback.
         */
        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onWelcomeCareNewGetStartedAsked(String name) {
            Log.w(TAG, "Fallback: onWelcomeCareNewGetStartedAsked()");
        }
    }
}
