/*
 * Drives a new user's onboarding end to end. It signs up through the app against a stub server
 * started fresh for each test, builds the main shell and then the onboarding modal the shell
 * starts, and taps through the pages by finding fragments and views by text. Between steps,
 * waitFor advances the main looper until the next page or state appears. On animated pages
 * drawFrame runs inside those waits so the page transitions move on. At the end the modal's result
 * is handed back to the shell by hand, and the shell must show Mia's home.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowFirstNameFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowPreferenceFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowSomeoneElseFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackHealthFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackHealthSelectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowWelcomeFragment;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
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
 * A new user, just signed up and caring for nobody yet, is taken through the onboarding flow: they
 * care for someone else (a parent) named Mia; Mia is created on the server and reaches the phone. They
 * pick a tracker to follow, and the flow closes on Mia's home in the main shell.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingFlowTest {

    private StubServer server;
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // A new server per test, so each starts with no accounts; stopServer stops it after the
        // test.
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aNewUserAddsTheParentTheyCareFor() throws Exception {
        SignInTest.signUpThroughTheApp(server, "ann@example.com", "secret1");
        // The first activity started after sign-up is the main shell.
        Intent shellIntent = SignInTest.nextActivity(application);
        MainShellActivity shell = (MainShellActivity) launch(shellIntent);
        // The main shell takes a user who cares for nobody yet to the onboarding flow.
        Intent modalIntent = SignInTest.nextActivity(application);
        // The shell started the onboarding modal while being set up; its intent is kept so the
        // modal's result can be delivered for it later.
        FragmentActivity modal = (FragmentActivity) launch(modalIntent);
        OnboardingFlowFragment flow = find(modal.getSupportFragmentManager(), OnboardingFlowFragment.class);
        assertNotNull("the onboarding flow opens", flow);
        // The flow's pages arrive after the modal opens, so the welcome page must exist before its
        // button is tapped.
        waitFor(() -> find(modal.getSupportFragmentManager(), OnboardingFlowWelcomeFragment.class) != null);

        // "I care for someone else", "a parent", then the parent's first name.
        find(modal.getSupportFragmentManager(), OnboardingFlowWelcomeFragment.class).getView()
                .findViewById(R.id.module_onboarding_flow_welcome_v2_someone_else).performClick();
        OnboardingFlowSomeoneElseFragment someoneElse = find(modal.getSupportFragmentManager(), OnboardingFlowSomeoneElseFragment.class);
        String parent = application.getString(R.string.module_onboarding_flow_someone_else_parent);
        waitFor(() -> withText(someoneElse.getView(), parent) != null);
        // The option's label has no click listener itself; the tap goes to its nearest ancestor
        // that has one.
        clickableParent(withText(someoneElse.getView(), parent)).performClick();
        OnboardingFlowFirstNameFragment firstName = find(modal.getSupportFragmentManager(), OnboardingFlowFirstNameFragment.class);
        // The name page is attached before it is shown, so the wait holds until the pager makes it
        // the current page.
        waitFor(() -> flow.mContainer.getCurrentPageFragment() == firstName);
        firstName.mNameEditLayout.setText("Mia");
        shadowOf(Looper.getMainLooper()).idle();   // taps are debounced until the main thread runs again
        firstName.getView().findViewById(R.id.module_onboarding_flow_first_name_continue).performClick();

        // Mia is created on the server (a server id) and kept on the phone as someone the user cares for.
        waitFor(() -> {
            try {
                // Passes once a contact called Mia points at a person row that has a server id and
                // is marked beloved, meaning it was created on the server and reached the phone.
                for (Contact contact : Content.get().getBaseDao(Contact.class).queryForAll()) {
                    Person person = Content.get().getBaseDao(Person.class).queryForId(contact.getPersonLocalId());
                    if ("Mia".equals(contact.getCalledBy()) && person != null && person.getId() != null && person.isBeloved()) return true;
                }
                return false;
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
        });

        // Then "Track health": the trackers are listed with checkboxes, and a tap picks one.
        String trackHealth = application.getString(R.string.module_onboarding_flow_preference_button_track_health);
        waitFor(() -> {
            OnboardingFlowPreferenceFragment preferences = find(modal.getSupportFragmentManager(), OnboardingFlowPreferenceFragment.class);
            return preferences != null && preferences.getView() != null && withText(preferences.getView(), trackHealth) != null;
        });
        // Taps the Track health option through its clickable ancestor, looked up again now that
        // the wait has seen it.
        clickableParent(withText(find(modal.getSupportFragmentManager(), OnboardingFlowPreferenceFragment.class).getView(), trackHealth)).performClick();
        waitFor(() -> {
            OnboardingFlowTrackHealthFragment health = find(modal.getSupportFragmentManager(), OnboardingFlowTrackHealthFragment.class);
            // drawFrame comes first and always returns true, so every round draws a frame and
            // moves the page animation on before the page checks run.
            return drawFrame(flow) && health != null && flow.mContainer.getCurrentPageFragment() == health && health.mTrackersList.getChildCount() > 0;
        });
        OnboardingFlowTrackHealthFragment health = find(modal.getSupportFragmentManager(), OnboardingFlowTrackHealthFragment.class);
        // The first tracker row's checkbox; the wait above made sure the list has rows.
        CheckBox tracker = health.mTrackersList.getChildAt(0).findViewById(R.id.list_item_onboarding_track_health_checkbox);
        tracker.performClick();
        assertTrue(tracker.getText().length() > 0);
        // The selection map is keyed by the checkbox's tag, and the tap sets that tracker's entry
        // to true.
        assertTrue(health.mTrackersSelection.get(tracker.getTag().toString()));

        // "Done" on the toolbar: the picked tracker is offered on the next page, which the user skips, then continues.
        assertTrue("Done shows once a tracker is ticked", flow.mComponentMultiStepAppBar.getTextButton().isShown());
        flow.mComponentMultiStepAppBar.getTextButton().performClick();
        // Read after the tap so the same tracker's name can be found on the next page.
        String trackerName = tracker.getText().toString();
        waitFor(() -> {
            OnboardingFlowTrackHealthSelectionFragment selection = find(modal.getSupportFragmentManager(), OnboardingFlowTrackHealthSelectionFragment.class);
            return drawFrame(flow) && selection != null && flow.mContainer.getCurrentPageFragment() == selection
                    && withText(selection.getView(), trackerName) != null;
        });
        View selectionPage = find(modal.getSupportFragmentManager(), OnboardingFlowTrackHealthSelectionFragment.class).getView();
        // Skip is tapped first, and only then is the continue button awaited and tapped.
        clickableParent(withText(selectionPage, application.getString(R.string.skip))).performClick();
        View continueButton = selectionPage.findViewById(R.id.module_onboarding_flow_track_health_selection_continue_button);
        waitFor(continueButton::isShown);
        continueButton.performClick();

        // The modal closes with Mia picked; the main shell opens her home on the dashboard and profile tabs.
        waitFor(modal::isFinishing);
        // Robolectric doesn't return a finished activity's result to its caller. The modal's
        // result code and intent are delivered here as the result for the intent that started it.
        shadowOf(shell).receiveResult(modalIntent, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        // The home must belong to Mia, read from its URI's person id, and show both the dashboard
        // and profile tab titles.
        waitFor(() -> {
            HomeFragment home = find(shell.getSupportFragmentManager(), HomeFragment.class);
            return home != null && home.getView() != null && mia(ModuleUri.getPersonId(home.getUri()))
                    && withText(home.getView(), application.getString(R.string.module_title_dashboard)) != null
                    && withText(home.getView(), application.getString(R.string.module_title_profile)) != null;
        });
    }

    private static boolean mia(long personLocalId) {
        try {
            // Takes the first contact whose person_local_id column matches; with none, or another
            // name, the result is false.
            Contact contact = Content.get().getBaseDao(Contact.class).queryBuilder().where().eq("person_local_id", personLocalId).queryForFirst();
            return contact != null && "Mia".equals(contact.getCalledBy());
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** Android draws a frame each vsync, which moves the flow's page animation on; Robolectric draws none. */
    private static boolean drawFrame(OnboardingFlowFragment flow) {
        // Draws the whole window into an off-screen bitmap of its size. A decor view not yet laid
        // out has zero size, which makes createBitmap throw. Returning true lets the call sit
        // inside a wait's && chain.
        View root = flow.requireActivity().getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static View withText(View view, String text) {
        // contentEquals compares characters, so a styled text still matches the plain string; only
        // the whole text matches, not a part of it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            // Depth-first, so the first match in child order wins; returns null when no text view
            // in the subtree matches.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Climbs parents until one has a click listener. The view must have such an ancestor below the
     * window root, since the root's parent is not a View and the cast would fail.
     */
    private static View clickableParent(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    private static String texts(View view) {
        // Each text view's text on its own line, children in order; other views add nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Returns at once if the condition already holds. Otherwise each round runs 100 ms of main
     * looper tasks and sleeps 20 ms of real time, and it fails with timed out after 10 s.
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
        // The intent must name a component; the class it names is built and set up.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /**
     * Searches depth-first over fragments and their child fragments, returning the first instance
     * of the type, or null.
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
