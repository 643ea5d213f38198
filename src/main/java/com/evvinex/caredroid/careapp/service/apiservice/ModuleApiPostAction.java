/*
 * Parcelable action that sends one model to a BelovedsModuleApi subclass's post for a person. The
 * model is carried inside a ParcelableWrapper, which lets it cross the intent boundary with the
 * other fields. When executed, the action loads the person, creates the api reflectively and
 * unwraps the model. It then returns the api's LinkedItems, or an empty one when no person with a
 * non-empty id is found. Every field is required at construction, and all of them take part in
 * equals, hashCode and the parcel format.
 */
package com.evvinex.caredroid.careapp.service.apiservice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.ParcelableWrapper;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

/**
 * Run a post request on a module API
 *
 * @param <T> Type of model to be sent
 */
public class ModuleApiPostAction<T extends BaseModel & Parcelable> extends ApiServiceAction {

    // Creator

    public static final Parcelable.Creator<ModuleApiPostAction> CREATOR = new Parcelable.Creator<ModuleApiPostAction>() {
        @Override
        public ModuleApiPostAction createFromParcel(Parcel parcel) {
            // Order must match writeToParcel: sync parameters, person local id, token, api class,
            // then the wrapper, which is read with this class's loader.
            return new ModuleApiPostAction((SyncParameters) parcel.readParcelable(ModuleApiPostAction.class.getClassLoader()),
                    parcel.readLong(), parcel.readLong(), (Class) parcel.readSerializable(),
                    (ParcelableWrapper) parcel.readParcelable(ModuleApiPostAction.class.getClassLoader()));
        }

        @Override
        public ModuleApiPostAction[] newArray(int size) {
            return new ModuleApiPostAction[size];
        }
    };

    // Values

    public final long mToken;
    public final long mPersonLocalId;
    public final SyncParameters mSyncParameters;
    public final Class<? extends BelovedsModuleApi> mModuleApiClass;
    /**
     * Holds the model to post. Its equality and hash, as supplied by ParcelableWrapper, decide
     * this action's equals and hashCode.
     */
    public final ParcelableWrapper mModelWrapper;

    public ModuleApiPostAction(SyncParameters syncParameters, long personLocalId, long token,
                               Class<? extends BelovedsModuleApi> moduleApiClass, ParcelableWrapper modelWrapper) {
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
        // The wrapper must be present, but the model inside it is not checked here.
        if (modelWrapper == null) {
            throw new NullPointerException("Null modelWrapper");
        }
        this.mModelWrapper = modelWrapper;
    }

    // Actions

    @Override
    public Object execute(Context context, Session session) {
        try {
            LinkedItems result = new LinkedItems();
            Person person = getPerson();
            if (person != null) {
                // The unwrapped value is cast to BaseModel, so a wrapper holding any other type
                // fails here with a ClassCastException that sneakyThrow passes on to ApiService.
                result = mModuleApiClass.newInstance().post(context, session, mSyncParameters, person, (BaseModel) mModelWrapper.get());
            }
            return result;
        } catch (Throwable throwable) {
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
        if (o instanceof ModuleApiPostAction) {
            ModuleApiPostAction that = (ModuleApiPostAction) o;
            // Equality includes the wrapped model through the wrapper's equals, along with the
            // token.
            return mSyncParameters.equals(that.mSyncParameters)
                    && mPersonLocalId == that.mPersonLocalId
                    && mToken == that.mToken
                    && mModuleApiClass.equals(that.mModuleApiClass)
                    && mModelWrapper.equals(that.mModelWrapper);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= mSyncParameters.hashCode();
        h *= 1000003;
        h ^= (int) ((mPersonLocalId >>> 32) ^ mPersonLocalId);
        h *= 1000003;
        h ^= (int) ((mToken >>> 32) ^ mToken);
        h *= 1000003;
        h ^= mModuleApiClass.hashCode();
        h *= 1000003;
        // The wrapper's hash is mixed in last, in the same order as the fields compared in equals.
        h ^= mModelWrapper.hashCode();
        return h;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mSyncParameters, flags);
        parcel.writeLong(mPersonLocalId);
        parcel.writeLong(mToken);
        parcel.writeSerializable(mModuleApiClass);
        // Written last and read last by createFromParcel; adding a field means changing both
        // methods and the constructor order together.
        parcel.writeParcelable(mModelWrapper, flags);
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
