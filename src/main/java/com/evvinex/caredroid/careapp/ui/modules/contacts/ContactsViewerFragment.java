/*
 * Shows a single contact, loaded by OrmliteLoader from the entity id in the fragment URI, with
 * edit and delete actions in the toolbar. onCreate prepares the query and the analytics token, and
 * onActivityCreated starts the loader. onLoadFinished either fills the profile fields, logs a view
 * event and rewires the phone links, or asks the callback to close when no row comes back.
 * onDestroyView destroys the loader, and a finished, successful contacts sync for the same person
 * restarts it.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.analytics.AnalyticsEvent;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.sync.ContactsSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseProfileFragment;
import com.evvinex.caredroid.careapp.ui.view.ListenableURLSpan;
import com.evvinex.caredroid.utils.DateUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

public class ContactsViewerFragment extends BaseProfileFragment implements LoaderManager.LoaderCallbacks {

	public static final String TAG = ContactsViewerFragment.class.getSimpleName();

	@SuppressWarnings("hiding")
	public static final int CONTACT_LOADER_ID = Authorities.createLoaderId(TAG, "contactLoader");
	@SuppressWarnings("hiding")
	public static final String KEY_ANALYTICS_TOKEN = Authorities.createKeyConst(TAG, "analyticsToken");

	@BindView(R.id.module_contacts_toolbar)
	public Toolbar mToolbar;

	public ModuleCallback mCallback;

	/**
	 * Passed to throttle on the item-viewed event; the same value is used for every load of this
	 * instance and is carried through saved state.
	 */
	public String mAnalyticToken;

	public PreparedQuery<Contact> mContactQuery;
	public Contact mContact;
	public ListenableURLSpan.Listener	mPhoneClickListener;

	public static ContactsViewerFragment newInstance(Uri uri) {
		ContactsViewerFragment fragment = new ContactsViewerFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
		// A retained instance, so fields such as mAnalyticToken and mContact survive configuration
		// changes.
		fragment.setRetainInstance(true);
		fragment.setArguments(arguments);
		return fragment;
	}

	public ContactsViewerFragment() {
		super();
		mCallback = ModuleCallback.Fallback.INSTANCE;
	}

	@Override
	public void onContactAvatarChanged() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started after super, using the query built in onCreate; onDestroyView destroys it again.
		LoaderManager manager = LoaderManager.getInstance(this);
		manager.initLoader(CONTACT_LOADER_ID, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// The cast throws if the parent fragment does not implement ModuleCallback; a null parent
		// keeps the fallback.
		ModuleCallback callback = (ModuleCallback) mParentFragment;
		mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;

		mContactQuery = ViewGroupUtilsApi14.prepareContactQuery(ModuleUri.getEntityId(getUri()));

		// A token is made only when none is held. A fresh one comes from the current UTC time, and
		// a value in savedInstanceState replaces it; if the key is absent, the fresh token stays.
		if (TextUtils.isEmpty(mAnalyticToken)) {
			mAnalyticToken = DateUtils.getTimeNowUTCStr();
			if (savedInstanceState != null) {
				mAnalyticToken = savedInstanceState.getString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
			}
		}


		// Init Phone Click Listener
		mPhoneClickListener = ContactsViewerFragment::isEligible;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = super.onCreateView(inflater, container, savedInstanceState);
		mToolbar.inflateMenu(R.menu.toolbar_viewer);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.sendEditCloseCancelled(mCallback);
			}
		});

		mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {

					case R.id.menu_edit:
						// The edit URI targets mCurrentContactId, the same id that
						// onSaveInstanceState writes.
						final Uri editUri = ModuleUri.performActionEdit().forPerson(getUri()).on("contacts").withId(mCurrentContactId).build();
						mCallback.onModuleActionAsked(editUri);
						return true;

					case R.id.menu_delete:
						// The delete confirmation appears only once a contact has loaded; before
						// that the menu item is consumed with no effect.
						if (mContact != null) {
							showConfirmationDialog(mContact.getBestName(), getString(R.string.delete_confirmation_dialog_contact));
						}
						return true;
				}

				return false;
			}
		});

		initView(rootView);

		// After initView, this viewer hides the avatar root and the dossier section.
		mAvatarRoot.setVisibility(View.GONE);
		mDossierSection.setVisibility(View.GONE);

		return rootView;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_module_contact_viewer;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the analytics token under this class's key, and the contact id and picture URL
		// under KEY_CURRENT_CONTACT_ID and KEY_PICTURE_URL.
		outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
		outState.putLong(KEY_CURRENT_CONTACT_ID, mCurrentContactId);
		outState.putString(KEY_PICTURE_URL, mPictureUrl);
	}

	@Override
	public void onConfirmationDialogOK() {
		final AnalyticsEvent event = new AnalyticsEvent.Builder().itemRemoved("Contact").build();
		// Marks the contact named by the URI as deleted through ContactDeleteAction, which is
		// given the callback and the removal event.
		new ContactDeleteAction(getBaseActivity(), getUri(), mCallback, event).setDeleted(Contact.class, true);
	}

	@Override
	public Loader onCreateLoader(int loaderId, Bundle args) {
		Loader loader = null;

		if (loaderId == CONTACT_LOADER_ID) {
			// Other ids get null.
			loader = OrmliteLoader.createLoader(getActivity(), Contact.class, mContactQuery, SessionController.getInstance());
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		LoaderResult result = (LoaderResult) data;
		if (loader.getId() == CONTACT_LOADER_ID) {
			// Only the first row is used; the query is built from a single entity id.
			final Contact contact = (Contact) result.getFirstRaw();
			if (contact != null) {
				mContact = contact;
				// Not a dossier: a section the contact has no value for is hidden, not shown as a bare label.
				updateContactInfos(contact, false);

				Analytics.getInstance().trackEvent(new AnalyticsEvent.Builder().itemViewed("Contact").throttle(mAnalyticToken).build());

				// The URL spans in the cell, home and work phone views are replaced on every load,
				// so taps on them go through mPhoneClickListener.
				ListenableURLSpan.replaceUrlSpans(mPhoneCellTxt, mPhoneClickListener);
				ListenableURLSpan.replaceUrlSpans(mPhoneHomeTxt, mPhoneClickListener);
				ListenableURLSpan.replaceUrlSpans(mPhoneWorkTxt, mPhoneClickListener);
			} else {
				// No row for the entity id leads to a request, through the callback, to close the
				// viewer.
				mCallback.onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultCloseUri(getUri()));
			}
		}
	}

	public static boolean isEligible(String type) {
		return false;
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onDestroyView() {
		// Destroyed before super, so the next initLoader in onActivityCreated creates a new loader
		// instead of reusing this one.
		LoaderManager.getInstance(this).destroyLoader(CONTACT_LOADER_ID);
		super.onDestroyView();
	}

	@Override
	public int getContactAvatarLoaderId() {
		return -1;
	}

	@Override
	public int getContactAvatarSaverId() {
		return -1;
	}

	@Subscribe
	public void onSyncContactsChanged(ContactsSyncEvent event) {

		// Reload once a successful contacts sync for this person completes
		if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult) && event.mLocalId == ModuleUri.getPersonId(getUri())) {
			LoaderManager manager = LoaderManager.getInstance(this);
			// restartLoader discards the current loader and runs the query again, whereas
			// initLoader would reuse the existing one.
			manager.restartLoader(CONTACT_LOADER_ID, null, this);
		}
	}

}
