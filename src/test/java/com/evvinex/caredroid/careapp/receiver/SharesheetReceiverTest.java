/*
 * Walks one share through the app under Robolectric. After signing in and starting
 * MainShellActivity, the test registers a listener on the event bus. It then asks the shell to run
 * a module action that starts a share intent, and reads the chooser it starts back from the shadow
 * activity. The chooser must carry an IntentSender for the chosen component. Sending that sender
 * an intent naming a picked app must make SharesheetReceiver post exactly one CompletedShare,
 * carrying the token given when the share was built.
 */
package com.evvinex.caredroid.careapp.receiver;

import static androidx.transition.ViewGroupUtilsApi14.createShareTextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Looper;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.squareup.otto.Subscribe;
import com.walmart.caredroid.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A share from the app: the shell opens Android's share sheet with the app's receiver as the
 * callback for the chosen target; when the user picks an app, Android calls SharesheetReceiver,
 * which reports the completed share (with the request's token) to the screens listening.
 */
@RunWith(RobolectricTestRunner.class)
public class SharesheetReceiverTest {

    /** What a screen waiting for the share's result hears. */
    public static class Listener {
        /**
         * Collects every CompletedShare the bus delivers, so the test can check both how many
         * arrived and the token.
         */
        public final List<SharesheetReceiver.Event.CompletedShare> completed = new ArrayList<>();

        /**
         * Otto delivers the event here only between the register and unregister calls in the test.
         */
        @Subscribe
        public void onShareCompleted(SharesheetReceiver.Event.CompletedShare event) {
            completed.add(event);
        }
    }

    @Test
    public void pickingAnAppInTheShareSheetReportsTheCompletedShare() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person ann = signIn(application);
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class,
                MainShellActivity.createOpenMainIntent(application)).setup().get();
        Listener listener = new Listener();
        // Registered before the share starts, so no event the receiver posts can arrive ahead of
        // the listener.
        EventProvider.BUS.register(listener);

        // A screen asks the shell to share a text (as the community topic viewer does).
        Intent share = createShareTextIntent("Share with", "A topic", "Worth a read", "Community topic",
                "token-42", new HashMap<String, Serializable>());
        // Wraps the share intent as a start-activity action for the person's local id, the way a
        // screen asks the shell; idling the main looper then lets the shell start the chooser.
        shell.onModuleActionAsked(ModuleUri.performActionStartActivity(share).forPerson(ann.getLocalId()).build());
        shadowOf(Looper.getMainLooper()).idle();
        // The shell starts the chooser for a result, so it is read from the started-for-result
        // queue rather than the plain started-activity one.
        Intent chooser = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Without this IntentSender Android has no way to tell the app which target was picked,
        // and SharesheetReceiver would never run.
        IntentSender callback = chooser.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
        assertNotNull("the share sheet reports back to the app", callback);

        // The user picks the mail app: Android fills in the chosen component and calls back.
        Intent chosen = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmailExternal"));
        // sendIntent fills the extras of chosen into the sender's own intent, so the receiver sees
        // the picked component together with what the shell put there, including the token checked
        // below.
        callback.sendIntent(application, 0, chosen, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, listener.completed.size());
        assertEquals("token-42", listener.completed.get(0).getRequestToken());
        // The bus is a shared static, so the listener is taken off it before the test ends.
        EventProvider.BUS.unregister(listener);
    }

    private static Person signIn(Application application) throws Exception {
        Session session = new Session("ann@example.com", "person-ann", "customer-ann", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        // The session is held in SessionController and also stored serialized in the account's
        // user data under "session".
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);
        Person person = Person.create("person-ann");
        // Marked beloved before create, so the stored row already carries the flag.
        person.setIsBeloved(true);
        Content.get().getBaseDao(Person.class).create(person);
        return person;
    }
}
