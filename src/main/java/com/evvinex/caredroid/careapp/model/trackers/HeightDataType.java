/*
 * Formats a length for display, as whole centimetres in metric or as feet and inches otherwise,
 * rounding to the nearest whole base unit first.
 */
package com.evvinex.caredroid.careapp.model.trackers;

import javax.measure.quantity.Length;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public class HeightDataType extends UnitDataType<Length> {

    @Override
    public String formatNonSI(Amount<Length> amount) {
        long inches = Math.round(amount.to(getBaseUnitNonSI()).getEstimatedValue());
        long feet = inches / 12;
        inches = inches % 12;
        // 70 inches gives 5' 10"; under a foot, only the inches part shows.
        return (feet == 0 ? "" : feet + "' ") + inches + "\"";
    }

    @Override
    public String formatSI(Amount<Length> amount) {
        // Reads the amount as centimetres without converting it.
        long centimeters = Math.round(amount.getEstimatedValue());
        return centimeters + " cm";
    }

    @Override
    public Unit<Length> getBaseUnitNonSI() {
        return NonSI.INCH;
    }

    @Override
    public Unit<Length> getBaseUnitSI() {
        return SI.CENTIMETRE;
    }
}
