/*
 * Tags a value as a number, adding nothing to DataType.
 */
package com.evvinex.caredroid.careapp.model.trackers;

import com.evvinex.caredroid.careapp.model.DataType;

public class NumberDataType extends DataType {
}
