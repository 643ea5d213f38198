/*
 * Checks a file's page under a 360 by 640 dp phone configuration. An upload row is seeded as a
 * sync would leave it, with a server id, a file name, a body and no local file. The shell is then
 * asked for the viewer URI with that row's local id. Once the viewer fragment has loaded its
 * upload, the page must show the name and description, offer a download and hide delete. Then a
 * new description is saved: the test checks the success toast and waits until the row carries the
 * new body and is marked dirty. Last, the toolbar's ImageButton is tapped and the page must close.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import static org.junit.Assert.assertEquals;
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
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeApp;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

/** A file's page: it shows the file's name and description, a description typed there is saved on the file, and its back arrow closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")   // a phone wide enough for toolbar items to show as buttons
public class UploadViewerTest {

    @Test
    public void theFilePageShowsTheFileAndSavesItsNewDescription() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person ann = signInAs(application, "person-ann", "Ann");
        // As the files sync leaves a file uploaded from another device.
        Upload letter = Upload.create(ann.getLocalId());
        letter.mPersonId = "person-ann";
        letter.setId("upload-1");
        letter.mUploadFileName = "referral.pdf";
        letter.mBody = "Referral";
        // Timestamps are filled as the sync would fill them, in the same ISO form with
        // milliseconds and Z.
        letter.mCreatedAt = "2024-04-01T10:00:00.000Z";
        letter.mUpdatedAt = "2024-04-01T10:00:00.000Z";
        // The row is written before the shell is built, so it is already in the database when the
        // viewer loads it.
        Content.get().getBaseDao(Upload.class).create(letter);
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        assertNotNull("the shell loaded the person", waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));

        // Tapping a row of the files list asks the shell for this URI.
        FragmentActivity shown = ask(application, shell, ModuleUri.performActionViewer()
                .forPerson(ann.getLocalId()).on("files").withId(letter.getLocalId()).build());
        // Waits for both the fragment and its loaded mUpload, since the fragment can be attached
        // before the upload is read.
        UploadViewerFragment viewer = waitFor(() -> {
            UploadViewerFragment f = find(shown.getSupportFragmentManager(), UploadViewerFragment.class);
            return f != null && f.mUpload != null ? f : null;
        });
        assertNotNull("the file page loaded the file", viewer);
        // requireView throws if the fragment has no view yet.
        View page = viewer.requireView();
        assertEquals("referral.pdf", ((TextView) page.findViewById(R.id.module_upload_viewer_filename)).getText().toString());
        ClearEditText description = page.findViewById(R.id.module_upload_viewer_description);
        assertEquals("Referral", description.getText().toString());
        // Not downloaded yet: the file can be downloaded, not removed from the phone.
        assertEquals(application.getString(R.string.module_upload_viewer_download), ((TextView) page.findViewById(R.id.module_upload_viewer_open_with_button)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.module_upload_viewer_delete_button).getVisibility());

        description.setText("Referral to the knee surgeon");
        // The save button on the page, not a toolbar item.
        page.findViewById(R.id.module_upload_viewer_save_button).performClick();
        // ShadowToast keeps the latest toast's text, so the check passes as soon as the click has
        // shown the success toast.
        assertEquals(application.getString(R.string.module_upload_viewer_save_success), ShadowToast.getTextOfLatestToast());
        // Polls the row by local id until its body carries the new text; a null means not yet.
        Upload saved = waitFor(() -> {
            try {
                Upload row = Content.get().getBaseDao(Upload.class).queryForId(letter.getLocalId());
                return "Referral to the knee surgeon".equals(row.mBody) ? row : null;
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        });
        assertNotNull("the new description reached the database", saved);
        // The dirty flag is what marks the edited row to be sent on the next sync.
        assertTrue("the file is marked to be sent to the server", saved.mIsDirty);

        // The toolbar's back arrow closes the page.
        View back = null;
        // The loop keeps the last ImageButton among the toolbar's direct children, which is taken
        // as the navigation arrow.
        for (int i = 0; i < viewer.mToolbar.getChildCount(); i++) {
            if (viewer.mToolbar.getChildAt(i) instanceof ImageButton) back = viewer.mToolbar.getChildAt(i);
        }
        assertNotNull("the toolbar shows a back arrow", back);
        // HomeApp.tap taps the view found within the page.
        HomeApp.tap(page, back);
        // Either the activity finishing or the fragment being removed counts as closed. The lambda
        // gives true or null, because waitFor only stops on a non-null value.
        assertNotNull("the back arrow closes the file page", waitFor(() -> shown.isFinishing() || !viewer.isAdded() ? true : null));
    }

    /** The session and the person's rows (with the settings and dossier a person page needs), as the app's sign-in and first sync leave them. */
    static Person signInAs(Application application, String personId, String name) throws Exception {
        // The test's email and ids all come from personId, so rows and session agree.
        Session session = new Session(personId + "@example.com", personId, "customer-1", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        // The controller holds the live session, and the account stores its serialized copy as
        // user data.
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);
        // Created before the other rows, which all use its local id.
        Person person = new Person(personId, true);
        Content.get().getBaseDao(Person.class).create(person);
        Contact self = new Contact(person.getLocalId());
        self.mName = name;
        self.mContactForPersonId = personId;
        self.mIsContactForPerson = true;
        Content.get().getBaseDao(Contact.class).create(self);
        // The dossier, settings and caregiver settings rows are the ones a person page expects to
        // find.
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(person.getLocalId()));
        Content.get().getBaseDao(Settings.class).create(Settings.create(person.getLocalId()));
        Content.get().getBaseDao(CareGiverSettings.class).create(CareGiverSettings.create(person.getLocalId()));
        return person;
    }

    /** Asks the shell for a module URI (as a module's button does) and follows the activity it opens, if any. */
    static FragmentActivity ask(Application application, MainShellActivity shell, android.net.Uri uri) throws Exception {
        // The viewer may open inside the shell or in a new activity. Idling runs the posted work
        // either way.
        shell.onModuleActionAsked(uri);
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = shell;
        Intent next = shadowOf(application).getNextStartedActivity();
        if (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // The recorded intent is turned into a real, set-up activity, because Robolectric only
            // records starts.
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        return (FragmentActivity) activity;
    }

    /** Runs the main looper and the app's background work until the value is there (5 s at most). */
    static <T> T waitFor(Supplier<T> value) throws Exception {
        // A 5,000 ms wall-clock limit.
        long end = System.currentTimeMillis() + 5_000;
        while (true) {
            // Advances the looper 50 ms per pass, and the sleep below gives background threads
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            // Returns the first non-null value, or null once the deadline has passed.
            if (result != null || System.currentTimeMillis() > end) return result;
            Thread.sleep(20);
        }
    }

    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // Depth-first over each fragment and then its child manager; the first instance found is
        // returned.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
