package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class TodoDeserializer implements JsonDeserializer<Todo> {

    @Override
    public Todo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        final String jsonFormat = json.toString();
        final Todo todo = GsonFactory.getCacheFactory().fromJson(jsonFormat, Todo.class);
        todo.setContentVersion(jsonFormat);
        return todo;
    }
}
