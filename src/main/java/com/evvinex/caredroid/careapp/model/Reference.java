/*
 * Names a local database row together with whether that row is about to be inserted or updated,
 * and is parceled as a long followed by a byte. create marks a new parent row, so getOperationType
 * gives INSERT; createForUpdate gives UPDATE.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Reference implements Parcelable {

    public enum OperationType {
        INSERT, UPDATE, DELETE
    }

    public static Reference create(long parentLocalId) {
        return new Reference(parentLocalId, true);
    }
    
    public static Reference createForUpdate(long personLocalId) {
        return new Reference(personLocalId, false);
    }

    public long getLocalId() {
        return mLocalId;
    }
    
    /**
     * Maps the new flag to INSERT or UPDATE; DELETE is never returned here.
     */
    public OperationType getOperationType() {
        OperationType operationType = OperationType.UPDATE;
        if (mIsNew) {
            operationType = OperationType.INSERT;
        }
        return operationType;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public Reference(long localId, boolean isInsert) {
        mLocalId = localId;
        mIsNew = isInsert;
    }

    /**
     * Reads the local id and then the flag, the same order writeToParcel uses; any nonzero byte
     * counts as new.
     */
    public Reference(Parcel in) {
        mLocalId = in.readLong();
        mIsNew = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mLocalId);
        dest.writeByte((byte) (mIsNew ? 1 : 0));
    }

    public static final Parcelable.Creator<Reference> CREATOR = new Parcelable.Creator<Reference>() {

        @Override
        public Reference createFromParcel(Parcel in) {
            return new Reference(in);
        }

        @Override
        public Reference[] newArray(int size) {
            return new Reference[size];
        }
    };

    public final long mLocalId;

    public final boolean mIsNew;

}
