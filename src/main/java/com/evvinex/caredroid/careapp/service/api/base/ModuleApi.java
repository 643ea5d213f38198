package com.evvinex.caredroid.careapp.service.api.base;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

/**
 * Define the behaviour of an api link to a module
 *
 * @param <T> Type of objects to be returned, must be of BaseModel
 * @param <S> Type of parent objet, must be of BaseModel
 */
public interface ModuleApi<T extends BaseModel, S extends BaseModel> {

    /**
     * Get corresponding models
     *
     * @param context           The context
     * @param session           The session
     * @param syncParameters    The sync parameters
     * @param parentModel       The parent model
     * @return The models returned by the Api wrapped within a LinkedItems object
     */
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, S parentModel);

    /**
     * Create the model through the Api
     *
     * @param context           The context
     * @param session           The session
     * @param syncParameters    The sync parameters
     * @param parentModel       The parent model
     * @param model             The model to create
     * @return The model returned by the Api wrapped within a LinkedItems object
     */
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, S parentModel, T model);

    /**
     * Update the model through the Api
     *
     * @param context           The context
     * @param session           The session
     * @param syncParameters    The sync parameters
     * @param parentModel       The parent model
     * @param model             The model to update
     */
    public void put(Context context, Session session, SyncParameters syncParameters, S parentModel, T model);

    /**
     * Delete the model through the Api
     *
     * @param context           The context
     * @param session           The session
     * @param syncParameters    The sync parameters
     * @param parentModel       The parent model
     * @param model             The model to delete
     */
    public void delete(Context context, Session session, SyncParameters syncParameters, S parentModel, T model);
}
