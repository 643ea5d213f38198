package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.TodoDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

import app.helpers.AppHelper;

public final class TodoApi extends BelovedsModuleApi {

    public static class TodosHandler extends BaseJsonHandler {

        public TodosHandler(long ownerId) {
            super(ownerId);
        }

        public TodosHandler(long ownerId, long backReferenceId) {
            super(ownerId, backReferenceId);
        }

        public static void handleTodos(Content content, JsonReader reader, Gson gson, long ownerLocalId, long backReferenceLocalId, ContentProcessor.StaleRefs staleRefs) throws SQLException, IOException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TodosHandler.class.getSimpleName(), "Starting handling todos entries");
            }
            TodoDao dao = content.getBaseDao(Todo.class);
            reader.beginArray();
            while (reader.hasNext()) {
                Todo todo = gson.fromJson(reader, Todo.class);
                todo.setPersonLocalId(ownerLocalId);
                if (backReferenceLocalId != 0) {
                    // Make sure update gets the local sort index
                    QueryBuilder<Todo, Long> qb = dao.queryBuilder();
                    qb.where().eq("_id", backReferenceLocalId);
                    // The row with the back-referenced _id must exist, because a null result would
                    // throw on getSortIndex.
                    Todo localTodo = dao.queryForFirst(qb.prepare());
                    // For example, a local sort index of 5 replaces whatever came from the server,
                    // while a local index equal to DEFAULT_USER_INDEX keeps the server's value.
                    if (localTodo.getSortIndex() != Todo.DEFAULT_USER_INDEX) {
                        todo.setSortIndex(localTodo.getSortIndex());
                    }
                }
                ContentProcessor.handle(dao, todo, backReferenceLocalId);

                staleRefs.remove(todo.getId());
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TodosHandler.class.getSimpleName(), "Finish handling todos entries");
            }
        }

        @Override
        public void parse(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException, IOException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TodosHandler.class.getSimpleName(), AppHelper.newStringBuilder("request=").append(request.toString()).toString());
            }
            JsonReader reader = new JsonReader(response.mReader);
            try {
                Gson factory = GsonFactory.getModelsFactoryDeserializer();

                ContentProcessor.StaleRefs staleRefs = ContentProcessor.getStaleRefs(content, Todo.class, "person_local_id", mOwnerId);
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("todos")) {
                        handleTodos(content, reader, factory, mOwnerId, mBackReferenceId, staleRefs);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                if (request.mHttpMethod == HttpRequest.Method.GET) {
                    ContentProcessor.deleteStaleRefs(content, Todo.class, staleRefs);
                }
            } catch (JsonParseException e) {
                throw new HandlerException(request, "Failed to parse: " + TodosHandler.class.getSimpleName(), e);
            } catch (SQLException e) {
                throw new HandlerException(request, "Failed to parse: " + TodosHandler.class.getSimpleName(), e);
            } finally {
                // Closing quietly means an error on close cannot replace an exception that is
                // already being thrown.
                IOUtils.closeQuietly(reader);
            }
        }
    }

    public void delete(Session session, Person person, Todo todo) {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.DELETE;
        builder.append("people");
        builder.append(person.getId());
        builder.append("todos");
        builder.append(todo.getId());
        HttpRequest request = builder.build();
        request.setHandler(new TodosHandler(todo.getPersonLocalId()));
        request.mPersonId = person.getId();
        HttpExecutor.getInstance().execute(request);
    }

    public LinkedItems post(Session session, Person person, Todo todo) {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;
        HttpRequest request = AppHelper.appendPeople(builder, "people", person, "todos");
        request.setHandler(new TodosHandler(todo.getPersonLocalId(), todo.getLocalId()));
        request.mContent = todo.serializeForPost();
        request.mPersonId = person.getId();
        return AppHelper.executeRequest(request);
    }

    public void put(Session session, Person person, Todo todo) {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.PUT;
        builder.append("people");
        builder.append(person.getId());
        builder.append("todos");
        builder.append(todo.getId());
        HttpRequest request = builder.build();
        request.setHandler(new TodosHandler(todo.getPersonLocalId()));
        request.mContent = todo.serializeForPost();
        request.mPersonId = person.getId();
        HttpExecutor.getInstance().execute(request);
    }

    @Override
    public LinkedItems get(Context context, Session session, SyncParameters parameters, Person belovedProfile) {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;
        HttpRequest request = AppHelper.appendPeople(builder, "people", belovedProfile, "todos");
        request.setHandler(new TodosHandler(belovedProfile.getLocalId()));
        request.mPersonId = belovedProfile.getId();
        return AppHelper.executeRequest(request);
    }

    @Override
    public void delete(Context context, Session session, SyncParameters parameters, Person belovedProfile, BaseModel baseModel) {
        delete(session, belovedProfile, (Todo) baseModel);
    }

    @Override
    public void put(Context context, Session session, SyncParameters parameters, Person belovedProfile, BaseModel baseModel) {
        put(session, belovedProfile, (Todo) baseModel);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters parameters, Person belovedProfile, BaseModel baseModel) {
        return post(session, belovedProfile, (Todo) baseModel);
    }
}
