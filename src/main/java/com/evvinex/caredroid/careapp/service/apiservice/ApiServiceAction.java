package com.evvinex.caredroid.careapp.service.apiservice;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;

/**
 * Represents every action that can be run by the {@link com.evvinex.caredroid.careapp.service.apiservice.ApiService}
 *
 * @param <R> Type of the result to be returned if the request succeed
 */
public abstract class ApiServiceAction<R> implements Parcelable {

    // Accessors

    public abstract long getPersonLocalId();
    public abstract SyncParameters getSyncParameters();
    public abstract long getToken();

    // Actions

    public abstract R execute(Context context, Session session);

    // Values

    public Person getPerson() {
        // Looks up the person by local id; if the lookup returns null the next line throws.
        Person mPerson = OrmLiteUtils.queryPersonById(getPersonLocalId());
        // A person without a server id is treated as absent, so execute returns no remote result
        // for it.
        mPerson = TextUtils.isEmpty(mPerson.getId()) ? null : mPerson;
        return mPerson;
    }
}
