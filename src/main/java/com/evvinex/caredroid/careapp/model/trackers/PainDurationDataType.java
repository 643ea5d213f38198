/*
 * Formats pain durations in seconds using the DurationDataType rules as they are.
 */
package com.evvinex.caredroid.careapp.model.trackers;

public class PainDurationDataType extends DurationDataType {
}
