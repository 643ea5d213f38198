/*
 * Runs the print screen with ShadowPdfDocument in place, since the Config annotation installs it
 * for every test in the class. Both tests open the screen through printAllWeights, which waits for
 * the selector dialog and confirms "All". They then poll, running on each round the ApiService
 * instances the app has started, until the result shows up. The first test checks the heading, the
 * chart entries and the two files in the cache directory; the second checks the toast and that no
 * CSV exists.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingApp;
import com.evvinex.caredroid.utils.DateUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.walmart.caredroid.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Printing/sharing a tracker: with two weights stored for Grandma, Ann opens the weight tracker's
 * print screen from the main shell and picks "All"; the preview shows both in its chart, and the
 * PDF and the CSV to share are written with both samples. With none, it says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class TrackingPrintTest {

    private TrackingApp app;

    @Before
    public void signedInWithAPerson() throws Exception {
        app = TrackingApp.signedUpCaringForGrandma();
    }

    @After
    public void stopServer() {
        app.stop();
    }

    @Test
    public void printingAllWeightsWritesThePdfAndTheCsv() throws Exception {
        DateTime now = DateTime.now(DateTimeZone.UTC);
        // Timestamps are UTC ISO strings, two days back and one hour back, both in the past and so
        // both inside "All".
        app.storeSample("bodyMass", "bodyMass", "70", now.minusDays(2).toString());
        app.storeSample("bodyMass", "bodyMass", "72.5", now.minusHours(1).toString());
        // Granted through the shadow application before the shell starts, so the permission is
        // already held when the print screen runs.
        shadowOf(app.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.startShell();

        TrackingPrintFragment print = printAllWeights();

        File cache = app.application.getCacheDir();
        // File names are rebuilt here from the tracker type and today's date stamp. A run that
        // crosses midnight between the export and this line would look for the wrong names.
        String stamp = DateUtils.getDateStamp(LocalDate.now());
        File pdf = new File(cache, "bodyMass_" + stamp + ".pdf");
        File csv = new File(cache, "bodyMass_" + stamp + ".csv");
        // Each poll first runs any pending ApiService work. The export counts as done only when
        // the toolbar is visible, the PDF is non-empty and the CSV exists.
        TrackingApp.waitFor(() -> {
            app.runStartedApiServices();
            return print.toolbar.getVisibility() == View.VISIBLE && pdf.length() > 0 && csv.exists();
        });

        String weight = app.application.getString(R.string.module_tracking_tracker_name_body_mass);
        assertEquals(app.application.getString(R.string.module_tracking_print_heading, "Grandma", weight), print.heading.getText().toString());
        LineChart chart = print.requireView().findViewById(R.id.module_tracking_viewer_graph);
        // Two stored samples must give exactly two chart entries.
        assertEquals("the preview's chart draws both weights", 2, chart.getData().getEntryCount());
        List<String> lines = Files.readAllLines(csv.toPath());
        // Expects three lines: the header and one line per sample.
        assertEquals("a header and two samples: " + lines, 3, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("timestamp,"));
        // Matched as text, so the value must appear written as 72.5.
        assertTrue("the CSV holds 72.5: " + lines, String.join("\n", lines).contains("72.5"));
    }

    @Test
    public void withNoWeightsItSaysSoAndCloses() throws Exception {
        shadowOf(app.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.startShell();

        TrackingPrintFragment print = printAllWeights();
        // With no samples stored, the screen is expected to finish itself. Running the ApiServices
        // on each poll lets its fetch complete.
        TrackingApp.waitFor(() -> {
            app.runStartedApiServices();
            return print.requireActivity().isFinishing();
        });

        String weight = app.application.getString(R.string.module_tracking_tracker_name_body_mass);
        // The toast text is built from the tracker's name and the range "all" picked in the
        // dialog.
        assertEquals(app.application.getString(R.string.module_tracking_print_no_samples, weight, "all"),
                ShadowToast.getTextOfLatestToast());
        assertFalse("no CSV is written", new File(app.application.getCacheDir(),
                "bodyMass_" + DateUtils.getDateStamp(LocalDate.now()) + ".csv").exists());
    }

    /** Opens the weight tracker's print screen from the main shell and picks "All" in its dialog. */
    private TrackingPrintFragment printAllWeights() throws Exception {
        TrackingPrintFragment print = app.open(ModuleUri.performActionView().modal()
                .forPerson(app.person.getLocalId()).on("tracking_print").withId("bodyMass").build(), TrackingPrintFragment.class);
        // A one-element array lets the lambda store the dialog fragment, because locals captured
        // by a lambda must be effectively final.
        TrackingPrintSelectorDialogFragment[] selector = new TrackingPrintSelectorDialogFragment[1];
        // The wait ends only when both the fragment under the screen's DIALOG_TAG and its Dialog
        // exist. The Dialog appears only once the fragment is shown.
        TrackingApp.waitFor(() -> (selector[0] = (TrackingPrintSelectorDialogFragment) print.getChildFragmentManager()
                .findFragmentByTag(TrackingPrintFragment.Companion.getDIALOG_TAG())) != null && selector[0].getDialog() != null);
        AlertDialog dialog = (AlertDialog) selector[0].getDialog();
        ((RadioGroup) dialog.findViewById(R.id.module_tracking_print_selector_dialog_bton_group)).check(R.id.module_tracking_print_selector_dialog_all);
        // "All" is checked in the radio group before the positive button is clicked, so that is
        // the selection the screen receives.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return print;
    }
}
