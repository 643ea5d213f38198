package com.evvinex.caredroid.careapp.ui.cards;

import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.walmart.caredroid.R;

public class TodosCardEmptyState extends EmptyStateCardFragment
{
	public static final String TAG = TodosCardEmptyState.class.getCanonicalName();

	@Override
	public int getCardLayout()
	{
		return R.layout.todo_card_empty_state;
	}
}
