/*
 * Formats body temperature as Celsius in metric or Fahrenheit otherwise; formatSI reads the amount
 * unconverted, so it expects Celsius, which is what UnitDataType passes.
 */
package com.evvinex.caredroid.careapp.model.trackers;

import javax.measure.quantity.Temperature;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public class TemperatureDataType extends UnitDataType<Temperature> {

    @Override
    public Unit<Temperature> getBaseUnitSI() {
        return SI.CELSIUS;
    }

    @Override
    public Unit<Temperature> getBaseUnitNonSI() {
        return NonSI.FAHRENHEIT;
    }

    @Override
    public String formatSI(Amount<Temperature> amount) {
        double value = amount.getEstimatedValue();
        return formatAndTrim(value, "\u00b0C");
    }

    @Override
    public String formatNonSI(Amount<Temperature> amount) {
        // 37 °C converts to about 98.6 °F, which is not whole, so formatAndTrim formats it with
        // two decimals.
        double value = amount.to(getBaseUnitNonSI()).getEstimatedValue();
        return formatAndTrim(value, "\u00b0F");
    }
}
