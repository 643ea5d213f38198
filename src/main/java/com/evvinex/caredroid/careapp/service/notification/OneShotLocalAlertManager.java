/*
 * Keeps queued reminders in the one_shot_local_alerts preferences, as one JSON array string per
 * reminder class keyed by its canonical name. add, get and remove each read the whole array,
 * change it and write it back inside sLock. sLock also guards the singleton, so calls in one
 * process never interleave and lose a write.
 */
package com.evvinex.caredroid.careapp.service.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvinex.caredroid.ContextHolder;
import com.evvinex.caredroid.careapp.model.base.CustomReminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Queue of one-shot reminders made on the device (for example "remind me to track my
 * medications tomorrow at 9"), kept in preferences per reminder class until their alert plugin
 * registers their alarm and takes them out.
 */
public class OneShotLocalAlertManager {

    public static OneShotLocalAlertManager sInstance;
    public static final Object sLock = new Object();

    public final SharedPreferences mPrefs;

    public OneShotLocalAlertManager(Context context) {
        mPrefs = context.getSharedPreferences("one_shot_local_alerts", Context.MODE_PRIVATE);
    }

    public static OneShotLocalAlertManager getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new OneShotLocalAlertManager(ContextHolder.application);
            }
            return sInstance;
        }
    }

    public void add(Class<? extends CustomReminder> clazz, CustomReminder reminder) {
        synchronized (sLock) {
            final JsonArray array = read(clazz);
            // There is no check for an existing id. Adding the same reminder twice queues it
            // twice, and remove later drops both copies.
            array.add(gson().toJsonTree(reminder));
            write(clazz, array);
        }
    }

    /**
     * The queued reminders of the class, read back as that class.
     */
    public <T extends CustomReminder> ArrayList<T> get(Class<T> clazz) {
        synchronized (sLock) {
            final ArrayList<T> reminders = new ArrayList<>();
            for (JsonElement element : read(clazz)) {
                // An empty list comes back when nothing is stored for the class.
                reminders.add(gson().fromJson(element, clazz));
            }
            return reminders;
        }
    }

    /**
     * Takes the reminder with the same id out of the queue.
     */
    public void remove(Class<? extends CustomReminder> clazz, CustomReminder reminder) {
        synchronized (sLock) {
            final JsonArray array = read(clazz);
            final JsonArray kept = new JsonArray();
            for (JsonElement element : array) {
                final CustomReminder queued = gson().fromJson(element, clazz);
                // TextUtils.equals counts two null ids as equal. Kept elements are copied as
                // stored, not serialized again; for example, with ids a, b, a queued, removing a
                // leaves only b.
                if (!TextUtils.equals(queued.getId(), reminder.getId())) {
                    kept.add(element);
                }
            }
            write(clazz, kept);
        }
    }

    private JsonArray read(Class<?> clazz) {
        final String json = mPrefs.getString(clazz.getCanonicalName(), null);
        // A missing key and an empty string both mean an empty queue.
        if (TextUtils.isEmpty(json)) {
            return new JsonArray();
        }
        return JsonParser.parseString(json).getAsJsonArray();
    }

    private void write(Class<?> clazz, JsonArray array) {
        // apply updates the in-memory preferences at once and writes to disk later, so a read
        // right after this sees the new array.
        mPrefs.edit().putString(clazz.getCanonicalName(), array.toString()).apply();
    }

    private static Gson gson() {
        return GsonFactory.getCacheFactory();
    }
}
