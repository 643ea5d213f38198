/*
 * Tests the medical procedures list screens under Robolectric. signInAs seeds a session, an
 * account and the person with a contact, dossier, settings and care giver settings; procedures are
 * stored straight through the DAO before the shell is built, and the test waits until
 * currentPersonLiveData has a value. openList asks the shell for the module's view URI with a type
 * parameter, follows any activity that starts, and polls until the list fragment for that type has
 * laid out rows. The edit test taps a row, follows the modal, changes the name and clicks save
 * through the fragment's private delegate field, read by reflection. waitFor here returns the
 * awaited value, or null after five seconds, so callers assert non-null.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures;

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
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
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
import com.evvinex.caredroid.careapp.model.MedicalProcedure;
import com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list.MedicalProceduresFragment;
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

/** The medical procedures lists: the surgeries list shows the person's surgeries and the vaccinations list their vaccinations, each list only its own kind; a tapped row opens its edit screen. */
@RunWith(RobolectricTestRunner.class)
public class MedicalProceduresListTest {

    @Test
    public void theSurgeriesAndTheVaccinationsListsShowTheirOwnProcedures() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person ann = signInAs(application, "person-ann", "Ann");
        // As the procedure edit screen stores them.
        Content.get().getBaseDao(MedicalProcedure.class).create(MedicalProcedure.Companion.createSurgery(ann, "Appendectomy", "2020-05-17T00:00:00.000Z", null, "General Hospital", null));
        // One procedure of each kind is stored, so each list showing exactly one row proves it
        // filters by kind.
        Content.get().getBaseDao(MedicalProcedure.class).create(MedicalProcedure.Companion.createVaccination(ann, "Tetanus booster", "2022-09-01T00:00:00.000Z", null));
        // Unlike JournalEditTest, the shell is built with its default intent.
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        assertNotNull("the shell loaded the person", waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));

        View surgeries = openList(application, shell, ann, "Surgery");
        // A count of one shows the vaccination is kept out of the surgeries list.
        assertEquals(1, list(surgeries).getAdapter().getItemCount());
        View surgery = list(surgeries).getChildAt(0);
        assertEquals("Appendectomy", ((TextView) surgery.findViewById(R.id.list_item_medical_procedure_name)).getText().toString());
        // With rows present, the empty-state view must be hidden.
        assertEquals(View.GONE, surgeries.findViewById(R.id.module_medical_procedures_empty_state).getVisibility());

        // The second list is opened from the same shell; openList matches the type parameter so
        // the surgeries screen is not taken for it.
        View vaccinations = openList(application, shell, ann, "Vaccination");
        assertEquals(1, list(vaccinations).getAdapter().getItemCount());
        assertEquals("Tetanus booster", ((TextView) list(vaccinations).getChildAt(0).findViewById(R.id.list_item_medical_procedure_name)).getText().toString());
    }

    @Test
    public void tappingAVaccinationOpensItsEditScreenAndTheChangeIsSaved() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person ann = signInAs(application, "person-ann", "Ann");
        MedicalProcedure tetanus = MedicalProcedure.Companion.createVaccination(ann, "Tetanus", "2022-09-01T00:00:00.000Z", null);
        Content.get().getBaseDao(MedicalProcedure.class).create(tetanus);
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        assertNotNull("the shell loaded the person", waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));
        View vaccinations = openList(application, shell, ann, "Vaccination");

        // Tapping the first laid-out row, which openList made sure exists.
        list(vaccinations).getChildAt(0).performClick();
        FragmentActivity modal = follow(application, shell);
        // Waits until the edit screen's name field shows "Tetanus", proving it loaded the tapped
        // row before the name is changed.
        com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit.MedicalProceduresEditFragment edit = waitFor(() -> {
            com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit.MedicalProceduresEditFragment f =
                    find(modal.getSupportFragmentManager(), com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit.MedicalProceduresEditFragment.class);
            return f != null && f.getView() != null && "Tetanus".equals(nameField(f.getView()).getText()) ? f : null;
        });
        assertNotNull("the vaccination's edit screen shows it", edit);
        // A vaccination has no facility.
        assertEquals(View.GONE, edit.requireView().findViewById(R.id.module_medical_procedure_facility_container).getVisibility());

        nameField(edit.requireView()).setText("Tetanus booster");
        // The app bar with the save item is reached through the private "delegate" field; renaming
        // that field makes getDeclaredField throw NoSuchFieldException.
        java.lang.reflect.Field field = com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit.MedicalProceduresEditFragment.class.getDeclaredField("delegate");
        field.setAccessible(true);
        ((com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit.MedicalProceduresEditViewDelegate) field.get(edit))
                .getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();
        // Polls the row by its local id until the new name is stored; the checked SQLException is
        // wrapped because Supplier cannot throw it.
        assertNotNull("the new name reached the database", waitFor(() -> {
            try {
                MedicalProcedure row = Content.get().getBaseDao(MedicalProcedure.class).queryForId(tetanus.getLocalId());
                return "Tetanus booster".equals(row.getName()) ? row : null;
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        }));
    }

    static com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldMultilineLineSentence nameField(View screen) {
        // findViewById's generic return casts the view to the form field type the caller expects.
        return screen.findViewById(R.id.module_medical_procedure_name_container);
    }

    /** Follows the activity a module action started, if any. */
    static FragmentActivity follow(Application application, FragmentActivity current) throws Exception {
        // Idling first lets a pending start be recorded before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(application).getNextStartedActivity();
        // When nothing was started, the current activity is returned unchanged.
        if (next == null) return current;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return (FragmentActivity) Robolectric.buildActivity(type, next).setup().get();
    }

    /** The surgeries and vaccinations entries of the person's page ask the shell for this URI; returns the list screen once it shows its rows. */
    static View openList(Application application, MainShellActivity shell, Person person, String type) throws Exception {
        FragmentActivity shown = ask(application, shell, ModuleUri.performActionView().withParameter("type", type)
                .forPerson(person.getLocalId()).on("medical_procedures").build());
        View screen = waitFor(() -> {
            MedicalProceduresFragment f = find(shown.getSupportFragmentManager(), MedicalProceduresFragment.class);
            // The fragment counts only if the type parameter of its URI matches, so a list for
            // another type in the same manager is skipped.
            if (f == null || f.getView() == null || !type.equals(ModuleUri.getParameter(androidx.transition.ViewGroupUtilsApi14.findUri(f), "type"))) return null;
            RecyclerView rows = list(f.getView());
            // Both checks are needed: the adapter can hold items before any row view is laid out,
            // and callers read getChildAt(0).
            return rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0 ? f.getView() : null;
        });
        assertNotNull("the " + type + " list shows its procedures", screen);
        return screen;
    }

    static RecyclerView list(View screen) {
        return screen.findViewById(R.id.module_medical_procedures_list);
    }

    /** The session and the person's rows (with the settings and dossier a person page needs), as the app's sign-in and first sync leave them. */
    static Person signInAs(Application application, String personId, String name) throws Exception {
        // The email is built from the person id, so each id gets its own account.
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
        // Dossier, settings and care giver settings rows all hang off the person's local id.
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(person.getLocalId()));
        Content.get().getBaseDao(Settings.class).create(Settings.create(person.getLocalId()));
        Content.get().getBaseDao(CareGiverSettings.class).create(CareGiverSettings.create(person.getLocalId()));
        return person;
    }

    /** Asks the shell for a module URI (as a module's button does) and follows the activity it opens, if any. */
    static FragmentActivity ask(Application application, MainShellActivity shell, android.net.Uri uri) throws Exception {
        shell.onModuleActionAsked(uri);
        // Idling lets the shell either start an activity or show the screen inside itself before
        // the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = shell;
        // A started activity is built and returned; otherwise the shell itself is, since the
        // screen was placed in it.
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
        // Deadline of five seconds from the first poll.
        long end = System.currentTimeMillis() + 5_000;
        while (true) {
            // The looper is idled before every read, so even a value ready at once is read after
            // one 50 ms idle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            // Returns null once the deadline has passed instead of failing, leaving the assertion
            // to the caller.
            if (result != null || System.currentTimeMillis() > end) return result;
            Thread.sleep(20);
        }
    }

    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // Depth-first search through child fragment managers; the first match wins and null means
        // none.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
