package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class TodoSerializer implements JsonSerializer<Todo> {
    public final boolean mExcludeRoot;

    public TodoSerializer() {
        this(false);
    }

    public TodoSerializer(boolean excludeRoot) {
        this.mExcludeRoot = excludeRoot;
    }

    @Override
    public JsonElement serialize(Todo src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonTodo = new JsonObject();

        String createdAt = src.getCreatedAt();
        String responsiblePersonId = src.getResponsiblePersonId();
        String description = src.getDescription();
        boolean completed = src.isCompleted();
        boolean assignmentRequired = src.isAssignmentRequired();
        DirtyFields dirty = src.getDirtyFields();

        // If getPrimitiveFromString returns null, the key is still written, with an explicit JSON
        // null, rather than left out of the object.
        if (GsonFactory.allowEmpty(dirty, "created_at", createdAt) && GsonFactory.allowSerialize(src, "created_at")) {
            JsonElement jsonElement = GsonFactory.getPrimitiveFromString(createdAt);
            jsonTodo.add("created_at", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }
        if (GsonFactory.allowEmpty(dirty, "responsible_person_id", responsiblePersonId) && GsonFactory.allowSerialize(src, "responsible_person_id")) {
            JsonElement jsonElement = GsonFactory.getPrimitiveFromString(responsiblePersonId);
            jsonTodo.add("responsible_person_id", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }
        if (GsonFactory.allowEmpty(dirty, "description", description) && GsonFactory.allowSerialize(src, "description")) {
            JsonElement jsonElement = GsonFactory.getPrimitiveFromString(description);
            jsonTodo.add("description", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }
        // Booleans skip allowEmpty because a primitive cannot be null. A null DirtyFields writes
        // both booleans; otherwise only dirty ones are written. For example, if only "completed"
        // is dirty, the output has "completed" but no "assignment_required".
        if (dirty == null || dirty.isDirty("assignment_required")) {
            JsonPrimitive jsonElement = new JsonPrimitive(assignmentRequired);
            jsonTodo.add("assignment_required", jsonElement);
        }
        if (dirty == null || dirty.isDirty("completed")) {
            JsonPrimitive jsonElement = new JsonPrimitive(completed);
            jsonTodo.add("completed", jsonElement);
        }

        JsonObject jsonRoot;
        if (mExcludeRoot) {
            jsonRoot = jsonTodo;
        } else {
            jsonRoot = new JsonObject();
            jsonRoot.add("todo", jsonTodo);
        }

        return jsonRoot;
    }
}
