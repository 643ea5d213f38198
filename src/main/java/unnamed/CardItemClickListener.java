/*
 * Serves three card clicks with one class: the kind fixed at construction selects a
 * primary-button, secondary-button or content-clicked event, built from the item's card
 * configuration and pushed through the delegate with the delegate's current module data. Delegate
 * and item are typed Object and cast only when clicked, so they must be a SimpleCardViewDelegate
 * and a CardViewItem.
 */
package unnamed;

import android.view.View;

import com.evvinex.caredroid.careapp.amalia.ui.SimpleCardViewDelegate;
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent;
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardViewItem;

public final class CardItemClickListener implements View.OnClickListener {
    public final int kind;
    public final Object delegate;
    public final Object item;

    public CardItemClickListener(int kind, Object delegate, Object item) {
        this.kind = kind;
        this.delegate = delegate;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        if (i == 0) {
            SimpleCardViewDelegate.access$pushEventWithModuleData((SimpleCardViewDelegate) delegate,
                    new CardViewItemEvent.PrimaryButtonClicked(((CardViewItem) item).cardConfig),
                    ((SimpleCardViewDelegate) delegate).getModuleData());
        } else if (i == 1) {
            SimpleCardViewDelegate.access$pushEventWithModuleData((SimpleCardViewDelegate) delegate,
                    new CardViewItemEvent.SecondaryButtonClicked(((CardViewItem) item).cardConfig),
                    ((SimpleCardViewDelegate) delegate).getModuleData());
        } else if (i == 2) {
            SimpleCardViewDelegate.access$pushEventWithModuleData((SimpleCardViewDelegate) delegate,
                    new CardViewItemEvent.ContentClicked(((CardViewItem) item).cardConfig),
                    ((SimpleCardViewDelegate) delegate).getModuleData());
        } else {
            // Kinds other than 0, 1 and 2 fail on click: throw null raises NullPointerException.
            throw null;
        }
    }
}
