/*
 * Holds the outcome of a REST call: HTTP code, internal and server error codes, an error-alert
 * JSON string, an error list and an error map. It moves between components in three forms. Gson
 * JSON comes from the cache factory through serialize and deserialize. An Android Parcel uses
 * writeToParcel and the Parcel constructor, which must read fields in the same order. ORMLite's
 * nested Persister stores the whole object as one JSON text column. The error list and map are
 * created lazily, so readers should use getErrors and getErrorsMap instead of the raw fields.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.ErrorAlert;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.internal.Primitives;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestStatus extends BaseModel implements Parcelable {

    public static final int                          STATUS_SERVER_ERROR             = 1;
    public static final int                          STATUS_ERROR_ALERT              = 3;
    public static final int                          STATUS_FAILED_TO_UPLOAD_PICTURE = 10;
    public static final int                          STATUS_NO_ERROR                 = 0;

    public static final String                       ERROR_CODE                      = "error_code";
    public static final String                       ERROR_ALERT                     = "error_alert";
    public static final int                          ERROR_CODE_UNAVAILABLE          = 0;
    public static final String                       ERRORS                          = "errors";
    public static final String                       ERRORS_MAP                      = "errors_map";

    public static final String                       HTTP_CODE                       = "http_code";

    public static final String                       INTERNAL_ERROR_CODE             = "internal_error_code";
    /**
     * Rebuilds instances through the Parcel constructor, so it depends on the field order written
     * by writeToParcel.
     */
    public static final Creator<RestStatus>          CREATOR                         = new Creator<RestStatus>() {
                                                                                         @Override
                                                                                         public RestStatus createFromParcel(Parcel inParcel) {
                                                                                             return new RestStatus(inParcel);
                                                                                         }

                                                                                         @Override
                                                                                         public RestStatus[] newArray(int size) {
                                                                                             return new RestStatus[size];
                                                                                         }
                                                                                     };
    @SerializedName(HTTP_CODE)
    public int                                       mHttpCode;

    @SerializedName(INTERNAL_ERROR_CODE)
    public int                                       mInternalErrorCode;

    @SerializedName(ERROR_CODE)
    public int                                       mErrorCode;

    @SerializedName(ERROR_ALERT)
    public String                                    mErrorAlert;

    @SerializedName(ERRORS)
    public List<String>                              mErrors;

    /**
     * Created eagerly, but it can still be null after Gson or Parcel reading leaves it null, so
     * access goes through ensureErrors.
     */
    @SerializedName(ERRORS_MAP)
    public Map<String, String>                       mErrorsMap                      = new HashMap<>();

    public String                                    mOriginalErrorString;

    /**
     * Uses -1 as the HTTP code when none is supplied, and sets the internal error code to 0.
     */
    public RestStatus() { this(-1); }

    public RestStatus(int inHttpCode) {
        mHttpCode = inHttpCode;
        mInternalErrorCode = 0;
    }

    public static RestStatus create() {
        return new RestStatus();
    }

    public static RestStatus deserialize(String inString) {
        // Parses with the cache Gson instance, the same one used by serialize, so the two
        // round-trip. For a non-primitive class, Primitives.wrap returns the class itself, so the
        // cast only checks the type.
        Object deserialized = GsonFactory.getCacheFactory().fromJson(inString, (Type) RestStatus.class);
        return Primitives.wrap(RestStatus.class).cast(deserialized);
    }

    /**
     * Lazily replaces a null list or map, so the add and get methods can rely on both being
     * non-null afterwards.
     */
    private void ensureErrors() {
        if (mErrors == null) {
            mErrors = new ArrayList<>();
        }
        if (mErrorsMap == null) {
            mErrorsMap = new HashMap<>();
        }
    }

    /**
     * A null array is ignored entirely, but null elements inside a non-null array are appended
     * as-is.
     */
    public void addErrors(String... inErrors) {
        if (inErrors != null) {
            ensureErrors();
            mErrors.addAll(Arrays.asList(inErrors));
        }
    }

    public void addErrors(Collection<String> inErrors) {
        if (inErrors != null) {
            ensureErrors();
            mErrors.addAll(inErrors);
        }
    }

    /**
     * mErrorAlert holds raw JSON text, and it is parsed on every call with the models deserializer
     * rather than the cache factory.
     */
    public ErrorAlert getErrorAlert() {
        return GsonFactory.getModelsFactoryDeserializer().fromJson(mErrorAlert, ErrorAlert.class);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns the live list rather than a copy, so callers that add to it change this status.
     */
    public List<String> getErrors() {
        ensureErrors();
        return mErrors;
    }

    /**
     * Joins the non-empty errors with newlines. For example, ["a", "", "b"] gives "a\nb", while a
     * null or all-empty list gives "".
     */
    public String getErrorsAsString() {
        StringBuilder b = new StringBuilder();
        if (mErrors != null) {
            for (String each : mErrors) {
                if (!TextUtils.isEmpty(each)) {
                    b.append(each).append("\n");
                }
            }
            // When anything was appended, the last "\n" is always the separator after the final
            // error, so cutting from it drops only that trailing newline.
            int last = b.lastIndexOf("\n");
            if (last >= 0) {
                b.replace(last, b.length(), "");
            }

        }
        return b.toString();
    }

    public Map<String, String> getErrorsMap() {
        ensureErrors();
        return mErrorsMap;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public int getInternalErrorCode() {
        return mInternalErrorCode;
    }

    public String getOriginalErrorString() {
        return mOriginalErrorString;
    }

    /**
     * Uses the same cache factory as deserialize, so the output can be read back by deserialize or
     * the Persister.
     */
    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, RestStatus.class);
    }

    public void setHttpCode(int inHttpCode) {
        this.mHttpCode = inHttpCode;
    }

    public void setInternalErrorCode(int inInternalErrorCode) {
        mInternalErrorCode = inInternalErrorCode;
    }

    public void setOriginalErrorString(String inOriginalErrorString) {
        mOriginalErrorString = inOriginalErrorString;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("RestStatus{");
        b.append("mErrors=").append(mErrors).append(", mHttpCode=").append(mHttpCode);
        b.append(", mInternalErrorCode=").append(mInternalErrorCode).append(", mErrorCode=").append(mErrorCode);
        b.append(", mErrorAlert=").append(mErrorAlert != null ? mErrorAlert.toString() : "null").append('}');
        return b.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel inParcel, int flags) {
        // This order — errors, error code, HTTP code, internal code, alert, original string, map —
        // must match the reads in the Parcel constructor exactly.
        inParcel.writeStringList(mErrors);
        inParcel.writeInt(mErrorCode);
        inParcel.writeInt(mHttpCode);
        inParcel.writeInt(mInternalErrorCode);
        inParcel.writeString(mErrorAlert);
        inParcel.writeString(mOriginalErrorString);
        inParcel.writeMap(mErrorsMap);
    }

    /**
     * Reads fields in the order written by writeToParcel; reordering either side shifts every
     * later value.
     */
    public RestStatus(Parcel inParcel) {
        mErrors = inParcel.createStringArrayList();
        mErrorCode = inParcel.readInt();
        mHttpCode = inParcel.readInt();
        mInternalErrorCode = inParcel.readInt();
        mErrorAlert = inParcel.readString();
        mOriginalErrorString = inParcel.readString();
        // The class loader is passed so the map's values can be unmarshalled.
        mErrorsMap = inParcel.readHashMap(RestStatus.class.getClassLoader());
    }

    /***********************************************************************************************
     * ORMLite
     **********************************************************************************************/

    public static class Persister extends BaseDataType {

        /**
         * A shared instance returned by getSingleton, for ORMLite to use as a custom persister.
         */
        public static final Persister sInstance = new Persister();

        public Persister() {
            // Maps RestStatus fields to a LONG_STRING column, storing the whole object as one JSON
            // string.
            super(SqlType.LONG_STRING, new Class[] { RestStatus.class });
        }

        private Object deserialize(String inJsonSerialized) {
            Object deserialized = GsonFactory.getCacheFactory().fromJson(inJsonSerialized, (Type) RestStatus.class);
            return Primitives.wrap(RestStatus.class).cast(deserialized);
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        private String serialize(Object inRestStatus) {
            return GsonFactory.getCacheFactory().toJson(inRestStatus, RestStatus.class);
        }

        @Override
        public Object javaToSqlArg(FieldType inFieldType, Object inRestStatus) {
            return serialize(inRestStatus);
        }

        @Override
        public Object parseDefaultString(FieldType inFieldType, String inDefinition) {
            return deserialize(inDefinition);
        }

        /**
         * Despite its name, inDefaultStringValue is parsed as the stored JSON.
         */
        @Override
        public Object resultStringToJava(FieldType inFieldType, String inDefaultStringValue, int inColumnPos)
                        throws SQLException {
            return deserialize(inDefaultStringValue);
        }

        @Override
        public Object resultToSqlArg(FieldType inFieldType, DatabaseResults inResults, int inColumnPos)
                        throws SQLException {
            // Reads the column as a string and parses it back from JSON.
            return deserialize(inResults.getString(inColumnPos));
        }
    }
}
