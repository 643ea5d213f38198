/*
 * Scale whose lowest value is 0, one below OneToTenDataType's.
 */
package com.evvinex.caredroid.careapp.model.trackers;

public class ZeroToTenDataType extends ScaleDataType {
    @Override
    public int getMin() {
        return 0;
    }

    @Override
    public int getMax() {
        return 10;
    }
}
