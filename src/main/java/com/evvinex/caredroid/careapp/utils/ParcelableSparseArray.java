/*
 * Writes the size, then each key followed by its value, and the parcel constructor reads them back
 * in that same order.
 */
package com.evvinex.caredroid.careapp.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * A {@link SparseArray} that can be saved in a bundle; its values are written with
 * {@link Parcel#writeValue}.
 */
public class ParcelableSparseArray<E> extends SparseArray<E> implements Parcelable {

    public ParcelableSparseArray() {
        super();
    }

    @SuppressWarnings("unchecked")
    protected ParcelableSparseArray(Parcel in) {
        super();
        final int size = in.readInt();
        for (int i = 0; i < size; i++) {
            final int key = in.readInt();
            // Values are read with this class's class loader, so custom Parcelable values must be
            // loadable through it; the cast to E is unchecked.
            put(key, (E) in.readValue(ParcelableSparseArray.class.getClassLoader()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // keyAt and valueAt walk the entries in ascending key order, so the array rebuilt with put
        // keeps the same order.
        final int size = size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            dest.writeInt(keyAt(i));
            dest.writeValue(valueAt(i));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelableSparseArray> CREATOR = new Creator<ParcelableSparseArray>() {
        @Override
        public ParcelableSparseArray createFromParcel(Parcel in) {
            return new ParcelableSparseArray(in);
        }

        @Override
        public ParcelableSparseArray[] newArray(int size) {
            return new ParcelableSparseArray[size];
        }
    };
}
