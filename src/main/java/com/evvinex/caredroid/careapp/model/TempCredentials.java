/*
 * Holds four strings: an access key id, a secret access key, a session token and a bucket name.
 * They are filled from JSON through the snake_case keys in @SerializedName or built through
 * create. The object can pass between Android components as a Parcel, and the writer and the
 * Parcel constructor handle the four fields in the same order. This class has no database mapping.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

public final class TempCredentials extends BaseModel implements Parcelable {

    @SerializedName("access_key_id")
    public String mAccessKeyId;

    @SerializedName("secret_access_key")
    public String mSecretAccessKey;

    @SerializedName("session_token")
    public String mSessionToken;

    @SerializedName("bucket_name")
    public String mBucketName;


    /**
     * Keeps all four values as given, including nulls, and Parcel's writeString and readString
     * carry nulls through unchanged.
     */
    public TempCredentials(final String accessKeyId, final String secretAccessKey, final String sessionToken, final String bucketName) {
        super();
        mAccessKeyId = accessKeyId;
        mSecretAccessKey = secretAccessKey;
        mSessionToken = sessionToken;
        mBucketName = bucketName;
    }

    /**
     * Factory that forwards to the four-argument constructor.
     */
    public static TempCredentials create(final String accessKeyId, final String secretAccessKey, final String sessionToken, final String bucketName) {
        return new TempCredentials(accessKeyId, secretAccessKey, sessionToken, bucketName);
    }

    public String getAccessKeyId() {
        return mAccessKeyId;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public String getSecretAccessKey() {
        return mSecretAccessKey;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    public void setAccessKeyId(final String accessKeyId) {
        this.mAccessKeyId = accessKeyId;
    }

    public void setBucketName(final String bucketName) {
        this.mBucketName = bucketName;
    }

    public void setSecretAccessKey(final String secretAccessKey) {
        this.mSecretAccessKey = secretAccessKey;
    }

    public void setSessionToken(final String sessionToken) {
        this.mSessionToken = sessionToken;
    }

    @Override
    public String toString() {
        // For values a, b, c and d this builds TempCredentials{mAccessKeyId='a',
        // mSecretAccessKey='b', mSessionToken='c', mBucketName='d'}. A null field prints as null
        // inside its quotes, because StringBuilder appends a null String as "null".
        final StringBuilder buffer = new StringBuilder("TempCredentials{mAccessKeyId='");
        buffer.append(mAccessKeyId).append('\'').append(", mSecretAccessKey='");
        buffer.append(mSecretAccessKey).append('\'').append(", mSessionToken='");
        buffer.append(mSessionToken).append('\'').append(", mBucketName='");
        return buffer.append(mBucketName).append('\'').append('}').toString();
    }

    ////////////////////////////////////////////////////////////////
    /// PARCELABLE
    ////////////////////////////////////////////////////////////////

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // The order must match the Parcel constructor: access key id, secret access key, session
        // token, bucket name. Nothing is written for BaseModel, which matches the constructor
        // calling only the no-arg super().
        out.writeString(this.mAccessKeyId);
        out.writeString(this.mSecretAccessKey);
        out.writeString(this.mSessionToken);
        out.writeString(this.mBucketName);
    }

    /**
     * Reads the four strings back in the order writeToParcel wrote them.
     */
    public TempCredentials(final Parcel parcel) {
        super();
        mAccessKeyId = parcel.readString();
        mSecretAccessKey = parcel.readString();
        mSessionToken = parcel.readString();
        mBucketName = parcel.readString();
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    ////////////////////////////////////////////////////////////////
    /// STATIC FIELDS
    ////////////////////////////////////////////////////////////////

    public static final Parcelable.Creator<TempCredentials> CREATOR = new Creator<TempCredentials>() {
        // Android uses this CREATOR to rebuild the object from a parcel through the Parcel
        // constructor.
        @Override
        public TempCredentials createFromParcel(final Parcel source) {
            return new TempCredentials(source);
        }

        @Override
        public TempCredentials[] newArray(final int size) {
            return new TempCredentials[size];
        }
    };
}
