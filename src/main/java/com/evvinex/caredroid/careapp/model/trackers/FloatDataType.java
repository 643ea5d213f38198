/*
 * Tags float data, with all behavior inherited from DataType.
 */
package com.evvinex.caredroid.careapp.model.trackers;

import com.evvinex.caredroid.careapp.model.DataType;

public class FloatDataType extends DataType {
}
