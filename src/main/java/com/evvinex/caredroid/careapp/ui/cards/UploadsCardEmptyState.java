/*
 * Empty-state card fragment for uploads that supplies its layout resource to
 * EmptyStateCardFragment and exposes its canonical class name as TAG.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.walmart.caredroid.R;

public class UploadsCardEmptyState extends EmptyStateCardFragment
{
	public static final String TAG = UploadsCardEmptyState.class.getCanonicalName();

	@Override
	public int getCardLayout()
	{
		return R.layout.upload_card_empty_state;
	}
}
