/*
 * Covers the tracker viewer reached two ways: from the weight card of the tracking list, and from
 * the first row of the dashboard's recent trackers card through openFromTheRecentTrackersCard.
 * Samples are either stored locally with storeSample or added on the fake server and pulled in by
 * the sync adapter, as in aSyncedWeightsRows. Every check polls with TrackingApp.waitFor and lays
 * out the RecyclerView again, because rows bind asynchronously and only laid-out rows can be found
 * by id. Range checks compare the chart's visible x bounds with the label's dates, and server
 * checks run the sync adapter before reading the fake server's records.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.ui.components.ComponentDateRangePagerView;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.home.DashboardCards;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeApp;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackerViewerHostFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingApp;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.WeightMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.view.RangeTextView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Viewing a tracker's samples: with two weights stored for Grandma, a tap on the weight card of the
 * tracking list opens the weight viewer, which draws both in its chart, oldest first; a tap on a
 * row of the dashboard's recent trackers card opens that tracker's viewer, which shows its averages
 * with their unit and its sample rows with value and unit (a pain's row too when its duration was left blank); "All", once its fetch is over, shows all
 * samples, and each chip, after a longer one too, shows the range its label names. A synced weight
 * edited from its row's menu reaches the server, one deleted from it leaves the server, and a fetch again keeps one measurement per type.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerViewerTest {

    /**
     * Converts kilograms to pounds to predict the chart's y values: 70 kg is about 154.32 lb.
     */
    private static final float POUNDS_PER_KILOGRAM = 2.2046226f;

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
    public void theWeightViewerDrawsThePersonsWeightsInItsChart() throws Exception {
        // Both samples lie in the past, two days back and one hour back, which fixes their
        // oldest-first order.
        DateTime now = DateTime.now(DateTimeZone.UTC);
        app.storeSample("bodyMass", "bodyMass", "70", now.minusDays(2).toString());
        app.storeSample("bodyMass", "bodyMass", "72.5", now.minusHours(1).toString());
        app.startShell();

        // The tracking list shows a card per tracker; a tap on the weight card opens its viewer.
        TrackingFragment trackers = app.open(ModuleUri.performActionView().forPerson(app.person.getLocalId()).on("tracking").build(), TrackingFragment.class);
        RecyclerView cards = trackers.requireView().findViewById(R.id.module_tracking_recyclerview);
        // The headline is taken from the tracker's name resource, so the lookup matches the card's
        // text.
        String weight = app.application.getString(TrackingRegistry.getInstance().getTracker("bodyMass").mNameResId);
        TrackingApp.waitFor(() -> TrackingApp.cardHeadlines(cards).contains(weight));
        int position = TrackingApp.cardHeadlines(cards).indexOf(weight);
        // Scrolls and then lays out so the card's view holder exists;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        cards.scrollToPosition(position);
        TrackingApp.layOut(cards);
        View card = cards.findViewHolderForAdapterPosition(position).itemView;
        // Taps the card's headline view; app.open returns the viewer fragment the tap leads to.
        TrackerViewerHostFragment viewer = app.open(() -> HomeApp.tap(card, card.findViewById(R.id.card_design_playground_headline)), TrackerViewerHostFragment.class);
        // The viewer's URI carries the tracker type as its entity id.
        assertEquals("bodyMass", ModuleUri.getEntityIdString(viewer.getUri()));
        RecyclerView list = viewer.requireView().findViewById(R.id.module_tracking_viewer_list);
        LineChart[] chart = new LineChart[1];
        TrackingApp.waitFor(() -> {
            // The graph is a row inside the viewer list, so it is looked up again on every poll.
            // It counts as ready only once it holds two entries.
            chart[0] = list.findViewById(R.id.module_tracking_viewer_graph);
            TrackingApp.layOut(list);
            return chart[0] != null && chart[0].getData() != null && chart[0].getData().getEntryCount() == 2;
        });

        List<Float> drawn = new ArrayList<>();
        // Reads the first data set's entries in the order the chart holds them, oldest sample
        // first.
        for (Entry entry : chart[0].getData().getDataSets().get(0).getValues()) {
            drawn.add(entry.getY());
        }
        // Stored in kilograms, drawn in pounds, the app's default unit.
        assertEquals(2, drawn.size());
        // 70 kg is expected as about 154.32 and 72.5 kg as about 159.84, each within 0.01.
        assertEquals(70 * POUNDS_PER_KILOGRAM, drawn.get(0), 0.01f);
        assertEquals(72.5f * POUNDS_PER_KILOGRAM, drawn.get(1), 0.01f);
    }

    @Test
    public void aTapOnTheBloodPressureRowOfTheRecentTrackersCardOpensItsViewerWithItsUnit() throws Exception {
        app.storeSample("bloodPressure", "systolic", "119", DateTime.now(DateTimeZone.UTC).minusHours(1).toString());
        app.startShell();

        TrackerViewerHostFragment viewer = openFromTheRecentTrackersCard();
        assertEquals("bloodPressure", ModuleUri.getEntityIdString(viewer.getUri()));
        RecyclerView list = viewer.requireView().findViewById(R.id.module_tracking_viewer_list);
        // Builds the exact average text the viewer must show: the systolic name, 119 and mmHg,
        // passed through the format string.
        String systolicAverage = app.application.getString(R.string.module_tracking_viewer_average_measurement,
                app.application.getString(R.string.module_tracking_measurement_name_systolic), "119", "mmHg");
        TrackingApp.waitFor(() -> {
            TrackingApp.layOut(list);
            return HomeApp.texts(list).contains(systolicAverage);
        });
        TextView value = list.findViewById(R.id.module_tracking_sample_measurement_value);
        TextView unit = ((View) value.getParent()).findViewById(R.id.module_tracking_sample_measurement_unit);
        // The value must be shown and start with 119. Its unit must read mmHg and sit to its
        // right, with the unit's left edge at or past the value's right edge.
        assertTrue(value.getText() + " " + unit.getText(), value.isShown() && value.getText().toString().startsWith("119")
                && "mmHg".contentEquals(unit.getText()) && unit.getLeft() >= value.getRight());
        // Scrolls the last adapter item into view; it must be drawn as a RangeTextView.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TrackingApp.layOut(list);
        assertTrue(list.getChildAt(list.getChildCount() - 1) instanceof RangeTextView);
    }

    /** A pain whose duration was left blank opens from the recent trackers card, and its row shows. */
    @Test
    public void aPainWithABlankDurationShowsItsRow() throws Exception {
        Sample pain = app.storeSample("pain", "painLevel", "3", DateTime.now(DateTimeZone.UTC).minusHours(1).toString());
        // A duration measurement with an empty value, linked to the pain sample by local id, is
        // the case the row must survive.
        Measurement blank = new Measurement("duration", "", "pain");
        blank.setParentLocalId(pain.getLocalId());
        Content.get().getBaseDao(Measurement.class).create(blank);
        app.startShell();

        TrackerViewerHostFragment viewer = openFromTheRecentTrackersCard();
        assertEquals("pain", ModuleUri.getEntityIdString(viewer.getUri()));
        RecyclerView list = viewer.requireView().findViewById(R.id.module_tracking_viewer_list);
        TrackingApp.waitFor(() -> {
            TrackingApp.layOut(list);
            // The row's options button appearing marks the sample row as bound.
            return list.findViewById(R.id.module_tracking_sample_options) != null;
        });
    }

    @Test
    public void eachChipShowsTheRangeItsLabelNames() throws Exception {
        DateTime taken = DateTime.now(DateTimeZone.UTC).minusHours(1);
        app.storeSample("bodyMass", "bodyMass", "70", taken.toString());
        // Fourteen months back is older than the three-month chip covers, so only "All" reaches
        // this sample.
        DateTime older = taken.minusMonths(14);
        app.storeSample("bodyMass", "bodyMass", "68", older.toString());
        app.startShell();

        RecyclerView list = openFromTheRecentTrackersCard().requireView().findViewById(R.id.module_tracking_viewer_list);
        LineChart[] chart = new LineChart[1];
        TrackingApp.waitFor(() -> {
            TrackingApp.layOut(list);
            return (chart[0] = list.findViewById(R.id.module_tracking_viewer_graph)) != null && chart[0].getData() != null;
        });
        ComponentDateRangePagerView label = list.findViewById(R.id.module_tracking_viewer_graph_date_range_pager);
        HomeApp.tap(list, list.findViewById(R.id.module_tracking_viewer_date_filter_all));
        // "All" fetches the older samples (the ApiService, as Android runs it), then fits them, a day either side.
        long day = Duration.standardDays(1).getMillis();
        long hour = Duration.standardHours(1).getMillis();
        TrackingApp.waitFor(() -> {
            // Each poll runs the started ApiServices that fetch the older samples, then lays out
            // the list so the chart takes them in.
            app.runStartedApiServices();
            TrackingApp.layOut(list);
            return Math.abs(older.getMillis() - day - chart[0].getLowestVisibleX()) < hour;
        });
        // The upper bound is the newest sample plus one day, within an hour.
        assertEquals("All", taken.getMillis() + day, chart[0].getHighestVisibleX(), hour);
        for (int chip : new int[] {R.id.module_tracking_viewer_date_filter_three_months, R.id.module_tracking_viewer_date_filter_one_month,
                R.id.module_tracking_viewer_date_filter_one_week}) {
            // Chips are tapped longest first, so each check also covers narrowing down from a
            // longer range.
            HomeApp.tap(list, list.findViewById(chip));
            TrackingApp.idle();
            // The chart's visible x range must match the label's start and end dates, each within
            // a day.
            assertEquals(label.getTitle().toString(), label.getStartDate().getMillis(), chart[0].getLowestVisibleX(), day);
            assertEquals(label.getTitle().toString(), label.getEndDate().getMillis(), chart[0].getHighestVisibleX(), day);
        }
    }

    /** Home's recent trackers card: a tap on its (first) row opens that tracker's viewer. */
    private TrackerViewerHostFragment openFromTheRecentTrackersCard() throws Exception {
        // An empty action: open only waits for the dashboard fragment that the started shell
        // shows.
        DashboardFragment dashboard = app.open(() -> { }, DashboardFragment.class);
        RecyclerView cards = dashboard.requireView().findViewById(R.id.amalia_recycled_list);
        String headline = app.application.getString(R.string.card_recent_trackers_title);
        View[] card = new View[1];
        TrackingApp.waitFor(() -> {
            // Scrolls card by card until a card with the recent trackers headline is bound,
            // stopping at the first match. A miss returns false, so the wait tries again.
            for (int position = 0; card[0] == null && position < cards.getAdapter().getItemCount(); position++) {
                cards.scrollToPosition(position);
                TrackingApp.idle();
                card[0] = DashboardCards.withHeadline(dashboard, headline);
            }
            return card[0] != null;
        });
        // Taps the root of the card's first row, which opens that row's tracker.
        return app.open(() -> HomeApp.tap(card[0], card[0].findViewById(R.id.list_item_recent_tracker_root)), TrackerViewerHostFragment.class);
    }

    /** A weight of that many kilograms synced from the server, its viewer opened until its row shows. */
    private RecyclerView aSyncedWeightsRows(String kilograms) throws Exception {
        // The server record is JSON with the bodyMass type, a timestamp an hour back, and one
        // measurement holding the given kilograms as a string.
        app.server.addRecord(app.person.getId(), "samples", JsonParser.parseString("{\"type\": \"bodyMass\", \"timestamp\": \""
                + DateTime.now(DateTimeZone.UTC).minusHours(1) + "\", \"measurements\": [{\"type\": \"bodyMass\", \"value\": \"" + kilograms + "\"}]}").getAsJsonObject());
        // The sync runs before the shell starts, so the viewer opens on a sample that already has
        // its server copy.
        app.runTheAppsSyncAdapter();
        app.startShell();
        RecyclerView list = openFromTheRecentTrackersCard().requireView().findViewById(R.id.module_tracking_viewer_list);
        TrackingApp.waitFor(() -> {
            TrackingApp.layOut(list);
            return list.findViewById(R.id.module_tracking_sample_options) != null;
        });
        return list;
    }

    /** A weight synced from the server, deleted from its row's options menu: the row goes, and the sync deletes it on the server. */
    @Test
    public void deleteInARowsOptionsMenuDeletesTheSampleOnTheServerToo() throws Exception {
        RecyclerView list = aSyncedWeightsRows("70");
        // The options button pops up a window; the shadow application's latest popup is that menu.
        HomeApp.tap(list, list.findViewById(R.id.module_tracking_sample_options));
        TrackingApp.idle();
        // The options menu pops up over the row; the user taps its Delete.
        View menu = shadowOf(app.application).getLatestPopupWindow().getContentView();
        HomeApp.tap(menu, HomeApp.withText(menu, "Delete"));
        TrackingApp.waitFor(() -> {
            TrackingApp.layOut(list);
            // The row is gone once the deletion is applied locally. The sync afterwards must leave
            // the server with no samples.
            return list.findViewById(R.id.module_tracking_sample_options) == null;
        });
        app.runTheAppsSyncAdapter();
        assertEquals(0, app.server.records(app.person.getId(), "samples").size());
    }

    @Test
    public void aSyncedWeightEditedFromItsRowsMenuReachesTheServerAndFetchesKeepOneMeasurementPerType() throws Exception {
        // 31 kg is synced first so that the second fetch below has a chance to duplicate its
        // measurement.
        RecyclerView list = aSyncedWeightsRows("31");
        // "All" fetches the samples again (the sync fetched them first): each keeps one measurement per type.
        HomeApp.tap(list, list.findViewById(R.id.module_tracking_viewer_date_filter_all));
        TrackingApp.idle();
        app.runStartedApiServices();
        // After the fetch, every stored sample must have exactly one measurement row.
        for (Sample sample : Content.get().getBaseDao(Sample.class).queryForAll()) {
            assertEquals(1, Content.get().getBaseDao(Measurement.class).queryBuilder().where().eq("parent_local_id", sample.getLocalId()).countOf());
        }
        // The row's options button opens its menu; Edit opens the editor on the sample.
        TrackingApp.idle();
        TrackingApp.layOut(list);
        HomeApp.tap(list, list.findViewById(R.id.module_tracking_sample_options));
        TrackingApp.idle();
        View menu = shadowOf(app.application).getLatestPopupWindow().getContentView();
        TrackingEditFragment editor = app.open(() -> HomeApp.tap(menu, HomeApp.withText(menu, "Edit")), TrackingEditFragment.class);
        WeightMeasurementFragment value = TrackingApp.find(editor.getChildFragmentManager(), WeightMeasurementFragment.class);
        // Metric is picked so 30.5 is read in the same unit the server record holds.
        value.onItemClick(null, null, 1, 1); // "Metric" in the unit spinner
        value.mValue.getEditText().setText("30.5");
        editor.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();
        // Waits for the editor's activity to finish before syncing the change.
        TrackingApp.waitFor(() -> editor.requireActivity().isFinishing());
        app.runTheAppsSyncAdapter();

        // The next sync puts the change: the server's record holds the new value.
        List<JsonObject> held = app.server.records(app.person.getId(), "samples");
        assertEquals(1, held.size());
        // The server's single sample must hold 30.5 in its first measurement, within 0.001.
        assertEquals(30.5f, held.get(0).getAsJsonArray("measurements").get(0).getAsJsonObject().get("value").getAsFloat(), 0.001f);
    }
}
