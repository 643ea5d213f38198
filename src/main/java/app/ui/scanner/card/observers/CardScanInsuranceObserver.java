/*
 * Lifecycle observer that writes each emitted value into the card-scan fragment's insurance plan
 * field, so the fragment holds the latest plan.
 */
package app.ui.scanner.card.observers;

import androidx.lifecycle.Observer;

import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;

public final class CardScanInsuranceObserver implements Observer {
    private final CardScanFragment cardFragment;

    public CardScanInsuranceObserver(CardScanFragment cardFragment) {
        this.cardFragment = cardFragment;
    }

    @Override
    public final void onChanged(Object t) {
        // A null emission clears the field; a non-plan value throws ClassCastException.
        cardFragment.mInsurancePlan = (InsurancePlan) t;
    }
}
