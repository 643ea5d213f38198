/*
 * Shows one contact's profile read-only, using the layout and profile fields inherited from
 * BaseProfileFragment. The contact is loaded by the entity id in the fragment URI. If the loader
 * returns no contact, the fragment asks its callback to close. The edit and delete menu items, the
 * avatar camera and the dossier section are all hidden, and avatar clicks are disabled. When a
 * beloveds sync finishes successfully, the contact is loaded again. The avatar loader and saver
 * hooks return -1 or do nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseProfileFragment;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

public class ShareWithViewerFragment extends BaseProfileFragment implements LoaderManager.LoaderCallbacks {

    public static final String TAG = ShareWithViewerFragment.class.getSimpleName();
    /**
     * Loader id built from TAG and a name. onCreateLoader and onLoadFinished act only on this id.
     */
    public static final int CONTACT_LOADER_ID = Authorities.createLoaderId(TAG, "contactLoader");

    @BindView(R.id.module_contacts_toolbar) public Toolbar mToolbar;

    public PreparedQuery<Contact> mContactQuery;

    public static ShareWithViewerFragment newInstance(final Uri fragmentUri) {
        ShareWithViewerFragment shareWithViewerFragment = new ShareWithViewerFragment();
        Bundle extras = new Bundle();
        extras.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, fragmentUri);
        shareWithViewerFragment.setArguments(extras);
        // The instance is retained across configuration changes, so mContactQuery and mCallback
        // survive without running onCreate again.
        shareWithViewerFragment.setRetainInstance(true);
        return shareWithViewerFragment;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Analytics.getInstance().trackModuleEvent("Item viewed", "Helpers", null);
        // The parent must implement ModuleCallback or be null; a null parent gets the fallback.
        ModuleCallback parentCallback = (ModuleCallback) mParentFragment;
        mCallback = (parentCallback == null ? ModuleCallback.Fallback.INSTANCE : parentCallback);
        // The query is keyed on the entity id taken from the fragment URI.
        mContactQuery = ViewGroupUtilsApi14.prepareContactQuery(ModuleUri.getEntityId(getUri()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Edit and delete are removed so the profile can only be viewed.
        mToolbar.getMenu().removeItem(R.id.menu_edit);
        mToolbar.getMenu().removeItem(R.id.menu_delete);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation sends edit-close-cancelled through the callback.
                AppHelper.sendEditCloseCancelled(mCallback);
            }
        });

        // initView runs before the avatar and dossier fields below are used.
        initView(view);

        mAvatarRoot.setVisibility(View.VISIBLE);
        mAvatarCamera.setVisibility(View.GONE);
        mDossierSection.setVisibility(View.GONE);

        // Clearing the listener stops avatar taps from doing anything.
        mAvatarRoot.setOnClickListener(null);

        return view;
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the contact load once the activity exists. onDestroyView removes it again, so a
        // recreated view starts a new load.
        getLoaderManager().initLoader(CONTACT_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        getLoaderManager().destroyLoader(CONTACT_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_contact_viewer;
    }

    @Override public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        if (id == CONTACT_LOADER_ID) {
            // No post-processor is given. onLoadFinished reads the first raw row.
            loader = OrmliteLoader.createLoader(getActivity(), Contact.class, mContactQuery, SessionController.getInstance());
        }
        return loader;
    }

    @Override public void onLoadFinished(Loader loader, Object loaderResult) {
        LoaderResult result = (LoaderResult) loaderResult;
        int id = loader.getId();
        if (loader.getId() == CONTACT_LOADER_ID) {
            // When the contact is not found, a default close URI is sent instead of showing an
            // empty profile.
            Contact contact = (Contact) result.getFirstRaw();
            if (contact != null) {
                updateContactInfos(contact, false);
            }
            else {
                mCallback.onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultCloseUri(getUri()));
            }
        }
    }

    @Subscribe @Override public void onSyncBelovedsChanged(BelovedsSyncEvent event) {
        String message = "onSyncBelovedsChanged(): event: " + event;
        // Reloads only when a sync reports progress 100 with a successful result. restartLoader
        // discards the earlier result rather than reusing it.
        if ((event.mProgress == 100) && CareDroidException.isSuccess(event.mResult)) {
            getLoaderManager().restartLoader(CONTACT_LOADER_ID, null, this);
        }
    }

//----------------------------------------------------------------------------------------------
// Not used
//----------------------------------------------------------------------------------------------

    @Override public int getContactAvatarSaverId() {
        // Both avatar ids are -1, because this read-only screen uses neither the avatar saver nor
        // the avatar loader.
        return -1;
    }

    @Override public int getContactAvatarLoaderId() {
        return -1;
    }

    @Override public void onContactAvatarChanged() {

    }

    @Override public void onLoaderReset(Loader loader) {

    }
}
