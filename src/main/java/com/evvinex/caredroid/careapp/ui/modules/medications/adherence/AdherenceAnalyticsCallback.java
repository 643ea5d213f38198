/*
 * Lets day pages pass their adherence edits up to one collector. FALLBACK ignores every call, so a
 * page without a collecting parent can call it without a check.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import org.joda.time.LocalDate;

import java.util.List;

/**
 * Collects the adherence edits of the day pages, so that the adherence screen reports them once.
 */
public interface AdherenceAnalyticsCallback {

    /**
     * Used when the parent collects nothing.
     */
    AdherenceAnalyticsCallback FALLBACK = (selectedDate, adherenceAnalyticsPropertiesList) -> { };

    void onUpdateAdherenceAnalyticsProperties(LocalDate selectedDate, List<AdherenceAnalyticsProperties> adherenceAnalyticsPropertiesList);
}
