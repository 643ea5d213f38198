package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a person's medications (the medications root's share button): the share previews module
 * fetches the printable documents of the person's medications from the server and lists one preview
 * for each document the server has, holding the document's page; tapping one shows its page.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationSharePreviewsTest {

    private SignedUpCarer mCarer;

    @Before
    public void signUp() throws Exception {
        mCarer = new SignedUpCarer("share.user@example.com");
        JsonObject medication = new JsonObject();
        medication.addProperty("name", "Lisinopril");
        medication.addProperty("dosage", "10 mg");
        medication.addProperty("active", true);
        mCarer.mServer.addRecord(mCarer.mPersonId, "medications", medication);
        medication.addProperty("name", "Metformin");
        mCarer.mServer.addRecord(mCarer.mPersonId, "medications", medication);
        mCarer.syncAndStartShell();
    }

    @After
    public void stop() {
        mCarer.stop();
    }

    @Test
    public void thePrintableDocumentsOfThePersonsMedicationsArePreviewed() throws Exception {
        MedicationSharePreviewsFragment previews = mCarer.open(ModuleUri.performActionView().modal()
                .forPerson(mCarer.mPerson.getLocalId()).on("medications_share_previews").build(), MedicationSharePreviewsFragment.class);
        SignedUpCarer.waitFor(() -> !previews.mSwipeRefreshLayout.isRefreshing() && previews.mMedicationSharePreviewsAdapter.mPreviewList.size() == 4);

        assertEquals(4, previews.mMedicationSharePreviewsAdapter.getCount());
        Preview first = previews.mMedicationSharePreviewsAdapter.mPreviewList.get(0);
        assertEquals(previews.getString(R.string.module_medication_share_preview_schedule), previews.getString(first.mTitleResId));
        assertTrue(first.mHtml, first.mHtml.contains("Lisinopril 10 mg"));
        // The previews and the toolbar show on the screen.
        View root = previews.requireActivity().getWindow().getDecorView();
        assertTrue("the previews show", previews.mPreviewsView.getHeight() > 0 && previews.mPreviewsView.getChildCount() > 0);
        assertTrue("the toolbar shows", shows(previews.mToolbar, root));

        // Tapping a preview opens it: its toolbar, and its page in the refresh layout below.
        previews.mPreviewsView.performItemClick(previews.mPreviewsView.getChildAt(0), 0, 0);
        MedicationSharePreviewFragment preview = mCarer.await(previews.requireActivity(), MedicationSharePreviewFragment.class);
        View screen = preview.requireActivity().getWindow().getDecorView();
        SignedUpCarer.waitFor(() -> shows(preview.mToolbar, screen));
        assertTrue("the page shows", shows(preview.mSwipeRefreshLayout, screen) && preview.mSharePreview.getParent() == preview.mSwipeRefreshLayout);
        // The page fetches its document again (the server's copy is unchanged) and holds both medications.
        SignedUpCarer.waitFor(() -> shadowOf(preview.mSharePreview).getLastLoadData() != null);
        String page = new String(Base64.decode(shadowOf(preview.mSharePreview).getLastLoadData().data, Base64.DEFAULT), "UTF-8");
        assertTrue(page, page.contains("Lisinopril") && page.contains("Metformin"));
    }

    @Test
    public void sharingADocumentTheServerRefusesShowsItIsNotAvailable() throws Exception {
        MedicationSharePreviewsFragment previews = mCarer.open(ModuleUri.performActionView().modal()
                .forPerson(mCarer.mPerson.getLocalId()).on("medications_share_previews").build(), MedicationSharePreviewsFragment.class);
        SignedUpCarer.waitFor(() -> previews.mMedicationSharePreviewsAdapter.mPreviewList.size() == 4);
        previews.mPreviewsView.performItemClick(previews.mPreviewsView.getChildAt(0), 0, 0);
        MedicationSharePreviewFragment preview = mCarer.await(previews.requireActivity(), MedicationSharePreviewFragment.class);
        SignedUpCarer.waitFor(() -> shadowOf(preview.mSharePreview).getLastLoadData() != null);

        // The server now answers the account's calls, the document's download too, with 401.
        mCarer.mServer.excludeAccount(mCarer.mEmail, "Account closed", "This account was closed.");
        shadowOf(mCarer.mApplication).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preview.mToolbar.findViewById(R.id.menu_medication_share).performClick();

        SignedUpCarer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(mCarer.mApplication).peekNextStartedActivity() != null);
        assertEquals(preview.getString(R.string.module_medication_share_doc_error_not_available), ShadowToast.getTextOfLatestToast());
        assertNull("no share chooser", shadowOf(mCarer.mApplication).getNextStartedActivity());
    }

    /** Whether the view is laid out with a size, wholly within the screen. */
    private static boolean shows(View view, View screen) {
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && rect.height() == view.getHeight() && view.getHeight() > 0 && rect.bottom <= screen.getHeight();
    }
}
