/*
 * Formats headache durations in seconds with the unchanged DurationDataType rules.
 */
package com.evvinex.caredroid.careapp.model.trackers;

public class HeadacheDurationDataType extends DurationDataType {
}
