/*
 * Connects the wallet card viewer's layout to its fragment, storing views in the fragment's fields
 * and wiring three click handlers. Tapping the front or back card area opens the matching image in
 * a photo viewer, but only when an image URI exists for the card. Tapping the add-description view
 * opens the editor. unbind() must run once, after the view is no longer needed: it clears every
 * bound field and removes all three listeners, and a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.transition.ViewGroupUtilsApi14;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.walmart.caredroid.R;

public class WalletViewerFragment_ViewBinding implements Unbinder {
    public WalletViewerFragment target;
    /**
     * Each view that gets a click listener is kept here so unbind() can remove its listener.
     */
    public View view7f0a06f5;
    public View view7f0a06f1;
    public View view7f0a06ef;

    public WalletViewerFragment_ViewBinding(final WalletViewerFragment target, View source) {
        this.target = target;
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_toolbar, "field 'mToolbar'", Toolbar.class);
        // findRequiredView throws when the id is missing from the layout, and the description
        // string is used in that error message.
        View view = Utils.findRequiredView(source, R.id.module_wallet_card_front_root, "field 'mFrontRoot' and method 'onInsuranceCardFrontClickAsked'");
        Utils.castView(view, R.id.module_wallet_card_front_root, "field 'mFrontRoot'", FrameLayout.class);
        view7f0a06f5 = view;
        // The debouncing listener drops taps that arrive while an earlier tap is still being
        // handled, so a quick double tap opens only one viewer.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                WalletViewerFragment fragment = target;
                Uri frontImageUri = ViewGroupUtilsApi14.getFrontImageUri(fragment.mCard, fragment.requireContext());
                // A null URI means the card has no front image, so the tap does nothing.
                if (frontImageUri != null) {
                    fragment.showPhotoActivity(fragment.mFrontImage, frontImageUri);
                }
            }
        });
        // Binding mFrontImage after the listener is safe because the listener reads the field only
        // when a tap happens.
        target.mFrontImage = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_front_img, "field 'mFrontImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.module_wallet_card_back_root, "field 'mBackRoot' and method 'onInsuranceCardBackClickAsked'");
        target.mBackRoot = Utils.castView(view, R.id.module_wallet_card_back_root, "field 'mBackRoot'", FrameLayout.class);
        view7f0a06f1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                WalletViewerFragment fragment = target;
                Uri backImageUri = ViewGroupUtilsApi14.getBackImageUri(fragment.mCard, fragment.requireContext());
                // As on the front side, a card with no back image ignores the tap.
                if (backImageUri != null) {
                    fragment.showPhotoActivity(fragment.mBackImage, backImageUri);
                }
            }
        });
        target.mBackImage = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_back_img, "field 'mBackImage'", ImageView.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_description, "field 'mDescription'", TextView.class);
        view = Utils.findRequiredView(source, R.id.module_wallet_card_add_description, "field 'mAddDescription' and method 'onAddDescriptionClicked'");
        target.mAddDescription = Utils.castView(view, R.id.module_wallet_card_add_description, "field 'mAddDescription'", TextView.class);
        view7f0a06ef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The editor is launched on every tap; no card state is checked first.
                target.launchEditor();
            }
        });
    }

    @Override
    public void unbind() {
        WalletViewerFragment target = this.target;
        // Checking target before anything else makes a second unbind() fail loudly instead of
        // running on cleared fields.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mSwipeRefreshLayout = null;
        target.mToolbar = null;
        target.mFrontImage = null;
        target.mBackRoot = null;
        target.mBackImage = null;
        target.mDescription = null;
        target.mAddDescription = null;
        // Removing the listeners drops the anonymous classes, which hold a reference to the
        // fragment.
        this.view7f0a06f5.setOnClickListener(null);
        this.view7f0a06f5 = null;
        this.view7f0a06f1.setOnClickListener(null);
        this.view7f0a06f1 = null;
        this.view7f0a06ef.setOnClickListener(null);
        this.view7f0a06ef = null;
    }
}
