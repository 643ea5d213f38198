/*
 * Two flows on the target edit screen. The first fills in the child WeightMeasurementFragment and
 * saves through the app bar menu. It polls the database until the TrackerSettings row appears,
 * then runs the sync adapter and reads the fake server. The second waits for the recommendations
 * footer to hold a clickable span, clicks it to open the WebViewFragment, checks where the bar and
 * the page sit, and collapses the bottom sheet with the toolbar's arrow.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.TrackerSettings;
import com.evvinex.caredroid.careapp.model.TrackerTarget;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingApp;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.WeightMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Setting a target: Ann opens Grandma's weight target screen from the main shell, picks metric
 * units, types 68 and taps save; Grandma's weight tracker settings are stored with that target and
 * the sync sends them to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerTargetTest {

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
    public void aWeightTargetSavedIsStoredInTheTrackerSettings() throws Exception {
        app.startShell();
        TrackerTargetEditFragment target = app.open(ModuleUri.performActionEdit()
                .forPerson(app.person.getLocalId()).on("tracking_target").withId("bodyMass").build(), TrackerTargetEditFragment.class);
        WeightMeasurementFragment[] weight = new WeightMeasurementFragment[1];
        // The weight input is a child fragment created after the screen. The wait ends only once
        // it exists and its mValue field is set.
        TrackingApp.waitFor(() -> (weight[0] = TrackingApp.find(target.getChildFragmentManager(), WeightMeasurementFragment.class)) != null
                && weight[0].mValue != null);
        // onItemClick is called directly at position 1, with null parent and view, instead of
        // tapping the spinner.
        weight[0].onItemClick(null, null, 1, 1); // "Metric" in the unit spinner
        // Enters 68 in metric units; the stored target must come back as 68 within 0.001.
        weight[0].mValue.getEditText().setText("68");
        // The save item is reached through the app bar's menu cache rather than by searching the
        // toolbar's child views.
        target.delegate.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();

        List<TrackerSettings> stored = new java.util.ArrayList<>();
        // The save is asynchronous, so the query reruns on every poll. clear before addAll keeps
        // rows from piling up across rounds. The checked SQLException is rethrown as an
        // AssertionError because the lambda cannot throw it.
        TrackingApp.waitFor(() -> {
            try {
                stored.clear();
                stored.addAll(Content.get().getBaseDao(TrackerSettings.class).queryForEq("type", "bodyMass"));
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
            return !stored.isEmpty();
        });
        assertEquals(1, stored.size());
        // The stored settings row must be tied to the person by local id.
        assertEquals(app.person.getLocalId(), stored.get(0).getPersonLocalId());
        // A target is looked up inside the settings by its measurement type.
        TrackerTarget bodyMass = stored.get(0).getTarget("bodyMass");
        assertNotNull("a weight target is stored: " + stored.get(0).getTargets(), bodyMass);
        assertEquals(68f, bodyMass.getValue(), 0.001f);

        // The sync the screen asks for (Android runs the app's sync adapter) sends it to the server.
        app.runTheAppsSyncAdapter();
        List<JsonObject> sent = app.server.records(app.person.getId(), "tracker_settings");
        assertEquals("the server has the settings: " + sent, 1, sent.size());
        // A plain text match: any occurrence of 68 in the serialized record passes.
        assertTrue("the server has the target: " + sent.get(0), sent.get(0).toString().contains("68"));
    }

    /** "Learn more" under Grandma's blood pressure targets opens the help page: its bar on top, the page under it; the arrow closes it. */
    @Test
    public void learnMoreOpensTheHelpPageUnderItsBar() throws Exception {
        app.startShell();
        TrackerTargetEditFragment target = app.open(ModuleUri.performActionEdit()
                .forPerson(app.person.getLocalId()).on("tracking_target").withId("bloodPressure").build(), TrackerTargetEditFragment.class);
        TextView footer = target.getView().findViewById(R.id.module_tracker_target_edit_recommendations);
        // The footer text is filled in later. Waiting for a ClickableSpan makes sure the link
        // exists before it is clicked.
        TrackingApp.waitFor(() -> footer.getText() instanceof Spanned
                && ((Spanned) footer.getText()).getSpans(0, footer.length(), ClickableSpan.class).length > 0);
        ClickableSpan learnMore = ((Spanned) footer.getText()).getSpans(0, footer.length(), ClickableSpan.class)[0];
        // Calls the span's onClick directly, with the footer as the widget, as a tap on the link
        // would.
        WebViewFragment page = app.open(() -> learnMore.onClick(footer), WebViewFragment.class);
        // Forces measure and layout so that getTop and getMeasuredHeight hold real values.
        TrackingApp.layOut(page.getView());
        assertEquals("the bar is on top", 0, page.mToolbar.getTop());
        // Robolectric's WebView keeps no frame, so its height is the one the layout measures for it.
        assertTrue("the page has a height: " + page.mWebView.getMeasuredHeight(), page.mWebView.getMeasuredHeight() > page.mToolbar.getHeight());

        View back = null;
        // Keeps the last ImageButton child. If there is none, back stays null and the click below
        // throws a NullPointerException.
        for (int i = 0; i < page.mToolbar.getChildCount(); i++) {
            if (page.mToolbar.getChildAt(i) instanceof ImageButton) back = page.mToolbar.getChildAt(i);
        }
        BaseActivity sheet = (BaseActivity) page.getActivity();
        // Waits for the sheet to be expanded before clicking back, so the collapse check below
        // sees a real change of state.
        TrackingApp.waitFor(sheet::isBottomSheetExpanded);
        back.performClick();
        TrackingApp.waitFor(() -> !sheet.isBottomSheetExpanded());
    }
}
