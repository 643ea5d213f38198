/*
 * Drives the inbox end to end against a stub server. Each test signs up through the app, seeds or
 * creates records, runs the app's sync adapter, and starts the real activities under Robolectric,
 * then checks both the local database and the server's records. Screen changes and background work
 * finish later than the call that starts them, so every check after an action goes through
 * waitFor, which advances the main looper until a condition holds. find and texts walk the
 * fragment tree and the view tree, so the tests reach nested fragments and match shown text
 * without depending on layouts. The server is started fresh before each test and stopped after it,
 * so no records carry over between tests.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.inbox.messages.InboxConversationMessagesFragment;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The inbox of a person the user cares for: a conversation the care team started on the server
 * reaches the phone with a sync, the inbox lists it, opening it shows its message, and the user's
 * answer reaches the server with the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /**
     * Set in startServer before each test and stopped in stopServer after it; the tests and the
     * sign-up helpers all talk to this instance.
     */
    private StubServer server;
    /**
     * Robolectric's application, used to read the next started activity and to run the sync
     * adapter.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // A new server for every test, so each test begins with no users or records on the server.
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        // JUnit runs @After even when the test fails, so the server is always stopped.
        server.stop();
    }

    @Test
    public void aConversationFromTheServerIsListedOpensWithItsMessageAndTakesAnAnswer() throws Exception {
        SignInTest.signUpThroughTheApp(server, "ann@example.com", "secret1");
        // The intent is kept and launched later, after the server holds the person's data, so the
        // shell starts on a phone that already has it.
        Intent main = SignInTest.nextActivity(application);   // the first sync is over
        // The person is added on the server only after sign-up, so only the explicit sync below
        // can bring it to the phone.
        String miaId = server.addBeloved("ann@example.com", "Mia");
        JsonObject conversation = new JsonObject();
        conversation.addProperty("subject", "Welcome to the care team");
        conversation.addProperty("category", "support");
        // The server-assigned conversation id links the message to its conversation and is checked
        // again on the reply.
        String conversationId = server.addRecord(miaId, "conversations", conversation).get("id").getAsString();
        JsonObject message = new JsonObject();
        message.addProperty("conversation_id", conversationId);
        message.addProperty("kind", "support");
        message.addProperty("body", "Hello Ann, how is Mia today?");
        message.addProperty("from_name", "Care team");
        server.addRecord(miaId, "messages", message);
        // One sync pulls the person, the conversation and its message together.
        SignInTest.runTheAppsSyncAdapter(application);
        // The person is looked up by server id; module URIs address it by its local id.
        Person mia = Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", miaId).queryForFirst();
        assertNotNull("Mia is on the phone", mia);
        // Exactly one row for the conversation means the sync stored the message once.
        assertEquals(1, Content.get().getBaseDao(InboxMessage.class).queryForEq("conversation_id", conversationId).size());

        MainShellActivity shell = (MainShellActivity) launch(main);
        // Waits until the shell has published a current person, so the module action below goes to
        // a fully started shell.
        waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);
        // Asks for the inbox view of this person, as a module button would.
        shell.onModuleActionAsked(ModuleUri.performActionView().forPerson(mia.getLocalId()).on("inbox").build());
        waitFor(() -> {
            InboxConversationsFragment inbox = find(shell.getSupportFragmentManager(), InboxConversationsFragment.class);
            // The fragment, its view and the listed subject may each appear later than the
            // request, so all three are required before the test goes on.
            return inbox != null && inbox.getView() != null && texts(inbox.mInboxList).contains("Welcome to the care team");
        });

        // The user taps the conversation: its messages open.
        InboxConversationsFragment inbox = find(shell.getSupportFragmentManager(), InboxConversationsFragment.class);
        // Simulates a tap on list position 1 without passing a row view.
        inbox.mInboxList.performItemClick(null, 1, 0);
        Intent next = shadowOf(application).getNextStartedActivity();
        // The messages may open in a new activity or inside the shell; when no activity was
        // started, the shell's own fragments are searched.
        FragmentActivity screen = next == null ? shell : (FragmentActivity) launch(next);
        waitFor(() -> {
            InboxConversationMessagesFragment messages = find(screen.getSupportFragmentManager(), InboxConversationMessagesFragment.class);
            return messages != null && messages.getView() != null && texts(messages.getView()).contains("Hello Ann, how is Mia today?");
        });

        // Ann answers; the sync the screen asks for (Android runs the app's sync adapter) sends it.
        InboxConversationMessagesFragment messages = find(screen.getSupportFragmentManager(), InboxConversationMessagesFragment.class);
        // The text is set and the looper idled before the click, so anything watching the field
        // has run before the send.
        messages.mPostCommentEdit.setText("She is doing well, thanks!");
        shadowOf(Looper.getMainLooper()).idle();
        messages.mPostCommentSendBton.performClick();
        waitFor(() -> {
            try {
                // The answer must be stored locally before the sync below, or there would be
                // nothing to send. SQLException is checked, so it is rethrown as an AssertionError
                // to fail the test from inside the lambda.
                return !Content.get().getBaseDao(InboxMessage.class).queryForEq("body", "She is doing well, thanks!").isEmpty();
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
        });
        // This second sync is the one that sends the answer.
        SignInTest.runTheAppsSyncAdapter(application);
        // Picks the server message whose body is the answer; null means it never arrived.
        JsonObject reply = server.records(miaId, "messages").stream()
                .filter(m -> "She is doing well, thanks!".equals(m.get("body").getAsString())).findFirst().orElse(null);
        assertNotNull("the answer reached the server", reply);
        // The reply is filed under the same conversation. The check after this splits the shown
        // text on the answer with limit -1, which keeps trailing empty pieces, so the piece count
        // is the number of occurrences plus one: 2 pieces means the answer shows once, 3 would
        // mean both the phone's copy and the server's copy show.
        assertEquals(conversationId, reply.get("conversation_id").getAsString());
        // The server's copy replaces the phone's: the answer shows once.
        waitFor(() -> texts(messages.getView()).split("She is doing well, thanks!", -1).length == 2);
    }

    /** The user writes to the care team about Mia: the conversation and its first message reach the server with a sync. */
    @Test
    public void aNewConversationReachesTheServer() throws Exception {
        SignInTest.signUpThroughTheApp(server, "ann@example.com", "secret1");
        Intent main = SignInTest.nextActivity(application);
        // Only the person is seeded; the conversation will be created on the phone.
        String miaId = server.addBeloved("ann@example.com", "Mia");
        SignInTest.runTheAppsSyncAdapter(application);
        Person mia = Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", miaId).queryForFirst();
        MainShellActivity shell = (MainShellActivity) launch(main);
        waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);

        // As the profile's "contact the pharmacist" link asks it (ProfileEditFragment).
        ModuleUri add = ModuleUri.performActionAdd();
        // The subject travels as a query parameter on the add URI, which is how the edit screen
        // gets it pre-filled.
        add.mBuilder.appendQueryParameter("subject", "Refill question");
        shell.onModuleActionAsked(add.forPerson(mia.getLocalId()).on("inbox").build());
        // The add action opens its own activity, which is followed and fully started here.
        FragmentActivity modal = (FragmentActivity) launch(SignInTest.nextActivity(application));
        waitFor(() -> {
            InboxConversationEditFragment edit = find(modal.getSupportFragmentManager(), InboxConversationEditFragment.class);
            // The drafts are set after the view exists, so the test waits for both before typing
            // into the form.
            return edit != null && edit.getView() != null && edit.mDraft != null && edit.mPostMessageDraft != null;
        });
        InboxConversationEditFragment edit = find(modal.getSupportFragmentManager(), InboxConversationEditFragment.class);
        // The subject from the URI is shown in the form.
        assertEquals("Refill question", edit.mPostSubjectTxtView.getText().toString());
        edit.mPostBodyTxtView.setText("Can Mia get her refill early?");
        shadowOf(Looper.getMainLooper()).idle();
        // The send button is reached by its id in the fragment's view.
        edit.getView().findViewById(R.id.module_base_post_edit_send).performClick();
        waitFor(() -> {
            try {
                // Waits until the first message is stored locally, so the sync below has it to
                // send.
                return !Content.get().getBaseDao(InboxMessage.class).queryForEq("body", "Can Mia get her refill early?").isEmpty();
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
        });

        SignInTest.runTheAppsSyncAdapter(application);
        // Exactly one conversation reached the server: the new conversation was not sent twice.
        assertEquals(1, server.records(miaId, "conversations").size());
        JsonObject sent = server.records(miaId, "conversations").get(0);
        assertEquals("Refill question", sent.get("subject").getAsString());
        JsonObject first = server.records(miaId, "messages").get(0);
        assertEquals("Can Mia get her refill early?", first.get("body").getAsString());
        // The first message points at the conversation the server stored, so the two arrived
        // linked.
        assertEquals(sent.get("id").getAsString(), first.get("conversation_id").getAsString());
    }

    /**
     * Gathers the text of every TextView under the view, depth first, each followed by a newline;
     * views that are neither a TextView nor a ViewGroup add nothing. Example: a list holding rows
     * with the texts A and B gives "A\nB\n".
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Checks the condition first, so a condition that already holds returns at once. Otherwise
     * each round advances the main looper by 100 ms of simulated time and sleeps 20 ms of real
     * time so background threads can progress, and the test fails with "timed out" once 10 s of
     * real time have passed.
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
        // Starts the activity class named by the intent's component with that intent, through
        // Robolectric's setup (create through resume). The intent must name an explicit component,
        // and that class must be an Activity for the cast to hold.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /**
     * Depth-first search that checks each fragment before its child fragments. It returns the
     * first match or null when none is attached yet, which is why callers poll it inside waitFor.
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
