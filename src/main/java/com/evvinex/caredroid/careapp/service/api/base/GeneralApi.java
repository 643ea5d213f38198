package com.evvinex.caredroid.careapp.service.api.base;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;

import java.util.Map;

/**
 * Define the behaviour of an api not tied to any person
 *
 * @param <T> Type of objects to be returned
 */
public interface GeneralApi<T> {

    /**
     * Get corresponding models
     *
     * @param context           The context
     * @param session           The session
     * @param syncParameters    The sync parameters
     * @param person            The person
     * @param parameters        Any additional parameters
     * @return The models returned by the Api and category inside a wrapper
     */
    public T get(Context context, Session session, SyncParameters syncParameters, Person person, Map<String, String> parameters);
}
