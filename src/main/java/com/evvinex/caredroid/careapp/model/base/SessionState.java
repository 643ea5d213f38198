/*
 * Records app-wide status flags: whether a database upgrade failed, whether the session is
 * invalid, the last HTTP error, and the last version code seen. Two forms are supported. serialize
 * and deserialize convert to and from JSON with the cache Gson factory. writeToParcel and the
 * Parcel constructor carry the fields in a fixed order, writing the booleans as single bytes.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.internal.Primitives;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

/**
 * Contains the informations that are persisted between sessions.
 */
public class SessionState extends BaseModel implements Parcelable {

    private static final String IS_FATAL_DATABASE_FAILURE = "is_fatal_failure";
    private static final String IS_INVALID = "is_invalid";
    private static final String LAST_HTTP_ERROR = "last_http_error";
    private static final String LAST_VERSION_CODE = "last_version_code";

    /**
     * The JSON key is "is_fatal_failure". The value is set by setDatabaseReconciliationRequired
     * and read by isDatabaseUpgradeFailure.
     */
    @SerializedName(IS_FATAL_DATABASE_FAILURE)
    public        boolean mDatabaseUpgradeFailed = false;

    @SerializedName(IS_INVALID)
    public   boolean mIsInvalid = false;

    /**
     * Starts at -1 before any HTTP error is recorded.
     */
    @SerializedName(LAST_HTTP_ERROR)
    public int mLastHttpError = -1;

    /**
     * Starts at 1 on a fresh state.
     */
    @SerializedName(LAST_VERSION_CODE)
    public int mLastVersionCode = 1;

    public SessionState() {}

    public static SessionState create() {
        return new SessionState();
    }

    /**
     * Parses with the cache factory, the same one serialize uses. The wrap-and-cast is a checked
     * cast to SessionState.
     */
    public static SessionState deserialize(String inString) {
        Object deserialized = GsonFactory.getCacheFactory().fromJson(inString, (Type) SessionState.class);
        return Primitives.wrap(SessionState.class).cast(deserialized);
    }

    public int getLastHttpError() { return mLastHttpError; }

    public int getLastVersionCode() {
        return mLastVersionCode;
    }

    public boolean isDatabaseUpgradeFailure() {
        return mDatabaseUpgradeFailed;
    }

    public boolean isInvalid() { return mIsInvalid; }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, SessionState.class);
    }

    /**
     * Despite the method name, this writes the same flag that isDatabaseUpgradeFailure returns.
     */
    public void setDatabaseReconciliationRequired(boolean inIsFatalDatabaseUpgradeFailure) {
        mDatabaseUpgradeFailed = inIsFatalDatabaseUpgradeFailure;
    }

    public void setIsInvalid(boolean inIsInvalid) { mIsInvalid = inIsInvalid; }

    public void setLastHttpError(int inLastHttpError) {
        this.mLastHttpError = inLastHttpError;
    }

    public void setLastVersionCode(int inLastVersionCode) {
        mLastVersionCode = inLastVersionCode;
    }

    /**
     * Leaves the database-failure flag out of the text.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("SessionState [");
        b.append("mIsInvalid=").append(mIsInvalid);
        b.append(", mLastHttpError=").append(mLastHttpError);
        b.append(", mLastVersionCode=").append(mLastVersionCode).append("]\n");
        return b.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes mIsInvalid, then mDatabaseUpgradeFailed as bytes 1 or 0, then the two ints. The
     * Parcel constructor relies on this order.
     */
    @Override
    public void writeToParcel(Parcel inParcel, int flags) {
        inParcel.writeByte((byte) (mIsInvalid ? 1 : 0));
        inParcel.writeByte((byte) (mDatabaseUpgradeFailed ? 1 : 0));
        inParcel.writeInt(mLastHttpError);
        inParcel.writeInt(mLastVersionCode);
    }

    public static final Creator<SessionState> CREATOR = new Creator<SessionState>() {
        @Override
        public SessionState createFromParcel(Parcel inParcel) {
            return new SessionState(inParcel);
        }

        @Override
        public SessionState[] newArray(int size) {
            return new SessionState[size];
        }
    };

    /**
     * Any non-zero byte reads back as true, and the fields are read in the order written.
     */
    public SessionState(Parcel inParcel) {
        mIsInvalid = inParcel.readByte() != 0;
        mDatabaseUpgradeFailed = inParcel.readByte() != 0;
        mLastHttpError = inParcel.readInt();
        mLastVersionCode = inParcel.readInt();
    }

}
