/*
 * Shows the share-with choices for the person named in the fragment URI: pick a contact by email,
 * add someone by hand, or invite the beloved. Two Ormlite loaders drive the invite button.
 * LOADER_BELOVED_INFO loads the person into mBeloved, then LOADER_BELOVED_STATUS loads that
 * beloved's registered helpers, and the button appears only when that list is empty and the person
 * is not the session user. Taps and contact-picker results become module URIs sent through
 * mCallback, which is the parent fragment or a fallback; picker replies arrive as
 * ResourcePickerEvents filtered by TAG.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.util.List;

public class ShareWithEditFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {

    public static final String TAG = ShareWithEditFragment.class.getSimpleName();

    public static final int LOADER_BELOVED_INFO = Authorities.createLoaderId(TAG, "belovedPersonLoaderId");
    public static final int LOADER_BELOVED_STATUS = Authorities.createLoaderId(TAG, "isBelovedRealAccount");

    /**
     * Starts as the fallback so it always has a receiver; onCreate replaces it with the parent
     * fragment when there is one.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public Person mBeloved;
    public PreparedQuery<Person> mBelovedInfoQuery;
    public PreparedQuery<Person> mBelovedStatusQuery;

    public View mInviteBelovedDivider;
    public TextView mInviteBeloved;

    public static ShareWithEditFragment newInstance(final Uri uri) {
        final ShareWithEditFragment fragment = new ShareWithEditFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(bundle);
        // The instance is retained across configuration changes, so mBeloved and the prepared
        // queries survive while the view is rebuilt.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_helpers_edit;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parent fragment must implement ModuleCallback, since the cast is unchecked; with no
        // parent the fallback is kept.
        final ModuleCallback parentFragment = (ModuleCallback)getParentFragment();
        mCallback = (null != parentFragment) ? parentFragment : ModuleCallback.Fallback.INSTANCE;

        // Both queries look up the person from the fragment URI, the person this screen is about.
        mBelovedInfoQuery = ViewGroupUtilsApi14.preparePersonQuery(ModuleUri.getPersonId(getUri()));
        // This query yields the person only when flagged as beloved and not deleted.
        mBelovedStatusQuery = ShareWithAdapter.prepareBelovedsQuery(ModuleUri.getPersonId(getUri()));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // binds
        rootView.findViewById(R.id.module_helper_someone_bton).setOnClickListener(this);
        rootView.findViewById(R.id.module_helper_contact_bton).setOnClickListener(this);
        mInviteBelovedDivider = rootView.findViewById(R.id.module_helper_invite_bton_divider);
        mInviteBeloved = (TextView)rootView.findViewById(R.id.module_helper_invite_bton);
        mInviteBeloved.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUriLoader.start();

        // On first creation mBeloved is null, so this test is false and the info loader runs; its
        // result then starts the status loader. A retained instance that already has mBeloved
        // starts the status loader in either of the other branches.
        if (personIsNotSessionUser()) {
            LoaderManager.getInstance(this).initLoader(LOADER_BELOVED_STATUS, null, this);
        } else if (null == mBeloved) {
            LoaderManager.getInstance(this).initLoader(LOADER_BELOVED_INFO, null, this);
        } else {
            LoaderManager.getInstance(this).initLoader(LOADER_BELOVED_STATUS, null, this);
        }
    }

    @Override
    public void onDestroyView() {
        // Both loaders go with the view, and a retained instance starts them again in
        // onActivityCreated; the status result reaches view fields through showInviteButton.
        LoaderManager.getInstance(this).destroyLoader(LOADER_BELOVED_INFO);
        LoaderManager.getInstance(this).destroyLoader(LOADER_BELOVED_STATUS);
        super.onDestroyView();
    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        if (LOADER_BELOVED_INFO == id) {
            return OrmliteLoader.createLoader(getActivity(), Person.class, mBelovedInfoQuery, new PersonPostProcessor(), SessionController.getInstance());
        } else if (LOADER_BELOVED_STATUS == id) {
            return OrmliteLoader.createLoader(getActivity(), Person.class, mBelovedStatusQuery, new ShareWithAdapter.BelovedStatusHelperPostProcessor(), SessionController.getInstance());
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        final LoaderResult loaderResult = (LoaderResult)data;
        if (loader.getId() == LOADER_BELOVED_INFO) {
            // We've got BelovedInfo
            mBeloved = (Person)loaderResult.mPostProcessResult;
            if (personIsNotSessionUser()) {
                LoaderManager.getInstance(this).initLoader(LOADER_BELOVED_STATUS, null, this);
            }
        } else if (loader.getId() == LOADER_BELOVED_STATUS) {
            // We've got BelovedInvite List
            final List<Person> inviteList = (List<Person>)loaderResult.mPostProcessResult;
            // An empty list means the beloved has no registered helper account other than the
            // session user, which is when an invite is offered. Example: one registered helper
            // gives a one-item list, and the button stays hidden.
            if (inviteList.isEmpty() && personIsNotSessionUser()) {
                showInviteButton();
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.module_helper_contact_bton) {
            final ResourcePicker.Builder resourcePicker = ResourcePicker.Builder.create(Resource.Type.CONTACT, ResourcePicker.PickerType.CONTACT_BY_EMAIL).withTarget(TAG);
            // The picker is tagged with TAG so onResourcePickerEvent can tell its own reply apart;
            // the action targets the "share_with" module for the URI's person.
            mCallback.onModuleActionAsked(ModuleUri.performActionPicker(resourcePicker).forPerson(ModuleUri.getPersonId(getUri())).on("share_with").build());
        } else if (id == R.id.module_helper_invite_bton) {
            // The beloved's best name is the action parameter; mBeloved is set whenever this
            // button is visible, since showInviteButton runs only after it loads.
            final Uri contactUri = ModuleUri.performActionEdit(mBeloved.getContact().getBestName()).forPerson(getUri()).on("share_with_beloved").build();
            mCallback.onModuleActionAsked(contactUri);
        } else if (id == R.id.module_helper_someone_bton) {
            // No parameter is passed, unlike the picker path, which passes the chosen email to the
            // same target.
            mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(getUri()).on("share_with_someone").build());
        }
    }

    public final boolean personIsNotSessionUser() {
        // False while mBeloved is null, then compares the session person id with the beloved's id.
        return (null != mBeloved) && (!SessionController.getInstance().getPersonId().equals(mBeloved.getId()));
    }

    public final void showInviteButton() {
        mInviteBelovedDivider.setVisibility(View.VISIBLE);
        // The label puts the beloved's best name into the string resource.
        mInviteBeloved.setText(getString(R.string.module_helpers_invite_person_bton, mBeloved.getContact().getBestName()));
        mInviteBeloved.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onResourcePickerEvent(final ResourcePickerEvent event) {
        // Replies to pickers opened elsewhere are ignored by matching the target set in onClick.
        if (!event.matchTarget(TAG)) {
            return;
        }

        if (event.mCancelled) {
            return;
        }

        // Only a processed CONTACT result is used; its default email becomes the parameter of a
        // share_with_someone edit action, the same target as the someone button.
        if (event.mProcessed) {
            switch (event.getType()) {
                case CONTACT: {
                    final ResourceContact contact = (ResourceContact)event.mResult;
                    if (null != contact) {
                        // The default email entry must be present, as it is converted with
                        // toString.
                        final String personEmail = contact.get(ResourceContact.CONTACT_EMAIL_DEFAULT).toString();
                        final Uri contactUri = ModuleUri.performActionEdit(personEmail).forPerson(getUri()).on("share_with_someone").build();
                        mCallback.onModuleActionAsked(contactUri);
                    }
                }
                // The break follows the case block, so CONTACT does not fall through to default.
                break;
                default:
                    break;
            }
        } else if (event.mFailed) {
            // A failed pick closes any progress dialog and shows the error as an alert toast; a
            // cancelled pick returned earlier without a message.
            hideProgressDialog();
            CareDroidToast.showText(getActivity(), event.getErrorMessage(getBaseActivity()), CareDroidToast.Style.ALERT, 0);
        }
    }

}
