/*
 * Edits a choice from the data type's list of types with a spinner whose first entry is a "no
 * selection" prompt, followed by each type's display name. Display names come from
 * TrackingRegistry.getEnumName through map, while getValue returns the raw entry of getTypes. The
 * spinner list and the type list must therefore stay in the same order, shifted by one.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.model.trackers.EnumDataType;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSpinner;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.utils.ListProcessor;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.List;

public class EnumMeasurementFragment extends BaseMeasurementFragment<EnumDataType> implements ListProcessor.ListMapper {

    @BindView(R.id.module_tracking_measurement_value)
    public ComponentFormFieldSpinner mSpinner;

    @Override
    public int getLayoutId() {
        return R.layout.view_module_tracking_measurement_enum;
    }

    @Override
    public void bindView() {
        final List<CharSequence> list = new ArrayList<>();
        list.add(getString(R.string.module_tracking_edit_no_selection, ViewGroupUtilsApi14.getName(getDataType())));
        // Each raw type name passes through map below to get its display name.
        list.addAll(ListProcessor.on(getDataType().getTypes()).map(this).asList());

        mSpinner.setHint(ViewGroupUtilsApi14.getName(getDataType()));
        mSpinner.setItems(list);
    }

    @Override
    public void clearView() {
        mSpinner.setSelection(null);
    }

    @Override
    public Object getValue() {
        final int position = mSpinner.getSelectedItemPosition();
        // Position 0 is the prompt and a negative position means nothing is selected, so both give
        // null; position 3 returns getTypes().get(2).
        return position <= 0 ? null : getDataType().getTypes().get(position - 1);
    }

    @Override
    public void setFieldsFromMeasurement(String measurement) {
        // Selection is by display name, so the stored raw name is first turned into the name the
        // spinner shows.
        final CharSequence name = TrackingRegistry.getInstance().getEnumName(getDataType().mTrackerType, measurement);

        mSpinner.setSelection(name);
    }

    @Override
    public Object map(Object object) {
        // Only String entries are expected; any other type throws ClassCastException.
        String name = (String) object;

        return TrackingRegistry.getInstance().getEnumName(getDataType().mTrackerType, name);
    }
}
