/*
 * Screen listing one person's insurance plans, with pull-to-refresh, an empty-state card and a
 * sticky add button. onCreate prepares a query for the person's non-deleted plans, which getLoader
 * hands to an ORMLite loader. onLoadFinished then shows or hides the empty-state card by the
 * number of results. Sync events drive the refresh spinner, and a completed insurance plan sync
 * restarts the loader. Adding a card opens a wallet type selector, and the chosen type becomes a
 * scan-card request. All navigation goes through mCallback, which is the parent fragment or a
 * fallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.android.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.sync.InsurancePlanSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.evvinex.caredroid.careapp.model.dao.InsurancePlanDao;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.InsuranceCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.modules.wallet.WalletSelectorDialogFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.List;

import app.helpers.AppHelper;

public class InsuranceFragment extends BaseProgressCollectionFragment<InsurancePlan>
        implements ModuleCallback, WalletSelectorDialogFragment.Listener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = InsuranceFragment.class.getCanonicalName();
    /**
     * The loader id and the dialog tag are both derived from this class's canonical name.
     * getLoader builds a loader only for this id.
     */
    public static final int INSURANCE_CARDS_LOADER_ID = Authorities.createLoaderId(TAG, "insurance.loaderId");
    public static final String TAG_CARD_TYPE_SELECTOR_DIALOG =
            Authorities.createKeyConst(TAG, "insurance.cards.dialog.selector");

    /**
     * The four view fields are set by InsuranceFragment_ViewBinding and set back to null by its
     * unbind, so they are null before the view is bound and after it is torn down.
     */
    @BindView(R.id.module_insurance_toolbar)
    public Toolbar mToolbar;
    @BindView(R.id.module_insurance_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;
    @BindView(R.id.module_insurance_list)
    public ListView mInsuranceCardsList;
    @BindView(R.id.module_insurance_quick_return)
    public QuickReturnLayout mQuickReturnLayout;

    @NonNull
    public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();
    /**
     * Starts as the fallback so that calls made before onCreate never meet a null callback.
     */
    @NonNull
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Created lazily by getAdapter. The list click handlers in the view binding also read it to
     * look up plans by position.
     */
    public InsurancePlansAdapter mInsurancePlansAdapter;
    /**
     * Built in onCreate. getLoader passes it straight to the loader, so the loader must not be
     * created before onCreate has run.
     */
    public PreparedQuery<InsurancePlan> mInsurancePlansQuery;

    public static InsuranceFragment newInstance(Uri uri) {
        InsuranceFragment fragment = new InsuranceFragment();
        BaseFragment.setupInstance(fragment, uri, false);
        return fragment;
    }

    @Override
    public int getContentType() {
        return 30;
    }

    @Override
    public int getLoaderId() {
        return INSURANCE_CARDS_LOADER_ID;
    }

    @Override
    public Loader getLoader(int id, Bundle bundle) {
        // Any other id yields null.
        return (id == INSURANCE_CARDS_LOADER_ID ? OrmliteLoader.createLoader(getActivity(), InsurancePlan.class, mInsurancePlansQuery,
                SessionController.getInstance()) : null);
    }

    @Override
    public List<InsurancePlan> getCollectionFromResult(LoaderResult result) {
        // Unchecked cast that relies on the loader created in getLoader putting a List of
        // InsurancePlan in mRaw.
        return (List<InsurancePlan>) result.mRaw;
    }

    @Override
    public AdapterExt getAdapter() {
        // Made once and then reused, so the base class and the click handlers share the same
        // adapter instance.
        if (mInsurancePlansAdapter == null) {
            mInsurancePlansAdapter = new InsurancePlansAdapter(getActivity());
        }
        return mInsurancePlansAdapter;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_insurance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The empty-state card is registered as a header at position 0. Whether it is visible is
        // decided later, in onLoadFinished.
        CardsWrapper.Builder emptyStateCard = new CardsWrapper.Builder();
        emptyStateCard.mHeaderOrFooter = 1;
        emptyStateCard.mPosition = 0;
        InsuranceCardEmptyState emptyState = new InsuranceCardEmptyState();
        CardFragment.setupInstance(emptyState, getUri());
        emptyStateCard.mCardFragment = emptyState;
        mCardsWrapper.add(emptyStateCard);

        try {
            //noinspection unchecked
            QueryBuilder<InsurancePlan, Long> insurancePlansQuery =
                    ((InsurancePlanDao) mContent.getBaseDao(InsurancePlan.class)).queryBuilder();
            // Keeps only rows whose person_local_id equals the person in this fragment's URI and
            // whose is_deleted flag is false. The column names must match the model's database
            // columns.
            insurancePlansQuery.where()
                    .eq("person_local_id", ModuleUri.getPersonId(getUri()))
                    .and().eq("is_deleted", false);
            mInsurancePlansQuery = insurancePlansQuery.prepare();
        } catch (SQLException e) {
            // A query that fails to build is rethrown unchecked, so fragment creation fails
            // instead of running without a query.
            throw new RuntimeException(e);
        }

        // If a parent fragment exists, it must implement ModuleCallback or this cast throws. With
        // no parent, the fallback stays in place.
        ModuleCallback callback = (ModuleCallback) mParentFragment;
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;

        InsuranceLocalSettings settings = (InsuranceLocalSettings) AppHelper.moduleSettingsFor("insurance");
        // Records a module view, flagged by whether the URI targets everyone.
        Analytics.getInstance().trackModuleViewed("Insurance", ModuleUri.isEveryone(this.getUri()), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super inflates the layout and binds the views, so every bound field used below is only
        // safe after this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The sticky view must be attached first, because the add-button lookup below searches
        // inside it.
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.cards_sticky_view);
        mSwipeRefreshLayout.setLocked(false);
        // The spinner starts in the current global sync state, so a sync already running when the
        // view is created is shown.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mQuickReturnLayout.mQuickReturnBottomViewInfo
                .mView
                .findViewById(R.id.wallet_cards_sticky_view_action_add)
                .setOnClickListener(addButton -> {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    Fragment prev = fragmentManager.findFragmentByTag(TAG_CARD_TYPE_SELECTOR_DIALOG);
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    // onCardTypeSelected and onCardTypeSelectorCancelled are this fragment's
                    // implementation of the dialog's Listener interface.
                    ViewGroupUtilsApi14.showAllowingStateLoss(
                            WalletSelectorDialogFragment.newInstance(0, R.string.wallet_selector_title, R.string.cancel),
                            fragmentManager, TAG_CARD_TYPE_SELECTOR_DIALOG);
                });

        // The list feeds scroll events to the quick-return layout. The scrollable container is
        // pointed at the same list for the base class.
        mCardsWrapper.attach(mInsuranceCardsList, false);
        mInsuranceCardsList.setOnScrollListener(mQuickReturnLayout);
        mListViewScrollableContainer.mScrollableView = mInsuranceCardsList;
        // Back navigation sends an edit-close-cancelled action for this person to the parent
        // callback.
        mToolbar.setNavigationOnClickListener(navigationButton ->
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).build()));

        return view;
    }

    @Override
    public void onRefresh() {
        final long personId = ModuleUri.getPersonId(this.getUri());
        // Syncs content type 30, the same type as getContentType.
        UiUtils.sync(getBaseActivity(), personId, new Integer[]{Integer.valueOf(30)});
    }

    @Override
    @Subscribe
    public void onSyncChanged(@NonNull SyncEvent event) {
        // Skips events that arrive when there is no view, the fragment is detached, or the
        // bindings are cleared (mQuickReturnLayout is null after unbind).
        if (mView != null && isAdded() && mQuickReturnLayout != null) {
            // Failure or a vanished entity always stops the spinner. On success, progress 0 starts
            // it and 100 stops it, and any other value such as 50 leaves it unchanged.
            if (!event.isSuccess() || event.mIsEntityGone) {
                mSwipeRefreshLayout.setRefreshing(false);
            } else {
                switch (event.mProgress) {
                    case 0:
                        mSwipeRefreshLayout.setRefreshing(true);
                        break;
                    case 100:
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                }
            }
        }
    }

    @Subscribe
    public void onSyncInsuranceCardsChanged(InsurancePlanSyncEvent event) {
        // Reloads only on a finished (progress 100) and successful plan sync. Intermediate
        // progress such as 40 is ignored.
        if (event.progress == 100 && CareDroidException.isSuccess(event.result)) {
            ModuleUri.getPersonId(getUri());
            restartCollectionLoaderForPerson();
        }
    }

    @Override
    public void onModuleActionAsked(final Uri uri) {
        // Action modes started from the list pass this fragment as their callback, so their
        // requests reach the parent through here.
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public void onCardTypeSelected(String cardType) {
        // The scan request carries scanner parameters for only the chosen card type and
        // rationale_type 2. It targets this fragment's person and entity name.
        ModuleUri scanCardUri = ModuleUri.performActionScanCard();
        CardScannersParameters.Builder scannersParameters = CardScannersParameters.builder();
        scannersParameters.with(CardScannerParameters.builder(cardType).parameters);
        scanCardUri.withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS, scannersParameters.parameters);
        scanCardUri.withParameter("rationale_type", 2);
        mCallback.onModuleActionAsked(
                scanCardUri.forPerson(ModuleUri.getPersonId(getUri()))
                        .on(ModuleUri.getEntityName(getUri()))
                        .build()
        );
    }

    @Override
    public void onCardTypeSelectorCancelled() {
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        super.onLoadFinished(loader, result);
        // Runs after the base class has stored the result: with 0 plans the empty-state card is
        // attached, and with 1 or more it is removed.
        if (mCollectionCount == 0) {
            mCardsWrapper.attachToView(InsuranceCardEmptyState.TAG);
        } else {
            mCardsWrapper.detachFromView(InsuranceCardEmptyState.TAG);
        }
    }

}
