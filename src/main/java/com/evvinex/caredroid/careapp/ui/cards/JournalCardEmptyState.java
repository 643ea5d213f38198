/*
 * Empty-state card for the journal; its only behavior is returning the journal empty-state layout
 * from getCardLayout.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.walmart.caredroid.R;

public class JournalCardEmptyState extends EmptyStateCardFragment {
    public static final String TAG = JournalCardEmptyState.class.getCanonicalName();

    @Override
    public int getCardLayout() {
        return R.layout.journal_card_empty_state;
    }
}
