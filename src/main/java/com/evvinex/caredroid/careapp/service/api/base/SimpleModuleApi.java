package com.evvinex.caredroid.careapp.service.api.base;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

/**
 * Super class for the standard module apis
 *
 * @param <T> Type of linked module
 * @param <S> Type of parent associated to
 */
public abstract class SimpleModuleApi<T extends BaseCachedModel, S extends BaseCachedModel> implements ModuleApi {

    /**
     * {@inheritDoc}
     */
    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, BaseModel parentModel) {
        // The cast is unchecked: a parent of the wrong type fails only when used as S. This base
        // get always returns null, so callers must handle a null result.
        S syncedParent = (S) parentModel;
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, BaseModel model, BaseModel parentModel) {
        // Neither cast is checked here; the method performs no request and has no effect unless a
        // subclass overrides it.
        T syncedModel = (T) model;
        S syncedParent = (S) parentModel;
    }
}
