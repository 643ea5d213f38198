/*
 * A horizontal bottom navigation bar. addItem inflates one equally weighted cell per entry, keeps
 * it in mItemList in the same order as the child views, and paints it inactive. A tap, or a call
 * to setSelectedItemId, reaches setSelectedItemIdInternal, which repaints the previous item
 * inactive, looks up the new item by id, may notify mCallBack, and paints that item active. Icon
 * tints come from theme colors read in init, while text colors come from
 * setSelectedColor/setUnSelectedColor. Those setters must be called before addItem for new cells
 * to get the right initial color. A thin shadow strip is drawn along the top edge.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.util.ResultReporter;

public class CZBottomNavigationView extends LinearLayout implements View.OnClickListener
{
	// UTIL CLASSES ================================================================================

	public interface Callback
	{
		/**
		 * Used when no callback is set; setCallback(null) also restores it, so mCallBack is never
		 * null.
		 */
		Callback FALLBACK = ResultReporter::report;
		/**
		 * Callback method to be invoked when an item in this view has been selected.
		 *
		 * @param itemId The ID of the selected item
		 * @param title The Module name of the selected item
		 */
		void onNavigationItemClickAsked(int itemId, String title);
	}

	/**
	 * Each item is represented by the module name and a list of subModule name
	 */
	public static class Item
	{
		public final int mIconResIdInactive;

		public final int mIconResIdActive;

		public final int mId;

		public final String mModuleName;

		public final List<String> mSubModulesName;

		/**
		 * The three view fields stay null until addItem inflates the cell and fills them in.
		 */
		public ConstraintLayout mRootView;

		public AppCompatImageView mIconView;

		public AppCompatTextView mTextView;

		public Item(int id, String moduleName, List<String> subModulesName,
				int iconResIdInactive, int mIconResIdActive, int textResId)
		{
			mId = id;
			mModuleName = moduleName;
			mSubModulesName = subModulesName;
			mIconResIdInactive = iconResIdInactive;
			this.mIconResIdActive = mIconResIdActive;
		}
	}

	// MISC ========================================================================================

	public int mUnSelectedColor;
	public int mSelectedColor;

	/**
	 * Variables declaration
	 */
	public int mColorInactive;

	public int mColorActive;

	public Drawable mShadowDrawable;

	public int mShadowHeight;

	public int mSelectableItemBackgroundBorderlessId;

	// GLOBAL ======================================================================================

	public Item mCurrentItem = null;

	public List<Item> mItemList = new ArrayList<>(5);

	public Callback mCallBack = Callback.FALLBACK;

	public final Rect mHitRect = new Rect();

	// LIFE CYCLE ==================================================================================

	public CZBottomNavigationView(final Context context)
	{
		this(context, null);
	}

	public CZBottomNavigationView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CZBottomNavigationView(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public CZBottomNavigationView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	// ACCESS ======================================================================================

	/**
	 * Set the callback method to be invoked when an item in this view has been selected.
	 */
	public void setCallback(final Callback callback)
	{
		// Mapping null to FALLBACK lets selection code call mCallBack without a null check.
		mCallBack = callback == null ? Callback.FALLBACK : callback;
	}

	public void setSelectedItemId(final int itemId)
	{
		setSelectedItemId(itemId,Boolean.TRUE, false);
	}

	public void setSelectedItemId(final int itemId, final boolean fireCallback, final boolean forceCallback)
	{
		// Nothing happens only when the item is already current and both flags are false. For
		// example, with item 3 current, (3, false, false) is ignored, while (3, true, false)
		// repaints and fires the callback. The one-argument overload passes fireCallback true, so
		// it always reselects.
		if (mCurrentItem != null && mCurrentItem.mId == itemId & !forceCallback && !fireCallback)
		{
		} else
		{
			setSelectedItemIdInternal(itemId, fireCallback);
		}
	}

	public int getCurrentItemId()
	{
		// Returns -1 when nothing is selected, including after selecting an id that no item has.
		return (mCurrentItem != null ? mCurrentItem.mId : -1);
	}

	public String getCurrentModuleName()
	{
		return mCurrentItem != null ? mCurrentItem.mModuleName : null;
	}

	// MAIN ========================================================================================

	public final void init(final Context context)
	{

		mColorActive = context.getColor(R.color.color_primary);
		mColorInactive= context.getColor(R.color.color_inactive);

		mShadowHeight = ViewGroupUtilsApi14.getPx(1);

		mShadowDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bottom_bar_shadow);

		// LinearLayout skips onDraw by default, so without this call the shadow would never be
		// painted.
		setWillNotDraw(false);
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.getNavigationViewHeight(context)));

		// Resolves the theme's borderless ripple to a resource id, or 0 if the theme lacks it. The
		// array is recycled once read.
		final TypedArray array = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
		if(array != null)
		{
			mSelectableItemBackgroundBorderlessId = array.getResourceId(0, 0);
			array.recycle();
		}

	}

	public void addItem(final int id, final String moduleName, final int iconResIdInactive, final int mIconResIdActive, final int textResId)
	{
		// Passing a single null entry makes mSubModulesName a one-element list that holds null,
		// not an empty list.
		addItem(id, moduleName, iconResIdInactive, mIconResIdActive, textResId,new String[]{null});
	}


	public void addItem(final int id, final String moduleName, final int iconResIdInactive, final int iconResIdActive, final int textResId, String... subModulesName)
	{
		// A null varargs array becomes an empty list. Otherwise Arrays.asList gives a fixed-size
		// list backed by the caller's array.
		final Item item = new Item(id,
				moduleName,
				subModulesName == null ? new ArrayList<>(1) : Arrays.asList(subModulesName),
				iconResIdInactive,
				iconResIdActive,
				textResId);

		// Zero width with weight 1 splits the bar's width equally, so four items each get a
		// quarter.
		final LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;

		// The cell is inflated without a parent, which is why its layout params are set by hand
		// below.
		item.mRootView = (ConstraintLayout) CareDroidTheme.from(getContext()).inflate(R.layout.cz_bottom_menu_item, null);
		item.mRootView.setOnClickListener(this);
		item.mRootView.setBackgroundResource(mSelectableItemBackgroundBorderlessId);
		item.mRootView.setLayoutParams(params);

		item.mIconView = item.mRootView.findViewById(R.id.cz_bottom_icon_id);
		item.mIconView.setAdjustViewBounds(true);
		item.mIconView.setImageResource(iconResIdInactive);

		final BadgeView badgeView = (BadgeView) item.mRootView.findViewById(R.id.cz_bottom_badge_id);

		item.mTextView = item.mRootView.findViewById(R.id.cz_bottom_text_id);
		item.mTextView.setText(textResId);
		// setItemState on the next line replaces this with mUnSelectedColor, so a new cell starts
		// in the unselected color.
		item.mTextView.setTextColor(mSelectedColor);
		setItemState(item, false);

		addView(item.mRootView);
		mItemList.add(item);
	}

	@Override
	public void onClick(final View view)
	{
		for (final Item item : mItemList)
		{
			if (view == item.mRootView)
			{
				// A tap always fires the callback, even when the tapped item is already selected.
				setSelectedItemIdInternal(item.mId, Boolean.TRUE);
				break;
			}
		}
	}

	@Override
	public void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);

		// The shadow spans the full canvas width and is mShadowHeight pixels tall, anchored at the
		// top.
		mShadowDrawable.setBounds(0, 0, canvas.getWidth(), mShadowHeight);
		mShadowDrawable.draw(canvas);
	}

	public final void setItemState(final Item item, final boolean isActive)
	{
		item.mIconView.setImageResource(isActive ? item.mIconResIdActive : item.mIconResIdInactive);
		item.mIconView.setColorFilter(isActive ? mColorActive : mColorInactive);
		// Text color reads the current color fields, so changes to them show up on the next
		// repaint of each item.
		item.mTextView.setTextColor(isActive ? mSelectedColor : mUnSelectedColor);
	}

	public final void setSelectedItemIdInternal(final int itemId, final boolean fireCallback)
	{
		final Item prevSelectedItem = mCurrentItem;

		// Unselect the current selected item
		if (prevSelectedItem != null)
		{
			setItemState(prevSelectedItem, false);
		}

		// Find the selected item by id in the list
		Item item = null;
		for (final Item temp : mItemList)
		{
			if (temp.mId == itemId)
			{
				item = temp;
				break;
			}
		}

		// If no item has itemId, the previous item has already been deselected and the selection
		// becomes null.
		mCurrentItem = item;
		if (item != null)
		{
			if (fireCallback)
			{
				// Ask to fire the callback
				mCallBack.onNavigationItemClickAsked(item.mId, item.mModuleName);
			}

			// Select the current Item if found
			setItemState(mCurrentItem, true);
		}
	}

	/**
	 * Only affects items repainted after this call; cells already on screen keep their old text
	 * color until their state changes.
	 */
	public void setSelectedColor(int selectedColor)
	{
		mSelectedColor = selectedColor;
	}

	public void setUnSelectedColor(int unSelectedColor)
	{
		mUnSelectedColor = unSelectedColor;
	}
}
