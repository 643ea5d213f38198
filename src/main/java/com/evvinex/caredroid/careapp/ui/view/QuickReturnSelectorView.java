/*
 * A header bar that shows the chosen entry's title next to a caret and opens a ListPopupWindow
 * listing string items, with the selected entry checked. Tapping the root shows the popup and
 * rotates the caret. Picking an entry dismisses the popup, updates the label and reports the new
 * position to mCallback. Dismissal rotates the caret back, and the tap handler is only reattached
 * when that rotation ends, so taps on the bar are ignored while the popup is up. The selected
 * position survives instance-state save and restore through State.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.utils.ViewIdGenerator;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class QuickReturnSelectorView extends QuickReturnView
        implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    // Delegate
    public static interface Callback {

        public void onQuickReturnSelectorItemAsked(int id);

        public void onQuickReturnSelectorSelectionChanged(int position);
    }

    /**
     * No-op receiver, used so mCallback is never null.
     */
    public static class Fallback implements Callback {

        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onQuickReturnSelectorItemAsked(int id) {
            // Empty
        }

        @Override
        public void onQuickReturnSelectorSelectionChanged(int position) {
            // Empty
        }
    }

    /**
     * Id compared in onClick; a clicked view with this id must carry a CustomItem as its tag.
     */
    public static final int CUSTOM_SELECTOR_ITEM_VIEW_ID = ViewIdGenerator.INSTANCE.getViewId("QuickReturnSelectorView");

    /**
     * Both rotations turn about the caret's centre over the medium animation time; fillAfter keeps
     * the final angle after they end.
     */
    public final RotateAnimation         mSelectorCarretAnimationIn;
    public final RotateAnimation         mSelectorCarretAnimationOut;
    /**
     * Index into mItems of the entry shown in the label and checked in the popup.
     */
    public        int                    mCurrentItemSelectedPosition = 0;

    public final  View                   mSelectorRoot;
    public        TextView               mSelector;
    public        ImageView              mSelectorCarret;

    public        int                    mViewWidth;
    public        int                    mViewHeight;

    public ListPopupWindow               mPopupWindow;
    public        ItemAdapter            mAdapter;

    /**
     * The adapter holds this same list once setItems has run.
     */
    public        List<Item>             mItems = new ArrayList<Item>(5);

    // Delegate
    public Callback mCallback = Fallback.INSTANCE;

    public QuickReturnSelectorView(Activity activity) {
        super(activity, 0);

        new HashSet<CustomItem>(5);

        final int animationTime = ViewUtils.getMediumAnimTime(activity);
        mSelectorCarretAnimationIn = new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mSelectorCarretAnimationIn.setFillAfter(true);
        mSelectorCarretAnimationIn.setDuration(animationTime);
        mSelectorCarretAnimationOut = new RotateAnimation(360, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mSelectorCarretAnimationOut.setFillAfter(true);
        mSelectorCarretAnimationOut.setDuration(animationTime);
        mSelectorCarretAnimationIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Ignored
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reattaches the tap handler that onClick removed when the popup opened.
                mSelectorRoot.setOnClickListener(QuickReturnSelectorView.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Ignored
            }
        });

        // Until setItems runs, the adapter has no list and reports a count of 0.
        mAdapter = new ItemAdapter(getContext());

        // These lookups work because the base constructor has already inflated getLayoutId() into
        // this view.
        mSelector = (TextView) findViewById(R.id.view_quick_return_selector_label);
        mSelectorCarret = (ImageView) findViewById(R.id.view_quick_return_selector_carret);
        LinearLayout selectorCustomContent = (LinearLayout) findViewById(R.id.view_quick_return_selector_custom_anchor);

        mPopupWindow = new ListPopupWindow(activity);
        // Anchored to the bottom separator, so the popup opens just below the bar.
        mPopupWindow.setAnchorView(findViewById(R.id.view_quick_return_bottom_separator));
        mPopupWindow.setAnimationStyle(R.style.QuickReturnSelectorAnimation);
        mPopupWindow.setOnItemClickListener(this);
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setAdapter(mAdapter);

        mSelectorRoot = findViewById(R.id.view_quick_return_selector_root);
        mSelectorRoot.setOnClickListener(this);

        // Match the popup width to this view once it is measured
        final ViewTreeObserver observer = getViewTreeObserver();
        // Runs before every draw and returns true so drawing goes ahead. The width is copied only
        // once both sides are positive; a 0×0 view before layout is skipped.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mViewWidth = QuickReturnSelectorView.this.getWidth();
                mViewHeight = QuickReturnSelectorView.this.getHeight();

                if (mViewWidth > 0 && mViewHeight > 0) {
                    mPopupWindow.setWidth(mViewWidth);
                }

                return true;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_quick_return_selector;
    }

    @Override
    public void onClick(View v) {
        // Custom item views are checked before the root.
        if (v.getId() == CUSTOM_SELECTOR_ITEM_VIEW_ID) {
            CustomItem item = (CustomItem) v.getTag();
            mCallback.onQuickReturnSelectorItemAsked(item.mItemId);
        } else if (v.getId() == R.id.view_quick_return_selector_root) {
            // Detached so a second tap cannot reopen the popup; mSelectorCarretAnimationIn
            // restores it after dismissal.
            mSelectorRoot.setOnClickListener(null);
            boolean isPopupShowing = mPopupWindow != null && mPopupWindow.isShowing();
            if (!isPopupShowing) {
                // Scrolls the list to the current entry.
                mPopupWindow.setSelection(mCurrentItemSelectedPosition);
                mPopupWindow.setOnDismissListener(this);
                mPopupWindow.show();
                // Called after show(), because ListPopupWindow only has a list view while it is
                // showing.
                mPopupWindow.getListView().setDivider(null);
                mPopupWindow.getListView().setDividerHeight(0);
                mSelectorCarret.startAnimation(mSelectorCarretAnimationOut);
            }
        }
    }

    @Override
    public void onDismiss() {
        // Runs for any dismissal, whether from an item pick or an outside tap.
        mSelectorCarret.startAnimation(mSelectorCarretAnimationIn);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setSelection(position);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States of another type go straight to the superclass.
        if (!(state instanceof State)) {
            super.onRestoreInstanceState(state);
            return;
        }

        State ss = (State) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The change is forced, so the label is rewritten even when the position is unchanged.
        // mItems must already contain that position.
        setCurrentSelectedItemPosition(ss.mCurrentItemSelectedPosition, true);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        State result = new State(superState);
        result.mCurrentItemSelectedPosition = mCurrentItemSelectedPosition;
        return result;
    }

    public void setCallback(Callback callback) {
        // Passing null restores the no-op receiver.
        mCallback = callback == null ? Fallback.INSTANCE : callback;
    }

    public void setCurrentSelectedItemPosition(int position) {
        setCurrentSelectedItemPosition(position, false);
    }

    /**
     * Does nothing when the position is unchanged and force is false. Otherwise it redraws the
     * check marks and copies the title to the label. The position must satisfy 0 ≤ position <
     * mItems.size(), or mItems.get throws.
     */
    public final void setCurrentSelectedItemPosition(int position, boolean force) {
        if (mCurrentItemSelectedPosition != position || force) {
            mCurrentItemSelectedPosition = position;
            mAdapter.notifyDataSetChanged();
            mSelector.setText(mItems.get(mCurrentItemSelectedPosition).mTitle);
        }
    }

    public int getCurrentSelectedItemPosition() {
        return mCurrentItemSelectedPosition;
    }

    public void setItems(int resId) {
        // Reads a string-array resource.
        final String[] items = getResources().getStringArray(resId);
        setItems(items);
    }

    public void setItems(String[] items) {
        setItems(items, 0);
    }

    /**
     * A null or empty array leaves the current items and selection as they are. For example,
     * {"Day","Week","Month"} with selection 2 rebuilds the list and shows "Month", forced even if
     * 2 was already selected.
     */
    public void setItems(String[] items, int selection) {
        if (items != null && items.length > 0) {
            mItems.clear();
            final int size = items.length;
            Item item;
            for (int i = 0; i < size; i++) {
                item = new Item(items[i]);
                mItems.add(item);
            }
            mAdapter.mItems = mItems;
            mAdapter.notifyDataSetChanged();
            setCurrentSelectedItemPosition(selection, true);
        }
    }

    public void setSelection(int position) {
        // Dismissing first triggers onDismiss and the caret animation. The callback then fires
        // even if the same entry was picked again.
        mPopupWindow.dismiss();
        setCurrentSelectedItemPosition(position);
        mCallback.onQuickReturnSelectorSelectionChanged(getCurrentSelectedItemPosition());
    }

    /**
     * Parcels the selected position after the superclass state.
     */
    public static class State extends View.BaseSavedState {

        public int mCurrentItemSelectedPosition = 0;

        public State(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mCurrentItemSelectedPosition);
        }

        public static final Creator<State> CREATOR = new Creator<State>() {

            @Override
            public State createFromParcel(Parcel source) {
                return new State(source);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };

        private State(Parcel in) {
            super(in);
            // Must read in the same order that writeToParcel wrote.
            mCurrentItemSelectedPosition = in.readInt();
        }
    }

    public static class Item {

        public String mTitle;

        public Item(String title) {
            mTitle = title;
        }
    }

    public static class CustomItem {

        public int mItemId;
    };

    /**
     * Inner, not static, so getView can read the selected position to set the check marks.
     */
    public class ItemAdapter extends BaseAdapter {

        public final LayoutInflater mInflater;
        public List<Item>           mItems;

        public ItemAdapter(Context context) {
            mInflater = CareDroidTheme.from(context);
        }

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused as is. The cast below requires the row layout's root to
                // be a CheckedTextView.
                convertView = mInflater.inflate(R.layout.list_item_quick_return_selector, parent, false);
            }

            final Item item = mItems.get(position);
            CheckedTextView checkedTextView = (CheckedTextView) convertView;
            checkedTextView.setText(item.mTitle);
            // Only the row at mCurrentItemSelectedPosition is checked.
            checkedTextView.setChecked(getCurrentSelectedItemPosition() == position);
            return convertView;
        }
    }
}
