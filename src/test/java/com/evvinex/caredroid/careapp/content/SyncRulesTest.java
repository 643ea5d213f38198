package com.evvinex.caredroid.careapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.TodoApi;
import com.evvinex.caredroid.careapp.ui.common.queryable.PersonQueryKt;
import com.evvinex.caredroid.careapp.ui.common.queryable.TodoQueryableKt;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the sync jobs rest on, through the app's DAOs, its server-answer handler and its
 * queries: what a local change marks dirty, how a local row gets its server id, and that rows
 * marked deleted are left out of what the screens list.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    @Test
    public void aChangedFieldOfASyncedRecordIsMarkedDirtyAndOnlyThatOne() throws Exception {
        // Rows from serverSends arrive clean, and the assert below relies on that so the dirty
        // state seen afterwards comes from the edit alone.
        Person ann = person("person-ann", false);
        serverSends(ann, 0, "{\"id\":\"todo-1\",\"description\":\"Buy bandages\"}");
        Todo todo = todos(ann).get(0);
        assertFalse(todo.isDirty());

        todo.setDescription("Buy gauze");
        // As Content.edit().store saves it.
        Content.get().getSyncableDao(Todo.class, true).createOrUpdate(todo);

        // Read back from the table rather than taken from the in-memory object, so the flags
        // checked are the stored ones.
        Todo stored = todos(ann).get(0);
        assertTrue(stored.isDirty());
        assertFalse(stored.isNew());
        // Only description may be listed, although the whole object was written back.
        assertEquals(Collections.singletonList("description"), stored.getDirtyFields().getDirtyFields());
    }

    @Test
    public void aLocalRecordKeepsItsLocalIdAndTakesTheIdTheServerGives() throws Exception {
        Person ann = person("person-ann", false);
        Todo todo = Todo.create(ann.getLocalId());
        todo.setDescription("Buy bandages");
        Content.get().getSyncableDao(Todo.class, true).createOrUpdate(todo);
        long localId = todo.getLocalId();
        // A row made on the device has a local id from the start but no server id until the server
        // answers.
        assertNull(todos(ann).get(0).getId());

        // The answer to the POST of that row, then the next GET of the list.
        serverSends(ann, localId, "{\"id\":\"todo-1\",\"description\":\"Buy bandages\"}");
        serverSends(ann, 0, "{\"id\":\"todo-1\",\"description\":\"Buy bandages today\"}");

        List<Todo> stored = todos(ann);
        assertEquals(1, stored.size());
        // The local id taken at creation survives both answers, while the server id and the latest
        // description come from the server.
        assertEquals(localId, stored.get(0).getLocalId());
        assertEquals("todo-1", stored.get(0).getId());
        assertEquals("Buy bandages today", stored.get(0).getDescription());
    }

    @Test
    public void aPersonMarkedDeletedIsLeftOutOfThePeopleListed() throws Exception {
        person("person-ann", false);
        person("person-bob", true);

        // Both people are beloved, so the deleted flag is the only thing that can keep the second
        // one out.
        List<Person> listed = PersonQueryKt.allBelovedsDaoList().query();

        assertEquals(1, listed.size());
        assertEquals("person-ann", listed.get(0).getId());
    }

    @Test
    public void theMostRecentToDoIsTheLastUpdatedOneNotDeleted() throws Exception {
        Person ann = person("person-ann", false);
        serverSends(ann, 0, "{\"id\":\"todo-1\",\"description\":\"old\",\"updated_at\":\"2026-01-01T10:00:00Z\"},"
                + "{\"id\":\"todo-2\",\"description\":\"newer\",\"updated_at\":\"2026-02-01T10:00:00Z\"},"
                + "{\"id\":\"todo-3\",\"description\":\"newest\",\"updated_at\":\"2026-03-01T10:00:00Z\"}");
        // As a screen's delete action marks it.
        UpdateBuilder<Todo, Long> delete = Content.get().getBaseDao(Todo.class).updateBuilder();
        // Marks the newest to-do deleted and dirty the way a screen's delete action does, leaving
        // the row in the table for the query to skip.
        delete.updateColumnValue("is_deleted", true).updateColumnValue("is_dirty", true).where().eq("id", "todo-3");
        delete.update();

        // mostRecentTodo is a suspend function, so from Java it is run through runBlocking with
        // the continuation passed in by hand.
        Todo mostRecent = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> TodoQueryableKt.mostRecentTodo(ann, continuation));

        // Of the three rows the newest by updated_at is deleted, so the next newest, "newer", is
        // expected rather than "newest" or "old".
        assertEquals("newer", mostRecent.getDescription());
    }

    /** A beloved person's row, as the profiles sync stores it. */
    private static Person person(String id, boolean deleted) throws Exception {
        Person person = Person.create(id);
        person.setIsBeloved(true);
        person.setIsDeleted(deleted);
        Content.get().getBaseDao(Person.class).create(person);
        return person;
    }

    /** The server's answer for the person's to-dos, handled as the to-dos sync handles it. */
    private static void serverSends(Person person, long backReferenceLocalId, String todos) throws Exception {
        // handleTodos reads a JSON array, so the comma-separated objects are wrapped in brackets;
        // a single object becomes a one-element array.
        JsonReader reader = new JsonReader(new StringReader("[" + todos + "]"));
        // backReferenceLocalId names the local row this answer belongs to, as with the POST answer
        // in the id test; the tests pass 0 for a plain list answer.
        TodoApi.TodosHandler.handleTodos(Content.get(), reader, GsonFactory.getModelsFactoryDeserializer(),
                person.getLocalId(), backReferenceLocalId, new ContentProcessor.StaleRefs());
    }

    private static List<Todo> todos(Person person) throws Exception {
        return Content.get().getBaseDao(Todo.class).queryForEq("person_local_id", person.getLocalId());
    }
}
