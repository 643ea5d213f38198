/*
 * One test records a weight end to end, and two others check that saving with no value, or a
 * negative one, stores nothing and keeps the editor open. Each test starts from the state a
 * finished sign-in and first sync would leave: a stub server as the app's domain, a session and OS
 * account, and a person with a contact, dossier, settings and caregiver settings in the database.
 * openTheEditorFor launches the shell with an add URI and then launches the ModalActivity it
 * starts. The helpers waitFor, waitForSample, waitForCard and waitForActivity share one polling
 * loop: idle the main looper for 100 ms, check, sleep 20 ms, and give up after 5 s.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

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
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.WeightMeasurementFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Recording a weight for a person: the tracking module's add link opens the editor over the main
 * shell, the user picks metric units, types the weight and taps save; the sample and its
 * measurement reach the app's database, and the person's tracker list draws it in the weight card.
 * A weight below 0 is refused with the editor's message and nothing is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSampleTest {

    /**
     * A fresh stub server is started for every test and stopped after it.
     */
    private StubServer server;
    private Application application;
    private Person person;

    @Before
    public void signedInWithAPerson() throws Exception {
        server = StubServer.start(0);
        application = RuntimeEnvironment.getApplication();
        // The stub server's base URL becomes the app's domain, so any request the app makes during
        // the test goes to it.
        SettingsController.getInstance().setDomain(server.baseUrl());
        // The session and the OS account, as the sign-in leaves them (UserRegistrationPresenter).
        Session session = new Session("ann@example.com", "p-ann", "c-ann", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        // The session is stored in the session controller and also serialized into the account's
        // user data under "session", so both places the app may read it from agree.
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);
        // The person and the records the first sync brings for it.
        Content content = Content.get();
        // The person is marked as beloved, and every record created below is tied to the person's
        // local id.
        person = Person.create("p-ann");
        person.setIsBeloved(true);
        content.getBaseDao(Person.class).create(person);
        Contact contact = Contact.create(person.getLocalId());
        // The contact points back at the person through the person's server id, not its local id.
        contact.setContactForPersonId(person.getId());
        contact.setBestName("Ann");
        content.getBaseDao(Contact.class).create(contact);
        content.getBaseDao(Dossier.class).create(Dossier.create(person.getLocalId()));
        content.getBaseDao(Settings.class).create(Settings.create(person.getLocalId()));
        content.getBaseDao(CareGiverSettings.class).create(CareGiverSettings.create(person.getLocalId()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aWeightSavedInTheEditorIsStoredAndShownInTheTrackerList() throws Exception {
        TrackingEditFragment editor = openTheEditorFor("bodyMass");
        WeightMeasurementFragment weight = find(editor.getChildFragmentManager(), WeightMeasurementFragment.class);
        // List position 1 is assumed to be metric. Choosing it before typing makes 72.5 a value in
        // kilograms, and the negative test's message depends on that unit too.
        weight.onItemClick(null, null, 1, 1); // "Metric" in the unit spinner
        weight.mValue.getEditText().setText("72.5");
        tapSave(editor);

        // waitForSample returns null on timeout, so the assertNotNull is what reports a missing
        // sample.
        Sample sample = waitForSample("bodyMass");
        assertNotNull("a bodyMass sample is stored", sample);
        assertEquals(person.getLocalId(), sample.getPersonLocalId());
        // Measurements are tied to their sample through parent_local_id, so this finds only the
        // ones saved with this sample.
        List<Measurement> measurements = Content.get().getBaseDao(Measurement.class).queryBuilder()
                .where().eq("parent_local_id", sample.getLocalId()).query();
        assertEquals(1, measurements.size());
        assertEquals("bodyMass", measurements.get(0).getType());
        // The measurement value is stored as a string, so it is parsed and compared within 0.001.
        assertEquals(72.5f, Float.parseFloat(measurements.get(0).getValue()), 0.001f);
        // The editor's activity finishing is the sign that the save went through and the modal
        // closed itself.
        assertTrue("the editor closes once saved", waitFor(() -> editor.requireActivity().isFinishing()));

        // The person's tracker list: the weight card draws the saved value in its chart.
        Uri list = ModuleUri.performActionView().forPerson(person.getLocalId()).on("tracking").build();
        FragmentActivity shell = (FragmentActivity) launch(new Intent(application, MainShellActivity.class).setData(list));
        TrackingFragment tracking = find(shell.getSupportFragmentManager(), TrackingFragment.class);
        assertNotNull("the tracker list is shown", tracking);
        // The weight card is matched by its headline, which is the bodyMass tracker's name string,
        // so a renamed tracker changes what is searched for.
        View card = waitForCard(tracking.requireView().findViewById(R.id.module_tracking_recyclerview),
                application.getString(TrackingRegistry.getInstance().getTracker("bodyMass").mNameResId));
        View chartArea = card.findViewById(R.id.card_design_playground_custom_content_root);
        assertEquals("the card shows its chart", View.VISIBLE, chartArea.getVisibility());
        LineChart chart = chartArea.findViewById(R.id.module_tracking_viewer_graph);
        // Exactly one chart entry with y equal to 72.5 shows the chart draws only the saved
        // sample.
        assertEquals(1, chart.getData().getEntryCount());
        assertEquals(72.5f, chart.getData().getDataSets().get(0).getValues().get(0).getY(), 0.001f);
    }

    @Test
    public void savingWithoutAValueStoresNothingAndSaysSo() throws Exception {
        TrackingEditFragment editor = openTheEditorFor("bodyMass");
        // Save is tapped with nothing typed and no unit picked.
        tapSave(editor);
        String noSamples = application.getString(R.string.module_tracking_edit_no_samples);
        // The wait's result is not checked here. The assertEquals below is what reports a missing
        // or different toast.
        waitFor(() -> noSamples.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(noSamples, ShadowToast.getTextOfLatestToast());
        // countOf over all samples must be zero, so nothing at all was saved, not just no bodyMass
        // sample.
        assertEquals(0, Content.get().getBaseDao(Sample.class).countOf());
        assertTrue("the editor stays open", editor.isVisible());
    }

    @Test
    public void aNegativeWeightIsRefusedWithTheEditorsMessageAndNotStored() throws Exception {
        TrackingEditFragment editor = openTheEditorFor("bodyMass");
        WeightMeasurementFragment weight = find(editor.getChildFragmentManager(), WeightMeasurementFragment.class);
        weight.onItemClick(null, null, 1, 1); // "Metric" in the unit spinner
        weight.mValue.getEditText().setText("-4");
        tapSave(editor);

        // The expected text is the editor's "more than" message formatted with "0 kg", so it holds
        // only with metric chosen.
        String atLeastNone = application.getString(R.string.module_tracking_edit_validation_more_than, "0 kg");
        // The label must be both shown and hold that text; a hidden label with the right text
        // would not pass.
        assertTrue("the editor says: " + atLeastNone, waitFor(() -> weight.mValidatorLabel.isShown()
                && atLeastNone.contentEquals(weight.mValidatorLabel.getText())));
        assertEquals(0, Content.get().getBaseDao(Sample.class).countOf());
        assertTrue("the editor stays open", editor.isVisible());
    }

    /** The tracking module's add link for the tracker, as the app opens it over the main shell. */
    private TrackingEditFragment openTheEditorFor(String trackerType) throws Exception {
        // The tracker type goes in as the URI id, so the editor opens for that tracker.
        Uri add = ModuleUri.performActionAdd().forPerson(person.getLocalId()).on("tracking").withId(trackerType).build();
        // Starting the shell with the add URI makes it start ModalActivity. That start is only
        // recorded by Robolectric, so waitForActivity picks up its intent and launch builds the
        // activity.
        launch(new Intent(application, MainShellActivity.class).setData(add));
        FragmentActivity modal = (FragmentActivity) launch(waitForActivity(ModalActivity.class));
        TrackingEditFragment editor = find(modal.getSupportFragmentManager(), TrackingEditFragment.class);
        assertNotNull("the tracking editor is shown", editor);
        return editor;
    }

    private static void tapSave(TrackingEditFragment editor) {
        // Save is reached through the app bar's cached menu views by item id, and performClick
        // runs its listener as a user tap would.
        editor.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();
    }

    /** Lays the list out item by item until the card with this headline is bound. */
    private static View waitForCard(RecyclerView cards, String headline) throws InterruptedException {
        // Each round first idles the main looper, then scrolls to, measures and lays out every
        // position on a 1080 by 1920 screen. findViewHolderForAdapterPosition returns null for
        // positions the RecyclerView has not bound, so laying out one position at a time is what
        // binds each card.
        long end = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            int count = cards.getAdapter() == null ? 0 : cards.getAdapter().getItemCount();
            for (int position = 0; position < count; position++) {
                cards.scrollToPosition(position);
                cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                cards.layout(0, 0, 1080, 1920);
                RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(position);
                // Every bound card must have a headline TextView, or the cast and getText fail.
                if (holder != null && headline.contentEquals(((TextView) holder.itemView
                        .findViewById(R.id.card_design_playground_headline)).getText())) {
                    return holder.itemView;
                }
            }
            // The short sleep gives the app's background threads time to produce the data the
            // adapter is waiting for.
            Thread.sleep(20);
        }
        throw new AssertionError("no card headed " + headline);
    }

    /**
     * Polls for the first stored Sample of the given type. Unlike the other waits it returns null
     * on timeout instead of failing, so the caller decides what to assert.
     */
    private Sample waitForSample(String type) throws Exception {
        long end = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Sample sample = Content.get().getBaseDao(Sample.class).queryBuilder()
                    .where().eq("type", type).queryForFirst();
            if (sample != null) {
                return sample;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Lets the main looper and the app's background work run until the condition holds (at most 5 s). */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /**
     * Searches depth first, each fragment before its children, and returns the first match in the
     * manager's order, or null when none matches.
     */
    private static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Lets the main looper and the app's background work run until the given activity is started. */
    private Intent waitForActivity(Class<? extends Activity> activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(activity.getName())) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError(activity.getSimpleName() + " was not started");
    }
}
