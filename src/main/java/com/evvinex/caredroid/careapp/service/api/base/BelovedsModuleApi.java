/*
 * Default ModuleApi whose parent is a Person: get and post each return a new, empty LinkedItems,
 * and put and delete do nothing. ModuleApiGetAction and ModuleApiPostAction create subclasses
 * through Class.newInstance, so any subclass needs an accessible no-argument constructor.
 */
package com.evvinex.caredroid.careapp.service.api.base;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

/**
 * Base implementation of {@link com.evvinex.caredroid.careapp.service.api.base.ModuleApi} supporting single elements contexts
 *
 * @param <T> Type of beloved module
 */
@SuppressWarnings("unchecked")
public class BelovedsModuleApi<T extends BaseModel> implements ModuleApi<T, Person> {

    /**
     * {@inheritDoc}
     */
    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, Person person) {
        // A fresh, non-null LinkedItems, so ModuleApiGetAction hands an empty result rather than
        // null to the finish event when a subclass does not override get.
        return new LinkedItems();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, Person person, T model) {
        // Same empty default for post; ModuleApiPostAction returns this object as its result
        // unchanged.
        return new LinkedItems();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(Context context, Session session, SyncParameters syncParameters, Person person, T model) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, Person person, T model) {

    }
}
