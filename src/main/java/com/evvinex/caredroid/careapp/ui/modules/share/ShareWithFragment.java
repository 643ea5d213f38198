/*
 * Lists the helpers a person's data is shared with, and offers actions to share with more people
 * or to invite that person. The helpers list comes from a loader over a prepared ORMLite query
 * that fills ShareWithAdapter, and an empty-state card is shown whenever that list is empty. Two
 * more loaders decide whether the invite button stays. The first fetches the module person into
 * mBeloved. The second runs a status query and can remove the button. Every navigation goes out
 * through mCallback as a module URI. Sync events drive the pull-to-refresh indicator.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.android.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Helper;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.ShareWithCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.HelperAdapter;
import com.evvinex.caredroid.careapp.ui.modules.share.someone.ShareWithSomeoneEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.util.List;

/**
 * The fragment is its own item-click, button-click, module-callback and refresh listener, and
 * onCreateView registers it for each of these.
 */
public class ShareWithFragment extends BaseProgressCollectionFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, ModuleCallback, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG                = ShareWithFragment.class.getSimpleName();
    /**
     * Ids for the two extra loaders, each built from TAG and a name. onCreateLoader and
     * onLoadFinished tell these loaders apart from the helpers list loader by comparing ids.
     */
    public static final int    LOADER_BELOVED_INFO   = Authorities.createLoaderId(TAG, "belovedPersonLoaderId");
    public static final int    LOADER_BELOVED_STATUS = Authorities.createLoaderId(TAG, "isBelovedRealAccount");

    @BindView(R.id.toolbar) public Toolbar mToolbar;

    /**
     * getScrollableContainer returns this container, and onCreateView points it at the helpers
     * ListView.
     */
    public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    public ShareWithAdapter mShareWithAdapter;

    public QuickReturnLayout mQuickReturnLayout;
    public ListView          mHelpersList;
    public FloatingActionButton mBtonContacts;
    public FloatingActionButton mBtonSomeone;
    public FloatingActionButton mBtonInvite;
    public FloatingActionsMenu  mFloatingActionsMenu;
    public FrameLayout       mMaskLayout;
    public SwipeRefreshLayoutExt     mSwipeRefreshLayout;
    public PreparedQuery<Helper>     mHelperContactsQuery;
    public PreparedQuery<Person>     mBelovedInfoQuery;
    public PreparedQuery<Person>     mBelovedStatusQuery;
    /**
     * Starts as the fallback so that it is never null. onCreate replaces it with the parent
     * fragment when there is one.
     */
    public ModuleCallback            mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * The person this module is about. It stays null until the info loader returns a non-null
     * Person. personIsNotSessionUser and the invite click both read it.
     */
    public Person                    mBeloved;

    /**
     * Puts the module URI into the arguments. getUri reads it back, and the person id used by
     * every query comes from it.
     */
    public static ShareWithFragment newInstance(final Uri moduleUri) {
        ShareWithFragment shareWithFragment = new ShareWithFragment();
        final Bundle args = new Bundle();
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, moduleUri);
        shareWithFragment.setArguments(args);
        return shareWithFragment;
    }

    @Override
    public int getContentType() {
        return 7;
    }

    @Override
    public Uri getUri() {
        // Needs the arguments bundle that newInstance sets. Without it, getArguments returns null
        // and this call throws.
        return (Uri) getArguments().getParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the empty-state card with the cards wrapper at position 0. onLoadFinished
        // later attaches or detaches it by the card's TAG.
        CardsWrapper.Builder builder = new CardsWrapper.Builder();
        builder.mHeaderOrFooter = 1;
        builder.mPosition = 0;
        ShareWithCardEmptyState emptyState = new ShareWithCardEmptyState();
        CardFragment.setupInstance(emptyState, getUri());
        builder.mCardFragment = emptyState;
        mCardsWrapper.add(builder);
        // The parent must implement ModuleCallback or be null, since any other type fails this
        // cast. A null parent gets the fallback.
        ModuleCallback parentCallback = (ModuleCallback) mParentFragment;
        mCallback = (parentCallback == null ? ModuleCallback.Fallback.INSTANCE : parentCallback);
        // The second argument tells the tracker whether the URI targets everyone rather than one
        // person.
        Analytics.getInstance().trackModuleViewed("Helpers", ModuleUri.isEveryone(getUri()), null);

        mShareWithAdapter = new ShareWithAdapter(getContext(), this);
        // The helpers query is keyed on both the module person id and the session person id.
        String sessionPersonId = SessionController.getInstance().getPersonId();
        long personId = ModuleUri.getPersonId(getUri());
        mHelperContactsQuery = ViewGroupUtilsApi14.prepareHelpersQuery(personId, sessionPersonId);
        // The beloved info query is keyed on the module person id, the person this screen is about.
        mBelovedInfoQuery = ViewGroupUtilsApi14.preparePersonQuery(personId);
        // The status query uses the same person id. Its result is checked in onLoadFinished to
        // decide whether the invite button is removed.
        mBelovedStatusQuery = ShareWithAdapter.prepareBelovedsQuery(personId);
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        mQuickReturnLayout = (QuickReturnLayout) view.findViewById(R.id.module_helper_quick_return);
        // Attaches the sticky bottom view first, because the menu and all three buttons below are
        // looked up inside it.
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.sharewith_sticky_view);

        mFloatingActionsMenu = (FloatingActionsMenu) mQuickReturnLayout.findQuickReturnBottomView(R.id.sharewith_sticky_view_menu);
        mFloatingActionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener(){

            @Override
            public void onMenuCollapsed() {
            }

            @Override
            public void onMenuExpanded() {
            }
        });

        mMaskLayout = (FrameLayout) view.findViewById(R.id.module_helper_mask);
        // While the menu is expanded, a touch on the mask collapses it and consumes the touch.
        // Otherwise the touch is not handled here.
        mMaskLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                if (mFloatingActionsMenu.isExpanded()) {
                    mFloatingActionsMenu.collapse();
                    handled = true;
                }
                return handled;
            }
        });

        mBtonContacts = (FloatingActionButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.sharewith_sticky_view_bton_contacts);
        mBtonContacts.setOnClickListener(this);
        mBtonSomeone = (FloatingActionButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.sharewith_sticky_view_bton_someone);
        mBtonSomeone.setOnClickListener(this);
        mBtonInvite = (FloatingActionButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.sharewith_sticky_view_bton_invite);
        mBtonInvite.setOnClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayoutExt) view.findViewById(R.id.module_helper_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // A sync may already be running before the view exists, so the indicator starts from
        // SyncService's current state instead of waiting for the next event.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        mHelpersList = (ListView) view.findViewById(R.id.module_helper_list);
        mHelpersList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The quick-return layout receives the list's scroll events, which lets it react to
        // scrolling of the bottom bar.
        mHelpersList.setOnScrollListener(mQuickReturnLayout);
        mHelpersList.setOnItemClickListener(this);

        mCardsWrapper.attach(mHelpersList, false);
        // The padding footer is added with isSelectable false, so clicks on it are not reported as
        // items.
        mHelpersList.addFooterView(createBottomPaddingView(), null, false);

        mListViewScrollableContainer.mScrollableView = mHelpersList;

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation asks the parent to cancel and close the edit flow for this module's
                // person.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).build());
            }
        });

        return view;
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        // Brings the mask back in line with the menu after a resume: 0.9 alpha while the menu is
        // expanded, fully transparent otherwise.
        mMaskLayout.setAlpha(mFloatingActionsMenu.isExpanded() ? 0.9f : 0f);
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assigned before super.onActivityCreated, so the base fragment already has the module
        // person id during that call.
        mWaitForLoadCollectionForPersonId = ModuleUri.getPersonId(getUri());
        super.onActivityCreated(savedInstanceState);
        // On a new fragment mBeloved is null, so only the info loader starts, and the status
        // loader is started from onLoadFinished. If mBeloved is already the session user, only the
        // status loader starts. If it is someone else, neither loader starts here.
        if (!personIsNotSessionUser()) {
            // the beloved is unknown or is the session user
            if (mBeloved == null) {
                // if beloved data unknown
                getLoaderManager().initLoader(LOADER_BELOVED_INFO, null, this);
            } else {
                // so beloved will be us and we would like to know our account status
                getLoaderManager().initLoader(LOADER_BELOVED_STATUS, null, this);
            }
        }
    }

    @Override
    public AdapterExt getAdapter() {
        return mShareWithAdapter;
    }

    @Override
    public List getCollectionFromResult(LoaderResult result) {
        // The helpers loader's post-processed result is the list that fills the adapter.
        return (List) result.mPostProcessResult;
    }

    /** {@inheritDoc} */
    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    public void onDestroyView() {
        // Both beloved loaders go with the view. A later onActivityCreated then creates them again
        // through initLoader instead of reusing the old ones.
        getLoaderManager().destroyLoader(LOADER_BELOVED_INFO);
        getLoaderManager().destroyLoader(LOADER_BELOVED_STATUS);
        super.onDestroyView();
    }

    @Override
    public Loader getLoader(int id, Bundle args) {
        Loader loader = null;
        if (id == ShareWithAdapter.HELPERS_LIST_LOADER_ID) {
            // Builds the helpers list loader with the helper-contacts post-processor. Any other id
            // gets null.
            loader = OrmliteLoader.createLoader(getActivity(), Helper.class, mHelperContactsQuery, new HelperAdapter.HelperContactsPostProcessor(), SessionController.getInstance());
        }
        return loader;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        if (id == ShareWithAdapter.HELPERS_LIST_LOADER_ID) {
            // The helpers id is delegated to the base class. Ids not matched by any branch return
            // null.
            loader = super.onCreateLoader(id, args);
        }
        else if (id == LOADER_BELOVED_INFO) {
            // The person post-processor's result is read as a single Person in onLoadFinished.
            loader = OrmliteLoader.createLoader(getActivity(), Person.class, mBelovedInfoQuery, new PersonPostProcessor(), SessionController.getInstance());
        }
        else if (id == LOADER_BELOVED_STATUS) {
            // The status post-processor's result is read as a List of Person in onLoadFinished.
            loader = OrmliteLoader.createLoader(getActivity(), Person.class, mBelovedStatusQuery, new ShareWithAdapter.BelovedStatusHelperPostProcessor(), SessionController.getInstance());
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, final LoaderResult loaderResult) {
        super.onLoadFinished(loader, loaderResult);

        if (loader.getId() == ShareWithAdapter.HELPERS_LIST_LOADER_ID) {
            // The empty-state card is visible only when the count is 0. For example, a count of 3
            // detaches it, and a count of 0 attaches it.
            if (mCollectionCount >= 1) {
                mCardsWrapper.detachFromView(ShareWithCardEmptyState.TAG);
            }
            else {
                mCardsWrapper.attachToView(ShareWithCardEmptyState.TAG);
            }
        }
        else if (loader.getId() == LOADER_BELOVED_INFO) {
            Person person = (Person) loaderResult.mPostProcessResult;
            // A null person changes nothing: mBeloved stays as it was and the invite button keeps
            // its current title.
            if (person != null) {
                mBeloved = person;
                // The invite title uses the person's best contact name.
                mBtonInvite.setTitle(getString(R.string.module_helpers_invite_person_bton, person.getContact().getBestName()));
                // For a different person, the status query decides. For the session user, the
                // invite button is removed at once.
                if (personIsNotSessionUser()) {
                    getLoaderManager().initLoader(LOADER_BELOVED_STATUS, null, this);
                } else {
                    removeInviteBton();
                }
            }
        }
        else if (loader.getId() == LOADER_BELOVED_STATUS) {
            List<Person> personList = (List<Person>) loaderResult.mPostProcessResult;
            // A null list keeps the button. A non-empty list removes it. An empty list removes it
            // only when mBeloved is null or is the session user, so an empty result for another
            // person keeps the invite.
            if (personList != null && (!personList.isEmpty() || !personIsNotSessionUser())) {
                removeInviteBton();
            }
        }
    }

    @Override
    public int getLoaderId() {
        return ShareWithAdapter.HELPERS_LIST_LOADER_ID;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_helpers;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item is ignored. Otherwise the viewer opens under "share_with" with the contact's
        // local id.
        Contact contact = (Contact) mShareWithAdapter.mCollection.get(position);
        if (contact != null) {
            mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(getUri()).on("share_with").withId(contact.getLocalId()).build());
        }
    }

    @Override
    public void onModuleActionAsked(final Uri moduleUri) {
        // Module actions from child screens are passed straight up to the parent callback.
        mCallback.onModuleActionAsked(moduleUri);
    }

    @Override
    public boolean onBackButtonPressed() {
        boolean handled = false;
        // Back is consumed only to collapse an expanded menu. The null check covers a press that
        // arrives before the view is created.
        if (mFloatingActionsMenu != null && mFloatingActionsMenu.isExpanded()) {
            mFloatingActionsMenu.collapse();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh starts a sync for the module person. onSyncChanged later turns the
        // indicator off.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sharewith_sticky_view_bton_contacts: // -----------------------------------------------------------------------
                mFloatingActionsMenu.collapse();
                // Opens a contact picker by email whose target is TAG, which is what lets
                // onResourcePickerEvent pick out its result.
                mCallback.onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.CONTACT, ResourcePicker.PickerType.CONTACT_BY_EMAIL).withTarget(TAG)).forPerson(ModuleUri.getPersonId(getUri())).on("share_with").build());
                break;
            case R.id.sharewith_sticky_view_bton_someone: // -----------------------------------------------------------------------
                mFloatingActionsMenu.collapse();
                mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(getUri()).on("share_with_someone").build());
                break;
            case R.id.sharewith_sticky_view_bton_invite: // -----------------------------------------------------------------------
                mFloatingActionsMenu.collapse();
                // mBeloved is only set once the info loader has returned a person; until then the
                // invite action is skipped.
                if (mBeloved != null) {
                    // Passes the person's best name to the edit action under "share_with_beloved".
                    mCallback.onModuleActionAsked(ModuleUri.performActionEdit(mBeloved.getContact().getBestName()).forPerson(getUri()).on("share_with_beloved").build());
                }
                break;
            default:
                break;
        }
    }

    //----------------------------------------------------------------------------------------------
    // SUBSCRIPTION
    //----------------------------------------------------------------------------------------------

    @Override
    @Subscribe
    public void onSyncBelovedsChanged(final BelovedsSyncEvent event) {
        String message = "onSyncBelovedsChanged(): event: " + event;
        // Beloveds sync progress and result are handed to the base collection handling, keyed by
        // the module person id.
        onSyncCollectionChange(ModuleUri.getPersonId(getUri()), event.mResult, event.mProgress);
    }

    @Override
    @Subscribe
    public void onSyncChanged(final SyncEvent event) {
        // Only on success with the entity still present: progress 0 turns the indicator on, 100
        // turns it off, and values between leave it unchanged. A failure, a gone entity or a
        // missing view turns it off.
        if (ensureView() && event.isSuccess() && !event.mIsEntityGone) {
            if (event.mProgress == 0) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            else if (event.mProgress == 100) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
        else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe public void onResourcePickerEvent(final ResourcePickerEvent event) {
        // Only events whose target is TAG are handled, meaning results of the picker opened from
        // the contacts button. A cancelled pick does nothing.
        if (event.matchTarget(TAG)) {
            if (event.mCancelled) {
                // -------------------------------------------------------------
                // User have left picker ui
                // -------------------------------------------------------------
            }
            else if (event.mProcessed) {
                // Only the resource type at ordinal 2 is handled here; a processed event of any
                // other type is ignored.
                if (event.getType().ordinal() == 2) {
                    final ResourceContact contact = (ResourceContact) event.mResult;
                    if (contact != null) {
                        // The contact's default email is added to the edit URI under
                        // ShareWithSomeoneEditFragment.KEY_EMAIL, so the share-with-someone screen
                        // receives it.
                        final String emailAddress = contact.get(ResourceContact.CONTACT_EMAIL_DEFAULT).toString();
                        ModuleUri editUri = ModuleUri.performActionEdit();
                        editUri.mBuilder.appendQueryParameter(ShareWithSomeoneEditFragment.KEY_EMAIL, emailAddress);
                        mCallback.onModuleActionAsked(editUri.forPerson(getUri()).on("share_with_someone").build());
                    }
                }

            }
            else if (event.mFailed) {
                // A failed pick hides the progress dialog and shows the error as an alert toast.
                hideProgressDialog();
                CareDroidToast.showText(getActivity(), event.getErrorMessage(getBaseActivity()), CareDroidToast.Style.ALERT, 0);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // INTERNALS
    //----------------------------------------------------------------------------------------------

    public final boolean personIsNotSessionUser() {
        // Returns false while mBeloved is null, so callers treat an unknown person the same as the
        // session user. Otherwise it compares the session person id with the person's id using
        // equals.
        boolean bRet = false;
        if (mBeloved != null) {
            bRet = !SessionController.getInstance().getPersonId().equals(mBeloved.getId());
        }
        return bRet;
    }

    public final void removeInviteBton() {
        // Takes the invite button out of the floating menu.
        mFloatingActionsMenu.removeButton(mBtonInvite);
    }

}
