/*
 * Data binding component that fetches the MedicationEditFragmentConstraintBinder instance once at
 * construction and exposes it to bindings.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import androidx.databinding.DataBindingComponent;

public class MedicationBindingComponent implements DataBindingComponent {
    public MedicationEditFragmentConstraintBinder mBindingAdapter;

    public MedicationBindingComponent() {
        mBindingAdapter = MedicationEditFragmentConstraintBinder.getInstance();
    }
}
