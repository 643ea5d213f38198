/*
 * Displays one wallet ID card, selected by the entity id in the fragment's URI, with its front and
 * back images, description and a titled toolbar offering edit and delete. onCreate prepares the
 * card resolver and an analytics token, onCreateView configures the toolbar and refresh indicator,
 * and onViewCreated starts the card loader. onLoadFinished stores the first loaded card in mCard,
 * fills the views and tracks a view event keyed by the token. The edit and delete actions act on
 * mCard through the module callback taken from the parent fragment, and the loader is destroyed
 * together with the view.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.analytics.AnalyticsEvent;
import com.evvinex.caredroid.analytics.AnalyticsProperty;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.PhotoViewActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.insurance.CardDeleteAction;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.utils.DateUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.List;

import app.helpers.AppHelper;

public class WalletViewerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    public static final String TAG = WalletViewerFragment.class.getSimpleName();
    /**
     * This loader id is used to start and destroy the card loader and to recognise its results.
     */
    public static final int WALLET_CARD_LOADER_ID = Authorities.createLoaderId(TAG, "wallet.card.loaderId");
    public static final String KEY_ANALYTICS_TOKEN = Authorities.createKeyConst(TAG, "analyticsToken");

    @BindView(R.id.insurance_card_frontImage)
    public ImageView mFrontImage;

    @BindView(R.id.insurance_card_backRoot)
    public FrameLayout mBackRoot;

    @BindView(R.id.insurance_card_backImage)
    public ImageView mBackImage;

    @BindView(R.id.insurance_card_label)
    public TextView mDescription;

    @BindView(R.id.insurance_card_add_label)
    public TextView mAddDescription;

    @BindView(R.id.module_insurance_card_toolbar)
    public Toolbar mToolbar;

    @BindView(R.id.insurance_card_swiperefresh)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;

    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Analytics once-key; it is saved and restored, so a recreated fragment reuses the same key
     * instead of making a new one.
     */
    public String mAnalyticToken;
    public IdCard mCard;

    public CardsResolver mCardsResolver;

    /**
     * Create a new {@link WalletViewerFragment} instance.
     */
    public static WalletViewerFragment newInstance(Uri moduleUri) {
        final WalletViewerFragment fragment = new WalletViewerFragment();
        setupInstance(fragment, moduleUri, true);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_wallet_card;
    }

    /**
     * Needs a loaded card: mCard is null until the loader delivers, so this does nothing until
     * then.
     */
    public final void launchEditor() {
        if (mCard == null) {
            return;
        }
        // Launch editor
        final Uri moduleUri = ModuleUri
                .performActionEdit()
                .forPerson(getUri())
                .on(ModuleUri.getEntityName(getUri()))
                .withId(mCard.getLocalId())
                .build();

        // The edit URI targets the same person and entity as this viewer's URI, together with the
        // loaded card's local id.
        mCallback.onModuleActionAsked(moduleUri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment, when present, must implement ModuleCallback or this cast throws;
        // with no parent the fallback callback is used.
        mCallback = (ModuleCallback) getParentFragment();
        if (mCallback == null) {
            mCallback = ModuleCallback.Fallback.INSTANCE;
        }
    }

    @Override
    public void onConfirmationDialogOK() {
        // Runs after the user confirms the delete dialog opened from the toolbar menu, handing the
        // loaded card and the IdCard class to CardDeleteAction.
        new CardDeleteAction(getActivity(), getUri(), mCallback, true, mCard)
                .setDeleted(IdCard.class, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCardsResolver = new CardsResolver(getActivity());

        // The token starts as the current UTC time string and is replaced by the saved one on
        // recreation, so one viewing keeps one token.
        if (TextUtils.isEmpty(mAnalyticToken)) {
            mAnalyticToken = DateUtils.getTimeNowUTCStr();

            if (savedInstanceState != null) {
                mAnalyticToken = savedInstanceState.getString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
            }
        }
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle bundle) {
        Loader loader = null;

        if (id == WALLET_CARD_LOADER_ID) {
            // Rows are loaded through the syncable DAO's loader, while the query is built from the
            // base DAO; both are for IdCard.
            final BaseDao<IdCard> dao = mContent.getSyncableDao(IdCard.class, false);
            final PreparedQuery<IdCard> query;
            try {
                // Selects rows whose _id equals the entity id from this fragment's URI;
                // onLoadFinished uses only the first row.
                query = mContent.getBaseDao(IdCard.class)
                        .queryBuilder()
                        .where()
                        .eq("_id", ModuleUri.getEntityId(getUri()))
                        .prepare();
            } catch (SQLException e) {
                // A query-building error cannot be thrown as a checked exception from this
                // callback, so it surfaces as an unchecked one.
                throw new RuntimeException(e);
            }
            loader = dao.getSessionListLoader(getContext(), query, true, SessionController.getInstance());
        }

        // Returns null for any other id; only the card loader is started by this fragment.
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Pull to refresh is locked, and the indicator only mirrors whether a sync is running when
        // the view is created.
        mSwipeRefreshLayout.setLocked(true);
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        mToolbar.inflateMenu(R.menu.toolbar_insurance_card_preview_menu);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation button reports a cancelled edit or close through the module
                // callback.
                AppHelper.sendEditCloseCancelled(mCallback);
            }
        });

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_insurance_card_edit:
                        launchEditor();
                        return true;
                    case R.id.menu_insurance_card_delete:
                        // Delete needs a loaded card for the dialog title; before loading
                        // finishes, the item is consumed but nothing happens.
                        if (mCard != null) {
                            showConfirmationDialog(mCard.mLabel, getString(R.string.module_insurance_card_delete_description));
                        }
                        return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroyed together with the view so that onViewCreated starts it again next time,
        // instead of results being delivered to views that no longer exist.
        getLoaderManager().destroyLoader(WALLET_CARD_LOADER_ID);
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {

        if (loader.getId() == WALLET_CARD_LOADER_ID) {
            // Wallet Card Loader
            final List<IdCard> cards = (List<IdCard>) result.mRaw;
            // An empty result leaves mCard null and every view as it was.
            mCard = cards.isEmpty() ? null : cards.get(0);

            if (mCard != null) {
                // With no description the add-description prompt shows instead: an empty
                // mDescription hides the description view and shows mAddDescription.
                boolean labelVisible = !TextUtils.isEmpty(mCard.mDescription);
                ViewUtils.toggleVisibility(labelVisible, mDescription);
                ViewUtils.toggleVisibility(!labelVisible, mAddDescription);
                mDescription.setText(mCard.mDescription);

                final Uri frontUri = ViewGroupUtilsApi14.getFrontImageUri(mCard, requireContext());
                if (frontUri != null) {
                    ViewGroupUtilsApi14.with(getActivity())
                            .load(frontUri)
                            .into(mFrontImage, null);
                }

                final Uri backUri = ViewGroupUtilsApi14.getBackImageUri(mCard, requireContext());
                // The back image area is hidden when there is no back image or when the resolver
                // treats the label as a driver's license card.
                if (backUri == null || mCardsResolver.isDriverLicenseCard(mCard.mLabel)) {
                    mBackRoot.setVisibility(View.GONE);
                } else {
                    ViewGroupUtilsApi14.with(getActivity())
                            .load(backUri)
                            .into(mBackImage, null);
                }

                // The title is replaced only when the card has a label.
                if (!TextUtils.isEmpty(mCard.mLabel)) {
                    mToolbar.setTitle(mCardsResolver.getTitle(mCard.mLabel));
                }

                // Analytics
                final String analyticsType = ModulesProvider.getInstance().get(getUri()).getAnalyticsType();
                final AnalyticsEvent.Builder builder = Analytics.builder();
                // Every load in this fragment instance carries the same once-key, taken from
                // mAnalyticToken.
                builder.mEvent.mTrackOnceKey = mAnalyticToken;
                final AnalyticsProperty property = builder.itemViewed(analyticsType);
                property.customProperty("Card type", mCard.mLabel);
                property.trackEvent();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }

    public final void showPhotoActivity(ImageView photo, Uri imageUri) {
        final Uri actionUri = ModuleUri.performActionPhotoView(imageUri.toString(), true)
                .forPerson(getUri())
                .build();
        final List<String> actionParameters = ModuleUri.getActionParameters(actionUri);
        // The first action parameter is URL-encoded JSON describing the photo view; it is decoded
        // and parsed into Parameters for the intent.
        final String jsonParameters = actionParameters.get(0);
        final PhotoViewActivity.Parameters parameters = GsonFactory.getCacheFactory()
                .fromJson(Uri.decode(jsonParameters), PhotoViewActivity.Parameters.class);
        // The tapped image is passed as a shared element named "photo" so the transition starts
        // from it.
        getActivity().startActivity(
                PhotoViewActivity.Companion.createOpenPhotoViewIntent(getActivity(), actionUri, parameters, null),
                ViewUtils.getActivitySharedElement(getActivity(), photo, "photo")
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the token that onCreate restores.
        outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts or reconnects the card loader only once the view exists, because onLoadFinished
        // writes into the bound views.
        getLoaderManager().initLoader(WALLET_CARD_LOADER_ID, null, this);
    }
}
