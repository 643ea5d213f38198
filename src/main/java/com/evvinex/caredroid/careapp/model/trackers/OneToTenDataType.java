/*
 * Rating scale with lowest value 1 and highest value 10.
 */
package com.evvinex.caredroid.careapp.model.trackers;

public class OneToTenDataType extends ScaleDataType {

    @Override
    public int getMax() {
        return 10;
    }

    @Override
    public int getMin() {
        return 1;
    }
}
