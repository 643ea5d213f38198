/*
 * Edits a value on a slider bounded by the data type's min and max, with those bounds written as
 * labels at its two ends and the data type's name shown as its label.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.widget.TextView;

import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.model.trackers.ScaleDataType;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentSlider;
import com.walmart.caredroid.R;

public class SeekBarMeasurementFragment extends BaseMeasurementFragment<ScaleDataType> {

    @BindView(R.id.module_tracking_measurement_type)
    public TextView mTypeLabel;

    @BindView(R.id.module_tracking_measurement_value)
    public ComponentSlider mSeekBar;

    @Override
    public int getLayoutId() {
        return R.layout.view_module_tracking_measurement_seekbar;
    }

    @Override
    public void bindView() {
        mTypeLabel.setText(ViewGroupUtilsApi14.getName(getDataType()));
        mSeekBar.setMin(getDataType().getMin());
        mSeekBar.setMax(getDataType().getMax());
        mSeekBar.getStart().setText(String.valueOf(getDataType().getMin()));
        mSeekBar.getEnd().setText(String.valueOf(getDataType().getMax()));
    }

    public void clearView() {
        mSeekBar.setProgress(0);
    }

    @Override
    public Object getValue() {
        // This always returns the slider's current int and never null, so an untouched slider
        // still yields a value.
        return mSeekBar.getProgress();
    }

    @Override
    public void setFieldsFromMeasurement(String measurement) {
        // The stored string must be a plain integer; anything else throws NumberFormatException.
        mSeekBar.setProgress(Integer.parseInt(measurement));
    }
}
