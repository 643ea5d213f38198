/*
 * Checks the contact page from start to finish in Robolectric. signInAs stores the session, the
 * account, the person, the person's own contact and the dossier and settings rows. A doctor
 * contact with a phone number and an address is saved, and the shell is asked for that contact's
 * viewer URI. Once ContactsViewerFragment has loaded mContact, the test reads the page's views,
 * taps the phone and address links with tapLink, and inspects the intents Robolectric recorded as
 * started. FindAddressWebView is installed for the whole class, so address links are found the way
 * the framework finds them.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.support.v4.media.MediaDescriptionCompatApi21;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** A contact's page: opened from the contacts list by its viewer URI, it shows the contact, and its phone and address links start the dialer and the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContactViewerTest.FindAddressWebView.class)
public class ContactViewerTest {

    /** Robolectric's WebView finds no street address; Android's (since API 28) finds them with the framework's FindAddress, as here. */
    @Implements(WebView.class)
    public static class FindAddressWebView extends ShadowWebView {
        /**
         * Calls android.webkit.FindAddress.findAddress by reflection; setAccessible is needed
         * because the class and method are not public API. A reflective failure becomes an
         * IllegalStateException, so the test fails outright instead of quietly finding no address.
         */
        @Implementation
        protected static String findAddress(String address) {
            try {
                java.lang.reflect.Method find = Class.forName("android.webkit.FindAddress").getDeclaredMethod("findAddress", String.class);
                find.setAccessible(true);
                return (String) find.invoke(null, address);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void theContactPageShowsTheContactAndItsLinksOpenTheDialerAndTheMap() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person ann = signInAs(application, "person-ann", "Ann");
        // A contact of Ann's with a cell number and a full street address, so the page has both a
        // phone link and an address link.
        Contact doctor = new Contact(ann.getLocalId());
        doctor.mName = "Dr. Grace Hopper";
        doctor.mPhoneNumberCell = "(555) 010-0100";
        doctor.mStreetAddress1 = "1600 Amphitheatre Parkway";
        doctor.mCity = "Mountain View";
        doctor.mState = "CA";
        doctor.mPostalCode = "94043";
        Content.get().getBaseDao(Contact.class).create(doctor);
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        // The shell has loaded its person once the current-person live data holds a value; a null
        // after 5 s fails the assert.
        assertNotNull("the shell loaded the person", waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));

        // Tapping a row of the contacts list asks the shell for this URI.
        FragmentActivity shown = ask(application, shell, ModuleUri.performActionViewer()
                .forPerson(ann.getLocalId()).on("contacts").withId(doctor.getLocalId()).build());
        // Waits for both the fragment and its loaded contact, since the checks below read views
        // filled from that contact.
        ContactsViewerFragment viewer = waitFor(() -> {
            ContactsViewerFragment f = find(shown.getSupportFragmentManager(), ContactsViewerFragment.class);
            return f != null && f.mContact != null ? f : null;
        });
        assertNotNull("the contact page loaded the contact", viewer);
        View page = viewer.requireView();
        assertEquals("Dr. Grace Hopper", ((TextView) page.findViewById(R.id.module_contact_viewer_name)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.module_contact_viewer_phone_cell_section).getVisibility());
        // The dossier part stays gone on this contact's page.
        assertEquals(View.GONE, page.findViewById(R.id.module_contact_viewer_dossier_root).getVisibility());

        // The phone number is a link: tapping it starts the dialer on that number.
        shadowOf(application).clearNextStartedActivities();
        // Clearing first means getNextStartedActivity returns what this tap starts, not an earlier
        // start.
        tapLink(page.findViewById(R.id.module_contact_viewer_phone_cell_value));
        Intent call = shadowOf(application).getNextStartedActivity();
        assertNotNull("tapping the phone number started an activity", call);
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        // Only the digits are compared, so the check passes whether or not the tel URI keeps the
        // punctuation of "(555) 010-0100"; either way the digits are 5550100100.
        assertEquals("5550100100", call.getData().getSchemeSpecificPart().replaceAll("[^0-9]", ""));

        // The address is a link: tapping it starts the map on that address.
        tapLink(page.findViewById(R.id.module_contact_viewer_phone_address_value));
        Intent map = shadowOf(application).getNextStartedActivity();
        assertNotNull("tapping the address started an activity", map);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo", map.getData().getScheme());
        // The URI is decoded before comparing. The query holds the street line, a newline, then
        // the city, state and postal code.
        assertEquals("geo:0,0?q=1600 Amphitheatre Parkway\nMountain View CA, 94043", java.net.URLDecoder.decode(map.getData().toString(), "UTF-8"));
    }

    /** Taps the text view's (only) link, as the link movement does on a touch. */
    static void tapLink(TextView text) {
        // Collects the ClickableSpans across the whole text and fails unless there is exactly one.
        // It then calls that span's onClick directly, with no touch events, as a link tap would.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("one link in \"" + text.getText() + "\"", 1, links.length);
        links[0].onClick(text);
    }

    /** The session and the person's rows (with the settings and dossier a person page needs), as the app's sign-in and first sync leave them. */
    static Person signInAs(Application application, String personId, String name) throws Exception {
        Session session = new Session(personId + "@example.com", personId, "customer-1", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);
        Person person = new Person(personId, true);
        Content.get().getBaseDao(Person.class).create(person);
        Contact self = new Contact(person.getLocalId());
        self.mName = name;
        self.mContactForPersonId = personId;
        self.mIsContactForPerson = true;
        Content.get().getBaseDao(Contact.class).create(self);
        // Beyond ContactAddTest's rows, each of these three rows is made by its class's create
        // helper for the person.
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(person.getLocalId()));
        Content.get().getBaseDao(Settings.class).create(Settings.create(person.getLocalId()));
        Content.get().getBaseDao(CareGiverSettings.class).create(CareGiverSettings.create(person.getLocalId()));
        return person;
    }

    /** Asks the shell for a module URI (as a module's button does) and follows the activity it opens, if any. */
    static FragmentActivity ask(Application application, MainShellActivity shell, android.net.Uri uri) throws Exception {
        // The shell may show the module in place or start a new activity. The recorded intent, if
        // any, is built into a real activity; otherwise the shell itself is returned.
        shell.onModuleActionAsked(uri);
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = shell;
        Intent next = shadowOf(application).getNextStartedActivity();
        if (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        return (FragmentActivity) activity;
    }

    /** Runs the main looper and the app's background work until the value is there (5 s at most). */
    static <T> T waitFor(Supplier<T> value) throws Exception {
        // The deadline is wall-clock time, because background threads run in real time while the
        // looper is advanced 50 ms per round.
        long end = System.currentTimeMillis() + 5_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            // Returns the first non-null value, or null once 5 s have passed, so callers must
            // assert on the result.
            if (result != null || System.currentTimeMillis() > end) return result;
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first over the manager's fragments and each one's child manager; returns the first
     * instance of the type in that order, or null.
     */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
