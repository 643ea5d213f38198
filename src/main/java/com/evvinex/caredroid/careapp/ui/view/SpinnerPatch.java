/*
 * Extends the AppCompat spinner so that selections made by setup or by restoring state can be kept
 * from the app's selection listener, and so an item can be selected by value. The spinner
 * registers itself as the framework's OnItemSelectedListener and keeps any listener set from
 * outside in mListener; a Boolean view tag works as a disabled flag. After init, and after state
 * is restored, the first selection event while the flag is set only clears the flag, and later
 * events are forwarded. An optional list of strings that parallels the adapter items lets the
 * selection be read and set through those strings.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.customview.view.AbsSavedState;
import androidx.transition.ViewGroupUtilsApi14;

import java.lang.reflect.Field;
import java.util.List;

public class SpinnerPatch extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {

    /**
     * Tested for each position by setSelection(MatchCallback).
     */
    public interface MatchCallback {
        boolean match(int position);
    }

    public static final String TAG = SpinnerPatch.class.getSimpleName();

    /**
     * Cached adapter, filled by setAdapter or lazily from getAdapter.
     */
    public SpinnerAdapter mSpinnerPatchAdapter;
    /**
     * The outside listener; the framework's listener slot always holds this spinner instead.
     */
    public OnItemSelectedListener mListener;
    /**
     * Strings that parallel adapter positions: index i describes adapter item i.
     */
    public List<String> mDataItems;
    /**
     * Set only by restored state; while the tag flag is set, it makes the next selection event be
     * swallowed.
     */
    public boolean mForceNotify = false;
    /**
     * True from init until the first selection event.
     */
    public boolean mInitPending = false;

    public SpinnerPatch(Context context) {
        super(context);
        mDataItems = null;
        init(null, 0);
    }

    public SpinnerPatch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDataItems = null;
        init(attrs, 0);
    }

    public SpinnerPatch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDataItems = null;
        init(attrs, defStyle);
    }

    @Override
    public Object getSelectedItem() {
        if (mSpinnerPatchAdapter == null) {
            mSpinnerPatchAdapter = getAdapter();
        }
        // No selection (-1) is clamped to 0, so the first item is returned.
        return mSpinnerPatchAdapter.getItem(Math.max(getSelectedItemPosition(), 0));
    }

    public Object getSelectedDataItem() {
        return getSelectedDataItemString();
    }

    /**
     * Puts this spinner in the framework listener slot, marks the outside listener as disabled and
     * flags the first selection as pending.
     */
    public void init(AttributeSet attrs, int defStyle) {
        setOnItemSelectedListener(this);
        setDisableOnItemClickListener(true);
        mInitPending = true;
    }

    public boolean isDataItemsValid(int mPos) {
        // True only when a data string exists at mPos; for example, with three strings, position 2
        // passes and position 3 fails.
        return mDataItems != null && mDataItems.size() != 0 && mDataItems.size() > mPos;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // While the listener is still disabled, the first selection after init or restore
        // re-enables it instead of being forwarded to the external listener.
        if ((getTag() == null || ((Boolean) getTag()).booleanValue()) && (mForceNotify || mInitPending)) {
            setDisableOnItemClickListener(false);
        } else if (mListener != null && mListener != this) {
            mListener.onItemSelected(parent, view, position, id);
        }
        // Both one-shot flags are cleared after every selection event, whether it was swallowed or
        // forwarded.
        if (mInitPending) {
            mInitPending = false;
        }
        if (mForceNotify) {
            mForceNotify = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (mListener != null && mListener != this) {
            mListener.onNothingSelected(parent);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that this class did not save goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState mDyingState = (SavedState) state;
        // The superclass must get back its own part of the saved state.
        super.onRestoreInstanceState(mDyingState.getSuperState());
        mForceNotify = mDyingState.mForceNotify;
        mInitPending = mDyingState.mInitPending;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable mSuperState = super.onSaveInstanceState();
        SavedState mDyingState = new SavedState(mSuperState);
        // Always saved as true, so a view restored from this state swallows the selection that the
        // restore produces, provided its tag flag is still set.
        mDyingState.mForceNotify = true;
        mDyingState.mInitPending = mInitPending;
        return mDyingState;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        // Cached so that getSelectedItem and setSelection(Object) don't need to query the adapter
        // again.
        mSpinnerPatchAdapter = adapter;
    }

    public void setDataItems(List dataItems) {
        mDataItems = dataItems;
    }

    public void setDisableOnItemClickListener(boolean isDisabled) {
        // Stored as a Boolean in the view tag, which onItemSelected casts, so the tag must stay a
        // Boolean or null.
        setTag(isDisabled);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // Only this spinner reaches the framework; any other listener, including null, is kept in
        // mListener.
        if (listener == this) {
            super.setOnItemSelectedListener(listener);
        } else {
            mListener = listener;
        }
    }

    @Override
    public void setSelection(int position) {
        // Resets AdapterView's remembered previous position to -1 first, so this selection is seen
        // as a change and reported to onItemSelected.
        ignoreOldSelection();
        super.setSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        ignoreOldSelection();
        super.setSelection(position, animate);
    }

    /**
     * Picks the first adapter item that equals value. If value is one of the data strings, the
     * adapter item at that string's index also counts as a match. Example: data ["A","B"] and
     * adapter ["Alpha","Beta"] with value "B" give key 1 and "Beta", so position 1 is selected.
     * When nothing matches, position 0 is used.
     */
    public void setSelection(Object value) {
        if (mSpinnerPatchAdapter == null) {
            mSpinnerPatchAdapter = getAdapter();
        }
        int mCount = mSpinnerPatchAdapter.getCount();
        int mPos = 0;
        for (int i = 0; i < mCount; i++) {
            Object mItem = mSpinnerPatchAdapter.getItem(i);
            if (value == null && mItem == null || mItem.equals(value)) {
                mPos = i;
                break;
            }
            Object mDataValue = null;
            int mKey = -1;
            if (isDataItemsValid(0) && (mKey = mDataItems.indexOf(value)) != -1) {
                mDataValue = getAdapter().getItem(mKey);
            }
            if (mItem.equals(mDataValue)) {
                mPos = i;
                break;
            }
        }
        setSelection(mPos);
    }

    /**
     * Example: no selection gives ""; data ["A","B"] at position 1 gives "B"; with no data string
     * at the position, the adapter item is cast to String.
     */
    public String getSelectedDataItemString() {
        int mPos = getSelectedItemPosition();
        if (mPos < 0) {
            return "";
        } else {
            if (isDataItemsValid(mPos)) {
                return mDataItems.get(mPos);
            }
        }
        return (String) getSelectedItem();
    }

    /**
     * Selects the first matching position that is not already selected. A match at the current
     * position is passed over, and nothing changes when no position matches.
     */
    public void setSelection(MatchCallback callback) {
        for (int i = 0; i < getCount(); i++) {
            if (callback.match(i) && getSelectedItemPosition() != i) {
                setSelection(i);
                break;
            }
        }
    }

    /**
     * Uses reflection on AdapterView's private field. If that fails, the error is logged and the
     * selection goes ahead without the reset.
     */
    public final void ignoreOldSelection() {
        try {
            Field mField = AdapterView.class.getDeclaredField("mOldSelectedPosition");
            mField.setAccessible(true);
            mField.setInt(this, -1);
        } catch (Exception e) {
            Log.w(TAG, "Cannot find mOldSelectedPosition field", e);
        }
    }

    /**
     * Carries the two flags along with the superclass state.
     */
    public static class SavedState extends AbsSavedState {

        public boolean mForceNotify;
        public boolean mInitPending;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            // The read order must match writeToParcel: after the super state come forceNotify and
            // then initPending, each as an int.
            int mFlag = in.readInt();
            mForceNotify = ViewGroupUtilsApi14.toBool(mFlag);
            int mPendingFlag = in.readInt();
            mInitPending = ViewGroupUtilsApi14.toBool(mPendingFlag);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(Boolean.valueOf(mForceNotify).booleanValue() ? 1 : 0);
            out.writeInt(Boolean.valueOf(mInitPending).booleanValue() ? 1 : 0);
        }

        /**
         * The plain createFromParcel passes a null class loader.
         */
        public static final Creator<SpinnerPatch.SavedState> CREATOR = new ClassLoaderCreator() {
            @Override
            public SpinnerPatch.SavedState[] newArray(int size) {
                return new SpinnerPatch.SavedState[size];
            }

            @Override
            public SpinnerPatch.SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SpinnerPatch.SavedState(in, loader);
            }

            @Override
            public SpinnerPatch.SavedState createFromParcel(Parcel in) {
                return new SpinnerPatch.SavedState(in, null);
            }
        };
    }
}
