/*
 * Edits an existing photo ID card, showing its front and back images while letting only the
 * description change. After the draft loads, onDraftLoaded fills the image views.
 * prepareDraftFromFields and restoreFieldsFromDraft copy the description between the text field
 * and the IdCard draft. The CardsResolver created in onCreate decides whether the back panel is
 * hidden for driver's license cards.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.analytics.AnalyticsProperty;
import com.evvinex.caredroid.careapp.model.CardPhotoHolder;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.google.android.material.textfield.TextInputEditText;
import com.walmart.caredroid.R;

public class WalletEditFragment extends BaseEditFragment {

    @NonNull
    public static WalletEditFragment newInstance(@NonNull Uri uri) {
        WalletEditFragment fragment = new WalletEditFragment();
        BaseFragment.setupInstance(fragment, uri, false);

        return fragment;
    }

    @BindView(R.id.module_wallet_card_front_root)
    public FrameLayout mFrontRoot;

    @BindView(R.id.module_wallet_card_front_img)
    public ImageView mFrontImage;

    @BindView(R.id.module_wallet_card_back_root)
    public FrameLayout mBackRoot;

    @BindView(R.id.module_wallet_card_back_img)
    public ImageView mBackImage;

    @BindView(R.id.module_wallet_card_description)
    public TextInputEditText mDescription;

    public CardsResolver mCardsResolver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCardsResolver = new CardsResolver(getContext());
    }

    @Override
    public void onDraftLoaded() {
        // With no draft, no image is loaded and no panel is hidden.
        if (mDraft != null) {
            Uri frontImageUri = ViewGroupUtilsApi14.getFrontImageUri((CardPhotoHolder) mDraft, requireContext());
            // The front panel is never hidden; without a front image URI its image view is just
            // left unloaded.
            if (frontImageUri != null) {
                ViewGroupUtilsApi14.with(getActivity())
                        .load(frontImageUri)
                        .into(mFrontImage, null);
            }

            Uri backImageUri = ViewGroupUtilsApi14.getBackImageUri((CardPhotoHolder) mDraft, requireContext());
            // The back panel is hidden when there is no back image, and also when CardsResolver
            // treats the label as a driver's license, even if a back image exists.
            if (backImageUri == null || mCardsResolver.isDriverLicenseCard(((IdCard) mDraft).mLabel)) {
                mBackRoot.setVisibility(View.GONE);
            } else {
                ViewGroupUtilsApi14.with(getActivity())
                        .load(backImageUri)
                        .into(mBackImage, null);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_wallet_edit;
    }

    @Override
    public BaseCachedModel getEmptyDraft() {
        return null;
    }

    @Override
    public boolean isDraftValid() {
        // Any description, including an empty one, is accepted.
        return true;
    }

    @Override
    public void prepareDraftForCommit() {
    }

    @Override
    public void prepareDraftFromFields() {
        // Both copies run only when ensureView() returns true. Both assume mDraft is an IdCard;
        // any other model type throws ClassCastException.
        if (ensureView()) {
            ((IdCard) mDraft).mDescription = mDescription.getText().toString();
        }
    }

    @Override
    public void restoreFieldsFromDraft() {
        if (ensureView()) {
            mDescription.setText(((IdCard) mDraft).mDescription);
        }
    }

    @Override
    public void addAdditionalEventProperties(@NonNull AnalyticsProperty property) {
        // Analytics events carry the card's label as the "Card type" property.
        property.customProperty("Card type", ((IdCard) mDraft).mLabel);
    }
}
