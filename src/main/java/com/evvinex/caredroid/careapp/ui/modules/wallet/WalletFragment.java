/*
 * Lists one person's photo ID and driver's license cards and links them to scanning, syncing and
 * viewing. onCreate prepares an ORMLite query, the parent callback and a PostProcessor; onAttach
 * queues the scan-prompt banner; onCreateView wires the list, pull-to-refresh, the add button and
 * the toolbar. The loader from getLoader runs the query with the PostProcessor, and onLoadFinished
 * opens the first card's viewer and shows or hides the banner. Bus events toggle the refresh
 * spinner and reload the list after a successful card sync.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.android.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.IdCardDao;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.PhotoIdScanPromptCard;
import com.evvinex.caredroid.careapp.ui.common.CardLoader;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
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
import java.util.ArrayList;
import java.util.List;

import app.helpers.AppHelper;

public class WalletFragment extends BaseProgressCollectionFragment<IdCard>
                            implements ModuleCallback, SwipeRefreshLayout.OnRefreshListener {

    @NonNull
    public static WalletFragment newInstance(@NonNull Uri uri) {
        WalletFragment fragment = new WalletFragment();
        BaseFragment.setupInstance(fragment, uri, false);

        return fragment;
    }

    public static final String TAG = WalletFragment.class.getCanonicalName();

    /**
     * getLoaderId returns this id, and getLoader answers only this id, returning null for any
     * other.
     */
    public static final int WALLET_CARDS_LOADER_ID
            = Authorities.createLoaderId(WalletFragment.TAG, "wallet.loaderId");

    static final String KEY_WALLET_CARDS_DIALOG_SELECTOR
            = Authorities.createKeyConst(WalletFragment.TAG, "wallet.cards.dialog.selector");

    /**
     * Only cards whose label is in this list are matched by the query.
     */
    public static final List<String> sLabels;

    static {
        sLabels = new ArrayList<>();
        // Labels are compared as SQL literals, so single quotes are doubled
        sLabels.add("Driver's License".replaceAll("'", "''"));
        sLabels.add("Photo ID");
    }

    /**
     * Returned by getScrollableContainer; its list view is set only in onCreateView.
     */
    public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    @BindView(R.id.module_wallet_quick_return)
    public QuickReturnLayout mQuickReturnLayout;

    @BindView(R.id.module_wallet_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;

    @BindView(R.id.module_wallet_list)
    public ListView mWalletCardsList;

    @BindView(R.id.module_wallet_toolbar)
    public Toolbar mToolbar;

    public PreparedQuery<IdCard> mCardsQuery;

    public PostProcessor mPostProcessor;

    /**
     * Starts as the fallback so calls made before onCreate chooses the parent never hit null.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public WalletAdapter mWalletAdapter;

    public WalletLocalSettings mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onLoadFinished reads the per-person banner flag from these settings.
        mSettings = (WalletLocalSettings) AppHelper.moduleSettingsFor("wallet");

        // Matches cards of the URI's person that are not marked deleted and whose label is in
        // sLabels. The query is prepared once here and reused by every load. A SQLException is
        // rethrown unchecked, so onCreate fails instead of going on without a query.
        try {
            mCardsQuery = ((IdCardDao) mContent.getBaseDao(IdCard.class))
                    .queryBuilder()
                    .where().eq("person_local_id", ModuleUri.getPersonId(getUri()))
                    .and()
                    .eq("is_deleted", false)
                    .and()
                    .in("label", sLabels)
                    .prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        // Without a parent fragment the fallback is kept; a parent that does not implement
        // ModuleCallback makes this cast throw.
        mCallback = mParentFragment == null ? ModuleCallback.Fallback.INSTANCE : (ModuleCallback) mParentFragment;
        // One PostProcessor serves every load, so onLoadFinished can read the state its CardLoader
        // kept.
        mPostProcessor = new PostProcessor(getContext(), getUri());

        Analytics.getInstance().trackModuleViewed(
                "Photo ID",
                ModuleUri.isEveryone(getUri()),
                null
        );
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_wallet;
    }

    @Override
    public int getContentType() {
        return 19;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The banner is only added to the wrapper here; onLoadFinished attaches or detaches it by
        // tag.
        CardsWrapper.Builder builder = new CardsWrapper.Builder();
        builder.mHeaderOrFooter = 1;
        builder.mPosition = 1;
        PhotoIdScanPromptCard card = new PhotoIdScanPromptCard();
        CardFragment.setupInstance(card, getUri());
        builder.mCardFragment = card;
        mCardsWrapper.add(builder);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.cards_sticky_view);

        mSwipeRefreshLayout.setLocked(false);
        // The spinner starts in step with any sync already running; onSyncChanged keeps it updated
        // afterwards.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        mSwipeRefreshLayout.setOnRefreshListener(this);

        FloatingActionButton stickyViewButton = (FloatingActionButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.wallet_cards_sticky_view_action_add);
        // Adding a card asks the callback to open the scanner with only the "Photo ID" scanner
        // parameters and rationale type 2, for this fragment's person and entity.
        stickyViewButton.setOnClickListener(view1 -> {
            ModuleUri scanCardUri = ModuleUri.performActionScanCard();
            CardScannersParameters.Builder parametersBuilder = CardScannersParameters.builder();
            parametersBuilder.with(CardScannerParameters.builder("Photo ID").parameters);
            scanCardUri.withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS, parametersBuilder.parameters);
            scanCardUri.withParameter("rationale_type", 2);
            mCallback.onModuleActionAsked(
                    scanCardUri.forPerson(ModuleUri.getPersonId(getUri()))
                            .on(ModuleUri.getEntityName(getUri()))
                            .build());
        });

        mCardsWrapper.attach(mWalletCardsList, false);
        // List scrolling drives the quick-return bottom view that holds the add button.
        mWalletCardsList.setOnScrollListener(mQuickReturnLayout);
        mListViewScrollableContainer.mScrollableView = mWalletCardsList;

        mToolbar.setNavigationOnClickListener(view1 -> {
            AppHelper.sendEditCloseCancelled(mCallback);
        });

        return view;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public void onRefresh() {
        // Syncs only content type 19 for this person; the spinner is stopped by onSyncChanged, not
        // here.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{19});
    }

    @Subscribe
    @Override
    public void onSyncChanged(SyncEvent event) {
        // Events that arrive after the view is gone or the fragment is detached are ignored.
        if (mView != null && isAdded() && mQuickReturnLayout != null) {
            if (event.isSuccess() && !event.mIsEntityGone) {
                // Only progress 0 and 100 change the spinner; progress 50, for example, leaves it
                // as it is. A failed sync or a gone entity always stops it.
                switch (event.mProgress) {
                    case 0:
                        mSwipeRefreshLayout.setRefreshing(true);
                        break;
                    case 100:
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                    default:
                        break;
                }
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }


    @Subscribe
    public void onSyncInsuranceCardsChanged(CardsSyncEvent event) {
        // The list reloads only when a card sync reaches 100 and succeeds; partial or failed syncs
        // leave it unchanged.
        if ((event.mProgress == 100) && CareDroidException.isSuccess(event.mResult)) {
            ModuleUri.getPersonId(getUri());
            restartCollectionLoaderForPerson();
        }
    }

    @Override
    public AdapterExt getAdapter() {
        // Created lazily and only once; onLoadFinished reads items from this same instance.
        if (mWalletAdapter == null) {
            mWalletAdapter = new WalletAdapter(getActivity());
        }

        return mWalletAdapter;
    }

    @Override
    public Loader getLoader(int id, Bundle args) {
        if (id == WALLET_CARDS_LOADER_ID) {
            return OrmliteLoader.createLoader(getActivity(), IdCard.class, mCardsQuery, mPostProcessor,
                            SessionController.getInstance());
        }
        return null;
    }

    @Override
    public int getLoaderId() {
        return WALLET_CARDS_LOADER_ID;
    }

    @Override
    public List<IdCard> getCollectionFromResult(LoaderResult result) {
        // The raw result is taken as the card list without checking its element type.
        return (List) result.mRaw;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult loaderResult) {
        super.onLoadFinished(loader, loaderResult);

        // When at least one card loaded, the callback is asked straight away to open the default
        // viewer for the first card in the adapter.
        if (mCollectionCount > 0) {
            mCallback.onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultViewerUri(getUri(),
                    (BaseCachedModel) mWalletAdapter.getItem(0)));
        }

        // The banner is removed once the CardLoader has a photo ID card. Otherwise it is shown
        // unless the per-person flag is false, keyed as "photoId" plus the person id, such as
        // "photoId42". With no stored value the flag defaults to true, so a new person sees the
        // banner.
        if (mPostProcessor.mCardLoader.mPhotoIdCard != null) {
            mCardsWrapper.detachFromView(PhotoIdScanPromptCard.TAG);
        } else {
            final boolean showBanner = mSettings.getBoolean("photoId" + ModuleUri.getPersonId(getUri()), true);

            if (showBanner) {
                mCardsWrapper.attachToView(PhotoIdScanPromptCard.TAG);
            }
        }
    }

    /**
     * Given to the loader alongside the query; each call runs the CardLoader for the fragment's
     * URI. It always returns null; its output is the state kept in mCardLoader, which
     * onLoadFinished reads.
     */
    public static class PostProcessor implements LoaderResult.PostLoaderProcessor {

        public CardsResolver mCardsResolver;

        public CardLoader mCardLoader;

        public PostProcessor(Context context, Uri uri) {
            mCardsResolver = new CardsResolver(context);
            mCardLoader = new CardLoader(context, uri, mCardsResolver);
        }

        @Nullable
        @Override
        public Object postQueryProcessor(LoaderResult result) {
            // Any exception from the card loader is reported and swallowed, so it never leaves
            // postQueryProcessor.
            try {
                mCardLoader.run();
            } catch (Exception e) {
                CareDroidBugReport.report("Failed to retrieve cards", e);
            }

            return null;
        }
    }
}
