/*
 * Formats body mass as kilograms in metric or pounds otherwise; formatSI reads the amount
 * unconverted, so it expects kilograms.
 */
package com.evvinex.caredroid.careapp.model.trackers;

import javax.measure.quantity.Mass;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public class WeightDataType extends UnitDataType<Mass> {

    @Override
    public Unit<Mass> getBaseUnitSI() {
        return SI.KILOGRAM;
    }

    @Override
    public Unit<Mass> getBaseUnitNonSI() {
        return NonSI.POUND;
    }

    @Override
    public String formatSI(Amount<Mass> amount) {
        double value = amount.getEstimatedValue();
        return formatAndTrim(value, "kg");
    }

    @Override
    public String formatNonSI(Amount<Mass> amount) {
        // 70 kg is about 154.32 lbs, which is not whole, so it is shown with up to two decimals.
        Amount<Mass> inPounds = amount.to(getBaseUnitNonSI());
        double value = inPounds.getEstimatedValue();
        return formatAndTrim(value, "lbs");
    }
}
