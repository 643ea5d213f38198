/*
 * Empty-state card for notes; its only behavior is returning the note empty-state layout from
 * getCardLayout.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.walmart.caredroid.R;

public class NotesCardEmptyState extends EmptyStateCardFragment {
    public static final String TAG = NotesCardEmptyState.class.getCanonicalName();

    @Override
    public int getCardLayout() {
        return R.layout.note_card_empty_state;
    }
}
