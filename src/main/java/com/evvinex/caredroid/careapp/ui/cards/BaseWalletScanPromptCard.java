/*
 * Builds the wallet's photo ID prompt card in code, with no layout resource, and routes its two
 * actions. A tap on the card body builds a card scanner action for the card's person and entity
 * and hands it to mCallback. The "Not now" button writes false to the person's prompt flag and
 * detaches the card. Both the scanner label and the flag key come from overridable getters, so a
 * subclass can change them.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

/**
 * Wallet card prompting to scan the photo ID the wallet lacks (WalletFragment attaches it while no
 * photo ID card is loaded and the person's "photoId" flag is unset or true). A tap on the card
 * starts the card scanner for that card type; "Not now" clears the flag in the wallet module
 * settings and detaches the card. The view is built in code: a title and a "Not now" button.
 */
public abstract class BaseWalletScanPromptCard extends EmptyStateCardFragment {

    /**
     * The card type the scanner is started for.
     */
    public String getScannerCardLabel() {
        return "Photo ID";
    }

    /**
     * The per-person flag, in the wallet module settings, that keeps the prompt shown.
     */
    public String getShowPromptKey() {
        // The key is "photoId" followed by the person id from the card's URI, so each person's
        // prompt is dismissed separately. For person 42 the key is "photoId42".
        return "photoId" + ModuleUri.getPersonId(getUri());
    }

    @Override
    public int getCardLayout() {
        // No layout: onCreateView builds the view.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp is converted to pixels and rounded; on a screen of density 2.0 the padding is 32
        // px on every side.
        final int padding = Math.round(16 * inflater.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        final TextView title = new TextView(inflater.getContext());
        title.setText(R.string.card_title_photo_id);
        root.addView(title);

        final Button notNow = new Button(inflater.getContext());
        notNow.setText(R.string.not_now);
        // The button consumes its own click, so "Not now" does not also start the scanner through
        // the root's listener.
        notNow.setOnClickListener(view -> onPromptDismissed());
        root.addView(notNow);

        root.setOnClickListener(view -> onScanAsked());
        return root;
    }

    /**
     * Starts the card scanner for this card type, for the same person and entity as the card.
     */
    public void onScanAsked() {
        final ModuleUri scanCardUri = ModuleUri.performActionScanCard();
        final CardScannersParameters.Builder parametersBuilder = CardScannersParameters.builder();
        // A single scanner parameter set, built for the card label, is added to the parameters the
        // scanner receives.
        parametersBuilder.with(CardScannerParameters.builder(getScannerCardLabel()).parameters);
        scanCardUri.withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS, parametersBuilder.parameters);
        scanCardUri.withParameter("rationale_type", 2);
        mCallback.onModuleActionAsked(scanCardUri
                .forPerson(ModuleUri.getPersonId(getUri()))
                .on(ModuleUri.getEntityName(getUri()))
                .build());
    }

    /**
     * Hides the prompt for this person from now on.
     */
    public void onPromptDismissed() {
        final ModuleLocalSettings settings = AppHelper.moduleSettingsFor("wallet");
        // With no wallet settings the flag stays unwritten, so the prompt can show again later;
        // the card is still detached.
        if (settings != null) {
            settings.putBoolean(getShowPromptKey(), false);
        }
        // Detaching is skipped while the card has no cards wrapper to detach from.
        if (mCardsWrapper != null) {
            detachSelf();
        }
    }
}
