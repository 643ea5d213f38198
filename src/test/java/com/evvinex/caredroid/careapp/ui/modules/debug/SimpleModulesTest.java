/*
 * Each test sets up a signed-in user in one of two ways: by seeding a session and person rows
 * straight into the store, or by signing up through a stub server and syncing. It then opens the
 * main shell and asks it for a module URI. Edit URIs open in a separate modal activity, which the
 * test builds from the next started intent, while view URIs open inside the shell. waitFor runs
 * the main looper in steps until a condition holds, failing after 10 s. find walks nested
 * fragments to reach the module's fragment before its views are read.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug;

import static org.junit.Assert.assertEquals;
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
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.debug.ciuri.DebugCiuriFragment;
import com.evvinex.caredroid.careapp.ui.modules.debug.icons.IconsDebugViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertFragment;
import com.evvinex.caredroid.careapp.ui.modules.evvinex.EvviNexFragment;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Modules the main shell opens from their URIs with little more to do: the person list (evvinex),
 * the debug lists of icons and ci-uris, and the error alert of an excluded user.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleModulesTest {

    /**
     * Robolectric's application for the current test, used for strings, accounts and started
     * intents.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    /** The person list (the person menu) shows the people the user cares for, by name. */
    @Test
    public void evvinexListsThePeople() throws Exception {
        Person ann = signInAs("person-ann", "Ann Lee");
        FragmentActivity modal = open(ModuleUri.performActionEdit().forPerson(ann.getLocalId()).on("evvinex").build());
        EvviNexFragment list = find(modal.getSupportFragmentManager(), EvviNexFragment.class);
        assertNotNull("the person list opens", list);
        // Rows arrive after the fragment opens, so this waits until the list has an adapter and
        // shows some text.
        waitFor(() -> list.mBelovedList.getAdapter() != null && !text(list.mBelovedList).isEmpty());
        // The contains check passes whether a row shows the full name or only the first name.
        assertTrue(text(list.mBelovedList), text(list.mBelovedList).contains("Ann"));
    }

    /** The icons debug screen shows one row per icon of the app. */
    @Test
    public void iconsDebugShowsTheIcons() throws Exception {
        Person ann = signInAs("person-ann", "Ann Lee");
        MainShellActivity shell = openShell();
        // A view URI opens inside the shell, so the fragment is looked up in the shell's own
        // fragment manager, not in a modal.
        shell.onModuleActionAsked(ModuleUri.performActionView().forPerson(ann.getLocalId()).on("icons_debug").build());
        // The fragment must be attached and have created its view before the list inside it can be
        // read.
        waitFor(() -> find(shell.getSupportFragmentManager(), IconsDebugViewFragment.class) != null
                && find(shell.getSupportFragmentManager(), IconsDebugViewFragment.class).getView() != null);
        LinearLayout icons = find(shell.getSupportFragmentManager(), IconsDebugViewFragment.class).getView().findViewById(R.id.module_icons_debug_list);
        assertTrue("rows: " + icons.getChildCount(), icons.getChildCount() > 0);
        TextView name = icons.getChildAt(0).findViewById(R.id.list_item_debug_icon_name);
        // Only the first row is checked, for the icon_ prefix of its name.
        assertTrue(name.getText().toString().startsWith("icon_"));
    }

    /** The ci-uri debug screen lists the app's links, the invitation links among them. */
    @Test
    public void debugCiuriListsTheLinks() throws Exception {
        Person ann = signInAs("person-ann", "Ann Lee");
        FragmentActivity modal = open(ModuleUri.performActionEdit().forPerson(ann.getLocalId()).on("debug_ciuri").build());
        DebugCiuriFragment debug = find(modal.getSupportFragmentManager(), DebugCiuriFragment.class);
        assertNotNull("the ci-uri list opens", debug);
        waitFor(() -> debug.mCiUriList.getAdapter().getCount() > 0);
        StringBuilder links = new StringBuilder();
        ListAdapter adapter = debug.mCiUriList.getAdapter();
        // Joins every item's string form one per line, so the failure message shows all the links.
        for (int i = 0; i < adapter.getCount(); i++) links.append(adapter.getItem(i)).append('\n');
        assertTrue(links.toString(), links.toString().contains("accept_invitation/"));
    }

    /** The server marks the account excluded (an error alert in its settings): after a sync the alert shows. */
    @Test
    public void anExcludedUserSeesTheErrorAlert() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            // Sign-up runs through the app's own screens against the stub server, so the phone
            // ends up holding the session sign-in writes.
            SignInTest.signUpThroughTheApp(server, "ann@example.com", "secret1");
            // Taken right after sign-up: the intent the app started next, launched later as the
            // main shell.
            Intent main = SignInTest.nextActivity(application);
            server.addBeloved("ann@example.com", "Mia");
            JsonObject alert = new JsonObject();
            alert.addProperty("header", "Your account is on hold");
            alert.addProperty("body", "Call us to find out more.");
            alert.addProperty("button_label", "Call");
            // The alert is stored in the account's settings on the server under error_alert; the
            // sync below brings it and the added person to the phone.
            server.setAccountSetting("ann@example.com", "error_alert", alert);
            SignInTest.runTheAppsSyncAdapter(application);

            // The app's launch link opens the home of the person, which checks the account's alert.
            MainShellActivity shell = (MainShellActivity) launch(main);
            // Waits until currentPersonLiveData has a value before navigating.
            waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);
            shell.navigateToUri(com.evvinex.caredroid.careapp.ui.modules.home.HomeResolver.LAUNCH_URI);
            // The launch URI starts the alert in a modal activity, built here from the next
            // started intent.
            FragmentActivity modal = (FragmentActivity) launch(SignInTest.nextActivity(application));
            ErrorAlertFragment error = find(modal.getSupportFragmentManager(), ErrorAlertFragment.class);
            assertNotNull("the error alert opens", error);
            TextView header = error.getView().findViewById(R.id.module_excluded_user_header);
            waitFor(() -> header.getText().length() > 0);
            assertEquals("Your account is on hold", header.getText().toString());
            assertEquals("Call us to find out more.",
                    ((TextView) error.getView().findViewById(R.id.module_excluded_user_body)).getText().toString());
        } finally {
            // Stops the server whether or not an assertion failed.
            server.stop();
        }
    }

    /**
     * Concatenates every text view's text depth-first, each followed by a space, so text views
     * reading one and two give "one two " with a trailing space. Views that are neither text views
     * nor groups add an empty string.
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString() + " ";
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) sb.append(text(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    private MainShellActivity openShell() throws Exception {
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class,
                MainShellActivity.createOpenMainIntent(application)).setup().get();
        // Modules are asked for only after currentPersonLiveData holds a value.
        waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);
        return shell;
    }

    /** The shell opens the module's URI (in a modal for edit screens). */
    private FragmentActivity open(Uri uri) throws Exception {
        MainShellActivity shell = openShell();
        // Drains the intents started while the shell set up, so the next one read below is the one
        // this module action starts.
        while (shadowOf(application).getNextStartedActivity() != null) { }
        shell.onModuleActionAsked(uri);
        // Builds the started activity, which for edit URIs is the modal holding the module.
        return (FragmentActivity) launch(SignInTest.nextActivity(application));
    }

    /** The session, its account and the person's rows, as the app's sign-in and initial sync leave them. */
    private Person signInAs(String personId, String name) throws Exception {
        // Test credentials; the session's person id is the one the person row below uses.
        Session session = new Session("ann@example.com", personId, "customer-ann", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        // Registers an account of the app's account type with the serialized session under the key
        // session.
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);
        // The person is marked beloved, and its own contact carries the name the screens show.
        Person person = Person.create(personId);
        person.setIsBeloved(true);
        Content.get().getBaseDao(Person.class).create(person);
        Contact contact = Contact.create(person.getLocalId());
        contact.setFullName(name);
        contact.setContactForPersonId(personId);
        contact.setIsContactForPerson(true);
        Content.get().getBaseDao(Contact.class).create(contact);
        // A dossier row keyed by the person's local id.
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(person.getLocalId()));
        return person;
    }

    /**
     * Checks the condition before each step, so one already true returns at once. Otherwise each
     * round advances the main looper 100 ms and sleeps 20 ms of real time for other threads, and
     * the assert fails with timed out once 10 s have passed.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Builds and sets up an activity of the class the intent's component names; the intent
        // must name a component, since an implicit one has no class to load.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /**
     * Searches depth-first over each fragment and its child fragments; the first instance of the
     * type wins, and null is returned if there is none.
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
