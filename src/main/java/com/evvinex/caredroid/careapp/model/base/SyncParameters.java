package com.evvinex.caredroid.careapp.model.base;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.internal.Primitives;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Handle the parameters for synchronization.
 */
@SuppressLint("UseSparseArrays")
public final class SyncParameters implements Parcelable {

    /**
     * These keys are the JSON field names used by serialize and deserialize, so renaming one
     * breaks reading of strings stored before.
     */
    public static final String STRATEGY             = "strategy";
    public static final String PERSON_ID            = "person_id";
    public static final String CONTENT_TYPE         = "content_type";
    public static final String CONNECTOR_ARGUMENTS  = "connector_arguments";

    /** The empty {@link SyncParameters} object */
    public static final SyncParameters NO_PARAMS     = null;

    /** Possible synchronization strategy */
    public enum Strategy {
        NONE,

        FULL_BY_SYSTEM,

        FULL_BY_USER,

        FULL_BY_USER_PREFETCH,

        FULL_FOR_CONTENT,

        FULL_FOR_PERSON,

        PARTIAL_FOR_PERSON,

        FULL_FOR_PERSON_IF_NEEDED;


        /**
         * Check if this strategy corresponds to any kind of full synchronization.
         * @return true if any full synchronization is planned.
         */
        public boolean isFull(){
            // PARTIAL_FOR_PERSON, FULL_FOR_PERSON, FULL_FOR_PERSON_IF_NEEDED and NONE are not
            // counted as full.
            return this == FULL_BY_USER
                    || this == FULL_BY_USER_PREFETCH
                    || this == FULL_BY_SYSTEM
                    || this == FULL_FOR_CONTENT;
        }
    }

    /**
     * An argument string bound to a content type.
     */
    public static class Argument {

        public final int    contentType;
        public final String args;

        public Argument(int inContentType, String inArgs) {
            contentType = inContentType;
            args        = inArgs;
        }
    }

    /**
     * Static creator
     * @return a new object
     */
    public static SyncParameters create() {
        return new SyncParameters(Strategy.NONE);
    }

    /**
     * Static creator
     * @return a new object
     */
    public static SyncParameters create(Strategy strategy) {
        return new SyncParameters(strategy);
    }

    /**
     * Deserialize the JSON representation of the sync parameter.
     * @param jsonContent
     * @return the deserialized parameters.
     */
    public static SyncParameters deserialize(String jsonContent) {
        // A JSON string missing content_type or connector_arguments leaves those fields null,
        // since Gson bypasses the default list; getContentTypes repairs only the list.
        Object   result  = GsonFactory.getCacheFactory().fromJson(jsonContent, (Type) SyncParameters.class);

        return Primitives.wrap(SyncParameters.class).cast(result);
    }

    /**
     * Empty constructor for (de)serialization.
     */
    public SyncParameters() {
        this(Strategy.NONE);
    }

    /**
     * Copy constructor.
     * @param inParams
     */
    public SyncParameters(SyncParameters inParams) {
        mStrategy      = inParams.mStrategy;
        mPersonId      = inParams.mPersonId;
        // The lists are copied so changing the copy never touches the source; the argument strings
        // themselves are shared.
        mContentTypes  = new ArrayList<Integer>(inParams.mContentTypes);
        mArguments     = new HashMap<Integer, String>(inParams.mArguments);
    }

    /**
     * Primary constructor, with default parameters.
     */
    public SyncParameters(Strategy inStrategy) {
        mStrategy     = inStrategy;
        mPersonId     = 0l;
        mContentTypes = new ArrayList<Integer>();
        // -1 is the default content type; the list is never left empty by the constructors or
        // setters.
        mContentTypes.add(-1);

        mArguments = new HashMap<Integer, String>();
    }

    /**
     * Parcelable factory.
     */
    public static final Creator<SyncParameters> CREATOR = new Creator<SyncParameters>() {
        @Override
        public SyncParameters createFromParcel(Parcel in) {
            return new SyncParameters(in);
        }

        @Override
        public SyncParameters[] newArray(int size) {
            return new SyncParameters[size];
        }
    };

    public SyncParameters(Parcel in) {
        // The read order must match writeToParcel exactly: strategy name, person id, content types
        // list, arguments map.
        mStrategy      = Strategy.valueOf(in.readString());
        mPersonId      = in.readLong();
        //noinspection unchecked
        mContentTypes  = in.readArrayList(null);
        //noinspection unchecked
        mArguments     = (HashMap<Integer, String>) in.readSerializable();
    }

    /**
     * The sync strategy.
     */
    @SerializedName(STRATEGY)
    public Strategy mStrategy;

    /**
     * Set the sync strategy.
     * @param inStrategy
     */
    public void setStrategy(Strategy inStrategy) {
        mStrategy = inStrategy;
    }

    /**
     * Get the sync strategy.
     * @return the strategy.
     */
    public Strategy getStrategy() {
        return mStrategy;
    }


    @SerializedName(PERSON_ID)
    public long mPersonId;
    /**
     * Reset the person id.
     * @param inPersonId
     */
    public void setPersonId(long inPersonId) {
        mPersonId = inPersonId;
    }

    /**
     * Get the person id.
     * @return the person id.
     */
    public long getPersonId() {
        return mPersonId;
    }


    @SerializedName(CONTENT_TYPE)
    public ArrayList<Integer>   mContentTypes;

    @SerializedName(CONNECTOR_ARGUMENTS)
    public HashMap<Integer, String>  mArguments;

    /**
     * Add the argument for the content type of the given argument, if any.
     * @param inArguments
     */
    public void setArguments(Argument inArguments) {
        if (inArguments != null)
            setArguments(inArguments.contentType, inArguments.args);
    }

    /**
     * Add the optional argument for the specific content type.
     * @param inContentType The content type.
     * @param inArguments   The argument to be used.
     */
    public void setArguments(int inContentType, String inArguments) {
        String result = mArguments.put(inContentType, inArguments);
        // A second argument for the same content type replaces the first; the old value is only
        // logged, at warn level.
        if (result != null && Log.isLoggable("CZSync", Log.WARN))
            Log.w("CZSync", "Replacing args '" + result + "' for content type " + inContentType);
    }

    /**
     * Get the argument string for the specified content type.
     * @return The argument string for the content type.
     */
    public String getArguments(int inContentType) {
        return mArguments.get(inContentType);
    }

    /**
     * Check if any argument has been added for content types.
     * @return boolean True if any argument added.
     */
    public boolean hasArguments() {
        return mArguments.isEmpty() == false;
    }


    /**
     * Reset the content types.
     * @param inContentTypes The new list of content types to be used.
     */
    public void setContentTypes(ArrayList<Integer> inContentTypes) {
        // The given list is kept, not copied, so later changes by the caller show through; null or
        // empty falls back to the single -1.
        if (inContentTypes != null && inContentTypes.size() > 0)
            mContentTypes = inContentTypes;
        else {
            mContentTypes = new ArrayList<Integer>();
            mContentTypes.add(-1);
        }
    }

    /**
     * Reset the content types.
     * @param Integers The int array of content types to be used.
     */
    public void setContentTypes(Integer...Integers) {
        // Unlike the list overload, this one copies, so the caller's array stays independent.
        if (Integers != null && Integers.length > 0)
            mContentTypes = new ArrayList<Integer>(Arrays.asList(Integers));
        else {
            mContentTypes = new ArrayList<Integer>();
            mContentTypes.add(-1);
        }
    }

    /**
     * Get the content types.
     * @return The list of content types to be fetched.
     */
    public ArrayList<Integer> getContentTypes() {
        // When no list is set, fall back to the default content type -1
        if (mContentTypes == null) {
            mContentTypes = new ArrayList<Integer>();
            mContentTypes.add(-1);
        }

        return mContentTypes;
    }

    /**
     * Serialize to a string.
     * @return A JSON representation of the sync parameters.
     */
    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, SyncParameters.class);
    }

    /**
     * Basic summary.
     * @return A string describing these parameters, for logs.
     */
    public String toString() {
        return new StringBuilder("SyncParameters{")
            .append("mStrategy=").append(mStrategy)
            .append(", mPersonId=").append(mPersonId)
            .append(", mContentTypes=").append(mContentTypes)
            .append(", mArguments=").append(mArguments)
            .append('}')
            .toString();
    }

    /**
     * Equality check.
     * @param inThat The oject to be compared to.
     * @return The equality check.
     */
    public boolean equals(Object inThat) {
        boolean result = true;

        if (this == inThat)
            result = true;
        else if (inThat == null || SyncParameters.class != inThat.getClass())
            result = false;
        else {
            SyncParameters that = (SyncParameters) inThat;
            // Content type order matters here, since lists compare element by element; [1, 2]
            // differs from [2, 1].
            if (mPersonId != that.mPersonId
                    || mStrategy != that.mStrategy
                    || mContentTypes.equals(that.mContentTypes) == false
                    || mArguments.equals(that.mArguments) == false)
                result = false;
        }

        return result;
    }

    /**
     * Hash code consistent with {@link #equals(Object)}.
     * @return The hash code.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] { mStrategy, mPersonId, mContentTypes, mArguments });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order in step with the Parcel constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mStrategy.name());
        out.writeLong(mPersonId);
        out.writeList(mContentTypes);
        // The map goes as a Serializable, so keys and values must stay serializable.
        out.writeSerializable(mArguments);
    }
}
