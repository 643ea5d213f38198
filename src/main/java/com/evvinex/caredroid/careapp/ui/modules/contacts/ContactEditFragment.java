/*
 * Edit screen for a single contact, built on BaseContactEditFragment, that receives its URI
 * through the arguments bundle. It loads the draft once both persons are known and fills the draft
 * when the resource picker returns a contact. Before commit it sets the selected person on the
 * draft. The import button shows only for a new contact that has not been imported yet.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseContactEditFragment;
import com.squareup.otto.Subscribe;

public class ContactEditFragment extends BaseContactEditFragment {

    public static final String TAG = ContactEditFragment.class.getSimpleName();
    /**
     * Becomes true once a picked contact has been mapped into the draft, and from then on keeps
     * the import button hidden.
     */
    public boolean mContactImported = false;

    public static ContactEditFragment newInstance(final Uri uri) {

        ContactEditFragment fragment = new ContactEditFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(arguments);
        // A retained fragment keeps this instance, together with its draft and import flag, across
        // configuration changes.
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mController.mAnalyticsModuleType = "Contact";
        return view;
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onResourcePickerEvent(final ResourcePickerEvent event) {

        if (!event.matchTarget(TAG_CONTACT)) {
            return;
        }

        // A cancelled pick leaves the draft unchanged, and an event that is neither processed nor
        // failed is ignored as well.
        if (event.mCancelled) {
            // User cancelled, nothing to do
            return;
        }

        if (event.mProcessed) {
            // Resource processed, retrieve it and fill the contact
            if (event.getType().ordinal() == 2) {
                // Retrieve result and map on contact
                mContactImported = true;
                ResourceContact resource = ((ResourceContact) event.mResult);
                // Maps the picked contact onto mDraft. restoreFieldsFromDraft then refreshes the
                // fields and, because mContactImported is now true, hides the import button.
                ResourceContact.map(resource, mDraft);
                restoreFieldsFromDraft();
            }

        } else if (event.mFailed){
            CareDroidToast.showText(getActivity(), event.getErrorMessage(getActivity()), CareDroidToast.Style.ALERT, 0);
        }
    }

    @Override
    public void onSegmentsLoaded() {
        if (mPersonYou != null && mPersonSelected != null) {
            // Both persons must be loaded first, because prepareDraftForCommit later reads
            // mPersonSelected's local id.
            loadDraft();
        }
    }

    @Override
    public void prepareDraftForCommit() {
        super.prepareDraftForCommit();
        mDraft.setPersonLocalId(mPersonSelected.getLocalId());
    }

    @Override
    public void restoreFieldsFromDraft() {
        super.restoreFieldsFromDraft();

        if (ensureView() && mDraft != null) {
            // Example: a new contact shows the button until a pick succeeds, while an existing
            // contact never shows it.
            mController.mImportBtn.setVisibility((mIsNewEntity && !mContactImported) ? View.VISIBLE : View.GONE);
        }
    }
}
