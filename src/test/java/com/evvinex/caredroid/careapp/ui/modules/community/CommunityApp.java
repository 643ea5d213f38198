/*
 * Test harness that signs up through the app against a stub server, starts the main shell, opens
 * module screens by URI, joins the forum community and replays the syncs the app requests. Calls
 * must run in order: signUp sets shell and me, open sets the opened intent that closed later
 * answers, and join stores the forum key that call uses. Sync requests are collected in the static
 * RequestedSyncs.REQUESTED list, so runRequestedSync can pick one by content type and run the
 * app's sync adapter with its extras. The remaining static helpers build activities from intents
 * and search fragment and view trees for screens and visible texts. Forum calls go straight to the
 * stub server over HttpURLConnection with the member's api_key.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.walmart.caredroid.R;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The app as the community tests use it: signed up through the app against the stub server, the
 * main shell started, the community joined through the join screen, and the syncs the screens ask
 * for run the way Android runs them (the app's sync adapter with the requested extras).
 */
final class CommunityApp {

    /**
     * Stub server that plays the app backend and the forum; its baseUrl is the root for call and
     * callAs.
     */
    final StubServer server;
    final Application application = RuntimeEnvironment.getApplication();
    /**
     * Set by signUp; open asks it for modules and it receives the results of the screens it
     * started.
     */
    MainShellActivity shell;
    Person me;
    /**
     * The forum key that join reads from the account helper; call sends it as api_key.
     */
    String key;
    /**
     * The intent of the screen open started last; closed delivers that screen's result against it.
     */
    Intent opened;

    CommunityApp(StubServer server) {
        this.server = server;
        // The requested-sync list is static, so it is cleared here so that requests from an
        // earlier test are never replayed.
        RequestedSyncs.REQUESTED.clear();
    }

    /** Signs up and starts the main shell. */
    CommunityApp signUp(String email) throws Exception {
        SignInTest.signUpThroughTheApp(server, email, "secret1");
        // Per SignInTest, this returns once the first sync is over, so the shell starts with the
        // account's data on the phone.
        Intent mainShell = SignInTest.nextActivity(application);   // the first sync is over
        shell = Robolectric.buildActivity(MainShellActivity.class, mainShell).setup().get();
        // The signed-up user's Person row, found by the id the server gave that email.
        me = Content.get().getBaseDao(Person.class).queryBuilder().where()
                .eq("id", server.personIdOf(email)).queryForFirst();
        return this;
    }

    /** Opens a module URI in the shell; returns the screen (modal or not) it starts. */
    FragmentActivity open(Uri uri) throws Exception {
        // Drains every started activity: one for the asked module is kept, and any other is
        // answered with RESULT_CANCELED and the module asked for again, until the module's screen
        // shows.
        shell.onModuleActionAsked(uri);
        // The shell may start a screen of its own first (the onboarding flow of a new user): the
        // user closes it, and asks for the module again.
        String module = ModuleUri.getEntityName(uri);
        assertTrue("the " + module + " screen starts", SignInTest.waitFor(() -> {
            Intent next;
            while ((next = org.robolectric.Shadows.shadowOf(application).getNextStartedActivity()) != null) {
                // The module URI travels in this extra, and its entity name tells which module the
                // started screen belongs to.
                Uri started = next.getParcelableExtra("com.evvinex.caredroid.carecore.extra.uri");
                if (started != null && module.equals(ModuleUri.getEntityName(started))) {
                    opened = next;
                    return true;
                }
                org.robolectric.Shadows.shadowOf(shell).receiveResult(next, Activity.RESULT_CANCELED, null);
                shell.onModuleActionAsked(uri);
            }
            return false;
        }));
        return (FragmentActivity) launch(opened);
    }

    /** The screen of that module that a screen of the app started. */
    FragmentActivity started(String module) throws Exception {
        // Unlike open, other started screens are only skipped here, not cancelled, and the shell
        // is not asked again.
        Intent[] found = new Intent[1];
        assertTrue("the " + module + " screen starts", SignInTest.waitFor(() -> {
            Intent next;
            while ((next = org.robolectric.Shadows.shadowOf(application).getNextStartedActivity()) != null) {
                Uri started = next.getParcelableExtra("com.evvinex.caredroid.carecore.extra.uri");
                if (started != null && module.equals(ModuleUri.getEntityName(started))) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }));
        return (FragmentActivity) launch(found[0]);
    }

    /** The join screen of the community module: types the username and taps join. */
    FragmentActivity join(String username) throws Exception {
        // An edit action on the community module opens its join screen.
        return join(open(ModuleUri.performActionEdit().modal().forPerson(me.getLocalId()).on("community").build()), username);
    }

    /** On the join screen that modal shows: types the username and taps join. */
    FragmentActivity join(FragmentActivity modal, String username) throws Exception {
        CommunityJoinFragment join = screen(modal, CommunityJoinFragment.class);
        join.username.getEditText().setText(username);
        modal.findViewById(R.id.module_community_join_cta).performClick();
        // The key appearing in the account helper is the sign that joining finished on the server.
        assertTrue("the community key is kept",
                SignInTest.waitFor(() -> AccountServiceHelper.getCommunityApiKey(application) != null));
        key = AccountServiceHelper.getCommunityApiKey(application);
        return modal;
    }

    /** The shell gets the result of the modal screen it opened last, once that screen closes. */
    void closed(FragmentActivity modal) throws InterruptedException {
        assertTrue("the screen closes", SignInTest.waitFor(modal::isFinishing));
        // Hands the shell the modal's result code and intent under the intent that started it, as
        // onActivityResult would.
        org.robolectric.Shadows.shadowOf(shell).receiveResult(opened,
                org.robolectric.Shadows.shadowOf(modal).getResultCode(), org.robolectric.Shadows.shadowOf(modal).getResultIntent());
    }

    /** Joins and runs the syncs the join screen asks for (community user, categories). */
    CommunityApp joined(String username) throws Exception {
        closed(join(username));
        // The join asks for a sync naming content type 26, and it is run here so tests start from
        // a synced community.
        runRequestedSync(26);
        return this;
    }

    /** Runs the app's sync adapter with the extras of a sync the app requested that names contentType (and takes it off the list). */
    void runRequestedSync(int contentType) throws Exception {
        Bundle[] extras = new Bundle[1];
        assertTrue("a sync of " + contentType + " was requested", SignInTest.waitFor(() -> {
            // The matching entry is removed and the loop left at once, so changing the list during
            // the for-each cannot upset its iteration; if none matches, the wait times out and the
            // assertion fails.
            for (Bundle requested : RequestedSyncs.REQUESTED) {
                String parameters = requested.getString(SyncService.KEY_SYNC_PARAMETERS);
                if (parameters != null && SyncParameters.deserialize(parameters).getContentTypes().contains(contentType)) {
                    extras[0] = requested;
                    RequestedSyncs.REQUESTED.remove(requested);
                    return true;
                }
            }
            return false;
        }));
        // The sync runs with the extras the app asked for, as Android would pass them.
        SignInTest.runTheAppsSyncAdapter(application, extras[0]);
    }

    /** The forum's id of the category of that name. */
    long categoryId(String categoryName) throws Exception {
        // Reads category_list.categories from the forum and matches on the exact name; no match
        // throws an AssertionError.
        for (JsonElement c : call("GET", "/categories.json", null).getAsJsonObject().getAsJsonObject("category_list").getAsJsonArray("categories")) {
            if (categoryName.equals(c.getAsJsonObject().get("name").getAsString())) return c.getAsJsonObject().get("id").getAsLong();
        }
        throw new AssertionError("no category " + categoryName);
    }

    /** A topic written on the forum's web pages, in the category of that name; returns its id. */
    long newTopic(String categoryName, String title, String raw) throws Exception {
        long categoryId = categoryId(categoryName);
        com.google.gson.JsonObject topic = new com.google.gson.JsonObject();
        topic.addProperty("category", categoryId);
        topic.addProperty("title", title);
        topic.addProperty("raw", raw);
        // A post carrying a category and title starts a new topic, and the reply's topic_id is
        // returned.
        return call("POST", "/posts.json", topic.toString()).getAsJsonObject().get("topic_id").getAsLong();
    }

    /** A call to the forum as its web pages make it (with this user's key). */
    JsonElement call(String method, String path, String json) throws Exception {
        return callAs(key, method, path, json);
    }

    /** A call to the forum as its web pages make it for the member of that key. */
    JsonElement callAs(String memberKey, String method, String path, String json) throws Exception {
        // The key is appended with "?" or "&", e.g. "/posts.json" becomes "/posts.json?api_key=K"
        // and "/t.json?x=1" becomes "/t.json?x=1&api_key=K".
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path + (path.contains("?") ? "&" : "?") + "api_key=" + memberKey).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws ClassNotFoundException {
        // Builds and starts, via setup, the activity class the intent names, with that intent; the
        // cast is unchecked because the class comes from a name.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** The module's screen, once the module host has put it in place and its view is made. */
    static <T extends Fragment> T screen(FragmentActivity activity, Class<T> type) throws InterruptedException {
        // The fragment counts only once its view is made, as the host may attach it later.
        assertTrue(type.getSimpleName() + " opens", SignInTest.waitFor(() -> {
            T found = find(activity.getSupportFragmentManager(), type);
            return found != null && found.getView() != null;
        }));
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * Depth-first search through each fragment and its child managers; the first instance found in
     * that order wins, and null when none.
     */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** The texts the user sees on the screen. */
    static List<String> texts(Activity screen) {
        // Only shown text views, in tree order; an empty text adds an empty string.
        List<String> out = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), out);
        return out;
    }

    /** The shown text view of that text. */
    static TextView textView(View view, String text) {
        // contentEquals compares the character content, so styled text also matches a plain
        // string; the first shown match in depth-first order is returned.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView textView(Activity screen, String text) {
        return textView(screen.getWindow().getDecorView(), text);
    }

    private static void collect(View view, List<String> out) {
        // isShown also checks the ancestors, so text inside a hidden group is left out even though
        // its children are still visited.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
