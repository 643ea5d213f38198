/*
 * Lists one person's related contacts from the local database in a ListView. Taps, long presses,
 * the add button and the toolbar back arrow each become a module URI handed to mCallback. onCreate
 * prepares the OrmLite query, and getLoader passes it to OrmliteLoader under
 * CONTACTS_LIST_LOADER_ID. onLoadFinished then switches between the empty-state card and the list,
 * and when the list is non-empty it also asks the callback to open a viewer for the first row.
 * Sync events drive the swipe-refresh spinner, and pulling to refresh starts a sync for the person
 * taken from the fragment URI.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.Loader;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.analytics.AnalyticsEvent;
import com.evvinex.caredroid.android.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.sync.ContactsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.ContactsCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.List;

public class ContactsFragment extends BaseProgressCollectionFragment<Contact> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, ModuleCallback, SwipeRefreshLayout.OnRefreshListener {

	public static final String TAG = ContactsFragment.class.getSimpleName();

	@SuppressWarnings("hiding")
	public static final int CONTACTS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "contactsListLoader");

	@BindView(R.id.module_contacts_toolbar)
	public Toolbar mToolbar;

	@BindView(R.id.module_contact_quick_return)
	public QuickReturnLayout mQuickReturnLayout;

	@BindView(R.id.module_contact_list)
	public ListView mContactsList;

	@BindView(R.id.module_contact_swipe_refresh)
	public SwipeRefreshLayoutExt mSwipeRefreshLayout;

	/**
	 * Target for every module action this fragment raises. It starts as Fallback.INSTANCE so there
	 * is a receiver before onCreate runs, or when there is no parent fragment.
	 */
	public ModuleCallback mCallback;

	public ContactsAdapter mContactsAdapter;
	/**
	 * Built once in onCreate and reused each time getLoader creates the list loader.
	 */
	public PreparedQuery<Contact> mContactQuery;

	/**
	 * Gets mContactsList in onCreateView and is the object getScrollableContainer returns.
	 */
	public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

	/**
	 * The URI is stored in the arguments and read back by getUri; every person id and action URI
	 * in this class is derived from it.
	 */
	public static ContactsFragment newInstance(Uri uri) {
		ContactsFragment fragment = new ContactsFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
		fragment.setArguments(arguments);
		return fragment;
	}

	public ContactsFragment() {
		super();
		mCallback = Fallback.INSTANCE;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_module_contact;
	}

	@Override
	public AdapterExt getAdapter() {
		return mContactsAdapter;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Assigned before calling super, so the person id is already in place when the base
		// class's onActivityCreated runs.
		mWaitForLoadCollectionForPersonId = ModuleUri.getPersonId(getUri());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final CardsWrapper cardsWrapper = mCardsWrapper;
		// Registers the empty-state card once; onLoadFinished later attaches or detaches it by its
		// TAG, depending on whether any contacts loaded.
		cardsWrapper.add(
				new CardsWrapper.Builder()
						.setHeaderOrFooter(1)
						.setFragment(new ContactsCardEmptyState(), getUri())
						.setPosition(0)
		);

		// The cast throws ClassCastException if the parent fragment does not implement
		// ModuleCallback; a null parent keeps the fallback.
		ModuleCallback callback = (ModuleCallback) mParentFragment;
		mCallback = callback == null ? Fallback.INSTANCE : callback;

		Analytics.getInstance().trackModuleViewed("Contact", ModuleUri.isEveryone(getUri()), null);
		mContactsAdapter = new ContactsAdapter((getContext()));
		// A SQLException while preparing the query surfaces here as a RuntimeException, so
		// creation stops instead of leaving a null query for the loader.
		mContactQuery = getRelatedPeopleList(getUri());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = super.onCreateView(inflater, container, savedInstanceState);

		mQuickReturnLayout.attachQuickReturnToBottom(R.layout.contact_sticky_view);

		final FloatingActionButton addContactButton = (FloatingActionButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.contact_sticky_view_action_add);
		addContactButton.setOnClickListener(this);

		mSwipeRefreshLayout.setOnRefreshListener(this);
		// The spinner starts in the running state if a sync is already in progress when the view
		// is built.
		mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

		mContactsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mContactsList.setOnItemClickListener(this);
		mContactsList.setOnItemLongClickListener(this);
		mContactsList.setOnScrollListener(mQuickReturnLayout);

		mListViewScrollableContainer.mScrollableView = mContactsList;

		// Only the everyone view gets a top padding header. The header count this adds is
		// subtracted again in onItemClick and onItemLongClick.
		if (ModuleUri.isEveryone(getUri())) {
			mContactsList.addHeaderView(createTopPaddingView(), null, false);
		}

		final CardsWrapper cardsWrapper = mCardsWrapper;
		// The top padding (if any) is added before the cards wrapper attaches, and the bottom
		// padding after, so the two padding views sit above and below what the wrapper adds.
		cardsWrapper.attach(mContactsList, false);

		mContactsList.addFooterView(createBottomPaddingView(), null, false);

		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).build());
			}
		});

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// List positions include header views but adapter indexes do not, so the header count is
		// subtracted. With the everyone header present, tapping position 1 reads adapter item 0.
		// The null check falls back to 0 once unbind has cleared the list field.
		final int headerCount = (null != mContactsList) ? mContactsList.getHeaderViewsCount() : 0;
		final Contact contact = (Contact) mContactsAdapter.getItem(position - headerCount);

		if (contact != null) {
			// Viewer URI for this contact, using its local id under the contacts segment and
			// scoped to the fragment's person.
			final Uri uri = ModuleUri
					.performActionViewer()
					.forPerson(getUri())
					.on("contacts")
					.withId(contact.getLocalId())
					.build();

			mCallback.onModuleActionAsked(uri);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		final int headerCount = (null != mContactsList) ? mContactsList.getHeaderViewsCount() : 0;
		final Contact contact = (Contact) mContactsAdapter.getItem(position - headerCount);

		if (contact != null) {
			// A contact with a non-empty contactForPersonId is refused with an info toast instead
			// of entering the delete action mode.
			if (!TextUtils.isEmpty(contact.getContactForPersonId())) {
				CareDroidToast.showText(getBaseActivity(), R.string.module_contact_list_cannot_be_deleted, CareDroidToast.Style.INFO);
			} else {
				final AnalyticsEvent event = new AnalyticsEvent.Builder().itemRemoved("Contact").build();
				// The action mode receives a result URI naming this contact's local id, this
				// fragment as its callback and the removal analytics event.
				startActionMode(new ContactActionMode(getActivity(), ModuleUri.performResult().forPerson(getUri()).on("contacts").withId(contact.getLocalId()).build(), this, event));
			}
		}
		// Returning true consumes the long press even when no contact was found, so no click is
		// fired for the same gesture.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only the add button is handled; any other id has no effect.
		switch (v.getId()) {
			case R.id.contact_sticky_view_action_add:
				final Uri createUri = ModuleUri.performActionAdd().forPerson(getUri()).on("contacts").build();
				mCallback.onModuleActionAsked(createUri);
				break;
		}
	}

	@Override
	public void onModuleActionAsked(Uri uri) {
		// Forwards actions from components that were given this fragment as their ModuleCallback
		// straight to mCallback.
		mCallback.onModuleActionAsked(uri);
	}

	@Override
	public Uri getUri() {
		return getArguments().getParcelable(KEY_FRAGMENT_URI_ARG);
	}

	@Override
	public BaseScrollableContainer getScrollableContainer() {
		return mListViewScrollableContainer;
	}

	private static PreparedQuery<Contact> getRelatedPeopleList(Uri uri) {

		PreparedQuery<Contact> contactQuery;
		try {
			// Selects contacts whose person_local_id is the person from the URI and whose
			// is_real_contact and is_deleted are both false. It excludes the row whose _id equals
			// that same person id.
			contactQuery = Content.get().getBaseDao(Contact.class).queryBuilder().where()
					.eq("person_local_id", ModuleUri.getPersonId(uri)).and()
					.eq("is_real_contact", false).and()
					.eq("is_deleted", false).and()
					.ne("_id", ModuleUri.getPersonId(uri)).prepare();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

		return contactQuery;
	}

	@Override
	public void onRefresh() {
		final long personId = ModuleUri.getPersonId(getUri());
		// Passes the person id and 3, the same value that getContentType returns.
		UiUtils.sync(getBaseActivity(), personId, 3);
	}

	@Override
	@Subscribe
	public void onSyncChanged(SyncEvent event) {
		// Events can arrive after the view is torn down or the fragment is detached; this guard
		// keeps the spinner from being touched then.
		if (mView == null || !isAdded() || mQuickReturnLayout == null) {
			return;
		}

		if (event.isSuccess() && !event.mIsEntityGone) {
			// Only progress 0 and 100 change the spinner: 0 shows it, 100 hides it, and a value
			// such as 50 leaves it as it is. A failed event, or one whose entity is gone, hides
			// it.
			if (event.mProgress == 0) {
				mSwipeRefreshLayout.setRefreshing(true);
			} else if (event.mProgress == 100) {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		} else {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	@Subscribe
	public void onSyncContactsChanged(ContactsSyncEvent event) {
		// Delegates to the base class with the local id, result and progress carried by the
		// contacts sync event.
		onSyncCollectionChange(event.mLocalId, event.mResult, event.mProgress);
	}

	@Override
	public void onLoadFinished(Loader loader, LoaderResult result) {
		super.onLoadFinished(loader, result);

		// mCollectionCount is read after super.onLoadFinished, so it reflects the result just
		// delivered.
		if (mCollectionCount == 0) {
			mContactsList.setBackgroundColor(getResources().getColor(R.color.color_background));
			mCardsWrapper.attachToView(ContactsCardEmptyState.TAG);
		} else {
			mContactsList.setBackgroundColor(Color.WHITE);
			mCardsWrapper.detachFromView(ContactsCardEmptyState.TAG);

			// The first adapter row is sent as a default viewer action. The id here is the row's
			// contactForPersonId, whereas taps and long presses use getLocalId.
			Contact contact = (Contact) mContactsAdapter.getItem(0);
			if (contact != null) {
				final Uri parentUri = getUri();
				mCallback.onModuleActionAsked(ModuleUri.performActionViewer("defaultAction").forPerson(parentUri).on(parentUri).withId(contact.getContactForPersonId()).build());
			}
		}
	}

	@Override
	public Loader getLoader(int loaderId, Bundle args) {
		Loader loader = null;
		if (loaderId == CONTACTS_LIST_LOADER_ID) {
			// Any other loader id returns null.
			loader = OrmliteLoader.createLoader(getActivity(), Contact.class, mContactQuery, SessionController.getInstance());
		}
		return loader;
	}

	@Override
	public List<Contact> getCollectionFromResult(LoaderResult result) {
		// Unchecked cast: the loader result's raw value is taken to be the list of contacts.
		return (List<Contact>) result.mRaw;
	}

	@Override
	public int getLoaderId() {
		return CONTACTS_LIST_LOADER_ID;
	}

	@Override
	public int getContentType() {
		return 3;
	}

}
