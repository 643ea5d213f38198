/*
 * Drives the add-surgery flow end to end under Robolectric. A signed-in person is seeded in the
 * database and the account manager, the main shell is asked for the medical procedures add action
 * with type Surgery, and the test follows the modal it starts to the procedure edit fragment. It
 * fills the name, date and facility fields, clicks the app bar's Save item and polls the database
 * until the row appears. It then checks the row's person, type, location and date, and that the
 * modal finishes. The static helpers share no state; waitFor's polling is what lets the main
 * looper and background work advance between steps.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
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
import com.evvinex.caredroid.careapp.model.MedicalProcedure;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldDatePicker;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSingleLineSentence;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit.MedicalProceduresEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit.MedicalProceduresEditViewDelegate;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding a surgery for a person: the medical procedures edit screen saves it for that person. */
@RunWith(RobolectricTestRunner.class)
public class SurgeryAddTest {

    @Test
    public void aSurgerySavedFromTheEditScreenIsStoredForThePerson() throws Exception {
        // The same Application instance goes to every helper, so the session's account and the
        // started-activity records read in ask all belong to it.
        Application application = RuntimeEnvironment.getApplication();
        // Must run before the shell is built, so the person's rows and session already exist when
        // the shell starts.
        Person ann = signInAs(application, "person-ann", "Ann");
        // setup() takes the shell through create, start, resume and visible before the test talks
        // to it.
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        // waitFor returns null if currentPersonLiveData has no value after 5 s, so this assertion
        // fails the test here instead of letting a later step time out.
        assertNotNull("the shell loaded the person", waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));

        // The surgeries list's add button asks the shell for this URI.
        FragmentActivity modal = ask(application, shell, ModuleUri.performActionAdd().withParameter("type", "Surgery")
                .forPerson(ann.getLocalId()).on("medical_procedures").build());
        // The edit fragment may be nested inside another fragment, so find also searches child
        // fragment managers; waitFor keeps idling until the fragment is attached.
        MedicalProceduresEditFragment edit = waitFor(() -> find(modal.getSupportFragmentManager(), MedicalProceduresEditFragment.class));
        assertNotNull("the procedure edit screen opened", edit);

        // The delegate is read from the fragment's private field by reflection; renaming that
        // field makes getDeclaredField throw NoSuchFieldException and the test fail here.
        java.lang.reflect.Field field = MedicalProceduresEditFragment.class.getDeclaredField("delegate");
        field.setAccessible(true);
        MedicalProceduresEditViewDelegate delegate = (MedicalProceduresEditViewDelegate) field.get(edit);
        // The delegate's procedure field stays null until the edit screen has made its new
        // surgery, so the test waits for a non-null value before typing into the form.
        java.lang.reflect.Field loaded = MedicalProceduresEditViewDelegate.class.getDeclaredField("procedure");
        loaded.setAccessible(true);
        assertNotNull("the edit screen made a new surgery", waitFor(() -> {
            try {
                return loaded.get(delegate);
            } catch (IllegalAccessException e) {
                // Supplier.get cannot throw checked exceptions, so the reflective access error is
                // rethrown unchecked; it propagates out of waitFor and fails the test.
                throw new RuntimeException(e);
            }
        }));

        ((ComponentFormFieldMultilineLineSentence) edit.requireView().findViewById(R.id.module_medical_procedure_name_container)).setText("Appendectomy");
        ((ComponentFormFieldDatePicker) edit.requireView().findViewById(R.id.module_medical_procedure_date_container)).setDate(new LocalDate(2020, 5, 17));
        ((ComponentFormFieldSingleLineSentence) edit.requireView().findViewById(R.id.module_medical_procedure_facility_container)).setText("General Hospital");
        // Saving goes through the app bar's cached Save menu view, the view a user taps. The
        // stored row is polled for below rather than read at once.
        delegate.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();

        MedicalProcedure saved = waitFor(() -> {
            try {
                // Queries the table by exact name. An empty result maps to null so waitFor keeps
                // polling; if no row shows within 5 s, the null reaches the assertion below.
                List<MedicalProcedure> rows = Content.get().getBaseDao(MedicalProcedure.class).queryForEq(MedicalProcedure.NAME, "Appendectomy");
                return rows.isEmpty() ? null : rows.get(0);
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        });
        assertNotNull("the surgery reached the database", saved);
        // The person id comes only from the URI's forPerson value, since no form field names the
        // person.
        assertEquals(ann.getLocalId(), saved.getPersonLocalId());
        // The type comes from the URI's type parameter; the form sets only the name, date and
        // facility.
        assertEquals("Surgery", saved.getType());
        // The facility field is stored as the procedure's location: General Hospital typed there
        // must read back from getLocation.
        assertEquals("General Hospital", saved.getLocation());
        // Only the first ten characters of the stamp, its year-month-day part, are compared, so
        // the time and zone after them do not matter.
        assertEquals("2020-05-17", saved.getDateTimeStamp().substring(0, 10));
        // isFinishing is turned into the modal or null because waitFor stops on any non-null
        // value; a Boolean false would end the wait at once.
        assertNotNull("the edit screen closed", waitFor(() -> modal.isFinishing() ? modal : null));
    }

    /** The session and the person's rows (with the settings and dossier a person page needs), as the app's sign-in and first sync leave them. */
    static Person signInAs(Application application, String personId, String name) throws Exception {
        // The session's email and person id are both derived from personId, so each distinct
        // personId gives a separate account name.
        Session session = new Session(personId + "@example.com", personId, "customer-1", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        // The session is set in memory and also serialized under the key session into an OS
        // account of the app's authority account type; the test sets both.
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);
        // The person row is written first; the contact, dossier, settings and caregiver settings
        // rows below are all keyed by its local id.
        Person person = new Person(personId, true);
        Content.get().getBaseDao(Person.class).create(person);
        Contact self = new Contact(person.getLocalId());
        self.mName = name;
        self.mContactForPersonId = personId;
        // Flagged as the person's own card, with mContactForPersonId equal to personId.
        self.mIsContactForPerson = true;
        Content.get().getBaseDao(Contact.class).create(self);
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(person.getLocalId()));
        Content.get().getBaseDao(Settings.class).create(Settings.create(person.getLocalId()));
        Content.get().getBaseDao(CareGiverSettings.class).create(CareGiverSettings.create(person.getLocalId()));
        return person;
    }

    /** Asks the shell for a module URI (as a module's button does) and follows the activity it opens, if any. */
    static FragmentActivity ask(Application application, MainShellActivity shell, android.net.Uri uri) throws Exception {
        // Called directly, as a module's button would; idling the main looper then runs whatever
        // the shell posted in response.
        shell.onModuleActionAsked(uri);
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = shell;
        // Takes and removes the next recorded started intent. When there is none, the shell
        // handled the URI itself and is returned.
        Intent next = shadowOf(application).getNextStartedActivity();
        if (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        // The shell or the started activity must be a FragmentActivity; any other type throws
        // ClassCastException here.
        return (FragmentActivity) activity;
    }

    /** Runs the main looper and the app's background work until the value is there (5 s at most). */
    static <T> T waitFor(Supplier<T> value) throws Exception {
        // The deadline is in wall-clock time. Each round advances the looper's clock by 50 ms, and
        // the 20 ms sleep gives background threads real time to run.
        long end = System.currentTimeMillis() + 5_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            // A value that stays null is returned as null after roughly 5 s, leaving the caller to
            // assert. An exception thrown by the supplier ends the loop at once.
            if (result != null || System.currentTimeMillis() > end) return result;
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first: each fragment is tested before its children, and the first match in
     * getFragments order wins. Returns null when no fragment of that type is attached anywhere
     * below the manager.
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
