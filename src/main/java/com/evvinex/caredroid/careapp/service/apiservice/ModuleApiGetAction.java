/*
 * Parcelable action that fetches a Person's module items through a BelovedsModuleApi subclass
 * named by class. A Builder collects sync parameters, person local id, token and api class, and it
 * throws if any of them is unset. When executed, the action loads the person and creates the api
 * reflectively. It then returns that api's get result, or an empty LinkedItems when no person with
 * a non-empty id is found. Parceling writes and reads four fields in a fixed order.
 */
package com.evvinex.caredroid.careapp.service.apiservice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

/**
 * Run a get request on a module API
 */
public class ModuleApiGetAction extends ApiServiceAction {

    // Creator

    public static final Parcelable.Creator<ModuleApiGetAction> CREATOR = new Parcelable.Creator<ModuleApiGetAction>() {
        @Override
        public ModuleApiGetAction createFromParcel(Parcel parcel) {
            // Read order must match writeToParcel: sync parameters, person local id, token, api
            // class.
            return new ModuleApiGetAction((SyncParameters) parcel.readParcelable(ModuleApiGetAction.class.getClassLoader()),
                    parcel.readLong(), parcel.readLong(), (Class) parcel.readSerializable());
        }

        @Override
        public ModuleApiGetAction[] newArray(int size) {
            return new ModuleApiGetAction[size];
        }
    };

    // Values

    public final long mToken;
    public final long mPersonLocalId;
    public final SyncParameters mSyncParameters;
    public final Class<? extends BelovedsModuleApi> mModuleApiClass;

    /**
     * Only sync parameters and api class are null-checked; the longs cannot be null.
     */
    public ModuleApiGetAction(SyncParameters syncParameters, long personLocalId, long token, Class<? extends BelovedsModuleApi> moduleApiClass) {
        this.mToken = token;
        this.mPersonLocalId = personLocalId;
        if (syncParameters == null) {
            throw new NullPointerException("Null syncParameters");
        }
        this.mSyncParameters = syncParameters;
        if (moduleApiClass == null) {
            throw new NullPointerException("Null moduleApiClass");
        }
        this.mModuleApiClass = moduleApiClass;
    }

    // Builder

    /**
     * @return The builder for this class
     */
    public static Builder builder() {
        // Pre-fills SyncParameters.create(). A Builder made with new Builder() instead starts with
        // null sync parameters, which build reports as missing.
        Builder builder = new Builder();
        SyncParameters syncParameters = SyncParameters.create();
        if (syncParameters == null) {
            throw new NullPointerException("Null syncParameters");
        }
        builder.mSyncParameters = syncParameters;
        return builder;
    }

    public static final class Builder {

        public Class<? extends BelovedsModuleApi> mModuleApiClass;
        /**
         * Boxed Longs let build tell an unset value apart from a set zero; the setters take
         * primitives, so they can never clear a value back to null.
         */
        public Long mPersonLocalId;
        public SyncParameters mSyncParameters;
        public Long mToken;

        public Builder setModuleApiClass(final Class<? extends BelovedsModuleApi> moduleApiClass) {
            mModuleApiClass = moduleApiClass;
            return this;
        }

        public Builder setPersonLocalId(final long personLocalId) {
            mPersonLocalId = personLocalId;
            return this;
        }

        public Builder setSyncParameters(final SyncParameters syncParameters) {
            mSyncParameters = syncParameters;
            return this;
        }

        public Builder setToken(final long token) {
            mToken = token;
            return this;
        }

        /**
         * The action; throws IllegalStateException naming the values that were never set.
         */
        public ModuleApiGetAction build() {
            // Names of unset values are appended in a fixed order. With only the api class and
            // person id set on a builder from builder(), the message is "Missing required
            // properties: token".
            String missing = "";
            if (mSyncParameters == null) {
                missing += " syncParameters";
            }
            if (mPersonLocalId == null) {
                missing += " personLocalId";
            }
            if (mToken == null) {
                missing += " token";
            }
            if (mModuleApiClass == null) {
                missing += " moduleApiClass";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // The Longs are unboxed here, which is safe because the checks above reject null.
            return new ModuleApiGetAction(mSyncParameters, mPersonLocalId, mToken, mModuleApiClass);
        }
    }

    // Actions

    @Override
    public Object execute(Context context, Session session) {
        try {
            // The empty default is returned when no person with a non-empty id is found, so the
            // finish event never carries null from this path.
            LinkedItems result = new LinkedItems();
            Person person = getPerson();
            if (person != null) {
                // The api's own get result replaces the default. The base BelovedsModuleApi
                // returns another empty LinkedItems.
                result = mModuleApiClass.newInstance().get(context, session, mSyncParameters, person);
            }
            return result;
        } catch (Throwable throwable) {
            // Rethrows the original throwable, checked or not, so ApiService logs and converts the
            // real cause.
            throw sneakyThrow(throwable);
        }
    }

    // Accessors

    @Override
    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    @Override
    public SyncParameters getSyncParameters() {
        return mSyncParameters;
    }

    @Override
    public long getToken() {
        return mToken;
    }

    // Overridden

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ModuleApiGetAction) {
            ModuleApiGetAction that = (ModuleApiGetAction) o;
            // Token is part of equality, just as it is in hashCode below.
            return mSyncParameters.equals(that.mSyncParameters)
                    && mPersonLocalId == that.mPersonLocalId
                    && mToken == that.mToken
                    && mModuleApiClass.equals(that.mModuleApiClass);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= mSyncParameters.hashCode();
        h *= 1000003;
        // (v >>> 32) ^ v folds the high half into the low half before truncation, so ids that
        // differ only above bit 31 still change the hash.
        h ^= (int) ((mPersonLocalId >>> 32) ^ mPersonLocalId);
        h *= 1000003;
        h ^= (int) ((mToken >>> 32) ^ mToken);
        h *= 1000003;
        h ^= mModuleApiClass.hashCode();
        return h;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mSyncParameters, flags);
        parcel.writeLong(mPersonLocalId);
        parcel.writeLong(mToken);
        // The api class is written as a Serializable Class object and cast back unchecked on read.
        parcel.writeSerializable(mModuleApiClass);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rethrows the given throwable as is, checked or not
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }
}
