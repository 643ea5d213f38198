/*
 * Checks under Robolectric that the app's database comes up with every table in place, and that a
 * to-do saved through Content.edit() reaches the to-do table and notifies an observer. The save
 * runs off the test thread, so the second test polls with waitFor. waitFor keeps advancing the
 * main looper until both the row and the observer call have been seen.
 */
package com.evvinex.caredroid.careapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Todo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The database the app creates when it starts on a fresh install, and a record saved into it the
 * way the to-do list saves one (Content.edit().store, in the background).
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void aFreshStartCreatesEveryTable() {
        // What LandingActivity's health check asks before it opens the app.
        assertEquals(Collections.emptyList(), DatabaseReconciliation.INSTANCE.getFaultyTables());
    }

    @Test
    public void aRecordStoredAsAScreenStoresItIsReadBackAndObserversAreTold() throws Exception {
        Person ann = Person.create("person-ann");
        Content.get().getBaseDao(Person.class).create(ann);
        AtomicBoolean told = new AtomicBoolean();
        // The flag turns true only when the observer is called with id 7, the id it is registered
        // under below; a call for any other id sets it back to false.
        ContentObserver observer = id -> told.set(id == 7L);
        Content.get().getSyncableDao(Todo.class, false).registerContentObserver(7L, observer);

        Todo todo = Todo.create(ann.getLocalId());
        todo.setDescription("Buy bandages");
        // store returns before the row is written, so nothing can be read straight after it; the
        // wait below covers that gap.
        Content.get().edit().store(1L, Todo.class, todo);

        List<Todo> stored = new ArrayList<>();
        waitFor(() -> {
            // Cleared on each poll so that a retry never keeps rows from an earlier attempt in the
            // list.
            stored.clear();
            stored.addAll(BaseDao.unchecked(() -> Content.get().getBaseDao(Todo.class)
                    .queryForEq("person_local_id", ann.getLocalId())));
            // The loop ends only once the row is readable and the observer has also been called
            // with 7; either one alone keeps it polling.
            return !stored.isEmpty() && told.get();
        });
        assertEquals(1, stored.size());
        assertEquals("Buy bandages", stored.get(0).getDescription());
        // A record made on the device is new to the server, and has no server id yet.
        assertTrue(stored.get(0).isNew());
        assertNull(stored.get(0).getId());
    }

    /**
     * Polls the condition and fails with "timed out" once about ten seconds have passed. Between
     * polls it runs the main looper's tasks due in the next 50 ms and sleeps 10 ms so work on
     * other threads can progress. The condition is checked before any idling, so one that is
     * already true returns at once.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
