/*
 * Checks the order and wording of the files list. Two uploads are seeded for the signed-in person:
 * a picture with a description, and a document with none whose update time is later. The files
 * view URI is opened and the test waits until the adapter counts two rows. Rows come newest first,
 * so the document is row 0. A row's heading is the description when there is one, otherwise the
 * file name. The second line shows the file name, or the no-description string when the name is
 * already the heading. So row 0 reads referral.pdf over the no-description text, and row 1 reads
 * Knee X-ray over xray.JPG.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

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
import android.view.View;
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
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The files module lists a person's stored uploads, newest first, each row named as the user expects. */
@RunWith(RobolectricTestRunner.class)
public class UploadsListTest {

    @Test
    public void thePersonsFilesAreListedNewestFirst() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Must come before the shell is built, so the session and person rows exist at start-up.
        Person ann = signInAs(application, "person-ann", "Ann");
        // As the files sync leaves them: a described picture and, later, a document with no description.
        Upload picture = Upload.create(ann.getLocalId());
        picture.mPersonId = "person-ann";
        picture.mBody = "Knee X-ray";
        // The upper-case extension is kept as is in the row text checked at the end.
        picture.mUploadFileName = "xray.JPG";
        picture.mUpdatedAt = "2024-03-01T10:00:00.000Z";
        Content.get().getBaseDao(Upload.class).create(picture);
        Upload letter = Upload.create(ann.getLocalId());
        letter.mPersonId = "person-ann";
        letter.mUploadFileName = "referral.pdf";
        // This later update time is what puts the letter first.
        letter.mUpdatedAt = "2024-04-01T10:00:00.000Z";
        // The letter has no body, which is what gives its row the no-description text.
        Content.get().getBaseDao(Upload.class).create(letter);

        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        // Null after 5 s fails here with the message, rather than later with a less clear error.
        assertNotNull("the shell loaded the person", waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));

        FragmentActivity listed = ask(application, shell,
                ModuleUri.performActionView().forPerson(ann.getLocalId()).on("files").build());
        // The wait needs the adapter and both rows present, since the list can be shown before its
        // query has finished.
        UploadsFragment list = waitFor(() -> {
            UploadsFragment f = find(listed.getSupportFragmentManager(), UploadsFragment.class);
            return f != null && f.mUploadsAdapter != null && f.mUploadsAdapter.getCount() == 2 ? f : null;
        });
        assertNotNull("the files list shows the person's two files", list);

        // Rows are built straight from the adapter with no recycled view, so the text comes from
        // this position's upload alone.
        View first = list.mUploadsAdapter.getView(0, null, list.mUploadsList);
        assertEquals("referral.pdf", ((TextView) first.findViewById(R.id.list_item_upload_heading)).getText().toString());
        // Compared with the string resource, not a literal, so the check holds in any locale.
        assertEquals(application.getString(R.string.module_upload_list_item_no_description),
                ((TextView) first.findViewById(R.id.list_item_upload_body)).getText().toString());
        View second = list.mUploadsAdapter.getView(1, null, list.mUploadsList);
        assertEquals("Knee X-ray", ((TextView) second.findViewById(R.id.list_item_upload_heading)).getText().toString());
        // With a description present, the file name moves down to the second line.
        assertEquals("xray.JPG", ((TextView) second.findViewById(R.id.list_item_upload_body)).getText().toString());
    }

    /** The session and the person's rows (with the settings and dossier a person page needs), as the app's sign-in and first sync leave them. */
    static Person signInAs(Application application, String personId, String name) throws Exception {
        // Every identifier comes from personId, so the session and the rows refer to the same
        // person.
        Session session = new Session(personId + "@example.com", personId, "customer-1", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        // The serialized session is stored on an account of the app's account type.
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);
        Person person = new Person(personId, true);
        // Created first, because the contact, dossier and settings rows all take its local id.
        Content.get().getBaseDao(Person.class).create(person);
        Contact self = new Contact(person.getLocalId());
        self.mName = name;
        // The self contact is linked to the person's server id and flagged as standing for that
        // person.
        self.mContactForPersonId = personId;
        self.mIsContactForPerson = true;
        Content.get().getBaseDao(Contact.class).create(self);
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(person.getLocalId()));
        Content.get().getBaseDao(Settings.class).create(Settings.create(person.getLocalId()));
        Content.get().getBaseDao(CareGiverSettings.class).create(CareGiverSettings.create(person.getLocalId()));
        return person;
    }

    /** Asks the shell for a module URI (as a module's button does) and follows the activity it opens, if any. */
    static FragmentActivity ask(Application application, MainShellActivity shell, android.net.Uri uri) throws Exception {
        // Idling after the request runs the posted work, so a started activity is recorded by the
        // time it is read.
        shell.onModuleActionAsked(uri);
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = shell;
        Intent next = shadowOf(application).getNextStartedActivity();
        if (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // The activity is built from the recorded intent, because Robolectric does not start
            // it.
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        return (FragmentActivity) activity;
    }

    /** Runs the main looper and the app's background work until the value is there (5 s at most). */
    static <T> T waitFor(Supplier<T> value) throws Exception {
        // The deadline is measured in real milliseconds, not in looper time.
        long end = System.currentTimeMillis() + 5_000;
        while (true) {
            // The looper advances 50 ms of its clock per pass, and the 20 ms sleep below lets
            // background threads move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            // A value found after the deadline still returns; past the deadline, null is returned.
            if (result != null || System.currentTimeMillis() > end) return result;
            Thread.sleep(20);
        }
    }

    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // Parents are tested before their child managers are searched, and the first match ends
        // the search; with no match the result is null.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
