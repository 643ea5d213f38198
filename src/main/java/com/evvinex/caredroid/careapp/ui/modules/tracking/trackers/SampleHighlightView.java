/*
 * Shows a chart marker at a highlighted point. Its text is built from the point's measurement, the
 * y-axis formatting of that measurement's tracker, and the unit of its data type.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.content.Context;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.DataType;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.walmart.caredroid.R;

public class SampleHighlightView extends MarkerView {

    public final TextView mText;

    public SampleHighlightView(final Context context) {
        super(context, R.layout.view_tracking_sample_highlight);
        mText = (TextView) findViewById(R.id.tracking_sample_highlight_text);
    }

    @Override
    public MPPointF getOffset() {
        // Centers the marker horizontally and moves it down by a quarter of its height; for a 200
        // by 80 view the offset is (-100, 20).
        return MPPointF.getInstance(-getWidth() / 2f, getHeight() / 4f);
    }

    @Override
    public void refreshContent(final Entry e, final Highlight highlight) {
        // Entries whose data is not a Measurement keep the text set for an earlier highlight, and
        // the superclass call still runs for them.
        if (e.getData() instanceof Measurement) {

            final Measurement measurement = (Measurement) e.getData();
            final Tracker tracker = TrackingRegistry.getInstance().getTracker(measurement.mTracker);
            final String primaryType = measurement.getType();
            final DataType dataType = ViewGroupUtilsApi14.getDataType(measurement);
            // The value comes from the chart's y coordinate, formatted by the tracker's info
            // provider, not read from the measurement itself.
            final String formattedValue = tracker.mInfoProvider.getYAxisFormattedValue(tracker, primaryType, e.getY());
            final String unit = ViewGroupUtilsApi14.getUnitText(dataType);

            mText.setText(getContext().getString(R.string.tracking_sample_highlight_text, formattedValue, unit));
        }

        super.refreshContent(e, highlight);
    }
}
