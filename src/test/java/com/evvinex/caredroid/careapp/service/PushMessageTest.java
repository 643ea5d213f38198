/*
 * Runs Firebase push payloads through the messaging service that the merged manifest registers,
 * then checks what follows. The results checked are a sync request recorded by
 * ShadowContentResolver, the notification posted, and rows in the local database. Tests that need
 * a user sign up through the app against a stub server, wait out the first sync, and add records
 * on the server that only a later sync can bring. The sync adapter is run by hand with the
 * parameters string the push asked for, doing what Android's scheduler would. Swiping a
 * notification away sends its delete intent to PushNotificationService, which marks the stored row
 * as notified.
 */
package com.evvinex.caredroid.careapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import stubserver.StubServer;

/**
 * Push messages, handed by Firebase to the app's messaging service from its manifest entry.
 * A push message from the server ("cztype": "sync" naming a person and the kind of record that
 * changed) reaches the app's messaging service; it asks Android for a sync of that person's notes,
 * and that sync brings the note written on the server to the phone. A message push (the analytics
 * service's "mp_message") is shown as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the stub server bind any free port, and each test gets its own server.
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSyncPushBringsTheServersNewNoteToThePhone() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SignInTest.signUpThroughTheApp(server, "push.user@example.com", "secret1");
        // After nextActivity returns, records added on the server stay off the phone until another
        // sync runs.
        SignInTest.nextActivity(application);   // the first sync is over
        // Someone the user cares for, on the phone since the last sync.
        String personId = server.addBeloved("push.user@example.com", "Grandma");
        // A second sync brings the new person. Its presence is asserted next, so the later note
        // has a person to belong to.
        SignInTest.runTheAppsSyncAdapter(application);
        assertNotNull(OrmLiteUtils.queryPersonById(personId));
        JsonObject fromServer = new JsonObject();
        fromServer.addProperty("body", "Written on the web");
        // The note exists only on the server until a sync fetches it. Its body is the text looked
        // up locally at the end.
        server.addRecord(personId, "notes", fromServer);

        String authority = application.getString(R.string.cz_authority_content);
        Account account = AccountManager.get(application).getAccountsByType(application.getString(R.string.cz_authority_account))[0];
        // Sign-up and the earlier syncs may already have counted requests, so the count is taken
        // now and compared after the push instead of expecting a fixed number. The true argument
        // has Robolectric create the status if none exists yet.
        int requestsBefore = ShadowContentResolver.getStatus(account, authority, true).syncRequests;

        // Firebase hands the push to the service that the manifest registers for messaging events.
        Bundle data = new Bundle();
        data.putString("cztype", "sync");
        // The sync payload is a JSON string inside the data bundle. Its kind field lists the
        // record kinds that changed, and beloved_id names the person whose records to fetch.
        data.putString("sync", "{\"kind\":[\"note\"],\"beloved_id\":\"" + personId + "\"}");
        // RemoteMessage is built straight from the bundle and passed to onMessageReceived, the
        // call Firebase makes when a push arrives.
        messagingService(application).onMessageReceived(new RemoteMessage(data));

        assertTrue("a sync is asked for", ShadowContentResolver.getStatus(account, authority).syncRequests > requestsBefore);
        Bundle extras = ShadowContentResolver.getStatus(account, authority).syncExtras;
        // The extras of the last request carry the serialized SyncParameters under
        // KEY_SYNC_PARAMETERS. A push naming one person must yield a partial sync for that person.
        SyncParameters parameters = SyncParameters.deserialize(extras.getString(SyncService.KEY_SYNC_PARAMETERS));
        assertEquals(SyncParameters.Strategy.PARTIAL_FOR_PERSON, parameters.mStrategy);

        // Android runs the app's sync adapter with the extras asked for.
        SignInTest.runTheAppsSyncAdapter(application, extras.getString(SyncService.KEY_SYNC_PARAMETERS));
        // The adapter was run with the same parameters string, so it performed the partial sync
        // the push asked for rather than a full one. The note is then found by its body, the only
        // field set on the server record.
        List<?> local = Content.get().getBaseDao(Note.class).queryBuilder().where().eq("body", "Written on the web").query();
        assertEquals("the server's note came with the sync", 1, local.size());
    }

    @Test
    public void aMessagePushShowsANotification() throws Exception {
        // No sign-up is needed here, because a message push is shown directly, with no reading or
        // syncing.
        Application application = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putString("mp_message", "Time to check in on Grandma");
        data.putString("mp_title", "CareApp");
        messagingService(application).onMessageReceived(new RemoteMessage(data));

        List<Notification> posted = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // The mp_message value becomes the notification text. mp_title is sent too, but only the
        // text is checked.
        assertEquals("Time to check in on Grandma", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void swipingAwayAPushNotificationMarksItNotified() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SignInTest.signUpThroughTheApp(server, "swipe.user@example.com", "secret1");
        SignInTest.nextActivity(application);   // the first sync is over
        String personId = server.addBeloved("swipe.user@example.com", "Grandma");
        SignInTest.runTheAppsSyncAdapter(application);
        JsonObject news = new JsonObject();
        news.addProperty("html", "Bob wrote a note for Grandma");
        news.addProperty("push_html", "Bob wrote a note for Grandma");
        news.addProperty("icon", "notes");
        news.addProperty("seq", "7");
        news.addProperty("priority", 2);
        // The server's reply to the new account record carries its id. The push below names that
        // id so the synced row can be matched to it.
        String notificationId = server.addAccountRecord("swipe.user@example.com", "notifications", news).get("id").getAsString();

        // The server's push names the notification; the sync it asks for brings the notification.
        Bundle data = new Bundle();
        data.putString("cztype", "sync");
        // Adding notification_id to the same payload shape ties this sync to one server
        // notification.
        data.putString("sync", "{\"kind\":[\"note\"],\"beloved_id\":\"" + personId + "\",\"notification_id\":\"" + notificationId + "\"}");
        messagingService(application).onMessageReceived(new RemoteMessage(data));
        String authority = application.getString(R.string.cz_authority_content);
        Account account = AccountManager.get(application).getAccountsByType(application.getString(R.string.cz_authority_account))[0];
        SignInTest.runTheAppsSyncAdapter(application, ShadowContentResolver.getStatus(account, authority).syncExtras.getString(SyncService.KEY_SYNC_PARAMETERS));

        // The app posts it in the status bar, with a delete intent for when the user swipes it away.
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted after the sync, off the test thread, so the count is polled
        // until exactly one is present.
        assertTrue("the push is shown", SignInTest.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bob wrote a note for Grandma", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Empties Robolectric's queue of recorded service starts, so the next one read is the
        // start sent by the delete intent.
        while (shadowOf(application).getNextStartedService() != null) { }   // services started before
        // Sending the delete intent does what Android does when the user swipes the notification
        // away.
        shown.deleteIntent.send();
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(PushNotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PushNotificationService.class, started).create().startCommand(0, 1);

        BaseDao<com.evvinex.caredroid.careapp.model.Notification> notifications = Content.get().getBaseDao(com.evvinex.caredroid.careapp.model.Notification.class);
        // The row is polled because PushNotificationService updates it off the test thread. The
        // checked SQLException is rethrown as AssertionError because the lambda cannot throw it.
        assertTrue("the notification is marked notified", SignInTest.waitFor(() -> {
            try {
                return notifications.queryBuilder().where().eq("id", notificationId).queryForFirst().isNotified();
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
        }));
    }

    /**
     * Finds the messaging service the way Firebase does, by resolving the MESSAGING_EVENT action
     * within the app's package, so the test follows whatever class the manifest names. Exactly one
     * match is required. The class name comes from the resolved ServiceInfo, hence the unchecked
     * cast. Building the service through Robolectric runs onCreate before it is returned.
     */
    @SuppressWarnings("unchecked")
    private static FirebaseMessagingService messagingService(Application application) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(application.getPackageName());
        List<ResolveInfo> found = application.getPackageManager().queryIntentServices(event, 0);
        assertEquals("one service takes messaging events", 1, found.size());
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(found.get(0).serviceInfo.name);
        return (FirebaseMessagingService) Robolectric.buildService(service, event).create().get();
    }
}
