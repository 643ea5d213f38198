/*
 * Base fragment for entering a numeric measurement in a user-chosen unit system, typed by a data
 * type that supplies SI and non-SI base units. onCreate seeds mSystem from
 * ViewGroupUtilsApi14.getPreferred using the data type's qualified name. bindView then fills the
 * spinner and applies that system. Later spinner picks go through onItemClick to setUnitSystem,
 * which stores the index in shared preferences under "unit." plus the qualified name and moves the
 * spinner. Subclasses read mSystem to decide which base unit the typed numbers are in.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.transition.ViewGroupUtilsApi14;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.model.trackers.UnitDataType;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldNumber;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldSpinner;
import com.walmart.caredroid.R;

import java.util.Arrays;
import java.util.List;

import javax.measure.quantity.Quantity;
import javax.measure.unit.Unit;

public abstract class UnitMeasurementFragment<T extends UnitDataType<Q>, Q extends Quantity> extends BaseMeasurementFragment<T> implements
        AdapterView.OnItemClickListener {

    @BindView(R.id.module_tracking_measurement_type)
    public ComponentFormFieldSpinner mUnit;

    @BindView(R.id.module_tracking_measurement_value_1)
    public ComponentFormFieldNumber mValue;

    @BindView(R.id.module_tracking_measurement_value_2)
    public ComponentFormFieldNumber mValue2;

    /**
     * Index of the current unit system. It doubles as the spinner position, and subclasses test it
     * with ViewGroupUtilsApi14.isMetric.
     */
    public int mSystem;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so bindView can apply this value once the spinner is bound.
        mSystem = ViewGroupUtilsApi14.getPreferred(getDataType().getQualifiedName());
    }

    @Override
    public void bindView() {
        final List<String> systems = Arrays.asList(getResources().getStringArray(R.array.module_tracking_measurement_units));
        mUnit.setItems(systems);
        // Applied before the item listener is attached, so this first selection goes straight
        // through setUnitSystem, including its preference write, rather than via onItemClick.
        setUnitSystem(mSystem);
        mUnit.setOnItemClickListener(this);
        mValue.setOnEditorActionListener(this);
        mValue2.setOnEditorActionListener(this);
        // Both number fields share the base class's mWarningValidator, so text changes in either
        // one re-run the same warning check.
        mValue.addTextChangedListener(mWarningValidator);
        mValue2.addTextChangedListener(mWarningValidator);
    }

    @Override
    public void clearView() {
        // Only the typed values are cleared; the chosen unit system and its stored preference stay
        // as they are.
        mValue.setText(null);
        mValue2.setText(null);
    }

    public Unit<Q> getBaseUnitSI() {
        return getDataType().getBaseUnitSI();
    }

    public Unit<Q> getBaseUnitNonSI() {
        return getDataType().getBaseUnitNonSI();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Re-selecting the current position is ignored, which avoids a redundant preference write
        // and spinner update.
        if (position != mSystem) {
            setUnitSystem(position);
        }
    }

    /**
     * Subclasses override this to update hints and call super first, so mSystem is already updated
     * when their code runs.
     */
    public void setUnitSystem(final int system) {
        mSystem = system;
        // Remember the chosen unit system per data type
        ViewGroupUtilsApi14.getSPrefs().edit().putInt("unit." + getDataType().getQualifiedName(), mSystem).apply();
        mUnit.setSelectedItemPosition(mSystem);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_module_tracking_measurement_spinner_unit;
    }
}
