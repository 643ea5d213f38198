/*
 * Parcelable action that runs a GeneralApi get for one person, passing string query parameters.
 * When executed, it loads the person by local id and creates the api class reflectively. It then
 * returns whatever that api's get produces. When no person with a non-empty id exists, it returns
 * null. Construction rejects null sync parameters, api class and parameter map, and equals,
 * hashCode and the parcel format each cover all five fields.
 */
package com.evvinex.caredroid.careapp.service.apiservice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.GeneralApi;

import java.util.Map;

/**
 * Run a get request on a general API
 *
 * @param <R> Type of results to be returned
 */
public class GeneralApiGetAction<R> extends ApiServiceAction<R> {

    // Creators

    public static final Parcelable.Creator<GeneralApiGetAction> CREATOR = new Parcelable.Creator<GeneralApiGetAction>() {
        @Override
        public GeneralApiGetAction createFromParcel(Parcel parcel) {
            // Reads in exactly the order writeToParcel writes: sync parameters, person local id,
            // token, api class, map. The two longs must keep this order, because swapping them
            // would exchange person id and token silently.
            return new GeneralApiGetAction<>((SyncParameters) parcel.readParcelable(GeneralApiGetAction.class.getClassLoader()),
                    parcel.readLong(), parcel.readLong(), (Class) parcel.readSerializable(),
                    parcel.readHashMap(GeneralApiGetAction.class.getClassLoader()));
        }

        @Override
        public GeneralApiGetAction[] newArray(int size) {
            return new GeneralApiGetAction[size];
        }
    };

    // Values

    public final long mToken;
    public final long mPersonLocalId;
    public final SyncParameters mSyncParameters;
    public final Class<? extends GeneralApi> mGeneralApiClass;
    public final Map<String, String> mQueryParameters;

    /**
     * Token and person local id are accepted as is; only the three object arguments are checked
     * for null.
     */
    public GeneralApiGetAction(SyncParameters syncParameters, long personLocalId, long token, Class<? extends GeneralApi> generalApiClass, Map<String, String> queryParameters) {
        this.mToken = token;
        this.mPersonLocalId = personLocalId;
        if (syncParameters == null) {
            throw new NullPointerException("Null syncParameters");
        }
        this.mSyncParameters = syncParameters;
        if (generalApiClass == null) {
            throw new NullPointerException("Null generalApiClass");
        }
        this.mGeneralApiClass = generalApiClass;
        if (queryParameters == null) {
            throw new NullPointerException("Null queryParameters");
        }
        this.mQueryParameters = queryParameters;
    }

    // Actions

    @Override
    public R execute(Context context, Session session) {
        try {
            R result = null;
            Person person = getPerson();
            // getPerson yields null when the stored person has an empty id, and the api is then
            // never called.
            if (person != null) {
                // A new api instance is created on each call, which needs an accessible
                // no-argument constructor; the cast to R is unchecked.
                result = (R) mGeneralApiClass.newInstance().get(context, session, mSyncParameters, person, mQueryParameters);
            }
            return result;
        } catch (Throwable throwable) {
            // Checked exceptions such as those from newInstance are rethrown unchanged, without
            // wrapping, so ApiService's catch block sees the original type.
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
        if (o instanceof GeneralApiGetAction) {
            GeneralApiGetAction that = (GeneralApiGetAction) o;
            // Two actions are equal only when all five fields match, token included, so otherwise
            // identical requests with different tokens differ.
            return mSyncParameters.equals(that.mSyncParameters)
                    && mPersonLocalId == that.mPersonLocalId
                    && mToken == that.mToken
                    && mGeneralApiClass.equals(that.mGeneralApiClass)
                    && mQueryParameters.equals(that.mQueryParameters);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and then XORs in one field. A long is folded to int as
        // (v >>> 32) ^ v. For a person local id of 0x100000002, that is 1 ^ 0x100000002 =
        // 0x100000003, which truncates to 3.
        int h = 1;
        h *= 1000003;
        h ^= mSyncParameters.hashCode();
        h *= 1000003;
        h ^= (int) ((mPersonLocalId >>> 32) ^ mPersonLocalId);
        h *= 1000003;
        h ^= (int) ((mToken >>> 32) ^ mToken);
        h *= 1000003;
        h ^= mGeneralApiClass.hashCode();
        h *= 1000003;
        h ^= mQueryParameters.hashCode();
        return h;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mSyncParameters, flags);
        parcel.writeLong(mPersonLocalId);
        parcel.writeLong(mToken);
        parcel.writeSerializable(mGeneralApiClass);
        // The map is written last and read last by readHashMap, so the rebuilt action holds a
        // HashMap whatever map type was passed in.
        parcel.writeMap(mQueryParameters);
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
        // E is inferred as RuntimeException at the call site, so callers need no throws clause.
        // The method never returns, and "throw sneakyThrow(...)" only satisfies the compiler's
        // flow check.
        throw (E) throwable;
    }
}
