/*
 * Edits a duration as two number fields, hours and minutes, and converts between that pair and one
 * stored number in the unit each subclass returns from getBaseUnit. getValue sums the fields into
 * seconds and then converts them to the base unit. setFieldsFromMeasurement goes the other way:
 * from the base unit to seconds, then to whole minutes, then split into hours and minutes. Both
 * fields feed mWarningValidator, and only the minutes field reports editor actions to this
 * fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.model.trackers.DurationDataType;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldNumber;
import com.walmart.caredroid.R;

import java.util.concurrent.TimeUnit;

import javax.measure.quantity.Duration;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public abstract class DurationMeasurementFragment<T extends DurationDataType> extends BaseMeasurementFragment<T> {

    @BindView(R.id.module_tracking_measurement_type)
    public TextView mTypeLabel;

    @BindView(R.id.module_tracking_measurement_value_1)
    public ComponentFormFieldNumber mValue;

    @BindView(R.id.module_tracking_measurement_value_2)
    public ComponentFormFieldNumber mValue2;

    @Override
    public int getLayoutId() {
        return R.layout.view_module_tracking_measurement_duration;
    }

    @Override
    public void bindView() {
        mTypeLabel.setText(ViewGroupUtilsApi14.getName(getDataType()));

        mValue2.setOnEditorActionListener(this);

        mValue.setHint(R.string.module_tracking_measurement_time_hours);
        mValue2.setHint(R.string.module_tracking_measurement_time_mins);

        mValue.addTextChangedListener(mWarningValidator);
        mValue2.addTextChangedListener(mWarningValidator);

        // Hours take up to four digits and minutes up to two, so minutes above 59 are accepted and
        // simply add on, e.g. 0 h 90 min gives 5400 s.
        mValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
        mValue2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
    }

    public void clearView() {
        mValue.setText(null);
        mValue2.setText(null);
    }

    @Override
    public Object getValue() {
        Number value = null;
        // A measurement exists only if at least one field has text; one filled field is enough to
        // produce a value.
        if (TextUtils.isEmpty(mValue.getText()) && TextUtils.isEmpty(mValue2.getText())) {
            value = null;
        } else {
            final int hrs = coerceToInt(mValue.getTrimmedText());
            final int min = coerceToInt(mValue2.getTrimmedText());

            // Example: 1 h 30 min gives 3600 + 1800 = 5400 s, which becomes 1.5 with an hour base
            // unit.
            final long secs = TimeUnit.HOURS.toSeconds(hrs) + TimeUnit.MINUTES.toSeconds(min);
            Unit<Duration> unit = getBaseUnit();
            // This is an identity check: a seconds base returns the long as is, and any other unit
            // is converted to a double.
            if (unit == SI.SECOND) {
                value = secs;
            } else {
                value = Amount.valueOf(secs, SI.SECOND).doubleValue(unit);
            }
        }
        return value;
    }

    @Override
    public void setFieldsFromMeasurement(String measurement) {
        final float secs = Float.parseFloat(measurement);

        Unit<Duration> unit = getBaseUnit();
        long durationInSecs = 0;
        if (unit == SI.SECOND) {
            durationInSecs = (long) secs;
        } else {
            final Amount<Duration> amt = Amount.valueOf(secs, unit);
            durationInSecs = amt.longValue(SI.SECOND);
        }

        // Example: "1.5" with an hour base gives 5400 s, then 90 min, shown as 1 h 30 min.
        final long duration = Amount.valueOf(durationInSecs, SI.SECOND).longValue(NonSI.MINUTE);

        final long hours = duration / 60;
        final long minutes = duration % 60;
        // A zero part is not written, so that field keeps whatever text it held before.
        if (hours != 0) {
            mValue.setText(String.valueOf(hours));
        }
        if (minutes != 0) {
            mValue2.setText(String.valueOf(minutes));
        }
    }

    /**
     * The unit in which stored measurements are read and written.
     */
    public abstract Unit<Duration> getBaseUnit();
}
