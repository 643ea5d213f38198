/*
 * Base for integer rating scales; each subclass supplies the lowest and highest value.
 */
package com.evvinex.caredroid.careapp.model.trackers;

import com.evvinex.caredroid.careapp.model.DataType;

public abstract class ScaleDataType extends DataType {

    public abstract int getMin();

    public abstract int getMax();
}
