/*
 * Empty-state card for insurance. Tapping its root or its action view shows a wallet card-type
 * selector dialog. The fragment implements the dialog's Listener callbacks. Picking a type asks
 * the host callback to open the card scanner for that type, and cancelling does nothing. The
 * scanner URI targets the same person and entity as this card's own URI.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.modules.wallet.WalletSelectorDialogFragment;
import com.walmart.caredroid.R;

public class InsuranceCardEmptyState extends EmptyStateCardFragment implements WalletSelectorDialogFragment.Listener {
    public static final String TAG = InsuranceCardEmptyState.class.getCanonicalName();
    public static final String TAG_CARD_TYPE_SELECTOR_DIALOG = Authorities.createKeyConst(TAG, "insurance.cards.dialog.selector");

    @OnClick({R.id.insurance_empty_state_card_root, R.id.insurance_empty_state_card_action})
    public void onInsuranceScanActionClickAsked() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A selector left over under the same tag is removed in the same transaction, so a
        // repeated tap replaces the dialog instead of adding a second one.
        Fragment prev = fm.findFragmentByTag(TAG_CARD_TYPE_SELECTOR_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets the Back key pop the dialog transaction.
        ft.addToBackStack(null);
        WalletSelectorDialogFragment.newInstance(0, R.string.insurance_selector_title, R.string.cancel).show(ft, TAG_CARD_TYPE_SELECTOR_DIALOG);
    }

    @Override
    public void onCardTypeSelected(String type) {
        ModuleUri uri = ModuleUri.performActionScanCard();
        CardScannersParameters.Builder parametersBuilder = CardScannersParameters.builder();
        // The scanner parameters hold one card scanner built for the chosen type, passed as a
        // parcelable argument under the card-scan fragment's key.
        parametersBuilder.with(CardScannerParameters.builder(type).parameters);
        uri.withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS, parametersBuilder.parameters);
        uri.withParameter("rationale_type", 2);
        // Person id and entity name come from this card's URI, so the scan is attached to the same
        // person and entity the card shows.
        mCallback.onModuleActionAsked(uri
            .forPerson(ModuleUri.getPersonId(getUri()))
            .on(ModuleUri.getEntityName(getUri()))
            .build());
    }

    @Override
    public void onCardTypeSelectorCancelled() {
        // Nothing to do
    }

    @Override
    public int getCardLayout() {
        return R.layout.insurance_empty_state;
    }
}
