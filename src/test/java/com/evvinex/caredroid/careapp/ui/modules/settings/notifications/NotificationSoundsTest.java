/*
 * Checks the notification sound module end to end: a signed-in person is stored, MainShellActivity
 * is set up, and the shell is asked to view the settings_notifications_sounds module for that
 * person. The sound rows are found in the module's RadioGroup by their text, then the chime, the
 * silent sound and the system default are tapped in turn. After each tap the module settings held
 * by ModulesProvider are polled until their track matches. ShadowMediaPlayer is first given media
 * info for the two raw resources, so playing them has a known length.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The notification sound setting: the catalogue of sounds is listed, the user picks one; it is
 * played and kept as the sound of the app's notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSoundsTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void aPickedSoundIsPlayedAndKept() throws Exception {
        Person ann = signInAs("person-ann", "Ann Lee");
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class,
                MainShellActivity.createOpenMainIntent(application)).setup().get();
        // Polls until currentPersonLiveData holds a value before the module is opened.
        waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);
        // The phone can play the app's chime.
        Uri chime = Uri.parse("android.resource://com.walmart.caredroid/" + R.raw.notification_chime);
        // The chime gets a 200 ms duration with no preparation delay; the silent sound gets 100
        // ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(application, chime), new ShadowMediaPlayer.MediaInfo(200, 0));
        Uri none = Uri.parse("android.resource://com.walmart.caredroid/" + R.raw.none);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(application, none), new ShadowMediaPlayer.MediaInfo(100, 0));

        // This module's fragment is looked for in the shell's own fragment manager, not in a new
        // activity.
        shell.onModuleActionAsked(ModuleUri.performActionView().forPerson(ann.getLocalId()).on("settings_notifications_sounds").build());
        // One-element arrays so the lambda can hand the rows out.
        RadioButton[] chimeRow = new RadioButton[1];
        RadioButton[] noneRow = new RadioButton[1];
        RadioButton[] defaultRow = new RadioButton[1];
        // Rows are matched by visible text; the wait ends once the Chime row is found, so the
        // other two are set only if they were present by that round.
        waitFor(() -> {
            NotificationSoundsFragment sounds = find(shell.getSupportFragmentManager(), NotificationSoundsFragment.class);
            if (sounds == null || sounds.getView() == null) return false;
            RadioGroup group = sounds.getView().findViewById(R.id.module_notification_sounds_list_group);
            for (int i = 0; i < group.getChildCount(); i++) {
                View row = group.getChildAt(i);
                if (row instanceof RadioButton && "Chime".contentEquals(((RadioButton) row).getText())) chimeRow[0] = (RadioButton) row;
                if (row instanceof RadioButton && "None".contentEquals(((RadioButton) row).getText())) noneRow[0] = (RadioButton) row;
                if (row instanceof RadioButton && "System default".contentEquals(((RadioButton) row).getText())) defaultRow[0] = (RadioButton) row;
            }
            return chimeRow[0] != null;
        });
        // Before any tap the stored track is the default one.
        assertTrue("the default sound is kept at first", ((NotificationSoundsLocalSettings) ModulesProvider.getInstance()
                .get("settings_notifications_sounds").getModuleSettings()).getNotificationTrack().isDefault());

        // performClick checks the radio button and fires the group's listener; the wait then polls
        // until the track's resource is notification_chime.
        chimeRow[0].performClick();
        waitFor(() -> "notification_chime".equals(((NotificationSoundsLocalSettings) ModulesProvider.getInstance()
                .get("settings_notifications_sounds").getModuleSettings()).getNotificationTrack().getResource()));

        // "None" plays the app's silent sound (a raw resource of its own), and is kept.
        noneRow[0].performClick();
        waitFor(() -> "none".equals(((NotificationSoundsLocalSettings) ModulesProvider.getInstance()
                .get("settings_notifications_sounds").getModuleSettings()).getNotificationTrack().getResource()));

        // The system's sound, ticked at first, can be picked again.
        defaultRow[0].performClick();
        waitFor(() -> ((NotificationSoundsLocalSettings) ModulesProvider.getInstance()
                .get("settings_notifications_sounds").getModuleSettings()).getNotificationTrack().isDefault());
    }

    private Person signInAs(String personId, String name) throws Exception {
        // The session is built with placeholder credentials and also stored in an account under
        // the cz_authority_account type, as the other settings tests do.
        Session session = new Session("ann@example.com", personId, "customer-ann", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);
        Person person = Person.create(personId);
        // The person is marked beloved and given a contact flagged as the person's own plus a
        // dossier, all tied to the local id set by the create.
        person.setIsBeloved(true);
        Content.get().getBaseDao(Person.class).create(person);
        Contact contact = Contact.create(person.getLocalId());
        contact.setFullName(name);
        contact.setContactForPersonId(personId);
        contact.setIsContactForPerson(true);
        Content.get().getBaseDao(Contact.class).create(contact);
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(person.getLocalId()));
        return person;
    }

    /**
     * Unlike the other settings tests, a timeout fails the test here; the condition is tested
     * before each round of 100 ms looper idling and a 20 ms sleep.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first through child managers; unlike the other tests' helpers it matches fragments
     * whether or not they are added.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
