/*
 * Empty-state card for contacts; its only behavior is returning the contact empty-state layout
 * from getCardLayout.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.walmart.caredroid.R;

public class ContactsCardEmptyState extends EmptyStateCardFragment {
    public static final String TAG = ContactsCardEmptyState.class.getCanonicalName();

    @Override
    public int getCardLayout() {
        return R.layout.contact_card_empty_state;
    }
}
