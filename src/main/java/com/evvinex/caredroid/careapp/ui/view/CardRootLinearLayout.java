package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.walmart.caredroid.R;

/**
 * Special Linear Layout that have default padding and is intended to be used as a root layout in a Card container
 */
public class CardRootLinearLayout extends LinearLayout
{

	public CardRootLinearLayout(final Context context)
	{
		super(context);
		init(context);
	}

	public CardRootLinearLayout(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public CardRootLinearLayout(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Pads all four sides with card_root_padding and applies the card background, so padding set
	 * in XML is always overwritten.
	 */
	public final void init(final Context context)
	{
		final int padding = context.getResources().getDimensionPixelSize(R.dimen.card_root_padding);
		setPadding(padding, padding, padding, padding);
		setBackgroundResource(R.drawable.item_card);
	}
}
