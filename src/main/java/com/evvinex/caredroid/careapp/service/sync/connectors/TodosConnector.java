package com.evvinex.caredroid.careapp.service.sync.connectors;

import com.evvinex.caredroid.careapp.model.Todo;
import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.TodosSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.service.api.TodoApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

/**
 * A connector to sync the todos of a person.
 */
public class TodosConnector extends BelovedModuleConnector<Person, Todo, TodoApi> {

    public static final String[] SUPPORTED_ENTITIES = new String[]{"todo"};

    public TodosConnector() {
        super(TodosConnector.class.getSimpleName(), new TodoApi(), "person_local_id", false);
    }

    @Override
    public String[] supportedEntities() {
        return SUPPORTED_ENTITIES;
    }

    @Override
    public void onFailed(Person model,
                         Exception exception) {
        Person account = model;
        // The failure event carries the person's local id and wraps the cause in a
        // CareAppException whose message combines the fixed prefix with the account.
        EventProvider.BUS.post(TodosSyncEvent.failed(account.getLocalId(),
                new CareAppException(AppHelper.appendAndBuild(account, AppHelper.newBuilder("Error while loading the todos for the id=")), exception)));
    }

    @Override
    public void onFinish(Person model) {
        Person account = model;
        EventProvider.BUS.post(TodosSyncEvent.finish(account.getLocalId()));
    }

    @Override
    public void onStart(Person model) {
        Person account = model;
        EventProvider.BUS.post(TodosSyncEvent.start(account.getLocalId()));
    }

    /**
     * Post failures are ignored.
     */
    @Override
    public void broadcastPostException(Context context,
                                       Content content,
                                       Exception exception,
                                       Todo todo) {

    }

    @Override
    public void broadcastPutException(final Context context,
                                      Content content,
                                      Exception exception,
                                      Todo todo) {
        if (exception instanceof NotFoundException) {
            final String message = context.getString(R.string.module_todo_sync_modification_discards);
            AppHelper.postMessage(message, EventProvider.BUS);
        }
    }


}
