/*
 * Comparator for sorting medications by their latest change time, using createdAt when updateAt is
 * null.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import com.evvinex.caredroid.careapp.model.Medication

import java.util.Comparator

import org.joda.time.DateTime

class MedicationUpdateComparator<T : Any> : Comparator<T> {

    // Orders medications by last update (or creation) time, most recent first
    override fun compare(o1: T, o2: T): Int {
        // Arguments are swapped to sort in descending order: o1 at 2000 ms and o2 at 1000 ms give
        // compareValues(1000, 2000) < 0, so o1 comes first. Both items must be Medication, or the
        // cast throws.
        return compareValues(
            (o2 as Medication).updateAt?.let{
                DateTime(it).millis
            } ?: DateTime(o2.createdAt).millis,

            (o1 as Medication).updateAt?.let{
                DateTime(it).millis
            } ?: DateTime(o1.createdAt).millis
        )
    }




}
