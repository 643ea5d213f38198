/*
 * Lifecycle observer tied to one card fragment given at construction; each change it is notified
 * of returns without updating that fragment.
 */
package app.ui.card.observers;

import androidx.lifecycle.Observer;

import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;

public final class PersonObserver implements Observer {
    private final CardFragment cardFragment;

    public PersonObserver(CardFragment cardFragment) {
        this.cardFragment = cardFragment;
    }

    @Override
    public final void onChanged(Object t) {
        // The observed person is not used.
    }
}
