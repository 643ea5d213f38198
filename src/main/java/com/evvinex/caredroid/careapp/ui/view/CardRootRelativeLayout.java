package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.walmart.caredroid.R;

/**
 * Special Relative Layout that have default padding and is intended to be used as a root layout in a Card container
 */
public class CardRootRelativeLayout extends RelativeLayout
{

	public CardRootRelativeLayout(final Context context)
	{
		super(context);
		init(context);
	}

	public CardRootRelativeLayout(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public CardRootRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public final void init(final Context context)
	{
		// Keeps XML padding only when all four sides are non-zero; a single zero side resets all
		// of them to card_root_padding.
		if(getPaddingTop() == 0 || getPaddingBottom() == 0 || getPaddingLeft() == 0 || getPaddingRight() == 0)
		{
			final int padding = context.getResources().getDimensionPixelSize(R.dimen.card_root_padding);
			setPadding(padding, padding, padding, padding);
		}
		// Unlike the padding, the card background is always applied.
		setBackgroundResource(R.drawable.item_card);
	}
}
