/*
 * Empty-state card for inbox conversations; its only behavior is returning the conversations
 * empty-state layout from getCardLayout.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.walmart.caredroid.R;

public class InboxConversationsCardEmptyState extends EmptyStateCardFragment {
    public static final String TAG = InboxConversationsCardEmptyState.class.getCanonicalName();

    @Override
    public int getCardLayout() {
        return R.layout.card_conversations_card_empty_state;
    }
}
